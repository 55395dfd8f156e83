/*
 * Shows device images as a list of rows with three thumbnails each and lets the user pick up to
 * SELECT_LIMIT of them. The rows come from PRVideo: getImageList gives the first batch, and
 * reaching the bottom of the list starts a background thread that calls getNextImg and passes the
 * new list back to the UI thread through a Handler. Each pick is stored both in the image's
 * mbSelected flag and in the static PRVideo.mSelectedImageList, whose size drives the counter text
 * and the limit. The OK button stops loading, closes PRVideo's cursors and finishes with
 * RESULT_OK, while back presses are ignored.
 */
package pr.lib.prapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class GalleryActivity extends Activity {
	MyListAdapter m_adapter = null;
	
	ListView bt = null;
	ArrayList<PRImageData> dataList = null;
	/** PRVideo.mbLoadEnd as the rows last took it, on the UI thread. */
	boolean mbLoadEnd = false;
	
	/**
	 * Side length of one thumbnail in pixels, set in onCreate from the screen width.
	 */
	int mPicItemHeight = 0;
	
	TextView tvSelect = null;
	Button btnOk = null;
	
	/**
	 * Maximum number of selected images, checked against the size of PRVideo.mSelectedImageList
	 * rather than against this list.
	 */
	int SELECT_LIMIT = 10;
	
	/**
	 * The language is read once when the activity is created; the Korean texts are used only when
	 * it equals KOREAN.
	 */
	Locale lo = Locale.getDefault();
	String languages = lo.getLanguage();
	String KOREAN = "ko";
	
	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen.
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.gallery_list);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display dis = wm.getDefaultDisplay();
		int nWidth = dis.getWidth();
		int nHeight = dis.getHeight();
		
		// DPIUtil is initialised here, before any dp2px call in this class.
		DPIUtil.getInstance().init(this);
		float fOrigin = DPIUtil.getInstance().dp2px(16);
		// The cast applies before the division, so this is integer division: with a width of 1080
		// and dp2px(16) returning 48, (int)1032.0 / 3 gives 344.
		mPicItemHeight = (int)(nWidth - fOrigin) / 3;
		
		tvSelect = (TextView) findViewById(R.id.textView1);
		btnOk = (Button) findViewById(R.id.button1);
		
		// setListView runs after tvSelect is found, because it ends by writing the counter text.
		setListView();
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PRVideo.closeImageCursor();
				
				// Stopping the loader and clearing mImgLoadThread makes both the worker and the
				// Handler drop any batch still on its way, so no late result updates the closing
				// screen.
				if(mImgLoadThread != null &&  mImgLoadThread.isAlive())
				{
					mImgLoadThread.interrupt();
					mImgLoadThread = null;	
				}
				
				if(mImgLoadThread != null )
					mImgLoadThread = null;		
				
				PRVideo.closeCursors();
				// The selection itself stays in PRVideo.mSelectedImageList; only RESULT_OK goes
				// back to the caller.
				GalleryActivity.this.setResult(RESULT_OK);
				GalleryActivity.this.finish();
			}
		});
	}
	
	private int getSelectCnt()
	{
		return PRVideo.mSelectedImageList.size();
	}
	
	public void setSelectText()
	{
		// Non-Korean locales show the count against the limit, e.g. "( 3/10 )"; the Korean branch
		// puts its own fixed text after the count.
		if (languages.equals(KOREAN)) 
		{
			tvSelect.setText(getSelectCnt() +"\u5360\uc3d9\uc619 \u5360\uc3d9\uc619\u5360\uc2dc\ub4f8\uc619");
		} 
		else 
			tvSelect.setText("( " + getSelectCnt() +"/" + SELECT_LIMIT + " )");
	}
	
	private void setListView() {
		dataList = PRVideo.getImageList(GalleryActivity.this);
		// The adapter reads this copy rather than PRVideo.mbLoadEnd, so the row count changes only
		// when the UI thread refreshes it.
		mbLoadEnd = PRVideo.mbLoadEnd;
		
		bt = (ListView) findViewById(R.id.listView1);
		// A transparent cache colour hint keeps the list from painting a solid background colour
		// while it scrolls.
		bt.setCacheColorHint(Color.parseColor("#00000000"));
		m_adapter = new MyListAdapter(this);
		bt.setAdapter(m_adapter);
		bt.setOnScrollListener(mScrollListener1);
		// Row clicks do nothing; selection is handled by the per-image listeners set in getView.
		bt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int posision, long arg3) {
			}
		});
		
		setSelectText();
	}
	
	/**
	 * Each list position is a row covering dataList indices pos*3 to pos*3+2, except the progress
	 * row added at the end while loading continues.
	 */
	public class MyListAdapter extends BaseAdapter {
		Context maincon;
		LayoutInflater Inflater;

		public MyListAdapter(Context context) {
			maincon = context;
			Inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			int nCnt;
			// No rows at all until PRVideo has an image cursor, which also keeps onScroll from
			// starting a load.
			if(PRVideo.mImageCursor == null)
				return 0;
			
			// Three pictures per row, plus a progress row while loading.
			nCnt = dataList.size() / 3;
			 
			// Example: 7 images with loading unfinished give 7/3 = 2 rows, plus 1 for the partial
			// row, plus 1 progress row, so 4 rows.
			if( (dataList.size() % 3) != 0 )
				nCnt++;
			
			if (!mbLoadEnd) {
				nCnt++;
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
	        // Only the last row is of type 1, and only while mbLoadEnd is false; getViewTypeCount
	        // must stay 2 so that the list recycles each type separately.
	        return !mbLoadEnd && pos == getCount() - 1 ? 1 : 0;
	    }
		
		@Override
	    public int getViewTypeCount() {
	        return 2;
	    }

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// A new view is inflated only when none is recycled; with two declared view types, a
			// recycled view already matches the type of pos.
			if (convertView == null) {
				int type = getItemViewType(pos);

				switch (type) {
				case 0:
					convertView = Inflater.inflate(R.layout.picture_item,
							parent, false);
					final ImageView iv1 = (ImageView) convertView
							.findViewById(R.id.imageView1);
					final ImageView iv2 = (ImageView) convertView
							.findViewById(R.id.imageView2);
					final ImageView iv3 = (ImageView) convertView
							.findViewById(R.id.imageView3);
					final ImageView iv4 = (ImageView) convertView
							.findViewById(R.id.imageView4);
					final ImageView iv5 = (ImageView) convertView
							.findViewById(R.id.imageView5);
					final ImageView iv6 = (ImageView) convertView
							.findViewById(R.id.imageView6);

					LinearLayout lls = (LinearLayout) convertView.findViewById(R.id.lls);
					ViewGroup.LayoutParams param = lls.getLayoutParams();
					param.height = mPicItemHeight + (int) DPIUtil.getInstance().dp2px(4);
					lls.setLayoutParams(param);
					
					// iv1 to iv3 show the thumbnails and iv4 to iv6 are the selection marks over
					// them; all start hidden and are set per position below.
					iv1.setVisibility(View.INVISIBLE);
					iv2.setVisibility(View.INVISIBLE);
					iv3.setVisibility(View.INVISIBLE);
					
					iv4.setVisibility(View.INVISIBLE);
					iv5.setVisibility(View.INVISIBLE);
					iv6.setVisibility(View.INVISIBLE);
					break;
				case 1:
					convertView = Inflater.inflate(R.layout.progress_item,
							parent, false);
					break;
				}
			}

			// Binding runs on every call, because a recycled row may have shown other images.
			int nType = getItemViewType(pos);
			switch (nType) {
			case 0:
				final ImageView iv4 = (ImageView)convertView.findViewById(R.id.imageView4);
				final ImageView iv5 = (ImageView)convertView.findViewById(R.id.imageView5);
				final ImageView iv6 = (ImageView)convertView.findViewById(R.id.imageView6);
				final ImageView iv1 = (ImageView)convertView.findViewById(R.id.imageView1);
				if(iv1 == null)
				{
					GalleryActivity.this.finish();
					convertView = null;
					break;
				}
				// Slots past the end of dataList or without a bitmap are hidden; for pos 2 with 7
				// images, index 6 is shown and indices 7 and 8 are hidden.
				if(dataList.size() > pos*3)
				{
					final PRImageData data = dataList.get( pos*3 );
					if(data.mBitmap != null)
					{
						iv1.setVisibility(View.VISIBLE);
						iv1.setImageBitmap(data.mBitmap);
					}
					else
						iv1.setVisibility(View.INVISIBLE);
						
				}
				else
					iv1.setVisibility(View.INVISIBLE);
				
				final ImageView iv2 = (ImageView)convertView.findViewById(R.id.imageView2);
				int nPos = pos*3+1;
				if(dataList.size() > nPos)
				{
					final PRImageData data = dataList.get( nPos );
					if(data.mBitmap != null)
					{
						iv2.setVisibility(View.VISIBLE);
						iv2.setImageBitmap(data.mBitmap);
					}
					else
						iv2.setVisibility(View.INVISIBLE);
						
				}
				else
					iv2.setVisibility(View.INVISIBLE);
				
				final ImageView iv3 = (ImageView)convertView.findViewById(R.id.imageView3);
				nPos = pos*3+2;
				if(dataList.size() > nPos)
				{
					final PRImageData data = dataList.get( nPos );
					if(data.mBitmap != null)
					{
						iv3.setVisibility(View.VISIBLE);
						iv3.setImageBitmap(data.mBitmap);
					}
					else
						iv3.setVisibility(View.INVISIBLE);		
				}
				else
					iv3.setVisibility(View.INVISIBLE);

				
				// Listeners are set again on each bind so they capture this row's indices, not
				// those of the view's previous position.
				final int mPos1 = pos*3;
				iv1.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) 
					{
						// Toggles the image: deselecting clears the flag, hides the mark and
						// removes the image from the shared list; selecting is refused once the
						// count reaches SELECT_LIMIT, with a toast only in the Korean locale. The
						// counter text is refreshed after either change.
						PRImageData data = dataList.get(mPos1);
						
						if(data.mbSelected)
						{
							data.mbSelected = false;
							iv4.setVisibility(View.INVISIBLE);
							PRVideo.mSelectedImageList.remove(data);
						}
						else
						{
							if(GalleryActivity.this.getSelectCnt() >= SELECT_LIMIT)
							{
								if (languages.equals(KOREAN))
									Toast.makeText(GalleryActivity.this, "\u5360\uc2f1\ubc44\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619 \u5360\uc30d\ub310\uc619"+SELECT_LIMIT+"\u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619 \u5360\uc329\uace4\uc619\u5360\uc2f9\uc2e4\uc1fd\uc619 \u5360\uc30d\uc3d9\uc619\u5360\uc2f9\ub310\uc619.", Toast.LENGTH_SHORT).show();
								return;
							}
							
							data.mbSelected = true;
							iv4.setVisibility(View.VISIBLE);
							PRVideo.mSelectedImageList.add(data);
						}
						GalleryActivity.this.setSelectText();
					}
				});
				
				final int mPos2 = pos*3+1;
				// Same toggle for the middle slot, using iv5 as its mark.
				iv2.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) 
					{
						PRImageData data = dataList.get(mPos2);
						
						if(data.mbSelected)
						{
							data.mbSelected = false;
							iv5.setVisibility(View.INVISIBLE);
							PRVideo.mSelectedImageList.remove(data);
						}
						else
						{
							if(GalleryActivity.this.getSelectCnt() >= SELECT_LIMIT)
							{
								if (languages.equals(KOREAN))
									Toast.makeText(GalleryActivity.this, "\u5360\uc2f1\ubc44\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619 \u5360\uc30d\ub310\uc619"+SELECT_LIMIT+"\u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619 \u5360\uc329\uace4\uc619\u5360\uc2f9\uc2e4\uc1fd\uc619 \u5360\uc30d\uc3d9\uc619\u5360\uc2f9\ub310\uc619.", Toast.LENGTH_SHORT).show();
								return;
							}
							
							data.mbSelected = true;
							iv5.setVisibility(View.VISIBLE);
							PRVideo.mSelectedImageList.add(data);
						}
						GalleryActivity.this.setSelectText();
					}
				});
				
				final int mPos3 = pos*3+2;
				// Same toggle for the right slot, using iv6 as its mark.
				iv3.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) 
					{
						PRImageData data = dataList.get(mPos3);
						
						if(data.mbSelected)
						{
							data.mbSelected = false;
							iv6.setVisibility(View.INVISIBLE);
							PRVideo.mSelectedImageList.remove(data);
						}
						else
						{
							if(GalleryActivity.this.getSelectCnt() >= SELECT_LIMIT)
							{
								if (languages.equals(KOREAN))
									Toast.makeText(GalleryActivity.this, "\u5360\uc2f1\ubc44\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619 \u5360\uc30d\ub310\uc619"+SELECT_LIMIT+"\u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619 \u5360\uc329\uace4\uc619\u5360\uc2f9\uc2e4\uc1fd\uc619 \u5360\uc30d\uc3d9\uc619\u5360\uc2f9\ub310\uc619.", Toast.LENGTH_SHORT).show();
								return;
							}
							
							data.mbSelected = true;
							iv6.setVisibility(View.VISIBLE);
							PRVideo.mSelectedImageList.add(data);
						}
						GalleryActivity.this.setSelectText();
					}
				});
	

				// Marks follow each image's mbSelected flag, so selections survive scrolling and
				// view recycling.
				if(dataList.size() > mPos1)
				{
					if(dataList.get( mPos1 ).mbSelected)
						iv4.setVisibility(View.VISIBLE);
					else
						iv4.setVisibility(View.INVISIBLE);
				}
				else
					iv4.setVisibility(View.INVISIBLE);
				
				
				if(dataList.size() > mPos2)
				{					
					if(dataList.get( mPos2 ).mbSelected)
						iv5.setVisibility(View.VISIBLE);
					else
						iv5.setVisibility(View.INVISIBLE);
				}
				else
					iv5.setVisibility(View.INVISIBLE);
				
				
				if(dataList.size() > mPos3)
				{
					if(dataList.get( mPos3 ).mbSelected)
						iv6.setVisibility(View.VISIBLE);
					else
						iv6.setVisibility(View.INVISIBLE);
				}
				else
					iv6.setVisibility(View.INVISIBLE);
				
				break;
				
			// The progress row has nothing to bind.
			case 1:
				
				break;
			}
			
			return convertView;
		}
	}
	
	/**
	 * True while a background batch load runs; it keeps a second load from starting until the
	 * Handler clears it.
	 */
	private boolean loading = false;
	private int previousTotal = 0;
	
	private AbsListView.OnScrollListener mScrollListener1 = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount,
				int totalItemCount) {
			final int th = totalItemCount;
			// A load starts only when the last row is visible, no load is running and PRVideo
			// reports more images to come.
			if (totalItemCount == 0)
				return;
			else if (firstVisibleItem + visibleItemCount == totalItemCount) {
				// Reached the end of the list: load the next batch of images in the background.
				if (!loading && !PRVideo.mbLoadEnd) {
					loading = true;
					
					Runnable theRunnable = new Runnable() {
						// Created when the Runnable is built in onScroll, which runs on the UI
						// thread, so handleMessage runs on that thread's looper.
						Handler mAfterDown = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (mImgLoadThread == null)
									return;
								
								// the page becomes the rows here, on the UI thread, right before the notify
								dataList = (ArrayList<PRImageData>) msg.obj;
								// Once PRVideo.mbLoadEnd is true, getCount drops the progress row
								// after this notify and no further loads start.
								mbLoadEnd = PRVideo.mbLoadEnd;
								m_adapter.notifyDataSetChanged();
								mImgLoadThread = null;
								loading = false;
							}
						};
						
						@Override
						public void run() {
							Log.d("\u5360\uc3d9\uc619\u5360\uc3d9\uc619\u5360\uc3d9\uc619","total = " + th);
							// getNextImg runs on this worker thread, and its list is passed whole
							// to the Handler as msg.obj.
							ArrayList<PRImageData> list = PRVideo.getNextImg(GalleryActivity.this);
							
							if(mImgLoadThread != null )
							{								
								Message msg = new Message();				
								msg.obj = list;
								mAfterDown.sendMessage(msg);
							}
						}
					};
					mImgLoadThread = new Thread( theRunnable );
					mImgLoadThread.start();					
				}
			}
		}

	};
	
	/**
	 * Set and cleared on the UI thread; null means no load is running or that its result is to be
	 * discarded.
	 */
	private Thread mImgLoadThread = null;

}
