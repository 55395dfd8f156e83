/*
 * Shows a month as a seven-column grid of 42 cells and fills each day cell with its date, the
 * first diary entry for that day, a running day-count label and the first matching anniversary
 * name. The instance arrays sltDate (selected year, 0-based month and today's date) and iDate
 * (weekday of the 1st and number of days) drive every step. Changing month follows a fixed order:
 * setDate recomputes iDate, setCalendarData reloads that month's diaries, day count and
 * anniversaries, then drawCalendar repaints the cells and setMonthText updates the header. Tapping
 * a day opens the existing entry if there is one, otherwise a new-entry screen, and passes along a
 * months-and-days label.
 */
package pr.lifestyle.coupleddaywidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import pr.lib.prapp.DPIUtil;
import pr.lib.prapp.PRAd;

public class DiaryActivity extends Activity {

	/**
	 * Returned by getSelDay for cells that fall before the 1st or after the last day of the shown
	 * month; no real day is negative, so it cannot clash with one.
	 */
	private static final int INVALID_SEL = -1;
 
    /**
     * Indexes into iDate: I_SDAY holds the grid column of the 1st (0 for Sunday), I_CDAY the day
     * count of the month, and I_TODAY a copy of today's date.
     */
    private static final int I_SDAY = 0;
    private static final int I_CDAY = 1;
    private static final int I_TODAY = 2;
    
    /**
     * Indexes into sltDate; MONTH holds Calendar's 0-based month, so 0 is January and 11 is
     * December.
     */
    private static final int YEAR = 0;
    private static final int MONTH = 1;
    
    /**
     * Six rows of seven columns. A month can cover at most 37 cells: its 1st sits at most in
     * column 6, plus at most 31 days.
     */
    private static final int SEL_MAX = 42;
    private static int nSelIdx = 0;
    
    /**
     * Static, so it is set once when the class is loaded. The cell checkToday highlights is that
     * moment's date, even if the process keeps running into the next day.
     */
    private static Calendar today_cal = Calendar.getInstance();
	
    /**
     * Two-digit labels for dates 1 to 31, read as dayString[day - 1]. The spill-over cells from
     * the previous and next month use the same table.
     */
    public static final String[] dayString = 
    	{"01", "02", "03", "04", "05", "06",
        "07", "08", "09", "10", "11", "12",
        "13", "14", "15", "16", "17", "18",
        "19", "20", "21", "22", "23", "24",
        "25", "26", "27", "28", "29", "30", "31"};

	/**
	 * Holds 37 ids, one per cell that can hold a real day, because cell 36 is the furthest any
	 * month can reach. drawCalendar puts the day's diary text in these views.
	 */
	public static final int[] selImageViewId = {
		R.id.TextView00, R.id.TextView01_1, R.id.TextView02_1,
		R.id.TextView03_1, R.id.TextView04_1, R.id.TextView05_1,
		R.id.TextView06_1, R.id.TextView07_1, R.id.TextView08,
		R.id.TextView09, R.id.TextView10, R.id.TextView11,
		R.id.TextView12, R.id.TextView13, R.id.TextView14,
		R.id.TextView15, R.id.TextView16, R.id.TextView17,
		R.id.TextView18, R.id.TextView19, R.id.TextView20,
		R.id.TextView21, R.id.TextView22, R.id.TextView23,
		R.id.TextView24, R.id.TextView25, R.id.TextView26,
		R.id.TextView27, R.id.TextView28, R.id.TextView29,
		R.id.TextView30, R.id.TextView31, R.id.TextView32,
		R.id.TextView33, R.id.TextView34, R.id.TextView35,
		R.id.TextView36
	};
	
	/**
	 * The date-number view of each of the 42 cells, in grid order from the top-left Sunday cell.
	 */
	public static final int[] selTextViewId = {
		R.id.selTextView1, R.id.selTextView2, R.id.selTextView3,
		R.id.selTextView4, R.id.selTextView5, R.id.selTextView6,
		R.id.selTextView7, R.id.selTextView8, R.id.selTextView9,
		R.id.selTextView10, R.id.selTextView11, R.id.selTextView12,
		R.id.selTextView13, R.id.selTextView14, R.id.selTextView15,
		R.id.selTextView16, R.id.selTextView17, R.id.selTextView18,
		R.id.selTextView19, R.id.selTextView20, R.id.selTextView21,
		R.id.selTextView22, R.id.selTextView23, R.id.selTextView24,
		R.id.selTextView25, R.id.selTextView26, R.id.selTextView27,
		R.id.selTextView28, R.id.selTextView29, R.id.selTextView30,
		R.id.selTextView31, R.id.selTextView32, R.id.selTextView33,
		R.id.selTextView34, R.id.selTextView35, R.id.selTextView36,
		R.id.selTextView37, R.id.selTextView38, R.id.selTextView39,
		R.id.selTextView40, R.id.selTextView41, R.id.selTextView42
	};
	
	/**
	 * Holds three views for each of the first 37 cells: [0] the day-count or special-day label,
	 * [1] a thin coloured bar and [2] the anniversary name. The last two are always set together
	 * by setAnniversary.
	 */
	public static final int[][] selTextViewId2 = {
		{R.id.textView2, R.id.textView3, R.id.TextView07},
		{R.id.textView2_2, R.id.textView3_2, R.id.TextView07_2},
		{R.id.textView2_3, R.id.textView3_3, R.id.TextView07_3},
		{R.id.textView2_4, R.id.textView3_4, R.id.TextView07_4},
		{R.id.textView2_5, R.id.textView3_5, R.id.TextView07_5},
		{R.id.textView2_6, R.id.textView3_6, R.id.TextView07_6},
		{R.id.textView2_7, R.id.textView3_7, R.id.TextView07_7},
		{R.id.textView2_8, R.id.textView3_8, R.id.TextView07_8},
		{R.id.textView2_9, R.id.textView3_9, R.id.TextView07_9},
		{R.id.textView2_10, R.id.textView3_10, R.id.TextView07_10},
		{R.id.textView2_11, R.id.textView3_11, R.id.TextView07_11},
		{R.id.textView2_12, R.id.textView3_12, R.id.TextView07_12},
		{R.id.textView2_13, R.id.textView3_13, R.id.TextView07_13},
		{R.id.textView2_14, R.id.textView3_14, R.id.TextView07_14},
		{R.id.textView2_15, R.id.textView3_15, R.id.TextView07_15},
		{R.id.textView2_16, R.id.textView3_16, R.id.TextView07_16},
		{R.id.textView2_17, R.id.textView3_17, R.id.TextView07_17},
		{R.id.textView2_18, R.id.textView3_18, R.id.TextView07_18},
		{R.id.textView2_19, R.id.textView3_19, R.id.TextView07_19},
		{R.id.textView2_20, R.id.textView3_20, R.id.TextView07_20},
		{R.id.textView2_21, R.id.textView3_21, R.id.TextView07_21},
		{R.id.textView2_22, R.id.textView3_22, R.id.TextView07_22},
		{R.id.textView2_23, R.id.textView3_23, R.id.TextView07_23},
		{R.id.textView2_24, R.id.textView3_24, R.id.TextView07_24},
		{R.id.textView2_25, R.id.textView3_25, R.id.TextView07_25},
		{R.id.textView2_26, R.id.textView3_26, R.id.TextView07_26},
		{R.id.textView2_27, R.id.textView3_27, R.id.TextView07_27},
		{R.id.textView2_28, R.id.textView3_28, R.id.TextView07_28},
		{R.id.textView2_29, R.id.textView3_29, R.id.TextView07_29},
		{R.id.textView2_30, R.id.textView3_30, R.id.TextView07_30},
		{R.id.textView2_31, R.id.textView3_31, R.id.TextView07_31},
		{R.id.textView2_32, R.id.textView3_32, R.id.TextView07_32},
		{R.id.textView2_33, R.id.textView3_33, R.id.TextView07_33},
		{R.id.textView2_34, R.id.textView3_34, R.id.TextView07_34},
		{R.id.textView2_35, R.id.textView3_35, R.id.TextView07_35},
		{R.id.textView2_36, R.id.textView3_36, R.id.TextView07_36},
		{R.id.textView2_37, R.id.textView3_37, R.id.TextView07_37},
	};
	
	/**
	 * The clickable container of each of the 42 cells. setCalendarListener attaches one handler
	 * per entry, using the same index as the grid position.
	 */
	public static final int[] selLayoutId = {
		R.id.selLayout1, R.id.selLayout2, R.id.selLayout3,
		R.id.selLayout4, R.id.selLayout5, R.id.selLayout6,
		R.id.selLayout7, R.id.selLayout8, R.id.selLayout9,
		R.id.selLayout10, R.id.selLayout11, R.id.selLayout12,
		R.id.selLayout13, R.id.selLayout14, R.id.selLayout15,
		R.id.selLayout16, R.id.selLayout17, R.id.selLayout18,
		R.id.selLayout19, R.id.selLayout20, R.id.selLayout21,
		R.id.selLayout22, R.id.selLayout23, R.id.selLayout24,
		R.id.selLayout25, R.id.selLayout26, R.id.selLayout27,
		R.id.selLayout28, R.id.selLayout29, R.id.selLayout30,
		R.id.selLayout31, R.id.selLayout32, R.id.selLayout33,
		R.id.selLayout34, R.id.selLayout35, R.id.selLayout36,
		R.id.selLayout37, R.id.selLayout38, R.id.selLayout39,
		R.id.selLayout40, R.id.selLayout41, R.id.selLayout42
	};

	
	
	/**
	 * Remembers the cell checkToday highlighted, so the month buttons can clear its background
	 * before that view is reused for another date.
	 */
	private TextView mTodayTextView = null;

	private Calendar cur_cal = Calendar.getInstance();		//현재 월의 Date
	
	/**
	 * Selected year, 0-based month and today's date, indexed by YEAR, MONTH and I_TODAY. The month
	 * buttons change it, and every drawing and lookup method reads it.
	 */
	int[] sltDate = new int[3];
	
	/**
	 * Layout of the selected month, filled only by setDate. It must be refreshed before getSelDay
	 * or drawCalendar run, otherwise cells map to the previous month's days.
	 */
	int[] iDate = new int[3];
	
	/**
	 * The selected month's diary entries from DataMgr. Entries are matched to cells only by their
	 * day of month.
	 */
	ArrayList<Diary> mDataList = null;
	
	/**
	 * Day count for the 1st of the shown month. setDayCal adds each day's offset to it.
	 */
	int mPassDay = 0;
	
	/**
	 * Anniversaries for the shown month. Only the day of month of each entry is compared with the
	 * cell.
	 */
	ArrayList<aniversaryData> aniList = null;
	
	Locale lo = Locale.getDefault();
	/**
	 * Read once from the default locale when the activity is built. It selects weekday labels,
	 * special-day labels and the form of the months text.
	 */
	String languages = lo.getLanguage();
	
	String KOREAN = "ko";
	
	private int nCalendarMode = 0;
	
	private int m_nChildId = 0;
	
	DataMgr dataMgr = null;
	
    private TextView yearTextView = null;
    private TextView monthTextView = null;
    
    RelativeLayout cal_view = null;
    
    PRAd prAd = null;
	/**
	 * Pixel heights for the label views, converted from 15 and 10 dp in onCreate. Setting a
	 * label's height to 0 instead collapses it.
	 */
	int px15 = 0;
	int px10 = 0;
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Reported after super.onStart and, in onStop, before super.onStop, so the analytics span
		// fits inside the visible lifetime.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop()
	{
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		// The transition must be overridden right after finish so the exit uses the scale_out
		// animation rather than the platform default.
		finish();
		overridePendingTransition(R.anim.hold, R.anim.scale_out);
	}
	
	/**
	 * Builds a PRAd on the layout with id ad, registers one ad type and starts it. It runs once
	 * from onCreate.
	 */
	public void AddAdam()
	{
		RelativeLayout ll = (RelativeLayout) findViewById(R.id.ad);
    	prAd = new PRAd(this, ll);
		prAd.addAd(PRAd.ADMOB_TYPE, PR.AD_ADMOB);
		prAd.start();
	}
	
	/**
	 * Only non-Korean locales are changed: German gets its two-letter day names and any other
	 * language gets English three-letter capitals, all at 10sp. A Korean locale keeps the text and
	 * size set in the layout.
	 */
	public void setYoilText()
	{
		if(!languages.equals(KOREAN))
        {
	        TextView yo1 = (TextView)findViewById(R.id.yo1);
	        TextView yo2 = (TextView)findViewById(R.id.yo2);
	        TextView yo3 = (TextView)findViewById(R.id.yo3);
	        TextView yo4 = (TextView)findViewById(R.id.yo4);
	        TextView yo5 = (TextView)findViewById(R.id.yo5);
	        TextView yo6 = (TextView)findViewById(R.id.yo6);
	        TextView yo7 = (TextView)findViewById(R.id.yo7);
	        if(languages.equals("de"))
	        {
		        yo1.setText("So");
		        yo2.setText("Mo");
		        yo3.setText("Di");
		        yo4.setText("Mi");
		        yo5.setText("Do");
		        yo6.setText("Fr");
		        yo7.setText("Sa");
			}
			else
			{
		        yo1.setText("SUN");
		        yo2.setText("MON");
		        yo3.setText("TUE");
		        yo4.setText("WED");
		        yo5.setText("THU");
		        yo6.setText("FRI");
		        yo7.setText("SAT");
	        }
	        
	        yo1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
	        yo2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
	        yo3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
	        yo4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
	        yo5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
	        yo6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
	        yo7.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before setYoilText, AddAdam or any findViewById call, since they
        // all look up views from it.
        setContentView(R.layout.activity_main2);
        setYoilText();
        AddAdam();
        
        // Computed after the layout is set and before the first drawCalendar, which uses these
        // heights for the label views.
        px15 = (int) DPIUtil.getInstance().dp2px(15);
        px10 = (int) DPIUtil.getInstance().dp2px(10);
        
		// TopBody
		TextView TopView = (TextView) findViewById(R.id.TextView1);
		TopView.setBackgroundColor(PR.mThemeColor);
		
		Button leftBtn = (Button) findViewById(R.id.leftBtn);
		Button rightBtn = (Button) findViewById(R.id.rightBtn);
		
        yearTextView = (TextView) findViewById(R.id.textView1);
        monthTextView = (TextView) findViewById(R.id.TextView01);
        cal_view = (RelativeLayout)findViewById(R.id.cal_view);
        
        //db 설정
        dataMgr = new DataMgr(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay();
        
        // Starts on the current month. Today's date is also kept in slot I_TODAY.
        sltDate[YEAR] = cur_cal.get(Calendar.YEAR); 
        sltDate[MONTH] = cur_cal.get(Calendar.MONTH);
        sltDate[I_TODAY] = cur_cal.get(Calendar.DATE);
                
        // setDate has to run before setCalendarData and drawCalendar so iDate describes the month
        // being drawn.
        setDate();
        
        setCalendarData();
        setMonthText();
        drawCalendar();
        
        // Registered once. Each handler calls getSelDay when clicked, so it follows whatever month
        // is shown at that time.
        setCalendarListener();
        
        //레이아웃 이벤트 설정
        leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The highlighted view may show a different date next month. Its background is
				// cleared here, and drawCalendar resets its text colour.
				if(mTodayTextView != null)
					mTodayTextView.setBackgroundDrawable(null);
				// Order matters: the month step updates sltDate and iDate, the data reload uses
				// them, and only then can the grid be repainted.
				setPreviousMonth();
				setCalendarData();
				drawCalendar();
		        setMonthText();
			}
		});
        
        rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mTodayTextView != null)
					mTodayTextView.setBackgroundDrawable(null);
				setNextMonth();
				setCalendarData();
				drawCalendar();
		        setMonthText();
			}
		});
        
	}
	
	@Override
	protected void onResume() 
	{
		// Reloads and redraws whenever the activity comes back into view, so diary changes made on
		// the screens opened from onSelected show up. On first launch this repeats the work done
		// in onCreate.
		setCalendarData();
		drawCalendar();
		super.onResume();
	}
	
	private void setCalendarData()
	{
		// Moves the shared cur_cal to the 1st of the selected month. The diary query and both
		// later calls read it.
		cur_cal.set(sltDate[YEAR], sltDate[MONTH], 1);
		mDataList = dataMgr.getDiaryData(1, cur_cal);
		
		// Day count of the 1st. For example, with a start date of the 10th of the previous month
		// of 30 days, the 1st gives 22, given the start-day-is-1 rule of getPassDay.
		mPassDay = getPassDay(cur_cal.get(Calendar.YEAR), cur_cal.get(Calendar.MONTH)+1, cur_cal.get(Calendar.DATE));
		
		// The month is passed 1-based, unlike the 0-based value kept in sltDate.
		aniList = PR.mMainAct.getCalendarList(cur_cal.get(Calendar.YEAR), cur_cal.get(Calendar.MONTH)+1);
		
	}
	
	/**
	 * Builds the months text for the tapped day from the day count and the CalMethod preference,
	 * then opens either the stored entry for that day or an empty editor. sMonths stays empty when
	 * the day falls on or before the start date's count of 0.
	 */
	private void onSelected(int day)
	{
		cur_cal.set(sltDate[YEAR], sltDate[MONTH], 1);
		
		int nYear = sltDate[YEAR];
		int nMonth = sltDate[MONTH];
		
		String sMonths = "";
		Calendar cal = null;
		
		int nThisMonth = 0;
		int nDays = 0;
		
		SharedPreferences pref = this.getSharedPreferences("babywidget", Activity.MODE_PRIVATE);
        // Missing preference counts as method 1, the calendar-month method. Any other value uses
        // the fixed 30-day split below.
        int nCalMethod = pref.getInt("CalMethod", 1);
		
		int nPassDay = getPassDay(cur_cal.get(Calendar.YEAR), cur_cal.get(Calendar.MONTH)+1, day);
		
		if(nPassDay > 0)
		{
			if(nCalMethod == 1)
			{
				Calendar startDate = Calendar.getInstance();
		    	Calendar selDate = Calendar.getInstance();
		    	selDate.set(nYear, nMonth, day);
		    	startDate.set(PR.mMainAct.mData.dDate.get(Calendar.YEAR), PR.mMainAct.mData.dDate.get(Calendar.MONTH), PR.mMainAct.mData.dDate.get(Calendar.DATE));
		    	// Months from the start date to the tapped date. When it is 0, the day count
		    	// itself becomes the day part.
		    	nThisMonth = PR.getMonths(selDate, startDate);
		    	
		    	cal = Calendar.getInstance();
		    	cal.set(PR.mMainAct.mData.dDate.get(Calendar.YEAR), PR.mMainAct.mData.dDate.get(Calendar.MONTH), PR.mMainAct.mData.dDate.get(Calendar.DATE));
		    	
		    	if(nThisMonth == 0)
		    		nDays = nPassDay;
		    	else
		    		nDays = PR.getMonthDays(selDate, cal, nThisMonth);
		    	
		    	// A day part of 0 means an exact month boundary, so only the months part is shown.
		    	if(nDays == 0)
	        	{
	        		sMonths += (nThisMonth + PR.getMonthString(this, nThisMonth));
	        	}
	        	else
	        	{
	        		// Only Korean, Japanese and Chinese add the day part. Other languages show
	        		// just the months.
	        		if(languages.equals(KOREAN) || languages.equals("ja") || languages.equals("zh"))
	        		{
	        			sMonths += (nThisMonth + PR.getMonthString(this, nThisMonth) + nDays + PR.getDayString(this, nDays));
	        		}
	        		else
	        			sMonths += (nThisMonth + PR.getMonthString(this, nThisMonth));
	        	}
			}
	        else
	        {
	        	// Fixed 30-day months: for example, 75 days gives 75 / 30 = 2 months and 75 % 30 =
	        	// 15 days. Counts of 1 to 29 show as 0 months with no day part.
	        	if(nPassDay >= 30)
	        	{
	        		int i = nPassDay / 30;
	        		int nDay = nPassDay % 30;
	        		sMonths += (i + PR.getMonthString(this, i) + nDay + PR.getDayString(this, nDay));
	        	}
	        	else
	        	{
	        		sMonths += ("0" + PR.getMonthString(this, 0));
	        	}
	        }
		}
		
		
		// The first stored entry on the tapped day wins and opens in the detail view by its id.
		// The early return skips the new-entry path.
		for (int i = 0; i < mDataList.size(); i++) {
			Diary data = mDataList.get(i);
			int nTempDay = data.dDate.get(Calendar.DATE);
			if (day == nTempDay) {
				Intent intent = new Intent(this, DetailViewActivity.class);
				intent.putExtra("ID", data.nId);
				intent.putExtra("MONTHS", sMonths);
				startActivity(intent);
				overridePendingTransition(R.anim.topin, R.anim.hold);
				return;
			}
		}
		
		// No entry exists for this day, so the editor opens with ID 0 and the date. Month is
		// passed 0-based as held in sltDate.
		Intent intent = new Intent(this, DiaryViewActivity.class);
		intent.putExtra("Year", nYear);
		intent.putExtra("Month", nMonth);
		intent.putExtra("Day", day);
		intent.putExtra("ID", 0);
		
		intent.putExtra("MONTHS", sMonths);
		startActivity(intent);
		overridePendingTransition(R.anim.topin, R.anim.hold);
	}
	
	/**
	 * Repaints all 42 cells from iDate and the data loaded by setCalendarData. Real days get
	 * coloured numbers, today's highlight, memo, day-count and anniversary views. Spill-over cells
	 * show grey dates from the neighbouring months and hide their extra views.
	 */
	private void drawCalendar()
	{
		Calendar	cal_temp = Calendar.getInstance();
		int 		nPreviousDayCnt = 0;

		int 		nIdx = 0;
		int			nYear   = sltDate[YEAR];
		// The previous month is needed only for the number of days in the leading grey cells. For
		// example, January 2024 wraps to December 2023, which has 31 days.
		int			nMonth = sltDate[MONTH] - 1;
		if (nMonth == -1)
		{
			nMonth = 11;
			nYear--;
		}
		cal_temp.set(nYear, nMonth, 1);
		nPreviousDayCnt = cal_temp.getActualMaximum(Calendar.DAY_OF_MONTH);
		
        
		for(int i = 0; i < SEL_MAX; i++)
        {
        	TextView tv = (TextView)findViewById(selTextViewId[i]);
        	RelativeLayout layout = (RelativeLayout)findViewById(selLayoutId[i]);
        	TextView iv = null;
        	TextView[] tv2 = new TextView[3];
        	// only the first 37 cells carry memo and label views
        	if(i < 37)
        	{
        		iv = (TextView)findViewById(selImageViewId[i]);
	        	tv2[0] = (TextView)findViewById(selTextViewId2[i][0]);
	        	tv2[1] = (TextView)findViewById(selTextViewId2[i][1]);
	        	tv2[2] = (TextView)findViewById(selTextViewId2[i][2]);
        	}
        	
        	int day = getSelDay(i);
        	
        	if(day == INVALID_SEL)
        	{
        		// Leading cells count back from the end of the previous month. With 30 days before
        		// and the 1st in column 3, cells 0 to 2 give indexes 27 to 29, showing 28, 29 and
        		// 30.
        		if(i < iDate[I_SDAY])
        		{
        			nIdx = nPreviousDayCnt - iDate[I_SDAY] + i;
        			tv.setText(dayString[nIdx]);
        		}
        		else
        		{
        			// Trailing cells restart at 1. With the 1st in column 3 and 31 days, cell 34
        			// gives index 34 - 34 = 0, showing 01.
        			nIdx = i - (iDate[I_CDAY] + iDate[I_SDAY]);
        			tv.setText(dayString[nIdx]);
        		}
        		tv.setTextColor(Color.parseColor("#dddddd"));
        		// Cells 37 to 41 have no extra views, so iv is null for them and only the grey
        		// date is set.
        		if(iv != null){
        			iv.setVisibility(View.INVISIBLE);
        			tv2[0].setVisibility(View.INVISIBLE);
        			tv2[1].setVisibility(View.INVISIBLE);
        			tv2[2].setVisibility(View.INVISIBLE);
        		}
        	}
        	else
        	{
        		// Real days occupy cells below 37 at most, so iv and tv2 are always found here.
        		tv.setText(dayString[day - 1]);        
        		int nSelColor = i % 7;	//토(6), 일(0)
        		// Column 0 is Sunday and column 6 is Saturday, because the grid starts its rows on
        		// Sunday.
        		if(nSelColor == 0)
        			tv.setTextColor(Color.parseColor("#f65d68"));
        		else if(nSelColor == 6)
        			tv.setTextColor(Color.parseColor("#4dc2d6"));
        		else
        			tv.setTextColor(Color.parseColor("#474747"));
        		
        		checkToday(tv, day);		//오늘 표시
        		// These views may have been hidden while the cell showed a spill-over date in
        		// another month, so they are made visible again on every pass.
        		iv.setVisibility(View.VISIBLE);
        		tv2[0].setVisibility(View.VISIBLE);
        		tv2[1].setVisibility(View.VISIBLE);
        		tv2[2].setVisibility(View.VISIBLE);
        		setMemo(iv, day);
        		setDayCal(tv2[0], day);
        		setAnniversary(tv2[1], tv2[2], day);
        	}
        }
	}
	
	/**
	 * The first anniversary on nDay fills tv2 with its name and turns tv1 into a 10dp
	 * theme-coloured bar above it. With no match, both collapse to height 0 so the cell's layout
	 * closes up.
	 */
	private void setAnniversary(TextView tv1, TextView tv2, int nDay)
	{
		for(int i = 0;i < aniList.size();i++)
    	{
    		aniversaryData data = aniList.get(i);
    		int nTempDay = data.dDate.get(Calendar.DATE);
    		if(nDay == nTempDay)
    		{
    			// Set on every match because the same views are reused as the shown month changes.
    			tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP ,10);
    			tv2.setTextColor(Color.parseColor("#f65d68"));
    			tv2.setText(data.sName);
    			tv1.setBackgroundColor(PR.mThemeColor);
    			
    			LayoutParams param1 = tv1.getLayoutParams();
    			param1.height = px10;
    			tv1.setLayoutParams(param1);
    			
    			LayoutParams param2 = tv2.getLayoutParams();
    			param2.height = px15;
    			tv2.setLayoutParams(param2);
    			
    			return;
    		}
    	}
		// Only reached when no anniversary matched. It clears leftover heights from a month drawn
		// earlier, although earlier text and bar colour stay on the hidden views.
		LayoutParams param1 = tv1.getLayoutParams();
		param1.height = 0;
		tv1.setLayoutParams(param1);
		
		LayoutParams param2 = tv2.getLayoutParams();
		param2.height = 0;
		tv2.setLayoutParams(param2);
	}
	
	/**
	 * Fills a cell's label with a special-day name or the day count for nDay, or collapses it. The
	 * count comes from the 1st's count plus the offset: with mPassDay 100, day 5 gives 104. Counts
	 * of 0 or below always collapse the label, even on special days.
	 */
	private void setDayCal(TextView tv, int nDay)
	{
		int nMonth = sltDate[MONTH];
		
		int nPassDay = mPassDay + nDay - 1;

		// Styling is reset first because a special-day label from another month may have left this
		// view red.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP ,10);
		tv.setTextColor(Color.parseColor("#676767"));
		tv.setBackgroundColor(Color.parseColor("#ffffff"));
		
		if(nPassDay <= 0)
		{
			tv.setText("");
			LayoutParams param = tv.getLayoutParams();
			param.height = 0;
			tv.setLayoutParams(param);
			return;
		}
		
		// Only the Korean locale shows the fixed month-and-day labels below. They are checked
		// before the day count and replace it on those dates.
		if(languages.equals(KOREAN))
        {
			// nMonth is 0-based, so 11 with day 14 is December 14.
			if(nMonth == 11 && nDay == 14)
				{
	        		tv.setTextColor(Color.parseColor("#f65d68"));
					tv.setText("허그데이");
					LayoutParams param = tv.getLayoutParams();
					param.height = px15;
					tv.setLayoutParams(param);
					return;
						
				}
			else if(nMonth == 0 && nDay == 14)
			{
				tv.setTextColor(Color.parseColor("#f65d68"));
				tv.setText("일기장데이");
				LayoutParams param = tv.getLayoutParams();
				param.height = px15;
				tv.setLayoutParams(param);
				return;
			}
			else if(nMonth == 11 && nDay == 25)
			{
				tv.setTextColor(Color.parseColor("#f65d68"));
				tv.setText("크리스마스");
				LayoutParams param = tv.getLayoutParams();
				param.height = px15;
				tv.setLayoutParams(param);
				return;
			}
			else if(nMonth == 10 && nDay == 11)
			{
				tv.setTextColor(Color.parseColor("#f65d68"));
				tv.setText("빼빼로데이");
				LayoutParams param = tv.getLayoutParams();
				param.height = px15;
				tv.setLayoutParams(param);
				return;
			}
			else if(nMonth == 5 && nDay == 14)
			{
				tv.setTextColor(Color.parseColor("#f65d68"));
				tv.setText("키스데이");
				LayoutParams param = tv.getLayoutParams();
				param.height = px15;
				tv.setLayoutParams(param);
				return;
			}
			else if(nMonth == 10 && nDay == 14)
			{
				tv.setTextColor(Color.parseColor("#f65d68"));
				tv.setText("무비데이");
				LayoutParams param = tv.getLayoutParams();
				param.height = px15;
				tv.setLayoutParams(param);
				return;
			}
			else if(nMonth == 9 && nDay == 14)
			{
				tv.setTextColor(Color.parseColor("#f65d68"));
				tv.setText("와인데이");
				LayoutParams param = tv.getLayoutParams();
				param.height = px15;
				tv.setLayoutParams(param);
				return;
			}
			else if(nMonth == 6 && nDay == 14)
			{
				tv.setTextColor(Color.parseColor("#f65d68"));
				tv.setText("실버데이");
				LayoutParams param = tv.getLayoutParams();
				param.height = px15;
				tv.setLayoutParams(param);
				return;
			}
			else if(nMonth == 4 && nDay == 14)
			{
				tv.setTextColor(Color.parseColor("#f65d68"));
				tv.setText("로즈데이");
				LayoutParams param = tv.getLayoutParams();
				param.height = px15;
				tv.setLayoutParams(param);
				return;
			}
			else if(nMonth == 2 && nDay == 14)
			{
				tv.setTextColor(Color.parseColor("#f65d68"));
				tv.setText("화이트데이");
				LayoutParams param = tv.getLayoutParams();
				param.height = px15;
				tv.setLayoutParams(param);
				return;
			}
			else if(nMonth == 1 && nDay == 14)
			{
				tv.setTextColor(Color.parseColor("#f65d68"));
				tv.setText("발렌타인");
				LayoutParams param = tv.getLayoutParams();
				param.height = px15;
				tv.setLayoutParams(param);
				return;
			}
			// Only odd counts are labelled: 101 shows "101" with the suffix, and 102 collapses.
			// Since nPassDay is positive here, % 2 is 0 or 1.
			int nMainDay = nPassDay % 2;
			if(nMainDay == 1)
        	{
        		tv.setText(nPassDay + "일");
        		LayoutParams param = tv.getLayoutParams();
    			param.height = px15;
    			tv.setLayoutParams(param);
        		tv.setTextColor(PR.mThemeColor);
        	}
        	else
        	{
        		tv.setText("");
        		LayoutParams param = tv.getLayoutParams();
    			param.height = 0;
    			tv.setLayoutParams(param);
        	}
        }
        else
        {
        	// Same odd-count rule as above, but the unit text comes from PR.getDayString for the
        	// count instead of a fixed suffix.
        	int nMainDay = nPassDay % 2;
        	if(nMainDay == 1)
        	{
        		tv.setText(nPassDay + PR.getDayString(this, nPassDay));
        		LayoutParams param = tv.getLayoutParams();
    			param.height = px15;
    			tv.setLayoutParams(param);
        		tv.setTextColor(PR.mThemeColor);
        	}
        	else
        	{
        		tv.setText("");
        		LayoutParams param = tv.getLayoutParams();
    			param.height = 0;
    			tv.setLayoutParams(param);
        	}
        }
	}
	
	/**
	 * Shows the body of the first diary entry on nDay. An empty string is used when there is none,
	 * which also clears text left from a month drawn earlier.
	 */
	private void setMemo(TextView tv, int nDay)
	{
		String sBody = "";
		for(int i = 0; i < mDataList.size(); i++)
    	{
    		Diary data = mDataList.get(i);
    		int nTempDay = data.dDate.get(Calendar.DATE);
    		if(nDay == nTempDay)
    		{
    			sBody = data.sBody;
    			break;
    		}
    	}

		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP ,10);
		tv.setTextColor(Color.parseColor("#676767"));
		tv.setText(sBody);
	}
	
	/**
	 * Highlights the cell only when the shown year and month match today_cal and nDay is its date.
	 * The view is stored so the month buttons can clear the highlight later.
	 */
	private void checkToday(TextView tv, int nDay)
	{
		int nYear = sltDate[YEAR];
        int nMonth = sltDate[MONTH];
        
        int ntYear = today_cal.get(Calendar.YEAR);
        int ntMonth = today_cal.get(Calendar.MONTH);
        int ntDay = today_cal.get(Calendar.DATE);
        
        if(nYear == ntYear && nMonth == ntMonth && ntDay == nDay)
        {
        	mTodayTextView = tv;
        	mTodayTextView.setTextColor(Color.parseColor("#ffffff"));
        	mTodayTextView.setBackgroundResource(R.drawable.body_high3_shape);
        }
	}
	
	private void setMonthText()
	{
		// The "" + form turns the numbers into strings. setText(int) would otherwise treat them as
		// resource ids.
		yearTextView.setText("" + sltDate[YEAR]);   
        // The header shows the month 1-based, while sltDate keeps it 0-based.
        monthTextView.setText("" + (sltDate[MONTH] + 1));
	}
	
	/**
	 * Maps a grid cell to a day of the shown month. With the 1st in column 3 and 31 days, cell 3
	 * gives day 1 and cell 33 gives day 31; cells 0 to 2 and 34 onward return INVALID_SEL.
	 */
	private int getSelDay(int sel)
	{
		int nDay = INVALID_SEL;
		int nMonthDayCnt = iDate[I_CDAY];
    	int nMonthStartSel = iDate[I_SDAY];

		if(sel >= nMonthStartSel && sel < (nMonthDayCnt + nMonthStartSel))
		{
			nDay = sel + 1 - nMonthStartSel;
		}
		return nDay;
	}
	
	/**
	 * Recomputes iDate for the month in sltDate and moves cur_cal to its 1st as a side effect.
	 * Every month change goes through here.
	 */
	private void setDate()
	{
		cur_cal.set(sltDate[YEAR], sltDate[MONTH], 1);
    	int dayCount = 0;
    	
    	// Counts one per day up to getActualMaximum, so dayCount ends equal to that maximum, for
    	// example 29 for February 2024.
    	for(int i = 1;i <= cur_cal.getActualMaximum(Calendar.DAY_OF_MONTH);i++)
    	{
        	dayCount++;
    	}
    	
    	iDate[I_CDAY] = dayCount;
    	
        // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 gives the column of the 1st, 0 to 6.
        iDate[I_SDAY] = cur_cal.get(Calendar.DAY_OF_WEEK) - 1;
        iDate[I_TODAY] = sltDate[I_TODAY];
	}
	
	public void setNextMonth()
	{
    	// Moving from December (11) to 12 wraps to January of the next year before setDate reads
    	// the new month.
    	sltDate[MONTH]++;
        if (sltDate[MONTH] == 12) {
            sltDate[MONTH] = 0;
            sltDate[YEAR]++;
        }
        setDate();
	}
	
	public void setPreviousMonth()
	{
		// Moving from January (0) to -1 wraps to December of the previous year.
		sltDate[MONTH]--;
        if (sltDate[MONTH] == -1) {
            sltDate[MONTH] = 11;
            sltDate[YEAR]--;
        }
        
        setDate();
	}
	
	/**
	 * Takes a 0-based month and stores it without a range check. It only updates sltDate and
	 * iDate; the grid changes only after setCalendarData and drawCalendar run.
	 */
	public void setMonth(int year, int month)
	{
		sltDate[YEAR] = year;
        sltDate[MONTH] = month;
	
        setDate();
	}
	
	private void setCalendarListener()
	{
		// One handler per cell, each bound to a fixed grid index. Taps on spill-over cells get
		// INVALID_SEL from getSelDay and do nothing.
		RelativeLayout layout1 = (RelativeLayout)findViewById(selLayoutId[0]);
        layout1.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(0);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout2 = (RelativeLayout)findViewById(selLayoutId[1]);
        layout2.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(1);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout3 = (RelativeLayout)findViewById(selLayoutId[2]);
        layout3.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(2);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout4 = (RelativeLayout)findViewById(selLayoutId[3]);
        layout4.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(3);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
    	
        RelativeLayout layout5 = (RelativeLayout)findViewById(selLayoutId[4]);
        layout5.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(4);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout6 = (RelativeLayout)findViewById(selLayoutId[5]);
        layout6.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(5);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout7 = (RelativeLayout)findViewById(selLayoutId[6]);
        layout7.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(6);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout8 = (RelativeLayout)findViewById(selLayoutId[7]);
        layout8.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(7);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout9 = (RelativeLayout)findViewById(selLayoutId[8]);
        layout9.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(8);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout10 = (RelativeLayout)findViewById(selLayoutId[9]);
        layout10.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(9);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout11 = (RelativeLayout)findViewById(selLayoutId[10]);
        layout11.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(10);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout12 = (RelativeLayout)findViewById(selLayoutId[11]);
        layout12.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(11);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout13 = (RelativeLayout)findViewById(selLayoutId[12]);
        layout13.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(12);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout14 = (RelativeLayout)findViewById(selLayoutId[13]);
        layout14.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(13);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout15 = (RelativeLayout)findViewById(selLayoutId[14]);
        layout15.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(14);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout16 = (RelativeLayout)findViewById(selLayoutId[15]);
        layout16.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(15);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout17 = (RelativeLayout)findViewById(selLayoutId[16]);
        layout17.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(16);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout18 = (RelativeLayout)findViewById(selLayoutId[17]);
        layout18.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(17);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout19 = (RelativeLayout)findViewById(selLayoutId[18]);
        layout19.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(18);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout20 = (RelativeLayout)findViewById(selLayoutId[19]);
        layout20.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(19);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout21 = (RelativeLayout)findViewById(selLayoutId[20]);
        layout21.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(20);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout22 = (RelativeLayout)findViewById(selLayoutId[21]);
        layout22.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(21);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout23 = (RelativeLayout)findViewById(selLayoutId[22]);
        layout23.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(22);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout24 = (RelativeLayout)findViewById(selLayoutId[23]);
        layout24.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(23);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout25 = (RelativeLayout)findViewById(selLayoutId[24]);
        layout25.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(24);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout26 = (RelativeLayout)findViewById(selLayoutId[25]);
        layout26.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(25);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout27 = (RelativeLayout)findViewById(selLayoutId[26]);
        layout27.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(26);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout28 = (RelativeLayout)findViewById(selLayoutId[27]);
        layout28.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(27);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout29 = (RelativeLayout)findViewById(selLayoutId[28]);
        layout29.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(28);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout30 = (RelativeLayout)findViewById(selLayoutId[29]);
        layout30.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(29);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout31 = (RelativeLayout)findViewById(selLayoutId[30]);
        layout31.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(30);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout32 = (RelativeLayout)findViewById(selLayoutId[31]);
        layout32.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(31);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout33 = (RelativeLayout)findViewById(selLayoutId[32]);
        layout33.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(32);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout34 = (RelativeLayout)findViewById(selLayoutId[33]);
        layout34.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(33);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout35 = (RelativeLayout)findViewById(selLayoutId[34]);
        layout35.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(34);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout36 = (RelativeLayout)findViewById(selLayoutId[35]);
        layout36.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(35);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout37 = (RelativeLayout)findViewById(selLayoutId[36]);
        layout37.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(36);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        // Cells 37 to 41 always lie past the last day, because the 1st's column plus the day count
        // never exceeds 37. Their handlers therefore never reach onSelected.
        RelativeLayout layout38 = (RelativeLayout)findViewById(selLayoutId[37]);
        layout38.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(37);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout39 = (RelativeLayout)findViewById(selLayoutId[38]);
        layout39.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(38);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout40 = (RelativeLayout)findViewById(selLayoutId[39]);
        layout40.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(39);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout41 = (RelativeLayout)findViewById(selLayoutId[40]);
        layout41.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(40);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
        
        RelativeLayout layout42 = (RelativeLayout)findViewById(selLayoutId[41]);
        layout42.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) 
            {
            	
            	int day = getSelDay(41);
            	if(day != INVALID_SEL)
            	{
            		onSelected(day);
            	}
            }
        });
	}
	
	/**
	 * Counts days from the start date held in PR.mMainAct.mData.dDate to the given date, with
	 * month 1-based. The start is pinned to 00:00:00 and the target to 23:59:59 so that integer
	 * division by a day's milliseconds yields whole days. When the target is later, the result
	 * counts the start day itself as day 1, so the start date returns 1 and the next day returns
	 * 2. On or before the start, the difference is negative and truncates toward zero, giving 0
	 * for the day before and -1 two days before. Both times are taken as local clock time, so a
	 * daylight-saving change in between does not add a day.
	 */
	public int getPassDay(int year, int month, int day) {

		// getInstance supplies the current time of day. Only year, month and day are overwritten
		// here.
		Calendar cal = Calendar.getInstance();
		cal.set(year, month - 1, day);
		// month - 1 above restores Calendar's 0-based month, so callers pass the human month, as
		// setCalendarData and onSelected do with MONTH + 1.
		return BabyMCCalculator.getPassDay(PR.mMainAct.mData.dDate, cal);
	}
}
