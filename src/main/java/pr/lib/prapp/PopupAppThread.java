/*
 * Fetches recommended-app data away from the calling thread. run sends a form-encoded POST over
 * HTTPS, reads the whole reply as text and posts it to mAfterDown. That handler parses the reply
 * with PopupXmlParser and calls the listener's onResult with code 0. Every failure path calls
 * sendErrorMessage instead, which reports code 1 with null data. The server's bIsDead flag is
 * checked before the request, before posting and in the handler, so a dead server gets no
 * callback.
 */
package pr.lib.prapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

class PopupAppThread extends Thread{

	private int				m_curId = 0;
	private OnRecommendAppListeners		m_OnRecommendAppListener = null;
	private PrintWriter			m_out = null;
	private BufferedReader			m_in = null;
	private HttpURLConnection		m_http = null;
	PopupServer mServer = null;

	PopupAppThread( int i, OnRecommendAppListeners l, PopupServer server ){
		m_curId = i;
		m_OnRecommendAppListener = l;
		mServer = server;
	}

	/**
	 * Closes the reader, the writer and the connection, nulling each so a repeat call skips it,
	 * then sets this thread's interrupt flag; exceptions are swallowed.
	 */
	private void disconnect(){
		try{
			if( m_in != null ){
				m_in.close();
				m_in = null;
			}
			if( m_out != null ){
				m_out.close();
				m_out = null;
			}
			if( m_http != null ){
				m_http.disconnect();
				m_http = null;
			}
			interrupt();
		}
		catch( Exception e ){

		}
	}

	/**
	 * It is only called with 1 here, so the handler skips parsing and the listener gets null data.
	 */
	void sendErrorMessage( int errCode ) {
		disconnect();
		Message msg = new Message();
		Bundle bd = new Bundle();
		bd.putInt("errCode", errCode);
		bd.putString("data", null);
		msg.setData(bd);
		mAfterDown.sendMessage(msg);
	}

	/**
	 * It is made by the no-argument constructor while this object is built, so it binds to that
	 * thread's Looper (which must exist) and onResult runs there, not on the network thread.
	 */
	Handler mAfterDown = new Handler(){
		public void handleMessage(Message msg){
			if( !mServer.bIsDead ){
				Bundle bd = msg.getData();
				int nErrCode = bd.getInt("errCode");
				RecommendData rData = null;
				if( nErrCode == 0 ) {
					rData = PopupXmlParser.RecommendData( bd.getString("data").getBytes() );
				}
				m_OnRecommendAppListener.onResult( nErrCode, rData );
			}
		}
	};


	public void run(){
		if( !mServer.bIsDead ){
			URL url = null;
			try {
				url = new URL( "https://popup-app.example/exit_ad/get_popup_app_by_priority.php" );
			} catch (MalformedURLException e) {
				Log.w( "RecommendDataThread", e );
				sendErrorMessage(1);
				return;
			}

			try {
				m_http = (HttpURLConnection)url.openConnection();
			} catch (IOException e) {
				Log.w( "RecommendDataThread", e );
				sendErrorMessage( 1 );
				return;
			}
			// Both timeouts are in milliseconds; when one expires, an IOException is caught by the
			// matching catch below.
			m_http.setConnectTimeout( 15000 );
			m_http.setReadTimeout( 15000 );
			m_http.setUseCaches( false );
			try {
				m_http.setRequestMethod("POST");
			} catch (ProtocolException e) {
				Log.w( "RecommendDataThread", e );
				sendErrorMessage( 1 );
				return;
			}
			m_http.setDoInput( true );
			m_http.setDoOutput( true );
			m_http.setRequestProperty( "content-type", "application/x-www-form-urlencoded" );
			StringBuffer buffer = new StringBuffer();
			// The body is a single pair, for example market_type=2 when PRApp.MarketType is 2.
			buffer.append("market_type").append("=").append(""+PRApp.MarketType);
			OutputStreamWriter outStream = null;
			try {
				outStream = new OutputStreamWriter( m_http.getOutputStream(), "utf-8" );
			} catch (UnsupportedEncodingException e) {
				Log.w( "RecommendDataThread", e );
				sendErrorMessage( 1 );
				return;
			} catch (IOException e) {
				Log.w( "RecommendDataThread", e );
				sendErrorMessage( 1 );
				return;
			}
			// The body must be complete before getInputStream sends the request; m_out is nulled
			// so that disconnect skips it.
			m_out = new PrintWriter( outStream );
			m_out.write(buffer.toString());
			m_out.flush();
			m_out.close();
			m_out = null;
			InputStream inputStream = null;
			try {
				inputStream = m_http.getInputStream();
			} catch (IOException e) {
				Log.w( "RecommendDataThread", e );
				sendErrorMessage( 1 );
				return;
			}
			InputStreamReader tmp = null;
			try {
				tmp = new InputStreamReader( inputStream, "utf-8" );
			} catch (UnsupportedEncodingException e) {
				Log.w("RecommendDataThread", e);
				sendErrorMessage( 1 );
				return;
			}
			m_in = new BufferedReader(tmp);
			StringBuffer sb = new StringBuffer();
			String str;
			try {
				// readLine strips line terminators, so a reply "a\r\nb" is rebuilt as "a\nb\n".
				while( (str = m_in.readLine() ) != null ){
					sb.append(str + "\n");
				}
			} catch (IOException e) {
				Log.w("RecommendDataThread", e);
				sendErrorMessage( 1 );
				return;
			}
			disconnect();
			// The flag is checked again after the download, so a server that died meanwhile gets
			// no message.
			if( !mServer.bIsDead ){
				String m_result = sb.toString();
				Message msg = new Message();
				Bundle bd = new Bundle();
				bd.putInt("errCode", 0 );
				bd.putString("data", m_result);
				msg.setData(bd);
				mAfterDown.sendMessage(msg);
				interrupt();
			}
		}
	}
}
