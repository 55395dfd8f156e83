/*
 * Shows today's biorhythm readings for two people side by side, plus a two-row list with
 * yesterday's and tomorrow's readings. Each reading is a sine curve with a period of 23, 28 or 33
 * days, scaled to -100..100 and evaluated at a per-person day count taken from DataMgr. onCreate
 * fixes the order: inflate the layout, start ads, look up views, load the couple data, attach the
 * adapter, and only then call setBio, which needs both the views and the data. mData is shared by
 * setBio and the list adapter, so the list rows and the header use the same day counts.
 */
package pr.lifestyle.coupleddaywidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Calendar;
import java.util.Locale;

import pr.lib.prapp.DPIUtil;
import pr.lib.prapp.PRAd;

public class BioActivity extends Activity {
	PRAd prAd = null;
	/**
	 * Read once when the activity is constructed, so a locale change only takes effect in a new
	 * instance.
	 */
	Locale lo =  Locale.getDefault();
	String languages = lo.getLanguage();
	String KOREAN = "ko";
	ImageView[] ivPicture = new ImageView[2];
	TextView[] tvBodyNum = new TextView[2];
	TextView[] tvEmotionNum = new TextView[2];
	TextView[] tvIntelligenceNum = new TextView[2];
	ImageView[] ivBody = new ImageView[2];
	ImageView[] ivEmotion = new ImageView[2];
	ImageView[] ivIntelligence = new ImageView[2];
	TextView[] tvTitle = new TextView[2]; 
	TextView[] tvNickName = new TextView[2];
	RelativeLayout rlThemeTitle = null;
	ImageView ivHeart = null;
	
	ListView mListView = null;
	/**
	 * Holds nLeftPassDay and nRightPassDay, the day counts that drive every curve on this screen;
	 * it is null until onCreate loads it.
	 */
	coupleDate mData = null;
	MyListAdapter m_adapter = null;
	Calendar mCal = Calendar.getInstance();
	
	/**
	 * Supplies the theme, pictures and nicknames shown in the header.
	 */
	CoupleData mCData = null;
	@Override 
	public void onBackPressed() {
		// The transition is overridden right after finish so the exit uses the scale-out animation
		// instead of the default one.
		finish();
		overridePendingTransition(R.anim.hold, R.anim.scale_out);
	}
	
	public void AddAdam(){
		// In a Korean locale the Adam ad type is registered before AdMob; every other locale gets
		// only AdMob.
		RelativeLayout ll = (RelativeLayout)findViewById(R.id.ad);
		prAd = new PRAd(this, ll);
		 if (languages.equals(KOREAN)) 
			prAd.addAd(PRAd.ADAM_TYPE, PR.AD_ADAM);
		prAd.addAd(PRAd.ADMOB_TYPE, PR.AD_ADMOB);
		prAd.start();
	}	
	
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}
	/**
	 * Buckets a reading into levels 1 to 5. The boundaries are not symmetric: 90 and above gives
	 * 5, 50 to 89 gives 4, 21 to 49 gives 3, -20 to 20 gives 2, and below -20 gives 1. For
	 * example, 20 falls in level 2 and 21 in level 3.
	 */
	public int getBioClass(int nVal){
		if(nVal>=90) return 5;
		else if(nVal>=50) return 4;
		else if(nVal>20) return 3;
		else if(nVal>=-20) return 2;
		else return 1;		
	}
	/**
	 * Picks one of nine title strings for person nIdx from the three signed readings. The branches
	 * are tested in order and the first match wins, so a combination listed in more than one
	 * branch takes the earlier title. Example: readings 60, 60 and 10 become levels 4, 4 and 2;
	 * they skip the first three branches and match the (>2, >2, ==2) case, which sets bio_t4. Any
	 * combination no branch lists falls through to bio_t9.
	 */
	public void setTitle(int nIdx,int body, int sensibility, int intelligence){
		int bodyClass = getBioClass(body);
		int sensibilityClass = getBioClass(sensibility);
		int intelligenceClass = getBioClass(intelligence);
		
		if(bodyClass ==5 && sensibilityClass==5 && intelligenceClass==5){
			tvTitle[nIdx].setText(R.string.bio_t1);
		} 
		else if(bodyClass==2 && sensibilityClass==2 && intelligenceClass==2){
			tvTitle[nIdx].setText(R.string.bio_t2);
		}
		else if( (bodyClass==1 && sensibilityClass>2 && intelligenceClass==1) ||
				(bodyClass==1 && sensibilityClass>2 && intelligenceClass>2) ||
				(bodyClass==2 && sensibilityClass>2 && intelligenceClass==2) ||
				(bodyClass==2 && sensibilityClass>2 && intelligenceClass>2) ||
				(bodyClass==2 && sensibilityClass==1 && intelligenceClass>2)
		){
			tvTitle[nIdx].setText(R.string.bio_t3);
		} 
		else if( (bodyClass>2 && sensibilityClass>2 && intelligenceClass>2 ) ||
				(bodyClass>2 && sensibilityClass>2 && intelligenceClass==1 ) ||
				(bodyClass>2 && sensibilityClass==1 && intelligenceClass>2 ) ||
				(bodyClass>2 && sensibilityClass>2 && intelligenceClass==2 ) ||
				(bodyClass>2 && sensibilityClass==2 && intelligenceClass==2 ) 
		){
			tvTitle[nIdx].setText(R.string.bio_t4);
		} 
		else if( (bodyClass>2 && sensibilityClass==1 && intelligenceClass==1 ) ||
				(bodyClass>2 && sensibilityClass==2 && intelligenceClass==1 ) ||
				(bodyClass==2 && sensibilityClass==1 && intelligenceClass==2 ) 
		){
			tvTitle[nIdx].setText(R.string.bio_t5);
		} 
		else if( (bodyClass==2 && sensibilityClass==2 && intelligenceClass>2) ||
				(bodyClass==1 && sensibilityClass==2 && intelligenceClass==2) ||
				(bodyClass==1 && sensibilityClass==2 && intelligenceClass>2) ||
				(bodyClass==1 && sensibilityClass==1 && intelligenceClass>2) ||
				(bodyClass>2 && sensibilityClass==2 && intelligenceClass>2 ) 
		){
			tvTitle[nIdx].setText(R.string.bio_t6);
		}
		else if( (bodyClass==2 && sensibilityClass>2 && intelligenceClass==1 ) ||
				(bodyClass==2 && sensibilityClass==2 && intelligenceClass==1 ) ||
				(bodyClass>2 && sensibilityClass==1 && intelligenceClass==2 ) ||
				(bodyClass==1 && sensibilityClass>2 && intelligenceClass==2 ) 
		){
			tvTitle[nIdx].setText(R.string.bio_t7);
		} 
		else if( (bodyClass==2 && sensibilityClass==2 && intelligenceClass==2) ||
				(bodyClass==1 && sensibilityClass==1 && intelligenceClass==2) ||
				(bodyClass==1 && sensibilityClass==2 && intelligenceClass==1) 
		){
			tvTitle[nIdx].setText(R.string.bio_t8);
		} 
		else {
			tvTitle[nIdx].setText(R.string.bio_t9);
		}; 
		
	}
	/**
	 * Fills the header for both people: theme colors, pictures, nicknames, and for each of the
	 * three curves a signed value, an arrow, a color and a level image. Index 0 uses the left
	 * person's day count and index 1 the right person's.
	 */
	public void setBio(){
		
		tvTitle[0].setTextColor(PR.mThemeColor);   
		tvTitle[1].setTextColor(PR.mThemeColor);
		rlThemeTitle.setBackgroundColor(PR.mThemeColor);
		
		ivHeart.setImageResource(PR.getThemeHeartRes(mCData.nTheme));		
		
		// A missing bitmap leaves whatever image the layout already shows.
		if(mCData.bmPicture1!=null)
			ivPicture[0].setImageBitmap(mCData.bmPicture1);
		if(mCData.bmPicture2!=null)
			ivPicture[1].setImageBitmap(mCData.bmPicture2);
		
		tvNickName[0].setText(mCData.sNickName1);
		tvNickName[1].setText(mCData.sNickName2);
		
		// The day count is reduced by one before it is used as the phase, so a stored count of 1
		// reads as day 0, where every curve is 0.
		int days1 =  mData.nLeftPassDay-1;	
		int days2 =  mData.nRightPassDay-1;
		
		double PI = 3.141592;
		
		// The int cast truncates toward zero. Example: at days1 = 5, the angle is 5/23*2*PI, about
		// 1.366 radians, and its sine is about 0.979, so body is 97, which gives level 5 and image
		// s1.
		int body = (int)(Math.sin((double)days1/23 * 2 *PI)*100);
		int sensibility = (int)(Math.sin((double)days1/28 * 2 *PI)*100);
		int intelligence = (int)(Math.sin((double)days1/33 * 2 *PI)*100);
		String sTempBody = "▲";
		String sTempEmo = "▲";
		String sTempInt = "▲"; 
		// The arrow and color come from the sign before abs removes it; zero counts as rising.
		if(body<0){
			sTempBody="▼";
			tvBodyNum[0].setTextColor(Color.parseColor("#e73723"));
		} 
		else
			tvBodyNum[0].setTextColor(Color.parseColor("#0095fe"));
		
		if(sensibility<0){
			tvEmotionNum[0].setTextColor(Color.parseColor("#e73723"));
			sTempEmo="▼";
		}
		else
			tvEmotionNum[0].setTextColor(Color.parseColor("#0095fe"));
		
		if(intelligence<0){
			sTempInt="▼";
			tvIntelligenceNum[0].setTextColor(Color.parseColor("#e73723"));
		}
		else
			tvIntelligenceNum[0].setTextColor(Color.parseColor("#0095fe"));
		
		// Uses the same thresholds as getBioClass, but the images are not ordered by level: s5
		// marks -20..20 and s4 marks values below -20.
		if(body>=90)
			ivBody[0].setImageResource(R.drawable.s1);
		else if(body>=50)
			ivBody[0].setImageResource(R.drawable.s2);
		else if(body>20)
			ivBody[0].setImageResource(R.drawable.s3);
		else if(body>=-20)
			ivBody[0].setImageResource(R.drawable.s5);
		else
			ivBody[0].setImageResource(R.drawable.s4);
		
		if(sensibility>=90)
			ivEmotion[0].setImageResource(R.drawable.s1);
		else if(sensibility>=50)
			ivEmotion[0].setImageResource(R.drawable.s2);
		else if(sensibility>20)
			ivEmotion[0].setImageResource(R.drawable.s3);
		else if(sensibility>=-20)
			ivEmotion[0].setImageResource(R.drawable.s5);
		else
			ivEmotion[0].setImageResource(R.drawable.s4);
		
		if(intelligence>=90)
			ivIntelligence[0].setImageResource(R.drawable.s1);
		else if(intelligence>=50)
			ivIntelligence[0].setImageResource(R.drawable.s2);
		else if(intelligence>20)
			ivIntelligence[0].setImageResource(R.drawable.s3);
		else if(intelligence>=-20)
			ivIntelligence[0].setImageResource(R.drawable.s5);
		else
			ivIntelligence[0].setImageResource(R.drawable.s4);
		
		// This must run before the abs calls below, because the title depends on the signed
		// values.
		setTitle(0,body,sensibility,intelligence);
		
		// Only the magnitude is displayed; the arrow prefix carries the sign, so -45 is shown as
		// ▼45.
		body = Math.abs(body);
		sensibility = Math.abs(sensibility);
		intelligence = Math.abs(intelligence);
		tvBodyNum[0].setText(sTempBody+body);
		tvEmotionNum[0].setText(sTempEmo+sensibility);
		tvIntelligenceNum[0].setText(sTempInt+intelligence);
		
		// Repeats the same steps for the second person, reusing the locals.
		body = (int)(Math.sin((double)days2/23 * 2 *PI)*100);
		sensibility = (int)(Math.sin((double)days2/28 * 2 *PI)*100);
		intelligence = (int)(Math.sin((double)days2/33 * 2 *PI)*100);
		sTempBody = "▲";
		sTempEmo = "▲";
		sTempInt = "▲"; 
		if(body<0){
			sTempBody="▼";
			tvBodyNum[1].setTextColor(Color.parseColor("#e73723"));
		} else
			tvBodyNum[1].setTextColor(Color.parseColor("#0095fe"));
		
		if(sensibility<0){
			sTempEmo="▼";
			tvEmotionNum[1].setTextColor(Color.parseColor("#e73723"));
		} else
			tvEmotionNum[1].setTextColor(Color.parseColor("#0095fe"));
		
		if(intelligence<0){
			sTempInt="▼";
			tvIntelligenceNum[1].setTextColor(Color.parseColor("#e73723"));
		} else
			tvIntelligenceNum[1].setTextColor(Color.parseColor("#0095fe"));
		
		if(body>=90)
			ivBody[1].setImageResource(R.drawable.s1);
		else if(body>=50)
			ivBody[1].setImageResource(R.drawable.s2);
		else if(body>20)
			ivBody[1].setImageResource(R.drawable.s3);
		else if(body>=-20)
			ivBody[1].setImageResource(R.drawable.s5);
		else
			ivBody[1].setImageResource(R.drawable.s4);
			
		if(sensibility>=90)
			ivEmotion[1].setImageResource(R.drawable.s1);
		else if(sensibility>=50)
			ivEmotion[1].setImageResource(R.drawable.s2);
		else if(sensibility>20)
			ivEmotion[1].setImageResource(R.drawable.s3);
		else if(sensibility>=-20)
			ivEmotion[1].setImageResource(R.drawable.s5);
		else
			ivEmotion[1].setImageResource(R.drawable.s4);
		
		if(intelligence>=90)
			ivIntelligence[1].setImageResource(R.drawable.s1);
		else if(intelligence>=50)
			ivIntelligence[1].setImageResource(R.drawable.s2);
		else if(intelligence>20)
			ivIntelligence[1].setImageResource(R.drawable.s3);
		else if(intelligence>=-20)		
			ivIntelligence[1].setImageResource(R.drawable.s5);
		else
			ivIntelligence[1].setImageResource(R.drawable.s4);
		
		setTitle(1,body,sensibility,intelligence);
		
		body = Math.abs(body);
		sensibility = Math.abs(sensibility);
		intelligence = Math.abs(intelligence);
		tvBodyNum[1].setText(sTempBody+body);
		tvEmotionNum[1].setText(sTempEmo+sensibility);
		tvIntelligenceNum[1].setText(sTempInt+intelligence);
		
	}	
	
	/**
	 * Must run after setContentView, or every lookup returns null. Index 0 of each array is the
	 * first person and index 1 the second; setBio and setTitle depend on this pairing.
	 */
	public void initRes(){
		ivPicture[0] = (ImageView)findViewById(R.id.imageView1);
		ivPicture[1] = (ImageView)findViewById(R.id.ImageView01);
		tvNickName[0] = (TextView)findViewById(R.id.textView3);
		tvNickName[1] = (TextView)findViewById(R.id.TextView01);
		rlThemeTitle = (RelativeLayout)findViewById(R.id.topLayout);
		ivHeart = (ImageView)findViewById(R.id.imageView2);	
		ivBody[0] = (ImageView)findViewById(R.id.imageView3);
		ivBody[1] = (ImageView)findViewById(R.id.ImageView02);
		ivEmotion[0] = (ImageView)findViewById(R.id.ImageView03);
		ivEmotion[1] = (ImageView)findViewById(R.id.ImageView04);
		ivIntelligence[0] = (ImageView)findViewById(R.id.ImageView05);
		ivIntelligence[1] = (ImageView)findViewById(R.id.ImageView06);
		tvBodyNum[0] = (TextView)findViewById(R.id.textView5);
		tvBodyNum[1] = (TextView)findViewById(R.id.TextView02);
		tvEmotionNum[0] = (TextView)findViewById(R.id.TextView05);
		tvEmotionNum[1] = (TextView)findViewById(R.id.TextView07);
		tvIntelligenceNum[0] = (TextView)findViewById(R.id.TextView08);
		tvIntelligenceNum[1] = (TextView)findViewById(R.id.TextView10);		
		tvTitle[0] = (TextView)findViewById(R.id.textView6);
		tvTitle[1] = (TextView)findViewById(R.id.textView7);
		mListView = (ListView)findViewById(R.id.listView1);
		
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bio);
        
        // Ads are set up before the views are found. This works because they only need the ad
        // container from the layout that is already set.
        AddAdam();
        initRes();
        
        // Both data objects must be loaded before the adapter or setBio read them.
        DataMgr dataMgr = new DataMgr(this); 
		mData =dataMgr.getCoupleDate();		
		mCData = dataMgr.getCoupleData();
		
		final Button btnSetting = (Button)findViewById(R.id.button1);		
		btnSetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(BioActivity.this,BioSettingActivity.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so the settings screen does
				// not return to stale readings.
				finish();
			}
		});
		// A transparent cache color hint keeps the list background from turning a solid color
		// while scrolling.
		mListView.setCacheColorHint(Color.parseColor("#00000000"));
		m_adapter = new MyListAdapter(this);
		mListView.setAdapter(m_adapter);
		
		ViewGroup.LayoutParams param =  mListView.getLayoutParams();
		float px =  DPIUtil.getInstance().dp2px(90);
		
		// Sizes the list to exactly two rows of 90dp plus 2 pixels, so the list does not need to
		// scroll. The cast applies to px before the multiply: with px = 180, the height is 362.
		param.height = (int)px*2+2;
		mListView.setLayoutParams(param);		
		
        // Runs last because it reads both the views from initRes and the data loaded above.
        setBio();
        
    }
    
	/**
	 * Always supplies two rows built from the outer mData: position 0 is yesterday and position 1
	 * is tomorrow. getItem returns null, so callers must not rely on item objects.
	 */
	public class MyListAdapter extends BaseAdapter {
		LayoutInflater Inflater;
		Context maincon;
		String m_sTitle;
		String m_sDescription;
		String m_sMiniTitle;
		int m_nImgRes;
	
		public MyListAdapter(Context context) {
			maincon = context;
			Inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public int getCount() {
			return 2;
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return position;
		}
	
		/**
		 * Reuses a recycled row view when one is offered and rebinds every field, because a reused
		 * view still holds the previous row's text and colors.
		 */
		public View getView(int pos, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = Inflater.inflate(R.layout.bio_list_item, parent, false);
			}
			
			setListUI(pos,convertView);	
			return convertView;
		}
	
		/**
		 * Shifts both day counts by one around the header's day and labels the row. Example: with
		 * nLeftPassDay = 100, the header uses day 99, row 0 uses 98 and row 1 uses 100. Unlike the
		 * header, each row shows only arrows and numbers, with no level images or title.
		 */
		public void setListUI(int pos,View view) {
			
			int days1 =  mData.nLeftPassDay-1;	
			int days2 =  mData.nRightPassDay-1;
			
			double PI = 3.141592;
			
			if(pos==0){
				days1--;
				days2--;
			}
			else if(pos==1){
				days1++;
				days2++;
			}
	    	TextView tvToday = (TextView)view.findViewById(R.id.textView1);
	    	TextView tvDate = (TextView)view.findViewById(R.id.textView2);
	    	// The date shown comes from the device calendar, not from the day counts, so it only
	    	// matches the readings if those counts are relative to today.
	    	Calendar calTemp = Calendar.getInstance();
			if(pos==0){
				tvToday.setVisibility(View.VISIBLE);
				tvToday.setText(R.string.yesterday);
				// Row 0 moves the date back one day and row 1 moves it forward by pos, which is
				// one day.
				calTemp.add(Calendar.DATE, -1);
				tvDate.setText(PR.getDisplayYMDY(calTemp));
			}
			else if(pos==1){
				tvToday.setVisibility(View.VISIBLE);
				tvToday.setText(R.string.tomorrow);
				calTemp.add(Calendar.DATE, pos);
				tvDate.setText(PR.getDisplayYMDY(calTemp));
			}
			else{
				tvToday.setVisibility(View.INVISIBLE);
				calTemp.add(Calendar.DATE, pos);
				tvDate.setText(PR.getDisplayYMDY(calTemp));
			}
			// Both labels follow the current theme color, so a reused row picks up any theme
			// change.
			tvToday.setTextColor(PR.mThemeColor);
			tvDate.setTextColor(PR.mThemeColor);
			
			TextView tvBod1 = (TextView)view.findViewById(R.id.textView4);
			TextView tvEmo1 = (TextView)view.findViewById(R.id.TextView01);
			TextView tvInt1 = (TextView)view.findViewById(R.id.TextView04);
			TextView tvBod2 = (TextView)view.findViewById(R.id.TextView06);
			TextView tvEmo2 = (TextView)view.findViewById(R.id.TextView08);
			TextView tvInt2 = (TextView)view.findViewById(R.id.TextView10);
			// Uses the same sine formula and sign handling as setBio, but applied to the shifted
			// count.
			int body = (int)(Math.sin((double)days1/23 * 2 *PI)*100);
			int sensibility = (int)(Math.sin((double)days1/28 * 2 *PI)*100);
			int intelligence = (int)(Math.sin((double)days1/33 * 2 *PI)*100);
			
			String sTempBody = "▲";
			String sTempEmo = "▲";
			String sTempInt = "▲"; 
			if(body<0){
				sTempBody="▼";
				tvBod1.setTextColor(Color.parseColor("#e73723"));
			} else
				tvBod1.setTextColor(Color.parseColor("#0095fe"));
			
			if(sensibility<0){
				tvEmo1.setTextColor(Color.parseColor("#e73723"));
				sTempEmo="▼";
			} else
				tvEmo1.setTextColor(Color.parseColor("#0095fe"));
			
			if(intelligence<0){
				sTempInt="▼";
				tvInt1.setTextColor(Color.parseColor("#e73723"));
			} else
				tvInt1.setTextColor(Color.parseColor("#0095fe"));
			
			body = Math.abs(body);
			sensibility = Math.abs(sensibility);
			intelligence = Math.abs(intelligence);
			tvBod1.setText(sTempBody+body);
			tvEmo1.setText(sTempEmo+sensibility);
			tvInt1.setText(sTempInt+intelligence);
			
			// The second person's values go into the right-hand text views, using the same steps
			// as the first person's.
			body = (int)(Math.sin((double)days2/23 * 2 *PI)*100);
			sensibility = (int)(Math.sin((double)days2/28 * 2 *PI)*100);
			intelligence = (int)(Math.sin((double)days2/33 * 2 *PI)*100);
			sTempBody = "▲";
			sTempEmo = "▲";
			sTempInt = "▲"; 
			if(body<0){
				sTempBody="▼";
				tvBod2.setTextColor(Color.parseColor("#e73723"));
			} else
				tvBod2.setTextColor(Color.parseColor("#0095fe"));
			
			if(sensibility<0){
				sTempEmo="▼";
				tvEmo2.setTextColor(Color.parseColor("#e73723"));
			} else
				tvEmo2.setTextColor(Color.parseColor("#0095fe"));
			
			if(intelligence<0){
				sTempInt="▼";
				tvInt2.setTextColor(Color.parseColor("#e73723"));
			} else
				tvInt2.setTextColor(Color.parseColor("#0095fe"));
			
			body = Math.abs(body);
			sensibility = Math.abs(sensibility);
			intelligence = Math.abs(intelligence);
			tvBod2.setText(sTempBody+body);
			tvEmo2.setText(sTempEmo+sensibility);
			tvInt2.setText(sTempInt+intelligence);
			
		}
	}    

}
