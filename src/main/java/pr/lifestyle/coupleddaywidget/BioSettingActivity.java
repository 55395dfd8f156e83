/*
 * Lets the user set two birthdays and switch a birthday-anniversary flag on or off, then saves
 * them through DataMgr. onCreate loads the stored couple data and dates into the text views and
 * into the calendars mCal1 and mCal2. The two date pickers write back into sDate1/sDate2 and those
 * calendars. The check image flips the flag and stores it at once. The OK button saves the pair,
 * builds or deletes anniversaries, and moves on to BioActivity.
 */
package pr.lifestyle.coupleddaywidget;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Calendar;
import java.util.Locale;

public class BioSettingActivity extends Activity {
	TextView		tvDate1 = null;
	TextView		tvDate2 = null;
	ImageView		ivCheck = null;
	Button			btnOk = null;
	/**
	 * Hold the birthdays as "year.month.day" text; they stay null until loaded or picked, and OK
	 * refuses to save while either is null.
	 */
	String			sDate1 = null;
	String			sDate2 = null;
	/**
	 * Mirrors the stored anniversary flag; it starts true and onCreate sets it false only when the
	 * stored flag reads 0.
	 */
	boolean			bChecked = true;
	CoupleData		mData = null;
	DataMgr			mDataMgr = null;
	ImageView		ivPerson1 = null;
	ImageView		ivPerson2 = null;
	RelativeLayout	rlTop = null;
	ImageView		ivHeart = null;
	
	@Override
	protected void onStart() {
		super.onStart();
		// The analytics start and stop calls are paired across onStart and onStop, so each visible
		// period of the screen is reported.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	@Override
	protected void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.bio_setting);

    	// Calendar months are zero-based, so 5 is June; this is the date the pickers open on when
    	// no stored dates exist. mCal1 and mCal2 already exist here because field initialisers run
    	// before onCreate.
    	mCal1.set(1993, 5, 15, 0, 0, 0);
    	mCal2.set(1993, 5, 15, 0, 0, 0);
	    mDataMgr = new DataMgr(this);
	    mData = mDataMgr.getCoupleData();
	    mCDate = mDataMgr.getCoupleDate();
	    
	    tvDate1 = (TextView)findViewById(R.id.textView3);
	    tvDate2 = (TextView)findViewById(R.id.TextView01);
	    ivCheck = (ImageView)findViewById(R.id.ImageView03);
	    btnOk = (Button)findViewById(R.id.button1);

	    // Only year, month and day are copied from the stored calendars; the time fields keep the
	    // zeroed values set above.
	    if(mCDate != null) {
	    	sDate1 = mCDate.slDate;
	    	tvDate1.setText(mCDate.slDate);
	    	mCal1.set(Calendar.YEAR, mCDate.calLeft.get(Calendar.YEAR));
	    	mCal1.set(Calendar.MONTH, mCDate.calLeft.get(Calendar.MONTH));
	    	mCal1.set(Calendar.DAY_OF_MONTH, mCDate.calLeft.get(Calendar.DAY_OF_MONTH));
	    	
	    	sDate2 = mCDate.srDate;
	    	tvDate2.setText(mCDate.srDate);
	    	mCal2.set(Calendar.YEAR, mCDate.calRight.get(Calendar.YEAR));
	    	mCal2.set(Calendar.MONTH, mCDate.calRight.get(Calendar.MONTH));
	    	mCal2.set(Calendar.DAY_OF_MONTH, mCDate.calRight.get(Calendar.DAY_OF_MONTH));
	    }
    	// A stored 0 means off; any other value leaves bChecked true and shows the checked image.
    	int nCheck = mDataMgr.getFlagData(DataMgr.FLAG_BIRTH_ANIVERSARY, 1);
	    if(nCheck == 0) {
	    	bChecked = false;
			PR.setCheck(ivCheck, mData.nTheme, 0);
	    } else {
			PR.setCheck(ivCheck, mData.nTheme, 1);
	    }
	    
	    ivPerson1 = (ImageView)findViewById(R.id.imageView1);
	    ivPerson2 = (ImageView)findViewById(R.id.ImageView01);
	    rlTop = (RelativeLayout)findViewById(R.id.topLayout);
	    ivHeart = (ImageView)findViewById(R.id.imageView2);
		// A missing picture leaves the layout's own image in place.
		if(mData.bmPicture1 != null)
			ivPerson1.setImageBitmap(mData.bmPicture1);
		if(mData.bmPicture2 != null)
			ivPerson2.setImageBitmap(mData.bmPicture2);
		
		ivCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips the flag and writes it to storage right away, independent of the
				// OK button.
				if(bChecked) {
					bChecked = false;
					mDataMgr.setFlagData(DataMgr.FLAG_BIRTH_ANIVERSARY, 0);
					PR.setCheck(ivCheck, mData.nTheme, 0);
				} else {
					bChecked = true;
					mDataMgr.setFlagData(DataMgr.FLAG_BIRTH_ANIVERSARY, 1);
					PR.setCheck(ivCheck, mData.nTheme, 1);
				}
			}
		});
		
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(sDate1 != null && sDate2 != null) {
					DataMgr dm2 = new DataMgr(BioSettingActivity.this);
					dm2.addCoupleDate(sDate1, sDate2);
					// With the flag on, anniversaries are built from both calendars, passing 0 for
					// the first person and 1 for the second; with it off, any existing ones are
					// deleted.
					if(bChecked) {
						dm2._initBirthdayAniversary(mCal1, 0);
						dm2._initBirthdayAniversary(mCal2, 1);
					} else {
						mDataMgr._deleteBirthdayAniversary();
					}
					
        			// Sets shared static state before switching screens; finish() then removes
        			// this screen so going back does not return here.
        			PR.mbBirthAdd = true;
					Intent intent = new Intent(BioSettingActivity.this, BioActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.leftin, R.anim.leftout);
					finish();
				} else {
					// The reminder toast appears only for Korean or German locales; in every case
					// the click returns without saving.
					if(languages.equals(KOREAN)) {
						Toast.makeText(BioSettingActivity.this, "생일을 입력해주세요.", Toast.LENGTH_SHORT).show();
					} else if(languages.equals("de")) {
						Toast.makeText(BioSettingActivity.this, "Geben Sie bitte Ihren Geburtstag ein.", Toast.LENGTH_SHORT).show();
					}
					return;
				}
			}
		});
		tvDate1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens on mCal1's current date and reports the choice through
				// m_DateSetListener.
				new DatePickerDialog(BioSettingActivity.this, m_DateSetListener, mCal1.get(Calendar.YEAR), mCal1.get(Calendar.MONTH), mCal1.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		tvDate2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DatePickerDialog(BioSettingActivity.this, m_DateSetListener2, mCal2.get(Calendar.YEAR), mCal2.get(Calendar.MONTH), mCal2.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		setTheme();
	}
	
	coupleDate	mCDate = null;
	
	Calendar		mCal1 = Calendar.getInstance();
	Calendar		mCal2 = Calendar.getInstance();
	
	/**
	 * Read once when the activity object is built, so a locale change while it runs is not seen.
	 */
	Locale lo = Locale.getDefault();
	String languages = lo.getLanguage();	
	String KOREAN = "ko";
	
	DatePickerDialog.OnDateSetListener m_DateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			
			// The picker's month is zero-based, so one is added for the text: choosing 1990, month
			// 0, day 3 gives "1990.1.3" while mCal1 keeps month 0.
			sDate1 = year + "." + (monthOfYear + 1) + "." + dayOfMonth;
			tvDate1.setText(sDate1);
			
			mCal1.set(Calendar.YEAR, year);
			mCal1.set(Calendar.MONTH, monthOfYear);
			mCal1.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		}
	};
	
	DatePickerDialog.OnDateSetListener m_DateSetListener2 = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			
			// Works like the first listener, but for the second person's text and mCal2.
			sDate2 = year + "." + (monthOfYear + 1) + "." + dayOfMonth;
			tvDate2.setText(sDate2);
			
			mCal2.set(Calendar.YEAR, year);
			mCal2.set(Calendar.MONTH, monthOfYear);
			mCal2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			
		}
		
	};
	/**
	 * Applies the shared theme colour to the top bar and picks the heart image for the couple's
	 * theme number.
	 */
	void setTheme() {
		rlTop.setBackgroundColor(PR.mThemeColor);
		ivHeart.setImageResource(PR.getThemeHeartRes(mData.nTheme));
	}
}
