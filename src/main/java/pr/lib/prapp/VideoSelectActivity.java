/*
 * Shows videos taken from PRVideo as a list whose rows each hold three thumbnails, and returns the
 * one the user taps. When the last row scrolls into view, a background thread fetches the next
 * page with PRVideo.getVideoNextImg, and a Handler swaps it in on the UI thread. Tapping a video
 * under 50 MB loads its MINI_KIND thumbnail, stores the entry in PRVideo.mSelectedVideo, stops the
 * loader, closes PRVideo's cursors and finishes with RESULT_OK. Back does the same cleanup and
 * finishes without setting a result.
 */
package pr.lib.prapp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

public class VideoSelectActivity extends Activity {

	MyListAdapter m_adapter = null;
	ListView bt = null;
	ArrayList<PRVideoData> dataList = null;
	/** PRVideo.mbVideoLoadEnd as the rows last took it, on the UI thread. */
	boolean mbVideoLoadEnd = false;
	/**
	 * Height in px of one thumbnail cell, computed in onCreate and applied to each grid row when
	 * it is inflated.
	 */
	int mPicItemHeight = 0;

	TextView tvSelect = null;
	Button btnOk = null;
	
	int SELECT_LIMIT = 10;

	Locale lo = Locale.getDefault();
	String languages = lo.getLanguage();
	String KOREAN = "ko";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_select_activity);
		
		// Any language other than ko clears textView1 and retitles textView3; the layout's own
		// texts are kept only for ko.
		if( !languages.equals(KOREAN) ){
			((TextView)findViewById(R.id.textView1)).setText("");
			((TextView)findViewById(R.id.textView3)).setText("Select Movie");
		}

		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		DPIUtil.getInstance().init(this);
		// The 16 dp margin is taken off the screen width before splitting it into three cells; for
		// example, with px at 48 on a 1080 px wide screen, each cell is (1080-48)/3 = 344 px.
		float px = DPIUtil.getInstance().dp2px(16);
		// three thumbnails per row
		mPicItemHeight = ((int)(width-px))/3;

		setListView();
	}

	/**
	 * Nulling mImgLoadThread also drops a page still in flight, because both the loader's run and
	 * its handler check for null before using it.
	 */
	@Override
	public void onBackPressed() {
		PRVideo.closeVideoCursor();
		if( mImgLoadThread != null && mImgLoadThread.isAlive() ){
			mImgLoadThread.interrupt();
			mImgLoadThread = null;
		}
		mImgLoadThread = null;

		PRVideo.closeCursors();
		VideoSelectActivity.this.finish();
	}

	private void setListView(){
		// The list and the end flag are taken together here; after this, only the page handler
		// replaces them.
		dataList = PRVideo.getBVideoList(VideoSelectActivity.this);
		mbVideoLoadEnd = PRVideo.mbVideoLoadEnd;

		bt = (ListView) findViewById(R.id.listView1);
		bt.setCacheColorHint(Color.parseColor("#00000000"));

		m_adapter = new MyListAdapter(this);
		bt.setAdapter(m_adapter);

		bt.setOnScrollListener(mScrollListener1);

		bt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}


		});	
	}

	/**
	 * Formats milliseconds as mm:ss, truncating to whole seconds and never wrapping minutes into
	 * hours. For example, 3,725,000 ms is 3725 s, which is 62 min 5 s, giving "62:05"; 5,000 ms
	 * gives "00:05".
	 */
	public String getTimeString( long duration ){	
		int nTime = (int)(duration / 1000);

		int nMin = nTime / 60;
		int nSec = nTime % 60;

		String sMin = ""+nMin;
		if( nMin < 10 ){
			sMin = "0" + nMin;
		}
		String sSec = ""+nSec;
		if( nSec < 10 ) {
			sSec = "0" + nSec;
		}

		return sMin+":"+sSec;
	}

	/**
	 * Row pos shows dataList entries pos*3 to pos*3+2; while more pages remain, one extra last row
	 * shows the progress layout.
	 */
	public class MyListAdapter extends BaseAdapter {

		Context maincon;
		LayoutInflater Inflater;

		public MyListAdapter(Context context) {
			maincon = context;
			Inflater = (LayoutInflater) context
					.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		}

		@Override
		public int getCount() {
			int nCnt = 0;
			// With no PRVideo cursor the list is empty; otherwise the entries are rounded up to
			// whole rows, so 7 videos give 2 + 1 = 3 rows, or 4 while loading continues.
			if( PRVideo.mVideoCursor == null ){
				nCnt = 0;
			}
			else{
				nCnt =  dataList.size() / 3;
				if( dataList.size() % 3 != 0 ) nCnt++;
				// extra row for the loading indicator
				if( !mbVideoLoadEnd ) {
					nCnt++;
				}
			}

			return nCnt;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int pos) {
			// Type 1 is only the trailing progress row. Because getViewTypeCount returns 2, the
			// ListView recycles the two layouts separately, so convertView always matches pos's
			// type.
			if( !mbVideoLoadEnd && pos == getCount()-1 ) {
				return 1;
			}
			else{
				return 0;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {

			if (convertView == null) {	
				if( getItemViewType(pos) == 0 ){
					convertView = Inflater.inflate(R.layout.video_item, parent, false);

					ImageView iv1 = (ImageView)convertView.findViewById(R.id.imageView1);
					ImageView iv2 = (ImageView)convertView.findViewById(R.id.imageView2);
					ImageView iv3 = (ImageView)convertView.findViewById(R.id.imageView3);

					LinearLayout lls = (LinearLayout)convertView.findViewById(R.id.lls);
					ViewGroup.LayoutParams param = lls.getLayoutParams();
					// A grid row is sized once, when it is inflated, to the cell height plus 4 dp;
					// recycled rows keep that size.
					param.height = mPicItemHeight+(int)DPIUtil.getInstance().dp2px(4);
					lls.setLayoutParams(param);
				}
				else{
					convertView = Inflater.inflate(R.layout.progress_item, parent, false);
				}
			}


			// Every grid row rebinds all three cells, because a recycled view still shows its
			// previous entries. Cells past the end of the list are made INVISIBLE, which keeps
			// their space.
			if( getItemViewType(pos) != 1 ){
				ImageView iv1 = (ImageView)convertView.findViewById(R.id.imageView1);
				TextView tv1 = (TextView)convertView.findViewById(R.id.textView1);
				TextView tv2 = (TextView)convertView.findViewById(R.id.TextView01);
				TextView tv3 = (TextView)convertView.findViewById(R.id.TextView02);

				TextView tv11 = (TextView)convertView.findViewById(R.id.TextView03);
				TextView tv22 = (TextView)convertView.findViewById(R.id.TextView04);
				TextView tv33 = (TextView)convertView.findViewById(R.id.TextView05);

				if(dataList.size() > pos*3 ){
					PRVideoData data1 = dataList.get(pos*3);
					iv1.setVisibility(View.VISIBLE);
					iv1.setImageBitmap(dataList.get(pos*3).mBitmap);
					tv1.setText(""+dataList.get(pos*3).mVideoSize/(1024*1024)+"Mb");
					tv11.setText(getTimeString(dataList.get(pos*3).mVideoDuration));
				}
				else{
					iv1.setVisibility(View.INVISIBLE);
				}

				ImageView iv2 = (ImageView)convertView.findViewById(R.id.imageView2);
				int nPos = pos*3+1;
				if(dataList.size() > nPos ){
					iv2.setVisibility(View.VISIBLE);
					iv2.setImageBitmap(dataList.get(nPos).mBitmap);
					tv2.setText(""+dataList.get(nPos).mVideoSize/(1024*1024)+"Mb");
					tv22.setText(getTimeString(dataList.get(nPos).mVideoDuration));
				}
				else{
					iv2.setVisibility(View.INVISIBLE);
				}

				ImageView iv3 = (ImageView)convertView.findViewById(R.id.imageView3);
				nPos = pos*3 + 2;
				if(dataList.size() > nPos ){
					iv3.setVisibility(View.VISIBLE);
					iv3.setImageBitmap(dataList.get(nPos).mBitmap);
					tv3.setText(""+dataList.get(nPos).mVideoSize/(1024*1024)+"Mb");
					tv33.setText(getTimeString(dataList.get(nPos).mVideoDuration));
				}
				else{
					iv3.setVisibility(View.INVISIBLE);
				}


				// Each listener captures its absolute dataList index as a final local; a recycled
				// row gets fresh listeners on its next getView.
				final int mPos1 = pos*3;
				iv1.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						PRVideoData data = dataList.get(mPos1);
						// Files of 50 MB or more, measured as size / (1024*1024), are refused with
						// a language-dependent toast, and the screen stays open.
						if( (int) (data.mVideoSize / (1024*1024)) >= 50 ){
							if( languages.equals(KOREAN) ){
								Toast.makeText(VideoSelectActivity.this, "50MB\u745c\ufffd \u73e5\ub347\ub0b5\ufffd\ube37\ufffd\ub2d4 \ufffd\ubfbe\ufffd\ub4bf\ufffd\ub572\ufffd\ub58e.", Toast.LENGTH_SHORT).show();
							}
							else{
								Toast.makeText(VideoSelectActivity.this, "Too Large File!", Toast.LENGTH_SHORT).show();
							}
						}
						else{
							// The MINI_KIND thumbnail is fetched from MediaStore without
							// downsampling and replaces the entry's list bitmap before the entry
							// is handed over.
							ContentResolver mCrThumb = getContentResolver();
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inSampleSize = 1;

							data.mBitmap = MediaStore.Video.Thumbnails.getThumbnail(mCrThumb, data.mVideoId, MediaStore.Video.Thumbnails.MINI_KIND, options);	

							// The choice travels through the static PRVideo.mSelectedVideo;
							// setResult carries no Intent data.
							PRVideo.mSelectedVideo = data;
							PRVideo.closeVideoCursor();
							if( mImgLoadThread != null && mImgLoadThread.isAlive() ){
								mImgLoadThread.interrupt();
								mImgLoadThread = null;
							}
							mImgLoadThread = null;
							PRVideo.closeCursors();
							VideoSelectActivity.this.setResult(RESULT_OK);
							VideoSelectActivity.this.finish();
						}
					}
				});

				final int mPos2 = pos*3+1;
				iv2.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						// Same handling as the first cell, for index pos*3+1.
						PRVideoData data = dataList.get(mPos2);
						if( (int) (data.mVideoSize / (1024*1024)) >= 50 ){
							if( languages.equals(KOREAN) ){
								Toast.makeText(VideoSelectActivity.this, "50MB\u745c\ufffd \u73e5\ub347\ub0b5\ufffd\ube37\ufffd\ub2d4 \ufffd\ubfbe\ufffd\ub4bf\ufffd\ub572\ufffd\ub58e.", Toast.LENGTH_SHORT).show();
							}
							else{
								Toast.makeText(VideoSelectActivity.this, "Too Large File!", Toast.LENGTH_SHORT).show();
							}
						}
						else{
							ContentResolver mCrThumb = getContentResolver();
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inSampleSize = 1;

							data.mBitmap = MediaStore.Video.Thumbnails.getThumbnail(mCrThumb, data.mVideoId, MediaStore.Video.Thumbnails.MINI_KIND, options);	

							PRVideo.mSelectedVideo = data;
							PRVideo.closeVideoCursor();
							if( mImgLoadThread != null && mImgLoadThread.isAlive() ){
								mImgLoadThread.interrupt();
								mImgLoadThread = null;
							}
							mImgLoadThread = null;
							PRVideo.closeCursors();
							VideoSelectActivity.this.setResult(RESULT_OK);
							VideoSelectActivity.this.finish();
						}
					}
				});

				final int mPos3 = pos*3+2;
				iv3.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						// Same handling as the first cell, for index pos*3+2.
						PRVideoData data = dataList.get(mPos3);
						if( (int) (data.mVideoSize / (1024*1024)) >= 50 ){
							if( languages.equals(KOREAN) ){
								Toast.makeText(VideoSelectActivity.this, "50MB\u745c\ufffd \u73e5\ub347\ub0b5\ufffd\ube37\ufffd\ub2d4\ufffd\ubfbe\ufffd\ub4bf\ufffd\ub572\ufffd\ub58e.", Toast.LENGTH_SHORT).show();
							}
							else{
								Toast.makeText(VideoSelectActivity.this, "Too Large File!", Toast.LENGTH_SHORT).show();
							}
						}
						else{
							ContentResolver mCrThumb = getContentResolver();
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inSampleSize = 1;

							data.mBitmap = MediaStore.Video.Thumbnails.getThumbnail(mCrThumb, data.mVideoId, MediaStore.Video.Thumbnails.MINI_KIND, options);	

							PRVideo.mSelectedVideo = data;
							PRVideo.closeVideoCursor();
							if( mImgLoadThread != null && mImgLoadThread.isAlive() ){
								mImgLoadThread.interrupt();
								mImgLoadThread = null;
								Log.d("\u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619", "\u5360\uc3d9\uc619\u5360\uc2f6\ub904\uc619\ud2b8 \u5360\uc329\uc0bc\uc619!!");
							}
							mImgLoadThread = null;
							PRVideo.closeCursors();
							VideoSelectActivity.this.setResult(RESULT_OK);
							VideoSelectActivity.this.finish();
						}
					}
				});
			}
			return convertView;
		}
	}

	private AbsListView.OnScrollListener mScrollListener1 = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView arg0, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (totalItemCount == 0) return;

			// load the next page when the last row becomes visible
			if ((firstVisibleItem + visibleItemCount) == totalItemCount && !loading && !PRVideo.mbVideoLoadEnd) {
				// loading is set on the UI thread before the thread starts, so repeated onScroll
				// calls while the last row stays visible start only one loader; only the handler
				// clears it.
				loading = true;


				Runnable theRunnable = new Runnable(){
					// This Handler is built when the Runnable is created inside onScroll, so it
					// binds to the UI thread's Looper and handleMessage runs there, even though
					// run does not.
					Handler mAfterDown = new Handler(){
						public void handleMessage(Message msg) {
							// A null mImgLoadThread means back or a selection happened meanwhile,
							// so the late page is ignored and loading stays set.
							if( mImgLoadThread != null ){
								// The returned list replaces dataList wholesale, and the end flag
								// is refreshed before notifyDataSetChanged, so getCount drops the
								// progress row once the last page has arrived.
								dataList = (ArrayList<PRVideoData>) msg.obj;
								mbVideoLoadEnd = PRVideo.mbVideoLoadEnd;
								m_adapter.notifyDataSetChanged();
								mImgLoadThread = null;
								loading = false;
							}
						}
					};
					@Override
					public void run() {
						// The page goes to the UI thread with the message; dataList changes there.
						ArrayList<PRVideoData> list = PRVideo.getVideoNextImg(VideoSelectActivity.this);
						// This is checked again after the slow fetch, so nothing is posted once
						// the screen has dropped the loader.
						if( mImgLoadThread != null ){
							Message msg = new Message();
							msg.obj = list;
							mAfterDown.sendMessage(msg);
						}
					}

				};

				// The Thread reference doubles as a cancel flag: it is assigned here on the UI
				// thread and nulled by the handler, by back and by a selection.
				mImgLoadThread = new Thread(theRunnable);
				mImgLoadThread.start();
			}
		}    	
	};

	/**
	 * True from the moment a page fetch starts until its handler accepts the result.
	 */
	private boolean loading = false;
	private Thread mImgLoadThread = null;
}
