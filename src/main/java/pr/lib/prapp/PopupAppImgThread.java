package pr.lib.prapp;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the exit-ad app's image into bmpImg on its own thread and reports 0 (image loaded)
 * or 1 through mAfterDown, on the thread that created this object, as PopupAppThread does.
 */
class PopupAppImgThread extends Thread{

	private RecommendData			m_data = null;
	private OnRecommendAppImgListener	m_OnRecommendAppImgListener = null;
	private InputStream			m_is = null;
	PopupServer mServer = null;

	/**
	 * Must be built on a thread with a Looper, because mAfterDown is created together with the
	 * object.
	 */
	PopupAppImgThread( RecommendData aData, OnRecommendAppImgListener l, PopupServer server ){
		m_data = aData;
		m_OnRecommendAppImgListener = l;
		mServer = server;
	}

	/**
	 * Closes any stream left open by a failed read, then posts errCode to mAfterDown.
	 */
	void sendResult( int errCode ) {
		try{
			if( m_is != null ){
				m_is.close();
				m_is = null;
			}
		}
		catch( Exception e ){

		}
		Message msg = new Message();
		Bundle bd = new Bundle();
		bd.putInt("errCode", errCode);
		msg.setData(bd);
		mAfterDown.sendMessage(msg);
	}

	/**
	 * Bound to the looper of the creating thread; a server marked dead by then gets no result.
	 */
	Handler mAfterDown = new Handler(){
		public void handleMessage(Message msg){
			if( !mServer.bIsDead ){
				Bundle bd = msg.getData();
				m_OnRecommendAppImgListener.onResult( bd.getInt("errCode") );
			}
		}
	};

	public void run(){
		// For a server that is already dead, nothing is downloaded and nothing is sent.
		if( !mServer.bIsDead ){
			try {
				m_is = new URL( "https://popup-app.example/exit_ad/img/" + m_data.sImgSrc ).openStream();
				m_data.bmpImg = BitmapFactory.decodeStream( m_is );
				m_is.close();
				m_is = null;
			} catch (Exception e) {
				Log.w( "PopupAppImgThread", e );
				sendResult( 1 );
				return;
			}
			// An answer that is not an image counts as a failed download.
			if( m_data.bmpImg == null ){
				sendResult( 1 );
				return;
			}
			// Checked again because the download may take long; the handler checks a last time
			// before calling back.
			if( !mServer.bIsDead ){
				sendResult( 0 );
			}
		}
	}
}
