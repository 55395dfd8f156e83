/*
 * Runs the app's main screen: it reads the couple record and the anniversary list through DataMgr,
 * then shows the days passed, a months line, a progress bar toward the next anniversary, and the
 * anniversary list. onCreate binds the views, creates the ad bar and the daily widget alarm, then
 * opens SettingActivity when no couple record exists, PasswordActivity when a password is on, or
 * the screen itself otherwise. Most changes, such as dialog edits, returning activities and the
 * resume flag, end in resetUI, which reloads everything from a new DataMgr and redraws. Static
 * fields on PR (theme colour, bFullAded, isFirst, mbBirthAdd) are shared with other screens and
 * gate the full-screen ad, the add button and the back key. The SharedPreferences file
 * "couplewidget" holds the topbar, alarms, ZERO_DAY, AppStarted and VerCheck values read across
 * these methods.
 */
package pr.lifestyle.coupleddaywidget;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.animation.FlipEnter.FlipVerticalSwingEnter;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.NormalListDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.kakao.AppActionBuilder;
import com.kakao.KakaoLink;
import com.kakao.KakaoParameterException;
import com.kakao.KakaoTalkLinkMessageBuilder;
import com.tnkfactory.ad.TnkSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import pr.lib.prapp.DPIUtil;
import pr.lib.prapp.PRAd;
import pr.lib.prapp.PRApp;
import pr.lib.prapp.PRBackPopupDialog;

/**
 * The view references and the loaded data are instance fields, so the methods read and rewrite
 * shared state instead of passing values; resetUI is where mData and dataList are reloaded.
 */
public class MainActivity extends Activity 
{
	/**
	 * Bound to R.id.textView6, the same view that resetUI shrinks as tv6 and runShare reads as
	 * tv3.
	 */
	TextView tvLoves = null;
	ImageView ivCoupleImg;
	/**
	 * The anniversary list; resetUI gives it a fixed height that fits every row instead of letting
	 * it scroll on its own.
	 */
	ListView bt = null;
	/**
	 * Replaced with a new instance on every resetUI call, so code that keeps an older reference
	 * reads the data as it was at that point.
	 */
	DataMgr dataMgr = null;
	CoupleData mData = null;
	/**
	 * Stays null until resetUI finds a couple record; MyListAdapter.getCount treats null as zero
	 * rows.
	 */
	ArrayList<aniversaryData> dataList = null;
	ImageView imgheart;
	ImageView imgBur;
	ImageView imgcircle;
	ImageView imgPer1;
	ImageView imgPer2;
	ImageView imgPer3;
	RelativeLayout topLayout;
	TextView tvDayName;
	Button settingBtn;
	Button plusBtn;
	TextView mlTitle;
	TextView tvDays;
	ImageView person1;
	ImageView person2;
	TextView tvPerInfo;
	TextView tvNick1;
	TextView tvNick2;
	RelativeLayout burLayout;
	/**
	 * Written by the touch listener in setListViewScrollable and read by its scroll listener, so
	 * the two listeners share the last touch action through this field.
	 */
	int listViewTouchAction;
	
	/**
	 * The locale is read once, when the activity instance is built, so a language change appears
	 * only in a new instance; every localized branch below compares against languages.
	 */
	Locale lo = Locale.getDefault();
	String languages = lo.getLanguage();
	/**
	 * Language code compared with languages to choose Korean texts, the extra ad network, the
	 * longer drawer menu and the battery popup.
	 */
	String KOREAN = "ko";
	
	/**
	 * Created by attachAdView and released in onDestroy.
	 */
	PRAd prAd = null;
	
	/**
	 * Public flag that starts true; no method in this class reads or writes it.
	 */
	public boolean mbFirst = true;
	
	TextView tvMonths;
	@Override
	protected void onStart() {
	    super.onStart();

	    // Google Analytics로 시작을 알립니다.
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	/**
	 * Returns the entries of the current dataList that fall in the given year and 1-based month;
	 * for example nMonth 3 matches Calendar.MONTH 2. Entries with nType 120000 or above are left
	 * out. The result is a new list, but its elements are the same objects as in dataList, and
	 * dataList must already be loaded or the loop throws.
	 */
	public ArrayList<aniversaryData> getCalendarList(int nYear, int nMonth)
	{
		ArrayList<aniversaryData> dataList2 = new ArrayList<aniversaryData>();
		
		for(int i = 0; i < dataList.size(); i ++)
		{
			aniversaryData data = dataList.get(i);
			
			// Adds one to Calendar.MONTH because that field counts from zero, while nMonth counts
			// from one.
			if (data.dDate.get(Calendar.YEAR) == nYear && ((data.dDate.get(Calendar.MONTH)+1) == nMonth) && data.nType < 120000)
			{
				dataList2.add(data);
			}
		}
		
		return dataList2;
	}
	@Override
	protected void onStop() {
	    // Google Analytics로 종료를 알립니다.
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	    super.onStop();
	}

	/**
	 * Builds the ad bar inside R.id.ad. Networks are added before start(), and the order of addAd
	 * calls sets the order in which PRAd receives them.
	 */
	public void attachAdView()
	{
		RelativeLayout ll = (RelativeLayout)findViewById(R.id.ad);
		prAd = new PRAd(this, ll);
		
		if (languages.equals(KOREAN))
		{	
			// Korean users get an extra network.
			prAd.addAd(PRAd.ADAM_TYPE, PR.AD_ADAM);
		}

		// AdMob is added for every language, after the Korean-only network.
		prAd.addAd(PRAd.ADMOB_TYPE, PR.AD_ADMOB);
		prAd.start();
	}
		
	/**
	 * Schedules a repeating broadcast with action UPDATE_ALARM to BabyMCWidget and refreshes the
	 * status bar entry through PR.barAlarm. The first branch runs on the very first launch and the
	 * second after a PR.Version change. Each PendingIntent uses the same component, action and
	 * request code 0, so scheduling again replaces the earlier alarm rather than adding a second
	 * one.
	 */
	public void startAlarm()
	{
		SharedPreferences pref = getSharedPreferences("couplewidget", Activity.MODE_PRIVATE);
		
		int nAppStarted = pref.getInt("AppStarted", 0);
		
		// The first-run branch also writes VerCheck PR.Version, so the check below does nothing on
		// that same launch.
		if (nAppStarted == 0)
		{
			SharedPreferences.Editor edit = pref.edit();
			edit.putInt("AppStarted", 1);
			edit.commit();
			
			// Both branches build the same intent, so the alarm always targets the widget receiver
			// with the UPDATE_ALARM action.
			Intent intent = new Intent(MainActivity.this, BabyMCWidget.class);
			intent.setAction("UPDATE_ALARM");
			PendingIntent pending = PendingIntent.getBroadcast(MainActivity.this, 0, intent, 0);
	        AlarmManager mManager = (AlarmManager) getSystemService(ALARM_SERVICE);
	        
	        Calendar cal = Calendar.getInstance();
	        cal.set(Calendar.HOUR_OF_DAY, 23);
	        cal.set(Calendar.MINUTE, 59);
	        cal.set(Calendar.SECOND, 59);
	        
	        // The first run is 23:59:59 today plus 2000 ms, about one second past midnight, and it
	        // then repeats every INTERVAL_DAY. RTC_WAKEUP wakes the device, so the widget's day
	        // count rolls over soon after the date changes.
	        mManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis()+2000, AlarmManager.INTERVAL_DAY, pending);
	        
	        PR.barAlarm(MainActivity.this, dataMgr, dataList);
	        
			SharedPreferences.Editor edit2 = pref.edit();
			edit2.putInt("VerCheck", PR.Version);
			edit2.commit();
		}
		
		// A stored VerCheck other than PR.Version reschedules the midnight alarm and the status bar
		// alarm once. It then stores PR.Version, so this runs only once per version.
		if (pref.getInt("VerCheck", 0) != PR.Version)
		{
			SharedPreferences.Editor edit = pref.edit();
			edit.putInt("VerCheck", PR.Version);
			edit.commit();
			
			Intent intent = new Intent(MainActivity.this, BabyMCWidget.class);
			intent.setAction("UPDATE_ALARM");
			PendingIntent pending = PendingIntent.getBroadcast(MainActivity.this, 0, intent, 0);
	        AlarmManager mManager = (AlarmManager) getSystemService(ALARM_SERVICE);
	        
	        Calendar cal = Calendar.getInstance();
	        cal.set(Calendar.HOUR_OF_DAY, 23);
	        cal.set(Calendar.MINUTE, 59);
	        cal.set(Calendar.SECOND, 59);
	        
	        // Same schedule as the first-run branch: two seconds after 23:59:59 today, repeated
	        // daily.
	        mManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis()+2000, AlarmManager.INTERVAL_DAY, pending);
	        
	        PR.barAlarm(MainActivity.this, dataMgr, dataList);
		}
	}
	
	/**
	 * Another screen sets PR.mbBirthAdd to ask for a redraw. The flag is cleared after resetUI, so
	 * each request redraws only once.
	 */
	public void onResume()
	{
		super.onResume();
		
		if (PR.mbBirthAdd == true)
		{
			resetUI();
			PR.mbBirthAdd = false;
		}
	}
	
	/**
	 * Shows a popup that opens the system Settings screen, only for Korean and only while the
	 * stored DataMgr.FLAG_BETTERY_NOTI value differs from PR.Version. Title and both buttons take
	 * PR.mThemeColor, so the current theme must already be set before this runs.
	 */
	public void betteryPopup()
	{
		if (languages.equals(KOREAN))
		{
			int noti = dataMgr.getFlagData(DataMgr.FLAG_BETTERY_NOTI, 0);
			// The battery settings popup is shown to Korean users only once per version, because
			// PR.Version is stored before the dialog appears.
			if (noti != PR.Version)
			{
				dataMgr.setFlagData(DataMgr.FLAG_BETTERY_NOTI, PR.Version);
				
				// A plain Dialog with no title and a transparent window, so only the juljhon_popup
				// layout is visible.
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.setOwnerActivity(this);
				dialog.setContentView(R.layout.juljhon_popup);
			
				Button btnSetting = (Button)dialog.findViewById(R.id.button1);
				Button btnCancel = (Button)dialog.findViewById(R.id.Button01);
			
				TextView tvTitle = (TextView)dialog.findViewById(R.id.textView111);
				
				tvTitle.setBackgroundColor(PR.mThemeColor);
				btnSetting.setBackgroundColor(PR.mThemeColor);
				btnCancel.setBackgroundColor(PR.mThemeColor);
				
				btnSetting.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Opens the general Settings screen and leaves the popup open behind it.
						startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
					}
				});
				
				btnCancel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						// Hides the dialog; the same Dialog object stays referenced by the
						// listeners.
						dialog.hide();
					}
				});
				
				// Not cancelable, so only the two buttons close or act on it.
				dialog.setCancelable(false);
				dialog.show();
			}
		}
	}
	
    /**
     * Run order matters: the layout is set before attachAdView looks up R.id.ad, DPIUtil is
     * initialized before resetUI calls dp2px, the theme colour is set before startAlarm and
     * setTheme, and m_adapter is created before resetUI calls notifyDataSetChanged on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
		attachAdView();
		
		// Publishes this instance through a static field on PR, which other code can reach while
		// the activity lives.
		PR.mMainAct = this;
		
		TnkSession.applicationStarted(this);
		
		// Resets the full-ad flag each time the activity is created. The add button and the back
		// key stay inert until some path sets it to true again.
		PR.bFullAded = false;
		
		tvLoves = (TextView)findViewById(R.id.textView6);
		mlTitle = (TextView)findViewById(R.id.ltextView2);
		topLayout = (RelativeLayout)findViewById(R.id.topLayout);
		imgheart = (ImageView)findViewById(R.id.imageView2);
		imgBur = (ImageView)findViewById(R.id.imageView3);
		imgcircle = (ImageView)findViewById(R.id.imageView10);
		imgPer1 = (ImageView)findViewById(R.id.imageView7);
		imgPer2 = (ImageView)findViewById(R.id.imageView8);
		imgPer3 = (ImageView)findViewById(R.id.imageView9);
		tvDayName = (TextView)findViewById(R.id.TextView02);
		tvDays = (TextView)findViewById(R.id.textView2);
		settingBtn = (Button)findViewById(R.id.Button01);
		plusBtn = (Button)findViewById(R.id.button1);
		person1 = (ImageView)findViewById(R.id.imageView1Per);
		person2 = (ImageView)findViewById(R.id.ImageView01Per);
		tvPerInfo = (TextView)findViewById(R.id.textView5);
		tvNick1 = (TextView)findViewById(R.id.textView3);
		tvNick2 = (TextView)findViewById(R.id.TextView01);
		tvMonths = (TextView)findViewById(R.id.textView7);
		ivCoupleImg = (ImageView)findViewById(R.id.imageView11);
		bt = (ListView)findViewById(R.id.listView1);
		tvPercent = (TextView)findViewById(R.id.textView4);
		burLayout = (RelativeLayout)findViewById(R.id.burLayout);
		dLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		
		DPIUtil.getInstance().init(this);
		dataMgr = new DataMgr(this);
		mData = dataMgr.getCoupleData();
		
		// With no couple record, theme 0 is used so the setup screen has a colour.
		if (mData == null)
			PR.setThemeColor(0);
		else
			PR.setThemeColor(mData.nTheme);
		
		startAlarm();
		 
		// Both branches below use request code 11, so a first setup and a password check return
		// through the same case in onActivityResult.
		if (mData == null)
		{
			PR.isFirst = true;
			PR.isFirstSetting = true;
			Intent intent = new Intent(MainActivity.this, SettingActivity.class);
	        startActivityForResult(intent, 11);
		}
		else
		{
			PR.isFirst = false;
			PR.isFirstSetting = false;
			setTheme();
			if (mData.nPasswordOn == 1){	
				Intent intent = new Intent(MainActivity.this, PasswordActivity.class);
				intent.putExtra("TYPE", 1);
		        startActivityForResult(intent, 11);
			}
			else{
				betteryPopup();

				// Shows the delayed full-screen ad at most once while bFullAded stays true.
				if (!PR.bFullAded)
				{
					PR.bFullAded = true;
					PRApp.createFullPopupDelay(this, PR.AD_ADMOB, PR.ADMOB_FULL);
				}
			}
		}
				
		settingBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				dLayout.openDrawer(Gravity.LEFT);
				
			}
		});
		
		// The add button only works after the full-ad flag is set. The new aniversaryData goes to
		// AddDialog, which adds it when its nId is -1 and otherwise modifies it.
		plusBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (PR.bFullAded)
				{
					aniversaryData data = new aniversaryData();
					AddDialog(data);
				}
			}
		});
		
		
		bt.setCacheColorHint(Color.parseColor("#00000000"));
		m_adapter = new MyListAdapter(this); 
		bt.setAdapter(m_adapter);
		// The row's nType picks the action: below 110000 opens the edit/delete menu, 120000 and
		// above opens the info dialog, and 110000 to 119999 (picture rows) does nothing.
		bt.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{ 
		    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
		    { 
		    	aniversaryData data = dataList.get(position);
		    	if (data.nType < 110000){
		    		selectDialog(data);
		    	}
		        else if (data.nType >= 120000)
		        	specialInfoDialog(data);
		    } 
		}); 
		
		// Listeners are attached before the first resetUI so the list and buttons are ready once
		// data is drawn.
		resetUI();
		// Returns false so touches still reach the list's own scrolling and item clicks.
		bt.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}});
		

    }
    
    /**
     * Nudges the list one pixel down on each move event and back up in onScroll while the last
     * action is still MOVE. The two scrollBy calls cancel out, and both listeners read
     * listViewTouchAction.
     */
    private void setListViewScrollable(final ListView list)
    {
        list.setOnTouchListener(new View.OnTouchListener() 
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) 
            {
                listViewTouchAction = event.getAction();                             
                if (listViewTouchAction == MotionEvent.ACTION_MOVE)
                    list.scrollBy(0, 1);

                return false;
            }
        });

        list.setOnScrollListener(new AbsListView.OnScrollListener() 
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
            {

                if (listViewTouchAction == MotionEvent.ACTION_MOVE) 
                    list.scrollBy(0, -1);
            }
        });
    }

    /**
     * Only RESULT_OK results act. Code 11 (setup, password or settings) rebuilds the screen,
     * refreshes the status bar entry and the home widgets, and may show the battery popup. Code 21
     * (backup and restore) only redraws.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
		
        if (resultCode == RESULT_OK)
        {
	        switch(requestCode)
	        {
		        case 11:
	        		resetUI();
	        		PRBackPopupDialog.mActivity = this;
	    			// resetUI above already sets bFullAded and starts the delayed ad when it finds
	    			// a couple record, so this immediate popup runs only when resetUI found none.
	    			if (!PR.bFullAded)
	    			{
	    				PR.bFullAded = true;
	    				PRApp.createFullPopup(this, PR.AD_ADMOB, PR.ADMOB_FULL);
	    			}
	        		PR.barAlarm(MainActivity.this, dataMgr, dataList);
	        		
	    			AppWidgetManager mgr = AppWidgetManager.getInstance(this);	
	    			// Sends an update broadcast to BabyMCWidget carrying every placed widget id,
	    			// so all instances redraw with the new data.
	    			Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
	    			update.setClass(this, BabyMCWidget.class);
	    			int widgetIds[] = mgr.getAppWidgetIds(new ComponentName(this, BabyMCWidget.class));
	    			update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
	    			this.sendBroadcast(update);
	    			
	    			betteryPopup();
		            break;
		            
		        case 21:
		            resetUI();
		            break;
	        }
        }
    }

	/**
	 * Applies PR.mThemeColor to the header views and swaps six images to the set for mData.nTheme,
	 * which runs from 0 to 15. Any other value leaves the images as they were. The top-bar check
	 * image is refreshed only when the "topbar" preference is 1, its default.
	 */
	void setTheme()
	{
		if (mData != null)
    	{
    		SharedPreferences pref = getSharedPreferences("couplewidget", Activity.MODE_PRIVATE);
    		int nTopBar = pref.getInt("topbar", 1);
    		if (nTopBar == 1)
    		{
    			// mCheckImg is the image of drawer row 0, assigned when MyLeftAdapter first draws
    			// that row.
    			PR.setCheck(mCheckImg, mData.nTheme, 1);
    		}
    	}

		topLayout.setBackgroundColor(PR.mThemeColor);
		mlTitle.setBackgroundColor(PR.mThemeColor);
		tvDayName.setTextColor(PR.mThemeColor);
		
		// Each branch sets the same six views (heart, bar, circle and the three progress
		// segments), so a new theme needs all six drawables.
		if (mData.nTheme == 0)
		{
			imgheart.setImageResource(R.drawable.mint_heart);
			imgBur.setImageResource(R.drawable.mint_dday_per_bur);
			imgcircle.setImageResource(R.drawable.mint_dday_circle);
			imgPer1.setImageResource(R.drawable.mint_range_f1);
			imgPer2.setImageResource(R.drawable.mint_range_f2);
			imgPer3.setImageResource(R.drawable.mint_range_f3);
		}
		else if (mData.nTheme == 1)
		{
			imgheart.setImageResource(R.drawable.pink_heart);
			imgBur.setImageResource(R.drawable.pink_dday_per_bur);
			imgcircle.setImageResource(R.drawable.pink_dday_circle);
			imgPer1.setImageResource(R.drawable.pink_range_f1);
			imgPer2.setImageResource(R.drawable.pink_range_f2);
			imgPer3.setImageResource(R.drawable.pink_range_f3);
		}
		else if (mData.nTheme == 2)
		{
			imgheart.setImageResource(R.drawable.blue_heart);
			imgBur.setImageResource(R.drawable.blue_dday_per_bur);
			imgcircle.setImageResource(R.drawable.blue_dday_circle);
			imgPer1.setImageResource(R.drawable.blue_range_f1);
			imgPer2.setImageResource(R.drawable.blue_range_f2);
			imgPer3.setImageResource(R.drawable.blue_range_f3);
		}
		else if (mData.nTheme == 3)
		{
			imgheart.setImageResource(R.drawable.default_heart);
			imgBur.setImageResource(R.drawable.default_dday_per_bur);
			imgcircle.setImageResource(R.drawable.default_dday_circle);
			imgPer1.setImageResource(R.drawable.default_range_f1);
			imgPer2.setImageResource(R.drawable.default_range_f2);
			imgPer3.setImageResource(R.drawable.default_range_f3);
		}
		else if (mData.nTheme == 4)
		{
			imgheart.setImageResource(R.drawable.coffee_heart);
			imgBur.setImageResource(R.drawable.coffee_dday_per_bur);
			imgcircle.setImageResource(R.drawable.coffee_dday_circle);
			imgPer1.setImageResource(R.drawable.coffee_range_f1);
			imgPer2.setImageResource(R.drawable.coffee_range_f2);
			imgPer3.setImageResource(R.drawable.coffee_range_f3);
		}
		else if (mData.nTheme == 5)
		{
			imgheart.setImageResource(R.drawable.yellow_heart);
			imgBur.setImageResource(R.drawable.yellow_dday_per_bur);
			imgcircle.setImageResource(R.drawable.yellow_dday_circle);
			imgPer1.setImageResource(R.drawable.yellow_range_f1);
			imgPer2.setImageResource(R.drawable.yellow_range_f2);
			imgPer3.setImageResource(R.drawable.yellow_range_f3);
		}
		else if (mData.nTheme == 6)
		{
			imgheart.setImageResource(R.drawable.red_heart);
			imgBur.setImageResource(R.drawable.red_dday_per_bur);
			imgcircle.setImageResource(R.drawable.red_dday_circle);
			imgPer1.setImageResource(R.drawable.red_range_f1);
			imgPer2.setImageResource(R.drawable.red_range_f2);
			imgPer3.setImageResource(R.drawable.red_range_f3);
		}
		else if (mData.nTheme == 7)
		{
			imgheart.setImageResource(R.drawable.b_heart);
			imgBur.setImageResource(R.drawable.b_dday_per_bur);
			imgcircle.setImageResource(R.drawable.b_dday_circle);
			imgPer1.setImageResource(R.drawable.b_range_f1);
			imgPer2.setImageResource(R.drawable.b_range_f2);
			imgPer3.setImageResource(R.drawable.b_range_f3);
		}
		else if (mData.nTheme == 8)
		{
			imgheart.setImageResource(R.drawable.teal_heart);
			imgBur.setImageResource(R.drawable.teal_dday_per_bur);
			imgcircle.setImageResource(R.drawable.teal_dday_circle);
			imgPer1.setImageResource(R.drawable.teal_range_f1);
			imgPer2.setImageResource(R.drawable.teal_range_f2);
			imgPer3.setImageResource(R.drawable.teal_range_f3);
		}
		else if (mData.nTheme == 9)
		{
			imgheart.setImageResource(R.drawable.green_heart);
			imgBur.setImageResource(R.drawable.green_dday_per_bur);
			imgcircle.setImageResource(R.drawable.green_dday_circle);
			imgPer1.setImageResource(R.drawable.green_range_f1);
			imgPer2.setImageResource(R.drawable.green_range_f2);
			imgPer3.setImageResource(R.drawable.green_range_f3);
		}
		else if (mData.nTheme == 10)
		{
			imgheart.setImageResource(R.drawable.orange_heart);
			imgBur.setImageResource(R.drawable.orange_dday_per_bur);
			imgcircle.setImageResource(R.drawable.orange_dday_circle);
			imgPer1.setImageResource(R.drawable.orange_range_f1);
			imgPer2.setImageResource(R.drawable.orange_range_f2);
			imgPer3.setImageResource(R.drawable.orange_range_f3);
		}
		else if (mData.nTheme == 11)
		{
			imgheart.setImageResource(R.drawable.gray_heart);
			imgBur.setImageResource(R.drawable.gray_dday_per_bur);
			imgcircle.setImageResource(R.drawable.gray_dday_circle);
			imgPer1.setImageResource(R.drawable.gray_range_f1);
			imgPer2.setImageResource(R.drawable.gray_range_f2);
			imgPer3.setImageResource(R.drawable.gray_range_f3);
		}
		else if (mData.nTheme == 12)
		{
			imgheart.setImageResource(R.drawable.black_heart);
			imgBur.setImageResource(R.drawable.black_dday_per_bur);
			imgcircle.setImageResource(R.drawable.black_dday_circle);
			imgPer1.setImageResource(R.drawable.black_range_f1);
			imgPer2.setImageResource(R.drawable.black_range_f2);
			imgPer3.setImageResource(R.drawable.black_range_f3);
		}
		else if (mData.nTheme == 13)
		{
			imgheart.setImageResource(R.drawable.sky_heart);
			imgBur.setImageResource(R.drawable.sky_dday_per_bur);
			imgcircle.setImageResource(R.drawable.sky_dday_circle);
			imgPer1.setImageResource(R.drawable.sky_range_f1);
			imgPer2.setImageResource(R.drawable.sky_range_f2);
			imgPer3.setImageResource(R.drawable.sky_range_f3);
		}
		else if (mData.nTheme == 14)
		{
			imgheart.setImageResource(R.drawable.red2_heart);
			imgBur.setImageResource(R.drawable.red2_dday_per_bur);
			imgcircle.setImageResource(R.drawable.red2_dday_circle);
			imgPer1.setImageResource(R.drawable.red2_range_f1);
			imgPer2.setImageResource(R.drawable.red2_range_f2);
			imgPer3.setImageResource(R.drawable.red2_range_f3);
		}
		else if (mData.nTheme == 15)
		{
			imgheart.setImageResource(R.drawable.bam_heart);
			imgBur.setImageResource(R.drawable.bam_dday_per_bur);
			imgcircle.setImageResource(R.drawable.bam_dday_circle);
			imgPer1.setImageResource(R.drawable.bam_range_f1);
			imgPer2.setImageResource(R.drawable.bam_range_f2);
			imgPer3.setImageResource(R.drawable.bam_range_f3);
		}
	}
	
	/**
	 * Reloads the couple record and, when it exists, redraws everything: theme, day count, months
	 * line, couple photo, nicknames, the anniversary list, the progress bar and the drawer. When
	 * no record exists, nothing on screen changes and dataList keeps its previous value.
	 */
	void resetUI()
	{
		dataMgr = new DataMgr(this);
		mData = dataMgr.getCoupleData();
		if (mData != null)
		{		
			setTheme();

			TextView tv6 = (TextView)findViewById(R.id.textView6);
			TextView tv7 = (TextView)findViewById(R.id.textView7);
			
			ViewGroup.LayoutParams param;
			// A months setting of 0 collapses both month views to zero height; otherwise they get
			// 20dp and 44dp.
			if(mData.nMonthsOn == 0){
				param = tv6.getLayoutParams();
				param.height = 0;
				tv6.setLayoutParams(param);
				param = tv7.getLayoutParams();
				param.height = 0;
				tv7.setLayoutParams(param);
			}else{
				param = tv6.getLayoutParams();
				param.height = (int)DPIUtil.getInstance().dp2px(20);
				tv6.setLayoutParams(param);
				param = tv7.getLayoutParams();
				param.height = (int)DPIUtil.getInstance().dp2px(44);
				tv7.setLayoutParams(param);
			}
						
			SharedPreferences pref = getSharedPreferences("couplewidget", Activity.MODE_PRIVATE);
			// The ZERO_DAY preference is passed to BabyMCCalculator.getPassDay, so the same start
			// date can show a count one apart depending on that setting.
			int nPassedDay = BabyMCCalculator.getPassDay(mData.dDate.get(Calendar.YEAR), (mData.dDate.get(Calendar.MONTH)+1), mData.dDate.get(Calendar.DAY_OF_MONTH), pref.getInt("ZERO_DAY", 0));
			if (languages.equals(KOREAN))
			{
				tvDays.setText(nPassedDay+"일");
			}
			else if (languages.equals("ja"))
			{
				tvDays.setText(nPassedDay+"日");
			}
			else if (languages.equals("zh"))
			{
				tvDays.setText(nPassedDay+"天");
			}
			else if (languages.equals("ru"))
			{
				// Russian suffix is chosen by exact value: 0 and 1 take one form, 2 to 4 another,
				// and every other count the third.
				if (nPassedDay == 1 || nPassedDay == 0)
				{
					tvDays.setText(nPassedDay+"день");
				}
				else if (nPassedDay == 2 || nPassedDay == 3 || nPassedDay == 4)
				{
					tvDays.setText(nPassedDay+"дня");
				}
				else
				{
					tvDays.setText(nPassedDay+"дней");
				}	
			}
			else if (languages.equals("de"))
			{
				if (nPassedDay == 1)
					tvDays.setText(nPassedDay+"Tag");
				else
					tvDays.setText(nPassedDay+"Tage");
			}
			else
			{
				if (nPassedDay == 1)
					tvDays.setText(nPassedDay+"day");
				else
					tvDays.setText(nPassedDay+"days");
			}
			
			if (mData.bmPicture1 != null)
				person1.setImageBitmap(mData.bmPicture1);

			if (mData.bmPicture2 != null)
				person2.setImageBitmap(mData.bmPicture2);
			
			// The third picture is shown only when the couple-image setting is 1 and a bitmap
			// exists; otherwise its height is set to zero so it takes no space.
			if(mData.nCoupleImgOn == 1 && mData.bmPicture3 != null){
				ivCoupleImg.setImageBitmap(mData.bmPicture3);
				
				//높이 계산
				WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
				// Height is 9/16 of the display width, a 16:9 box; a 1080 px wide screen gives
				// 1080*9/16 = 607 px.
				int nHeight = wm.getDefaultDisplay().getWidth() * 9 / 16;
				
				param = ivCoupleImg.getLayoutParams();			
				param.height = nHeight;
				ivCoupleImg.setLayoutParams(param);
			}else{
				param = ivCoupleImg.getLayoutParams();
				param.height = 0;
				ivCoupleImg.setLayoutParams(param);
			}
			
			Calendar today = Calendar.getInstance();
			Calendar tempCal = Calendar.getInstance();
			
			// With ZERO_DAY set to 1, the start date for month counting moves one day later, in
			// step with the day count above. tempCal keeps the current time of day, because only
			// the date fields are set.
			if (pref.getInt("ZERO_DAY", 0) == 1)
			{
				tempCal = Calendar.getInstance();
				tempCal.set(Calendar.YEAR, mData.dDate.get(Calendar.YEAR));
				tempCal.set(Calendar.MONTH, mData.dDate.get(Calendar.MONTH));
				tempCal.set(Calendar.DAY_OF_MONTH, mData.dDate.get(Calendar.DAY_OF_MONTH));
				tempCal.add(Calendar.DAY_OF_MONTH, 1);
			}
			else
				tempCal.set(mData.dDate.get(Calendar.YEAR),  mData.dDate.get(Calendar.MONTH), mData.dDate.get(Calendar.DAY_OF_MONTH));
			
			// Whole months come from PR.getMonths, the leftover days from PR.getMonthDays on a
			// separate copy of the date, and PR.getYMDDisplayString joins them with the day count
			// into the months line.
			int nThisMonth = PR.getMonths(today, tempCal);
			Calendar cal = Calendar.getInstance();
			cal.set(tempCal.get(Calendar.YEAR), tempCal.get(Calendar.MONTH), tempCal.get(Calendar.DAY_OF_MONTH));
			int nDays = PR.getMonthDays(today, cal, nThisMonth);
			String sYMD = PR.getYMDDisplayString(nThisMonth, nDays, nPassedDay);
			tvMonths.setText(sYMD);
			
			
			
	
			tvNick1.setText(mData.sNickName1);
			tvNick2.setText(mData.sNickName2);
			
			// The list is reloaded with the anniversary setting from the couple record, before
			// getPerDate, which walks this list.
			dataList = dataMgr.getAniversary(mData.nAniversaryOn);
			// getPerDate also shows or collapses the progress layout, and returns null when no
			// upcoming entry is found, which leaves the progress texts unchanged.
			PerDate perData = getPerDate();
			
			if (perData != null)
			{
				tvPercent.setText(perData.nDayPer+"%");

				// A remaining count of 0 shows the day-of text; any other count shows the days
				// left in the local form.
				if (perData.nRemainDay == 0)
				{
					if (languages.equals(KOREAN))
					{
						tvPerInfo.setText("디데이!");
					}
					else if (languages.equals("ja"))
					{
						tvPerInfo.setText("D-デイ");
					}
					else
					{
						tvPerInfo.setText("D-Day!");
		            }
				}
				else
				{
					if (languages.equals(KOREAN))
					{
						tvPerInfo.setText(perData.nRemainDay+"일 남음");
					}
					else if (languages.equals("ja"))
					{
						tvPerInfo.setText("あと"+perData.nRemainDay+"日");
					}
					else if (languages.equals("zh"))
					{
						tvPerInfo.setText("剩下"+perData.nRemainDay+"天");
					}
					else
					{
						tvPerInfo.setText("D-"+perData.nRemainDay);
		            }
				}
				
				tvDayName.setText(perData.sAniversaryName);

				// Bar width is the display width less 52dp, split into 100 steps. The middle
				// segment is percent steps minus both 6dp end caps, floored at 0. At density 3 on
				// 1080 px: 1080 - 156 = 924, 9.24 px per percent; at 50% the middle is 462 - 36 =
				// 426 px.
				WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay(); 
				int width = display.getWidth();
				float px = DPIUtil.getInstance().dp2px(52);
				width = width - (int)px;
				
				float nOnePerWidth = (width / 100.0f);
				
				int nRange1Width = (int)DPIUtil.getInstance().dp2px(6);
				int nRange3Width = (int)DPIUtil.getInstance().dp2px(6);
				int nRange2Width = (int)(nOnePerWidth*perData.nDayPer)-(nRange1Width+nRange3Width);
				
				if (nRange2Width < 0)
					nRange2Width = 0;

				param = imgPer2.getLayoutParams();
				param.width = nRange2Width;
				imgPer2.setLayoutParams(param);

				// At 0% the right cap is narrowed to 5dp; otherwise it keeps the 6dp used in the
				// middle-width subtraction.
				if (perData.nDayPer == 0)
				{param = imgPer3.getLayoutParams();
				param.width = (int)DPIUtil.getInstance().dp2px(5);
				imgPer3.setLayoutParams(param);}
				else
				{
					param = imgPer3.getLayoutParams();
					param.width = nRange3Width;
					imgPer3.setLayoutParams(param);
				}
			}
			
			// Row height is 62dp plus one pixel per row; the cast applies to px before the
			// multiply. At density 3 with 4 rows: 186*4 + 4 = 748 px.
			if (dataList != null)
			{
				param = bt.getLayoutParams();
				float px = DPIUtil.getInstance().dp2px(62);
				param.height = (int)px*dataList.size()+dataList.size();
				bt.setLayoutParams(param);
			}
			
			m_adapter.notifyDataSetChanged();
			
			// The scroll to the top is posted so it runs after the new layout heights take effect;
			// an immediate scrollTo would act on the old layout.
			final ScrollView sv = (ScrollView)findViewById(R.id.scrollView1);
			sv.post(new Runnable() 
			{
				@Override
				public void run() 
				{
					sv.scrollTo(0, 0);
				}
			});

			// Shows the delayed full-screen ad once while bFullAded stays true; the flag is set
			// first so a later resetUI does not show it again.
			if (!PR.bFullAded)
			{
				PR.bFullAded = true;
				PRApp.createFullPopupDelay(this, PR.AD_ADMOB, PR.ADMOB_FULL);
			}
	        // The drawer is rebuilt last so its menu and pictures use the mData loaded above.
	        setLeftLayer();
		}
	}
	
	/**
	 * Releases the ad view and drops the reference so the ad object does not outlive the activity.
	 */
	public void onDestroy()
	{
		super.onDestroy();
		if (prAd != null)
		{
			prAd.destroy();
			prAd = null;
		}
	}
	
	/**
	 * Must exist before the first resetUI call, which notifies it.
	 */
	MyListAdapter m_adapter = null;
	TextView tvPercent;
	
	/**
	 * Finds the next upcoming anniversary and how far the span toward it has advanced. Entries are
	 * walked in list order; the first whose adjusted getPassDay value is zero or below becomes the
	 * target, and the span starts at the entry before it, or at the couple date if it is the
	 * first. Also resizes percentLayout, so it must run on the UI thread.
	 */
	public PerDate getPerDate()
	{
		PerDate data = new PerDate();
		Calendar startDate = mData.dDate; 
		Calendar endDate = null;
		int nRemainDay = 0;
		
		String sAniversaryName = "";
		for (int i = 0; i < dataList.size(); i++)
		{
			aniversaryData aniData = dataList.get(i);
			
			int nPassedDay = BabyMCCalculator.getPassDay(aniData.dDate.get(Calendar.YEAR), (aniData.dDate.get(Calendar.MONTH)+1), aniData.dDate.get(Calendar.DAY_OF_MONTH), 0);
			// Subtracts one from the pass-day count so the target test below compares against
			// zero; entries still above zero are skipped.
			nPassedDay -= 1;
			
			if (nPassedDay > 0)
				continue;
			else
			{
				endDate = aniData.dDate;
				
				sAniversaryName = aniData.sName;
				
				// The non-positive value is turned into a positive count of remaining days; 0
				// means the target is today.
				nRemainDay = Math.abs(nPassedDay);

				if (i > 0)
					startDate = dataList.get(i-1).dDate;
				
				break;
			}
		}
		
		RelativeLayout percentLayout = (RelativeLayout)findViewById(R.id.percentLayout);
		
		// With no target found, the progress layout collapses to zero height and null is returned,
		// so callers must check for null.
		if (endDate == null)
		{
			ViewGroup.LayoutParams param;
			
			param = percentLayout.getLayoutParams();
			param.height = 0;
			percentLayout.setLayoutParams(param);
			
			data = null;
		}
		else
		{
			ViewGroup.LayoutParams param;
			
			param = percentLayout.getLayoutParams();
			param.height = (int)DPIUtil.getInstance().dp2px(92);
			percentLayout.setLayoutParams(param);
			int nPassedDay = BabyMCCalculator.getPassDay(startDate.get(Calendar.YEAR), (startDate.get(Calendar.MONTH)+1), startDate.get(Calendar.DAY_OF_MONTH), 0);
			// Total span is the start's pass-day count plus the remaining days, and the percent is
			// the passed part over the total, in integer division. With 30 passed and 10
			// remaining: 30*100/40 = 75. A zero total counts as 100% to avoid dividing by zero.
			int nTotalDay = Math.abs(nPassedDay) + nRemainDay;
			int nDayPer = 0;
			
			if (nTotalDay == 0)
				nDayPer = 100;
			else
				nDayPer = (Math.abs(nPassedDay)*100)/nTotalDay;
			
			data.dStartDate = startDate;
			data.dEndDate = endDate;
			data.nDayPer = nDayPer;
			data.nRemainDay = nRemainDay;
			data.sAniversaryName = sAniversaryName;
		}
		
		return data;
	}
	
	/**
	 * Counts how many one-day steps it takes until the whole months from birth to today equal
	 * nMonths. Each call adds one day to birth, recomputes the months (year gap*12 plus month gap,
	 * minus one when today's day-of-month is smaller, floored at 0), and returns nDays on a match
	 * or recurses with nDays+1. birth is changed in place, so callers must pass a copy.
	 */
	public int getMonthDays(Calendar today, Calendar birth, int nMonths, int nDays)
	{
		birth.add(Calendar.DAY_OF_MONTH, 1);
		
		int nThisMonth = 0;
		 
		nThisMonth = nThisMonth + (today.get(Calendar.YEAR)-birth.get(Calendar.YEAR))*12;
		nThisMonth = nThisMonth + ((today.get(Calendar.MONTH)+1) - (birth.get(Calendar.MONTH)+1));
		
		if ((today.get(Calendar.DAY_OF_MONTH) - birth.get(Calendar.DAY_OF_MONTH)) < 0)
			nThisMonth = nThisMonth - 1;
		
		if (nThisMonth < 0)
			nThisMonth = 0;
		
		//================= 날짜차 계산 =======================

		if (nMonths == nThisMonth)
		{
			return nDays;
		}
		else
		{
			nDays ++;
			return getMonthDays(today, birth, nMonths, nDays);
		}
	}
	
	/**
	 * Shows the entry name as the title and, for the eleven Korean names matched below, a fixed
	 * description. Any other name gets a title and the confirm button with no message.
	 */
	public void specialInfoDialog(aniversaryData data)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(data.sName);
        
        if (data.sName.equals("다이어리데이"))
        	builder.setMessage("연인끼리 서로 일기장을 선물하는 날");
        else if (data.sName.equals("발렌타인데이"))
        	builder.setMessage("그리스도교의 성인 발렌티노의 축일. 오늘날에는 연인들끼리 카드나 선물을 주고 받는 날로 알려짐. 우리나라에서는 특히 여성쪽에서 사랑을 밝힐 수 있는 날로서 초콜릿을 선물하는 것이 유행하고 있다.");
        else if (data.sName.equals("화이트데이"))
        	builder.setMessage("남성이 사랑하는 여성에게 사탕을 주며 사랑을 고백하는 날로 연인을 주제로 한 매달 14일의 기념일 중 하나. 연인들은 계절에 맞는 이벤트나 선물을 주고 받으며 이날을 기념한다.");
        else if (data.sName.equals("로즈데이"))
        	builder.setMessage("연인들끼리 사랑의 표현으로 장미꽃을 주고받는 날");
        else if (data.sName.equals("키스데이"))
        	builder.setMessage("연인들이 서로의 마음을 다시 한번 확인하는 뜻에서 키스를 나누는 날");
        else if (data.sName.equals("실버데이"))
        	builder.setMessage("연인들이 은반지를 주고받으며 미래를 약속하는 날");
        else if (data.sName.equals("와인데이"))
        	builder.setMessage("연인들이 함께 포도주를 마시는 날");
        else if (data.sName.equals("빼빼로데이"))
        	builder.setMessage("친구나 연인 등 지인들끼리 '빼빼로' 과자를 주고받는 날");
        else if (data.sName.equals("무비데이"))
        	builder.setMessage("연인끼리 함께 영화를 보는 날");
        else if (data.sName.equals("허그데이"))
        	builder.setMessage("추운 겨울날 연인끼리 사랑하는 마음으로 서로를 안아주는 날");
        else if (data.sName.equals("크리스마스"))
        	builder.setMessage("예수 그리스도의 탄생을 축하하는 기념일");
        
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which){}
        });
        
        builder.setCancelable(true);
        
        AlertDialog dialog = builder.create();
        dialog.show();
	}
	
	/**
	 * Opens an animated list dialog with edit and delete. Edit reopens the same object in
	 * AddDialog; delete removes it through DataMgr and redraws. The dialog is dismissed before
	 * either action runs.
	 */
	public void selectDialog(aniversaryData data)
	{
		// Copied into a final local so the click listener can reach it.
		final aniversaryData mDialogData = data;
        BaseAnimatorSet bas_in = new FlipVerticalSwingEnter();
        
        String[] stringItems = { getString(R.string.edit), getString(R.string.del) };
        final NormalListDialog dialog = new NormalListDialog(this, stringItems);
        dialog.title(getString(R.string.new_anniversary))
                .titleBgColor(PR.mThemeColor)
                .cornerRadius(0)
                .dividerColor(Color.parseColor("#dddddd"))
                .dividerHeight(0.5f)
                .widthScale(0.6f)
                .showAnim(bas_in)
                .show();

        dialog.setOnOperItemClickL(new OnOperItemClickL()
        {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int pos, long id)
            {
            	dialog.dismiss();
            	
            	if (pos == 0)
                {
                	AddDialog(mDialogData);
                }
                else
                {
                	dataMgr.deleteAniversary(mDialogData);
                	resetUI();
                }
            }
        });
	}

	/**
	 * Edits an anniversary in a custom dialog. The chosen date is written straight into the passed
	 * object's dDate as soon as it is picked, so Cancel closes the dialog without restoring that
	 * Calendar. On OK, an empty name shows a localized toast and keeps the dialog open; otherwise
	 * the name is stored, the entry is added when nId is -1 or modified otherwise, and the screen
	 * is redrawn.
	 */
	public void AddDialog(aniversaryData data)
	{
		final aniversaryData mDialogData = data;
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setOwnerActivity(this);
		dialog.setContentView(R.layout.add_aniversary);
	
		Button btnOk = (Button)dialog.findViewById(R.id.button1);
		Button btnCancel = (Button)dialog.findViewById(R.id.button2);
		final Button btnDate = (Button)dialog.findViewById(R.id.button3);
		final EditText etName = (EditText)dialog.findViewById(R.id.editText1);
		
		final DatePickerDialog.OnDateSetListener m_DateSetListener = new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
			{
				// The button shows year.month.day with the month shifted to 1-based; the stored
				// Calendar keeps the 0-based month from the picker.
				btnDate.setText(Integer.toString(year) + "." + Integer.toString(monthOfYear+1) + "." + Integer.toString(dayOfMonth));
				
				mDialogData.dDate.set(Calendar.YEAR, year);
				mDialogData.dDate.set(Calendar.MONTH, monthOfYear);
				mDialogData.dDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			}
		};
		
		etName.setText(data.sName);
		
		// Button label is built the same way as in onDateSet so both show the same format.
		btnDate.setText(data.dDate.get(Calendar.YEAR)+ "."+ (data.dDate.get(Calendar.MONTH)+1) +"."+ data.dDate.get(Calendar.DAY_OF_MONTH));
		btnDate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The picker opens on the date currently held in the object, which already
				// reflects earlier picks in this dialog.
				new DatePickerDialog(MainActivity.this, m_DateSetListener, mDialogData.dDate.get(Calendar.YEAR), 
						mDialogData.dDate.get(Calendar.MONTH), mDialogData.dDate.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				String szText = etName.getText().toString();
				
				// A name of zero length is refused; a name made only of spaces passes this test.
				if (szText.length() == 0)
				{
					if (languages.equals(KOREAN))
					{
						Toast.makeText(MainActivity.this, "기념일 명을 입력해주세요.", Toast.LENGTH_SHORT).show();
					}
					else if (languages.equals("ja"))
					{
						Toast.makeText(MainActivity.this, "記念日名を入力してください。", Toast.LENGTH_SHORT).show();
					}
					else if (languages.equals("zh"))
					{
						Toast.makeText(MainActivity.this, "請輸入紀念日的名稱。", Toast.LENGTH_SHORT).show();
					}
					else if (languages.equals("de"))
					{
						Toast.makeText(MainActivity.this, getString(R.string.input_anniversary_name), Toast.LENGTH_SHORT).show();
					}
					else if (languages.equals("ru"))
					{
						Toast.makeText(MainActivity.this, "Введите имя годовщине.", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(MainActivity.this, "Input anniversary name.", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					mDialogData.sName = szText;
					
					// -1 marks an entry not yet stored; any other id is treated as an existing
					// row.
					if (mDialogData.nId == -1)
						dataMgr.addAniversary(mDialogData);
					else
						dataMgr.modifyAniversary(mDialogData);
					
					dialog.dismiss();
					
					resetUI();
				}
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});

		// Not cancelable, so only OK or Cancel close it.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Back first closes an open drawer. Otherwise it acts only when bFullAded is true: on the
	 * first run it shows the rating popup, and on later runs the ad exit popup. When the flag is
	 * false, the key does nothing.
	 */
	@Override
	public void onBackPressed() 
	{
	        if (dLayout.isDrawerOpen(Gravity.LEFT) == true)
	        {
	        	dLayout.closeDrawer(Gravity.LEFT);
	        }
			else if (PR.bFullAded)
			{
				if (PR.isFirst == true)
				{
					PRApp.run5StarPopup(this, "market://details?id=pr.lifestyle.coupleddaywidget", new PRApp.OnExitListener()
					{
						// Before finishing, the exit step deletes the temporary photo when
						// external storage is mounted, updates every home widget, refreshes the
						// status bar entry, and clears bFullAded so the next start can show the
						// full ad again.
						@Override
						public void onExit() 
						{
							//임시 사진 삭제
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
							{
								String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
						    	File file = new File(externalPath+"/CoupleWidget/CoupleWidget_temp.jpg");
						    	if (file != null && file.exists())
						    		file.delete();
							}
							
							AppWidgetManager mgr = AppWidgetManager.getInstance(MainActivity.this);	
			    			Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			    			update.setClass(MainActivity.this, BabyMCWidget.class);
			    			int widgetIds[] = mgr.getAppWidgetIds(new ComponentName(MainActivity.this, BabyMCWidget.class));
			    			update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
			    			MainActivity.this.sendBroadcast(update);
			    			
			    			PR.barAlarm(MainActivity.this, dataMgr, dataList);
				    		
			    			PR.bFullAded = false;
							MainActivity.this.finish();
						}
					});
					
				}
				else
				{
					PRApp.admobExitPopup(this, new PRApp.OnExitListener()
					{
						// Same exit steps as the rating popup path: delete the temporary photo,
						// update the widgets, refresh the status bar entry, clear the flag and
						// finish.
						@Override
						public void onExit() 
						{
							//임시 사진 삭제
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
							{
								String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
						    	File file = new File(externalPath+"/CoupleWidget/CoupleWidget_temp.jpg");
						    	if (file != null && file.exists())
						    		file.delete();
							}
							
							AppWidgetManager mgr = AppWidgetManager.getInstance(MainActivity.this);	
			    			Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			    			update.setClass(MainActivity.this, BabyMCWidget.class);
			    			int widgetIds[] = mgr.getAppWidgetIds(new ComponentName(MainActivity.this, BabyMCWidget.class));
			    			update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
			    			MainActivity.this.sendBroadcast(update);
			    			
			    			PR.barAlarm(MainActivity.this, dataMgr, dataList);
				    		
			    			PR.bFullAded = false;
							MainActivity.this.finish();
						}
					});
				}
			}
	}
	
	/**
	 * Assigned in onCreate and again in setLeftLayer to the same R.id.drawer_layout view.
	 */
	DrawerLayout dLayout;
	ListView List;
	/**
	 * Drawer labels for the current language; MyLeftAdapter reads it by position, so its length
	 * must be at least that adapter's getCount.
	 */
	String[] menuList;
	MyLeftAdapter m_leftAdapter = null;
	
	/**
	 * Builds the drawer for the current language: Korean gets nine items, Japanese and Chinese
	 * eight, the rest seven. It then wires the click dispatch, creates or refreshes the adapter,
	 * and loads both profile pictures or a placeholder. It runs from each resetUI that finds a
	 * couple record, and replaces the click listener each time.
	 */
	public void setLeftLayer()
	{
		if (languages.equals(KOREAN))
		{
			menuList = new String[]{"상단바 고정", "기념일 당일 알람", "커플 달력", "커플 리듬", "커플 설정", getString(R.string.backup_n_restore), "공유", "별점 5점 주기", "가이드"};
		}
		else if (languages.equals("ja"))
		{
			menuList = new String[]{"上部バーの固定", "記念日の当日にアラームをする", "カレンダー", "バイオリズム", "カップル設定", getString(R.string.backup_n_restore), "共有", "星5点与える"};
		}
		else if (languages.equals("zh"))
		{
			menuList = new String[]{"固定上菜單欄", "紀念日當天通知", "月曆", "生物節律", "設置情侶", getString(R.string.backup_n_restore), "分享", "给予星点5分"};
		}
		else if (languages.equals("ru"))
		{
			menuList = new String[]{"Статусбар вкл.", "Вкл.Оповещение", "Календарь", "Настройки", getString(R.string.backup_n_restore), "Поделиться", "Поставьте нам 5 звёзд"};
		}
		else if (languages.equals("de"))
		{
			menuList = new String[]{"Benachrichtungsbereich", "die heutige Auskunft", "Kalender", "Einstellungen", getString(R.string.backup_n_restore), "Share", "Mit 5 Sternen bewerten"};
		}
		else
		{
			menuList = new String[]{"Top Bar On", "Alarm On", "Calendar", "Setting", getString(R.string.backup_n_restore), "Share", "Give us 5 star"};
		}
		dLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		
		List = (ListView)findViewById(R.id.slider);
		List.setCacheColorHint(Color.parseColor("#00000000"));
		
		List.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) 
			{
				// Clicks do nothing until a couple record exists.
				if (mData != null)
				{
					// Korean, Japanese and Chinese menus have a biorhythm item at position 3,
					// which moves settings, backup, share, rating and guide one slot later than in
					// the other languages.
					if (languages.equals(KOREAN) || languages.equals("ja") || languages.equals("zh"))
					{
						if (pos == 0)
						{
							runTopBar();
						}
						else if (pos == 1)
						{
							runAlarmSetting();
						}
						else if (pos == 2)
						{
							Intent intent = new Intent(MainActivity.this, DiaryActivity.class);
							startActivity(intent);
							overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
						else if (pos == 3)
						{
							//저장된 데이터가 없으면 바이오리듬 설정 화면을, 있으면 바이오리듬 화면을 띄움
							if(dataMgr.getCoupleDate() == null){
								Intent intent = new Intent(MainActivity.this, BioSettingActivity.class);
								startActivity(intent);
							}else{
								Intent intent = new Intent(MainActivity.this, BioActivity.class);
								startActivity(intent);
							}
						}
						else if (pos == 4)
						{
							Intent intent = new Intent(MainActivity.this, SettingActivity.class);
					        // Request code 11 returns through the full refresh in
					        // onActivityResult.
					        startActivityForResult(intent, 11);
						}
						else if (pos == 5)
						{
							// Clears the static restore flag before opening backup; request code
							// 21 triggers a redraw on return.
							bRestore = false;
							Intent intent = new Intent(MainActivity.this, BackUpActivity.class);
							startActivityForResult(intent, 21);
						}
						else if (pos == 6)
						{
							runShare();
						}
						else if (pos == 7)
						{
							PRApp.run5StarPopup(MainActivity.this, "market://details?id=pr.lifestyle.coupleddaywidget", null);
						}
						else if (pos == 8)
						{
							Uri uri = Uri.parse("http://blog.example/guide");
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					}
					else
					{
						if (pos == 0)
						{
							runTopBar();
						}
						else if (pos == 1)
						{
							runAlarmSetting();
						}
						else if (pos == 2)
						{
							Intent intent = new Intent(MainActivity.this, DiaryActivity.class);
							startActivity(intent);
							overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
						else if (pos == 3)
						{
							Intent intent = new Intent(MainActivity.this, SettingActivity.class);
					        startActivityForResult(intent, 11);
						}
						else if (pos == 4)
						{
							bRestore = false;
							Intent intent = new Intent(MainActivity.this, BackUpActivity.class);
							startActivityForResult(intent, 21);
						}
						else if (pos == 5)
						{
							runShare();
						}
						else if (pos == 6)
						{
							PRApp.run5StarPopup(MainActivity.this, "market://details?id=pr.lifestyle.coupleddaywidget", null);
						}
						else if (pos == 7)
						{
							Uri uri = Uri.parse("http://blog.example/guide");
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					}
				}
			}
		});
		
		// The adapter is created once and later only notified, since it reads menuList and mData
		// directly from the activity.
		if (m_leftAdapter == null)
		{
			m_leftAdapter = new MyLeftAdapter(this);
			List.setAdapter(m_leftAdapter);
		}
		else
			m_leftAdapter.notifyDataSetChanged();
		
		// Each drawer picture shows its bitmap when present and the widget_img_back placeholder
		// when the record or bitmap is missing.
		if (mData != null && mData.bmPicture1 != null)
		{
			ImageView iv = (ImageView)findViewById(R.id.lImageView01);
			iv.setImageBitmap(mData.bmPicture1);
		}
		if(mData == null){
			ImageView iv = (ImageView)findViewById(R.id.lImageView01);
			iv.setImageResource(R.drawable.widget_img_back);
		}else if (mData.bmPicture1 == null){
			ImageView iv = (ImageView)findViewById(R.id.lImageView01);
			iv.setImageResource(R.drawable.widget_img_back);
		}

		if (mData != null && mData.bmPicture2 != null)
		{
			ImageView iv = (ImageView)findViewById(R.id.lImageView011);
			iv.setImageBitmap(mData.bmPicture2);
		}
		if(mData == null){
			ImageView iv = (ImageView)findViewById(R.id.lImageView011);
			iv.setImageResource(R.drawable.widget_img_back);
		}else if (mData.bmPicture2 == null){
			ImageView iv = (ImageView)findViewById(R.id.lImageView011);
			iv.setImageResource(R.drawable.widget_img_back);
		}
	}
	
	/**
	 * Draws drawer rows from menuList. Row 0 shows the top-bar check state and row 1 the chosen
	 * alarm type, and the views drawn for those two rows are kept in mCheckImg and mAlarmTv for
	 * runTopBar and runAlarmSetting to update.
	 */
	public class MyLeftAdapter extends BaseAdapter
	{
		String m_sTitle;
		String m_sMiniTitle;
		String m_sDescription;
		int m_nImgRes;
		Context maincon;
		LayoutInflater Inflater;
		
		public MyLeftAdapter(Context context)
		{
			 maincon = context;
			 Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Zero rows without a couple record; otherwise 9, 8 or 7 rows by language, matching the
		 * menuList lengths set in setLeftLayer.
		 */
		public int getCount()
		{
			if(mData == null){
				return 0;
			}else{
				if (languages.equals(KOREAN))
				{
					return 9;
				}
				else if (languages.equals("ja") || languages.equals("zh"))
				{
					return 8;
				}
				else
				{
					return 7;
				}
			}
		}
		
		public Object getItem(int position)
		{
			return null;
		}
		
		public long getItemId(int position)
		{
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			
			if (convertView == null)
			{
				convertView = Inflater.inflate(R.layout.left_layer, parent, false);
			}

			//리스트 텍스트
			TextView tv = (TextView)convertView.findViewById(R.id.textView4);
			// The label is set for every row, then replaced on row 1 by the alarm type name.
			tv.setText(menuList[position]);
			
			if (position == 1)
			{
				// Row 1's text view is stored so runAlarmSetting can change the label without
				// redrawing the list.
				mAlarmTv = tv;
				SharedPreferences pref = getSharedPreferences("couplewidget", Activity.MODE_PRIVATE);
				int nAlarmType = pref.getInt("alarms", 0);
				CharSequence[] alarmTypes = {getString(R.string.aniver1), getString(R.string.aniver2), getString(R.string.aniver3), getString(R.string.aniver4), getString(R.string.aniver5)};
				// The stored "alarms" value indexes five strings, so it must stay between 0 and 4;
				// runAlarmSetting writes only those indexes.
				tv.setText(alarmTypes[nAlarmType]);
			}
			
			RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.relativeLayout1);
			TextView tv2 = (TextView)convertView.findViewById(R.id.textView5);

			// The second text view is visible only on the alarm row; other rows hide it so
			// recycled views do not keep it shown.
			if (position == 1)
				tv2.setVisibility(View.VISIBLE);
			else
				tv2.setVisibility(View.INVISIBLE);

			ImageView iv3 = (ImageView)convertView.findViewById(R.id.textView3);
			if (position == 0)
			{
				// Row 0's image is stored for runTopBar and setTheme; a "topbar" value of 0 shows
				// the disabled check, anything else shows the themed check.
				mCheckImg = iv3;
				SharedPreferences pref = getSharedPreferences("couplewidget", Activity.MODE_PRIVATE);
	    		int nTopBar = pref.getInt("topbar", 1);
	    		if (nTopBar == 0)
				{
					iv3.setImageResource(R.drawable.check_disable);
				}
				else
				{
					PR.setCheck(iv3, mData.nTheme, 1);
				}
			}
			
			if (position == 1)
				iv3.setImageResource(R.drawable.alarm_icon);
			
			// Icons follow the same position shift as the click dispatch: the language menus with
			// biorhythm place it at 3 and move later items down by one.
			if (languages.equals(KOREAN) || languages.equals("ja") || languages.equals("zh"))
			{
				if (position == 2)
					iv3.setImageResource(R.drawable.l_cal);
				if (position == 3)
					iv3.setImageResource(R.drawable.l_bio2);
				if (position == 4)
					iv3.setImageResource(R.drawable.l_setting);
				if (position == 5)
					iv3.setImageResource(R.drawable.l_backup);
				if (position == 6)
					iv3.setImageResource(R.drawable.l_share);
				if (position == 7)
					iv3.setImageResource(R.drawable.l_review);
				if (position == 8)
					iv3.setImageResource(R.drawable.l_guide);
			}
			else
			{
				if (position == 2)
					iv3.setImageResource(R.drawable.l_cal);
				if (position == 3)
					iv3.setImageResource(R.drawable.l_setting);
				if (position == 4)
					iv3.setImageResource(R.drawable.l_backup);
				if (position == 5)
					iv3.setImageResource(R.drawable.l_share);
				if (position == 6)
					iv3.setImageResource(R.drawable.l_review);
				if (position == 7)
					iv3.setImageResource(R.drawable.l_guide);
			}
				
			return convertView;
		}
	}
	
	/**
	 * Static, so its value is shared across instances; it is set to false before opening the
	 * backup screen.
	 */
	static boolean bRestore = false;
	
	/**
	 * Shares a text of the two nicknames and the months lines. When the Kakao Talk package is
	 * installed, a KakaoLink message with an app button is sent; otherwise an ACTION_SEND chooser
	 * opens with text/plain and a store link. A KakaoParameterException is printed and nothing is
	 * sent.
	 */
	public void runShare()
	{
		boolean bKaTalk = false;
		
		try 
		{
			PackageManager pm = getPackageManager();
            // getPackageInfo throws NameNotFoundException when the package is absent, which leaves
            // bKaTalk false; only a successful lookup sets it to true.
            PackageInfo pi = pm.getPackageInfo("com.kakao.talk".trim(),
                        PackageManager.GET_META_DATA);
            ApplicationInfo applicationInfo = pi.applicationInfo;
            bKaTalk = true;
		}
        catch (PackageManager.NameNotFoundException e)
		{
		}
		
        String sDes = "";
        // Reads the texts already drawn by resetUI (both nicknames and the two month views), so
        // the shared text matches what the screen shows.
        TextView tv1 = (TextView)findViewById(R.id.textView3);
        TextView tv2 = (TextView)findViewById(R.id.TextView01);
        TextView tv3 = (TextView)findViewById(R.id.textView6);
        TextView tv4 = (TextView)findViewById(R.id.textView7);
        
        sDes += tv1.getText().toString()+" ♥ "+tv2.getText().toString()+"\n\n";
        sDes += tv3.getText().toString()+"\n";
        sDes += tv4.getText().toString();
        
        if (bKaTalk)
        {
        	try 
        	{
    			final KakaoLink kakaoLink = KakaoLink.getKakaoLink(this);
    			final KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
    			
    			// Each language branch builds the same message shape: app name header, the shared
    			// text, an optional tagline, and a download button.
    			if (languages.equals(KOREAN))
    			{
    				kakaoTalkLinkMessageBuilder.addText("< "+getString(R.string.app_name)+" >\n\n"+sDes+"\n\n※커플의 사진과 함께 사랑하는 사람과 함께한 날을 이쁜 위젯으로 확인하세요.");
    			
    				kakaoTalkLinkMessageBuilder.addAppButton(
    					"앱 다운로드",
    					new AppActionBuilder()
    						.setAndroidExecuteURLParam("param1=xxx")
    						.setIOSExecuteURLParam("param1=xxx", AppActionBuilder.DEVICE_TYPE.PHONE)
    						.build());
    			
    				final String message = kakaoTalkLinkMessageBuilder.build();
    		 		
    				kakaoLink.sendMessage(message, this);
    			}
    			else if (languages.equals("ja"))
    			{
    				kakaoTalkLinkMessageBuilder.addText("< "+getString(R.string.app_name)+" >\n\n"+sDes+"\n\nカップル写真と一緒に記念日とDデイを綺麗なウィジェットで確認できます。");
        			
    				kakaoTalkLinkMessageBuilder.addAppButton(
    					"Download",
    					new AppActionBuilder()
    						.setAndroidExecuteURLParam("param1=xxx")
    						.setIOSExecuteURLParam("param1=xxx", AppActionBuilder.DEVICE_TYPE.PHONE)
    						.build());
    			
    				final String message = kakaoTalkLinkMessageBuilder.build();
    		 		
    				kakaoLink.sendMessage(message, this);
    			}
    			else if (languages.equals("zh"))
    			{
    				kakaoTalkLinkMessageBuilder.addText("< "+getString(R.string.app_name)+" >\n\n"+sDes+"\n\n您可以通過漂亮的微件查看情侶的超片，紀念日與D-DAY.");
        			
    				kakaoTalkLinkMessageBuilder.addAppButton(
    					"Download",
    					new AppActionBuilder()
    						.setAndroidExecuteURLParam("param1=xxx")
    						.setIOSExecuteURLParam("param1=xxx", AppActionBuilder.DEVICE_TYPE.PHONE)
    						.build());
    			
    				final String message = kakaoTalkLinkMessageBuilder.build();
    		 		
    				kakaoLink.sendMessage(message, this);
    			}
    			else if (languages.equals("ru"))
    			{
    				kakaoTalkLinkMessageBuilder.addText("< "+getString(R.string.app_name)+" >\n\n"+sDes+"\n\nУкрасьте свой юбилей с драгоценным и прекрасным виджетом с фото.");
        			
    				kakaoTalkLinkMessageBuilder.addAppButton(
    					"Download",
    					new AppActionBuilder()
    						.setAndroidExecuteURLParam("param1=xxx")
    						.setIOSExecuteURLParam("param1=xxx", AppActionBuilder.DEVICE_TYPE.PHONE)
    						.build());
    			
    				final String message = kakaoTalkLinkMessageBuilder.build();
    		 		
    				kakaoLink.sendMessage(message, this);
    			}
    			else
    			{
    				kakaoTalkLinkMessageBuilder.addText("< "+getString(R.string.app_name)+" >\n\n"+sDes);
        			
    				kakaoTalkLinkMessageBuilder.addAppButton(
    					"Download",
    					new AppActionBuilder()
    						.setAndroidExecuteURLParam("param1=xxx")
    						.setIOSExecuteURLParam("param1=xxx", AppActionBuilder.DEVICE_TYPE.PHONE)
    						.build());
    			
    				final String message = kakaoTalkLinkMessageBuilder.build();
    		 		
    				kakaoLink.sendMessage(message, this);
    			}
    			
        	}
    		catch (KakaoParameterException e) 
    		{
    			e.printStackTrace();
    		}
        }
        else
        {
    		// Plain-text share intent for any app that accepts text; the chooser title follows the
    		// language.
    		Intent sendIntent = new Intent(Intent.ACTION_SEND);
    		sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
    		sendIntent.setType("text/plain");
    		
    		if (languages.equals(KOREAN))
    		{
    			sendIntent.putExtra(Intent.EXTRA_TEXT, "< "+getString(R.string.app_name)+" >\n\n"+sDes+
    				"\n\n※커플의 사진과 함께 사랑하는 사람과 함께한 날을 이쁜 위젯으로 확인하세요."+
    				"\n\n[앱 다운로드]\nhttps://play.google.com/store/apps/details?id=pr.lifestyle.coupleddaywidget");
    			startActivity(Intent.createChooser(sendIntent, "공유"));
    		}
    		else if (languages.equals("ja"))
    		{
    			sendIntent.putExtra(Intent.EXTRA_TEXT, "< "+getString(R.string.app_name)+" >\n\n"+sDes+
        			"\n\nカップル写真と一緒に記念日とDデイを綺麗なウィジェットで確認できます。"+
    				"\n\n[Download]\nhttps://play.google.com/store/apps/details?id=pr.lifestyle.coupleddaywidget");
    			startActivity(Intent.createChooser(sendIntent, "共有"));
    		}
    		else if (languages.equals("zh"))
    		{
    			sendIntent.putExtra(Intent.EXTRA_TEXT, "< "+getString(R.string.app_name)+" >\n\n"+sDes+
            			"\n\n您可以通過漂亮的微件查看情侶的超片，紀念日與D-DAY."+
        				"\n\n[Download]\nhttps://play.google.com/store/apps/details?id=pr.lifestyle.coupleddaywidget");
    			startActivity(Intent.createChooser(sendIntent, "分享"));
    		}
    		else if (languages.equals("ru"))
    		{
    			sendIntent.putExtra(Intent.EXTRA_TEXT, "< "+getString(R.string.app_name)+" >\n\n"+sDes+
            			"\n\nУкрасьте свой юбилей с драгоценным и прекрасным виджетом с фото."+
        				"\n\n[Download]\nhttps://play.google.com/store/apps/details?id=pr.lifestyle.coupleddaywidget");
    			startActivity(Intent.createChooser(sendIntent, "Поделиться"));
    		}
    		else
    		{
    			sendIntent.putExtra(Intent.EXTRA_TEXT, "< "+getString(R.string.app_name)+" >\n\n"+sDes+
        				"\n\n[Download]\nhttps://play.google.com/store/apps/details?id=pr.lifestyle.coupleddaywidget");
    			startActivity(Intent.createChooser(sendIntent, "Share"));
    		}
        }
	}
	
	/**
	 * Set by MyLeftAdapter.getView for rows 1 and 0; they stay null until the drawer has drawn
	 * those rows.
	 */
	TextView mAlarmTv = null;
	ImageView mCheckImg = null;
	
	/**
	 * Flips the "topbar" preference, which defaults to 1 (on). Turning it on updates the check
	 * image and posts the status bar entry; turning it off updates the image and cancels the
	 * notification. It relies on mCheckImg and mData already being set.
	 */
	public void runTopBar()
	{
		SharedPreferences pref = getSharedPreferences("couplewidget", Activity.MODE_PRIVATE);
		int nTopBar = pref.getInt("topbar", 1);
		
		if (nTopBar == 0)
		{
			PR.setCheck(mCheckImg, mData.nTheme, 1);
			SharedPreferences.Editor edit = pref.edit();
			edit.putInt("topbar", 1);
			edit.commit();
			PR.barAlarm(this, dataMgr, dataList);
		}
		else
		{
			PR.setCheck(mCheckImg, mData.nTheme, 0);
			SharedPreferences.Editor edit = pref.edit();
			edit.putInt("topbar", 0);
			edit.commit();
			barAlarmOff();
		}
	}
	
	/**
	 * Cancels notification id 10000, the id this code treats as the top-bar entry.
	 */
	public void barAlarmOff()
	{
		NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notiManager.cancel(10000);
	}
	
	/**
	 * Shows a single-choice list of five alarm types, preselected from the "alarms" preference. A
	 * choice updates the drawer label through mAlarmTv, stores the index, and closes the dialog.
	 */
	public void runAlarmSetting()
	{
		final CharSequence[] alarmTypes = {getString(R.string.aniver1), getString(R.string.aniver2), getString(R.string.aniver3), getString(R.string.aniver4), getString(R.string.aniver5)};
        
        SharedPreferences pref = getSharedPreferences("couplewidget", Activity.MODE_PRIVATE);
        int nAlarmType = pref.getInt("alarms", 0);
        
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setSingleChoiceItems(alarmTypes, nAlarmType, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item) 
            {
            	mAlarmTv.setText(alarmTypes[item]);
                
            	SharedPreferences pref = getSharedPreferences("couplewidget", Activity.MODE_PRIVATE);
            	SharedPreferences.Editor edit = pref.edit();
            	edit.putInt("alarms", item);
            	edit.commit();
            	
                dialog.cancel();
            }
        });
        AlertDialog alert = alt_bld.create();
        alert.show();
	}
	
	/**
	 * Draws anniversary rows with two layouts: picture rows (nType 110000 to 119999) use
	 * anniversary2 and the rest use anniversary. Declaring both view types keeps recycled views
	 * matched to their layout.
	 */
	public class MyListAdapter extends BaseAdapter
	{
		String m_sTitle;
		String m_sMiniTitle;
		String m_sDescription;
		int m_nImgRes;
		Context maincon;
		LayoutInflater Inflater;
		
		public MyListAdapter(Context context)
		{
			 maincon = context;
			 Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public int getCount()
		{
			// Null dataList counts as zero rows, so the list can be attached before the first data
			// load.
			return dataList == null ? 0 : dataList.size();
		}
		
		public Object getItem(int position)
		{
			return null;
		}
		
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public int getItemViewType(int pos) 
		{
			aniversaryData data = dataList.get(pos);
			
			// View type 1 is the picture-row band; everything else, including the 120000-and-above
			// entries, uses type 0.
			if (data.nType >= 110000 && data.nType < 120000)
				return 1;
			else
				return 0;
		}

		@Override
		public int getViewTypeCount() 
		{
			return 2;
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// Inflates only when no recycled view is given; the two declared view types make
				// any recycled view already the right layout.
				int nType = getItemViewType(position);
				
				if (nType == 0)
					convertView = Inflater.inflate(R.layout.anniversary, parent, false);
				else
					convertView = Inflater.inflate(R.layout.anniversary2, parent, false);
			}

			aniversaryData data = dataList.get(position);
			if (data.nType >= 110000 && data.nType < 120000)
			{
				ImageView iv = (ImageView)convertView.findViewById(R.id.imageView1);
				
				// Within the picture band, 111000 and above show the second person's picture and
				// lower values the first, with person_back when the bitmap is missing.
				if (data.nType >= 111000)
				{
					if (mData.bmPicture2 != null)
						iv.setImageBitmap(mData.bmPicture2);
					else
						iv.setImageResource(R.drawable.person_back);
				}
				else
				{
					if (mData.bmPicture1 != null)
						iv.setImageBitmap(mData.bmPicture1);
					else
						iv.setImageResource(R.drawable.person_back);
				}
				
				TextView tv1 = (TextView)convertView.findViewById(R.id.textView3);
				// Picture rows set only the title colour; their title text is not set here.
				tv1.setTextColor(PR.mThemeColor);
			}
			else
			{
				TextView tv1 = (TextView)convertView.findViewById(R.id.textView3);
				tv1.setText(data.sName);
				
				// Among non-picture rows, only types 120000 and above reach the theme-colour
				// branch; ordinary entries are grey.
				if (data.nType >= 110000)
					tv1.setTextColor(PR.mThemeColor);
				else
					tv1.setTextColor(Color.parseColor("#474747"));
			}
			
			TextView tv2 = (TextView)convertView.findViewById(R.id.textView7);
			tv2.setText(data.sDate);
			
			TextView tv3 = (TextView)convertView.findViewById(R.id.TextView01);
			tv3.setText(data.sDDay);
			tv3.setTextColor(PR.mThemeColor);
			
			// Past entries grey out the D-day text, overriding the theme colour set just above.
			if (data.bPassed == true)
			{
				tv3.setTextColor(Color.parseColor("#8d8e8e"));
			}

			return convertView;
		}
	}
}
