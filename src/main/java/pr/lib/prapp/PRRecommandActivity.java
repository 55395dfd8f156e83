/*
 * Shows a list of recommended apps that fills page by page from a server, and downloads each row's
 * icon afterwards. Each load goes through RecommendServer, which starts a worker thread for the
 * request. Each worker posts its result to a Handler created with it, so listener callbacks run on
 * the UI thread. Those callbacks then update m_dataList and notify the adapter. The first page is
 * fetched in onCreate, and the list is shown only once its icons arrive. Later pages are requested
 * when the user scrolls to the end. Failed requests are retried after a one-second timer, and
 * mbDead makes each callback drop its result once the screen is closing.
 */
package pr.lib.prapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import java.util.ArrayList;

public class PRRecommandActivity extends Activity {
    ListView bt;

	MyButtonListAdapter m_adapter_1 = null;
	/**
	 * Rows shown by the adapter. The first page replaces this list and later pages are appended to
	 * it. A row whose nId is -1 is a progress placeholder, kept at the end while a page loads.
	 */
	ArrayList<RecommendData> m_dataList = null;
	private int MarketId = 2;
	/**
	 * Stays 1 before the first page arrives and while a load is in flight, so the scroll listener
	 * asks for no more pages. It is set to 0 once a page is in place.
	 */
	int nScrollLock1 = 1;
	/**
	 * Set once a page comes back with other than 10 rows, which ends paging.
	 */
	boolean bAllLoaded1 = false;
	/**
	 * The last page requested. The next scroll-triggered load asks for this value plus one.
	 */
	int mLoadedPage1 = 1;
	/**
	 * Becomes true only after the first page and its icons have loaded. getTitleData and
	 * getImgErrPopup do nothing until then.
	 */
	boolean bInit = false;

	/**
	 * Starts true and becomes false in onCreate. Callbacks and worker threads check it so that
	 * results arriving after the screen has closed are dropped.
	 */
	boolean mbDead = true;
	int nBackAlpha = 255;
	int nBackMode = 0;

	/**
	 * Hides and disables the list and finishes the activity. It then recycles every row bitmap and
	 * empties the row list before marking the screen dead.
	 */
	public void onBackPressed() {
		bt.setEnabled(false);
		bt.setVisibility(View.GONE);
		bt = null;		
		this.finish();	
		// Must run before m_dataList is nulled, since recycleDataList also reads that field.
		recycleDataList(m_dataList);
		m_dataList = null;
		mbDead = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mbDead = true;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pr_recommend_list);
        
		mbDead = false;
		
		m_dataList = new ArrayList<RecommendData>();
		bt = (ListView)findViewById(R.id.listView1);
		bt.setCacheColorHint(Color.parseColor("#00000000"));
		m_adapter_1 = new MyButtonListAdapter(this);
		bt.setAdapter(m_adapter_1);	
		bt.setOnScrollListener(mScrollListener1);

		bt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes m_dataList directly, because getItem returns null.
				RecommendData data = m_dataList.get(position);
				// Placeholder rows (nId -1) do nothing when clicked.
				if(data.nId != -1)
					openMarket(data.sMarketUrl);
			}
		});
				
		requestInitData();
	}
    
	public void openMarket(String sUrl){
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(sUrl));
		startActivity(intent);           
	}
	
	/**
	 * Fetches page 1, replaces the row list with it, then downloads all of its icons. Only when
	 * both steps succeed is the progress bar hidden, the list shown and scrolling unlocked. A
	 * failure at either step restarts the whole sequence a second later.
	 */
	public void requestInitData(){
		final RecommendServer server = new RecommendServer();
		server.getRecommendApp(
				1, 
				new OnRecommendAppListener(){
				@Override
				public void onResult(int errCode, ArrayList<RecommendData> dataList) {
		    		// m_dataList is null after back has been pressed, so the result is dropped.
		    		if((m_dataList == null) || (mbDead == true))
		    			return;
			    	if(errCode == 0){
			    		m_dataList = dataList;
			    		
			    		// Page 1 makes the image thread start at index 0, so every row of the new
			    		// list gets its icon.
			    		server.getRecommendAppImg(
			    				m_dataList, 
			    				1, 
			    				new OnRecommendAppImgListener(){
									@Override
									public void onResult(int errCode) {
										if(errCode == 0){
											// bInit must be true before scrolling is unlocked,
											// because getTitleData ignores requests until then.
											bInit = true;
											nScrollLock1 = 0;
											ProgressBar pb = (ProgressBar)findViewById(R.id.progressBar1);
											pb.setVisibility(View.GONE);	
											ListView bt = (ListView)findViewById(R.id.listView1);
											bt.setVisibility(View.VISIBLE);
											m_adapter_1.notifyDataSetChanged();
										}else{
											initErrPopup();
										}
									}
			    		});
			    	}else{
			    		initErrPopup();
			    	}
				}	
		});	
	}
	private void initErrPopup(){
		// A one-second timer whose onFinish retries the first load. An error therefore repeats the
		// request once per second until it succeeds or the screen dies.
		CountDownTimer tempTimer = new CountDownTimer(1000, 1000) {			
			@Override
			public void onTick(long millisUntilFinished) {}
			@Override
			public void onFinish() {
	    		if(mbDead == false)
	    			requestInitData();
			}
		};
	    tempTimer.start();
	}
	
	private AbsListView.OnScrollListener mScrollListener1 = new AbsListView.OnScrollListener() {		
		public void onScrollStateChanged(AbsListView view, int scrollState) {}
		// Runs on every scroll change. It loads the next page only when the last row is visible,
		// no load is in flight and more pages may exist.
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
	    	if(m_dataList != null)
	    	if(totalItemCount != 0){
    			
	    		//리스트 끝 일경우에만 반응
	    		if(firstVisibleItem+visibleItemCount == totalItemCount){

		    		// A placeholder row that makes the adapter show a progress item while the next
		    		// page loads. setDataListData removes it when the page arrives.
		    		RecommendData data = new RecommendData();
		    		data.nId = -1;
		    		
		    		if(nScrollLock1 != 1)
		    		if(bAllLoaded1 == false){
		    			// Locked before the request, so further scroll events at the end add no
		    			// second placeholder or request.
		    			nScrollLock1 = 1;
		    			m_dataList.add(data);	    				
		    			m_adapter_1.notifyDataSetChanged();
		    			// For example, with pages 1 and 2 loaded, mLoadedPage1 is 2 and page 3 is
		    			// requested.
		    			getTitleData(mLoadedPage1+1);
		    		}
	    		}
	    	}
	    }
	};	

    /**
     * Drops the last row of destList, which should be the placeholder added by the scroll
     * listener, then appends srcList's rows in order. destList must not be empty, or remove(-1)
     * throws.
     */
    private void setDataListData(ArrayList<RecommendData> destList, ArrayList<RecommendData> srcList){
    	int nSize = destList.size();
    	destList.remove(nSize-1);

    	RecommendData data;
    	int i;
    	for(i = 0; i < srcList.size(); i++){
    		data = srcList.get(i);
    		destList.add(data);
    	}
    }
    
	/**
	 * Recycles and nulls each row's bitmap, then removes from dataList every row also held in
	 * m_dataList. When both are the same list, this empties it.
	 */
	public void recycleDataList(ArrayList<RecommendData> dataList){
		int i, nSize;
		RecommendData data;
		nSize = dataList.size();
		for(i = 0; i < nSize; i++){	
			data = dataList.get(i);
			if(data.bmpImg != null){
				data.bmpImg.recycle();
				data.bmpImg = null;
			}
		}	
		dataList.removeAll(m_dataList);
	}

   /**
    * Reads m_dataList directly. It uses two view types so that recycled item views and progress
    * views are never mixed.
    */
   public class MyButtonListAdapter extends BaseAdapter {
		Context maincon ;
		LayoutInflater Inflater;
		public MyButtonListAdapter(Context context) {
		     maincon = context;
		     Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public int getCount() {return m_dataList==null?0:m_dataList.size(); }
		public Object getItem(int position) {return null; }
		public long getItemId(int position) { return position;}
		
		/**
		 * Type 1 is the progress placeholder (nId -1) and type 0 is an app row. This must agree
		 * with getViewTypeCount returning 2.
		 */
		public int getItemViewType(int pos){
			int nType = 0;
			if(m_dataList != null){
				RecommendData data = m_dataList.get(pos);
				if(data.nId == -1) 
					nType = 1;
			}
			return nType;
		}
		public int getViewTypeCount(){return 2;}
		public View getView(int position, View convertView, ViewGroup parent) {
		    if(m_dataList == null)
		    	convertView = Inflater.inflate(R.layout.pr_progress_item, parent, false);		    		    
		    else{
		    	
			    RecommendData data = m_dataList.get(position);
			    
			    // A recycled view already has this position's type, because ListView only passes
			    // back views of the type getItemViewType reports.
			    if(convertView == null){
			    	int nType = getItemViewType(position);

					if(nType == 0)
						convertView= Inflater.inflate(R.layout.pr_recommend_item, parent, false);
					else
						convertView= Inflater.inflate(R.layout.pr_progress_item, parent, false);		    	
			    }

				// Placeholder rows keep the progress layout as inflated.
				if(data.nId != -1){
		    		ImageView iv = (ImageView)convertView.findViewById(R.id.textView1);
		    		// Shows the default shape until the image thread decodes the icon and the
		    		// adapter is notified.
		    		if(data.bmpImg != null) iv.setImageBitmap(data.bmpImg);
		    		else iv.setImageResource(R.drawable.pr_re_button_shape);
	
		    		TextView tv = (TextView)convertView.findViewById(R.id.textView3);
		    		tv.setText(data.sSubject);
	
		    		TextView tv1 = (TextView)convertView.findViewById(R.id.textView2);
		    		tv1.setText(data.sBody);
				}
		    }
			return convertView;
		}
	}    

    
		/**
		 * Retries a failed page load after one second. On success it handles the result as
		 * getTitleData does. Another failure schedules another retry, so retries continue once a
		 * second while the screen lives, and scrolling stays locked meanwhile.
		 */
		public void getTitleErr(int nPage){
			final int mPage = nPage;
			final RecommendServer server = new RecommendServer();

			CountDownTimer tempTimer = new CountDownTimer(1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {}
				@Override
				public void onFinish() {
		    		if(mbDead == false)
		    		server.getRecommendApp(
		    				mPage, 
		    				new OnRecommendAppListener(){

								@Override
								public void onResult(int errCode, ArrayList<RecommendData> dataList) {
						    		if(mbDead == true)
						    			return;
								    if(errCode == 0){
								    	// Pages hold 10 rows. A short page, such as 7 rows on page
								    	// 3, marks the end, so no later scroll requests page 4.
								    	if(dataList.size() != 10)
								    		bAllLoaded1 = true;
								    	// Replaces the placeholder with the new rows.
								    	setDataListData(m_dataList, dataList);
										m_adapter_1.notifyDataSetChanged();
										nScrollLock1 = 0;
	
								    	if(dataList.size() != 0){
								    		// Kept so that a failed icon download can retry on
								    		// exactly this batch.
								    		final ArrayList<RecommendData> dataList_temp = dataList;
								    		
								    		// The new page's list is passed, not m_dataList, so
								    		// with start index 0 only the new rows are fetched.
								    		// The bitmaps land in row objects that m_dataList also
								    		// holds.
								    		server.getRecommendAppImg(
								    				dataList,
								    				1, 
								    				new OnRecommendAppImgListener(){
														@Override
														public void onResult(int errCode) {
															if(errCode == 0){
																m_adapter_1.notifyDataSetChanged();
															}else
																getImgErrPopup(dataList_temp);
														}
								    		});
								    	}
								    }else{
								    	getTitleErr(mPage);
								    }
								}
		    			
							});
				}
			};
		    tempTimer.start();
		}
	    
	    /**
	     * Returns early until the first load is done, or when nPage equals the page already
	     * recorded. It records nPage before requesting, so a repeat call does nothing.
	     */
	    private void getTitleData(int nPage){
    		final int mPage = nPage;

    		if(bInit == false) return;
    		if(mLoadedPage1 == nPage) return;

	    	mLoadedPage1 = nPage;
	    	
			final RecommendServer server = new RecommendServer();
			server.getRecommendApp(
					mPage, 
					new OnRecommendAppListener(){
						@Override
						public void onResult(int errCode, ArrayList<RecommendData> dataList) {
				    		if((m_dataList == null) || (mbDead == true))
				    			return;
						    if(errCode == 0){
						    	if(dataList.size() != 10)
						    		bAllLoaded1 = true;
						    	setDataListData(m_dataList, dataList);
								m_adapter_1.notifyDataSetChanged();
								nScrollLock1 = 0;

						    	// An empty page has no icons to fetch, and bAllLoaded1 is already
						    	// set.
						    	if(dataList.size() != 0){
						    		final ArrayList<RecommendData> dataList_temp = dataList;
						    		
						    		server.getRecommendAppImg(
						    				dataList,
						    				1, 
						    				new OnRecommendAppImgListener(){
												@Override
												public void onResult(int errCode) {
										    		if(mbDead == true)
										    			return;
													if(errCode == 0){
														m_adapter_1.notifyDataSetChanged();
													}else
														getImgErrPopup(dataList_temp);
												}
						    		});
						    	}
						    }else{
						    	getTitleErr(mPage);
						    }
						}
			});
	    }
  
	    /**
	     * Retries the icon downloads for a batch after one second, starting from its first row. It
	     * repeats on each failure while the screen lives, and icons that loaded earlier are
	     * downloaded again.
	     */
	    public void getImgErrPopup(ArrayList<RecommendData> dataList){
	    	final ArrayList<RecommendData> tdataList = dataList;
	    	if(bInit == false) return;
			CountDownTimer tempTimer = new CountDownTimer(1000, 1000) {			
				@Override
				public void onTick(long millisUntilFinished) {}
				@Override
				public void onFinish() {
		    		if(mbDead == true)
		    			return;
					ArrayList<RecommendData> dataList_temp = tdataList;
					RecommendServer server = new RecommendServer();
					server.getRecommendAppImg(
							dataList_temp, 
							1, 
							new OnRecommendAppImgListener(){
								@Override
								public void onResult(int errCode) {
						    		if(mbDead == true)
						    			return;
									if(errCode == 0){
										m_adapter_1.notifyDataSetChanged();
									}else
										getImgErrPopup(tdataList);			
								}
					});	
				}
			};
		    tempTimer.start();
	    }
	        
		/**
		 * Downloads each row's icon from m_startIdx to the end of the list and decodes it into the
		 * row's bmpImg. It reports errCode 0 once the loop ends, or 1 on the first exception.
		 * Icons decoded before a failure stay set.
		 */
		class RecommendAppImgThread extends Thread {
			private ArrayList<RecommendData> mDataList = null; 
			private int m_startIdx = 0;
			
			private InputStream m_is = null;
			private OnRecommendAppImgListener m_onListener = null;
	
			/**
			 * Bound to the looper of the thread that builds this object, so onResult runs there
			 * rather than on the worker.
			 */
			Handler mAfterDown = new Handler(){
				public void handleMessage(Message msg){
		    		if(mbDead == true) return;
					Bundle bd = msg.getData();
					int nErrCode = bd.getInt("errCode");
	
					m_onListener.onResult(nErrCode);
				}
			};
		
			RecommendAppImgThread(ArrayList<RecommendData> dataList, int nPage, OnRecommendAppImgListener onListener){
				mDataList = dataList;
				// Page 1 gives index 0 and page 2 gives index 10.
				m_startIdx = (nPage-1)*10;
				m_onListener = onListener;
			}
			
			void sendErrorMessage(int errCode){
		        Message msg = new Message();
				Bundle bd = new Bundle();
				bd.putInt("errCode", errCode);
				bd.putInt("end", 1);
				msg.setData(bd);
				mAfterDown.sendMessage(msg);
			}
	
			public void run() {
			    
				try {
					int i;

		            for(i = m_startIdx; i < mDataList.size(); i++){
		            	if(mDataList.size() == 0) return;

		            	RecommendData data = mDataList.get(i);
		            	
		            	// Rows with nId -2 are skipped, as are rows with no image name.
		            	if(data.nId == -2)
		            		continue;
		            	
		            	// an app without an image name keeps the plain shape
		            	if(data.sImgSrc == null || data.sImgSrc.length() == 0)
		            		continue;
		            	if(mbDead == true) return;
		            	{
				    				m_is = new URL("http://cdn.recommend.example/recommendApp/img/"+data.sImgSrc).openStream();
				    				// decodeStream returns null when the data is not an image,
				    				// which leaves the row on the default shape.
				    				data.bmpImg = BitmapFactory.decodeStream(m_is);
				    				m_is.close();
		            	}
			    		
			    		if(mDataList.size() == 0) return;
		    	    }
		            // Success is sent even when the list is empty, since the loop body never runs
		            // then.
		            Message msg = new Message();
		            Bundle bd = new Bundle();
		            bd.putInt("errCode", 0);
		            bd.putInt("end", 1);
		            msg.setData(bd);
		            mAfterDown.sendMessage(msg);
				} catch (Exception e) {
		            Log.w("titleImgThread", e);
		            sendErrorMessage(1);
		            return;
				}   
				interrupt();
			}
		}
	
		/**
		 * POSTs the page's start index and the market type, and reads the whole response as text.
		 * It hands that text to the Handler, which parses it into rows on the creating thread. Any
		 * failure closes the connection and reports errCode 1 with no list.
		 */
		class RecommendAppThread extends Thread {
			private int m_startIdx = 0;
			
			private OnRecommendAppListener m_OnRecommendAppListener = null;
			private PrintWriter m_out = null;
		    private BufferedReader m_in = null;
		    private HttpURLConnection m_http = null;
	
			Handler mAfterDown = new Handler(){
				public void handleMessage(Message msg){
					Bundle bd = msg.getData();
					int nErrCode = bd.getInt("errCode");
					if(mbDead == true) return;
					ArrayList<RecommendData> dataList = null;
					// On error the listener receives a null list.
					if(nErrCode == 0) dataList = RecommendXmlParser.RecommendData(bd.getString("data").getBytes());

					m_OnRecommendAppListener.onResult(nErrCode, dataList);
				}
			};
		
			RecommendAppThread(int nPage, OnRecommendAppListener onListener){
				// For example, page 3 gives start index 20.
				m_startIdx = (nPage-1)*10;
				m_OnRecommendAppListener = onListener;
			}

			/**
			 * Closes whatever is open and ignores errors, so it can be called from any failure
			 * point.
			 */
			private void disconnect() {
				try{
					if (m_in != null) {
						m_in.close();
						m_in = null;
					}
					if (m_out != null) {
						m_out.close();
						m_out = null;
					}
					if (m_http != null) {
						m_http.disconnect();
						m_http = null;
					}
					interrupt();
				}catch (Exception e){
					
				}
			}
			
			void sendErrorMessage(int errCode){
				disconnect();
				
		        Message msg = new Message();
				Bundle bd = new Bundle();
				bd.putInt("errCode", errCode);
				bd.putString("data", null);
				msg.setData(bd);
				mAfterDown.sendMessage(msg);
			}
	
			public void run() {
				URL url = null;
				String m_result;
				try {
					url = new URL("http://recommend.example/recommendApp/read_recommend_app.php");
				} catch (MalformedURLException e) {
					Log.w("RecommendDataThread", e);
					sendErrorMessage(1);
					return;
				}
				
				try {
					m_http = (HttpURLConnection) url.openConnection();
				} catch (IOException e) {
					Log.w("RecommendDataThread", e);
					sendErrorMessage(1);
					return;
				}
				
				// A connect or read that takes longer than 15 seconds throws an IOException, which
				// is reported as errCode 1.
				m_http.setConnectTimeout(15000);
		        m_http.setReadTimeout(15000);
				m_http.setUseCaches(false);
		
		        try {
					m_http.setRequestMethod("POST");
				} catch (ProtocolException e) {
					Log.w("RecommendDataThread", e);
					sendErrorMessage(1);
					return;
				}

		        m_http.setDoInput(true);
		        m_http.setDoOutput(true);
		        
		        m_http.setRequestProperty("content-type", "application/x-www-form-urlencoded");
		        
		        StringBuffer buffer = new StringBuffer();				        

		        // Builds a form body; page 2, for example, sends "startIdx=10&market_type="
		        // followed by PRApp.MarketType.
		        buffer.append("startIdx").append("=").append(m_startIdx + "&");
		        buffer.append("market_type").append("=").append(PRApp.MarketType+"");
		        
		        OutputStreamWriter outStream;
				try {
					outStream = new OutputStreamWriter(m_http.getOutputStream(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					Log.w("RecommendDataThread", e);
					sendErrorMessage(1);
					return;
				} catch (IOException e) {
					Log.w("RecommendDataThread", e);
					sendErrorMessage(1);
					return;
				}
		        m_out = new PrintWriter(outStream);
		        
		        m_out.write(buffer.toString());
		        m_out.flush();
		        // Closing the writer completes the request body before the response is read.
		        m_out.close();
		        m_out = null;
		        
		        InputStream inputStream;
				try {
					inputStream = m_http.getInputStream();
				} catch (IOException e) {
					Log.w("RecommendDataThread", e);
					sendErrorMessage(1);
					return;
				}
		        
		        InputStreamReader tmp;
				try {
					tmp = new InputStreamReader(inputStream, "utf-8");
				} catch (UnsupportedEncodingException e) {
					Log.w("RecommendDataThread", e);
					sendErrorMessage(1);
					return;
				}
		        
				m_in = new BufferedReader(tmp);
		        StringBuffer sb = new StringBuffer();
		        String s = null;
		    
		        try {
					// readLine strips line ends, so each line is re-appended with "\n", and the
					// text ends with a newline whenever it is not empty.
					while ((s = m_in.readLine()) != null)
					  sb.append(s + "\n");
				} catch (IOException e) {
					Log.w("RecommendDataThread", e);
					sendErrorMessage(1);
					return;
				}
		        m_result = sb.toString();
		        disconnect();

		        Message msg = new Message();
				Bundle bd = new Bundle();
				bd.putInt("errCode", 0);
				bd.putString("data", m_result);
				msg.setData(bd);
				mAfterDown.sendMessage(msg);
		
				interrupt();
			}
		}
	
		/**
		 * Each call starts a new worker thread, so calls run in parallel and each reports through
		 * its own listener.
		 */
		class RecommendServer{
			public void getRecommendApp(int idx, OnRecommendAppListener onListener){
				RecommendAppThread thread = new RecommendAppThread(idx, onListener);
				thread.start();
			}
			
			public void getRecommendAppImg(ArrayList<RecommendData> dataList, int idx, OnRecommendAppImgListener onListener){
				RecommendAppImgThread thread = new RecommendAppImgThread(dataList, idx, onListener);
				thread.start();
			}
		}
}
