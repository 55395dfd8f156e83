/*
 * Starts one new worker thread per request, passing itself so each worker can read bIsDead;
 * recommendation lookups start only while that flag is false.
 */
package pr.lib.prapp;

class PopupServer{
	boolean bIsDead = false;

	public void getRecommendApp( int nCurId, OnRecommendAppListeners l ) {
		if( !bIsDead ){
			PopupAppThread thread = new PopupAppThread( nCurId, l, this );
			thread.start();
		}
	}

	public void getRecommendAppImg( RecommendData aData, OnRecommendAppImgListener l ) {
		PopupAppImgThread thread = new PopupAppImgThread( aData, l, this );
		thread.start();
	}
}
