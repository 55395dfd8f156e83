package pr.lib.prapp;

/**
 * Result of the exit-ad app request: errCode 0 with the app (null when the server names none),
 * or 1 with null.
 */
public interface OnRecommendAppListeners {
	/**
	 * errCode 0 does not promise an app, so check data for null too.
	 */
	public void onResult( int errCode, RecommendData data );
}
