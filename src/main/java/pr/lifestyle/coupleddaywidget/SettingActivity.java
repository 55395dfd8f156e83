/*
 * Settings screen for the couple widget: it loads the stored couple record through DataMgr into
 * mData, shows its photos, date, nicknames and display options, and lets the user edit them. Some
 * toggles write straight away to DataMgr flags or to the "couplewidget" SharedPreferences, while
 * values kept on mData are written only when the save button calls addCoupleData or
 * modifyCoupleData and finishes with RESULT_OK. Photo picking runs through onActivityResult. The
 * two portrait photos are sampled, EXIF-rotated and passed to CircleCropActivity through static
 * bitmaps. The couple photo is sampled, rotated, written to a temp file and cropped 16:9 by the
 * CropImage library. The back key is consumed, so leaving from the screen itself goes through the
 * save button, which always saves.
 */
package pr.lifestyle.coupleddaywidget;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import pr.lib.prapp.DPIUtil;
import pr.lib.prapp.PRAd;
import pr.lib.prapp.PRApp;

import yuku.ambilwarna.AmbilWarnaDialog;

public class SettingActivity extends Activity
{
	/**
	 * Saves the edits and closes the screen; because onKeyDown swallows the hardware back key,
	 * this button is the in-screen way out.
	 */
	Button mBackBtn;
	/**
	 * Working copy of the couple record. It is null until onCreate, which either loads it from
	 * DataMgr or creates a fresh CoupleData when nothing is stored.
	 */
	CoupleData mData = null;
	DataMgr mDataMgr = null;
	
	/**
	 * True when no record was stored at open, so the save handler adds a new record instead of
	 * modifying one.
	 */
	boolean mIsEmpty = false;
	/**
	 * Holds the year, month and day the record had when the screen opened; the save handler
	 * compares it with mData.dDate to tell whether the date was edited.
	 */
	Calendar mTempCal = Calendar.getInstance();
	
	PRAd prAd;

	@Override
	protected void onStart()
	{
		super.onStart();
		// Start is reported after super.onStart and stop before super.onStop, so the two reports
		// bracket the visible period.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop()
	{
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	/**
	 * Read once from the default locale when the activity object is built. Field initializers run
	 * before onCreate, so every language branch in this class sees the same value, even if the
	 * locale changes while the screen is open.
	 */
	Locale lo = Locale.getDefault();
	String languages = lo.getLanguage();
	String KOREAN = "ko";
	
	/**
	 * Builds the ad holder on the layout's ad slot. The first ad type is registered only for
	 * Korean, the second for every language, and start() is called after both addAd calls.
	 */
	public void attachAdView() {	
		RelativeLayout ll = (RelativeLayout)findViewById(R.id.ad);
		prAd = new PRAd(this, ll);
		
		if (languages.equals(KOREAN)) {
			prAd.addAd(PRAd.ADAM_TYPE, PR.AD_ADAM);
		}
		
		prAd.addAd(PRAd.ADMOB_TYPE, PR.AD_ADMOB);

		prAd.start();
	}
	
	/**
	 * Destroys the ad holder and clears the field, so a second call finds null and skips destroy.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(prAd != null){
			prAd.destroy();
			prAd = null;
		}
	}
	
	/**
	 * Shows both white-border overlays for any flag value other than 0. INVISIBLE rather than GONE
	 * keeps their layout space, so the preview does not shift when the option is toggled.
	 */
	public void setWhiteBorder() {
		if (mWhiteBorderFlag == 0) {
			mIvWhiteBorderLeft.setVisibility(View.INVISIBLE);
			mIvWhiteBorderRight.setVisibility(View.INVISIBLE);
		} else {
			mIvWhiteBorderLeft.setVisibility(View.VISIBLE);
			mIvWhiteBorderRight.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same rule for the nickname labels: flag 0 hides them and any other value shows them.
	 */
	public void setNickName() {
		if (mNicknameFlag == 0) {
			mTvNickNameLeft.setVisibility(View.INVISIBLE);
			mTvNickNameRight.setVisibility(View.INVISIBLE);
		} else {
			mTvNickNameLeft.setVisibility(View.VISIBLE);
			mTvNickNameRight.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout is chosen by language before any findViewById, since every lookup below
		// resolves IDs in the inflated layout.
		super.onCreate(savedInstanceState);

		if(languages.equals(KOREAN)){
			setContentView(R.layout.setting_ko);
		}else{
			setContentView(R.layout.setting);
		}
		
		// Ads are attached right after the layout is set, before the other views are wired.
		attachAdView();

		mWidgetHeartText = (TextView) findViewById(R.id.TextView08);
		mWidgetDDayText = (TextView) findViewById(R.id.textView12);
		mWidgetText = (TextView) findViewById(R.id.textView11);

		mEditText1 = (EditText)findViewById(R.id.editText1);
		mEditText2 = (EditText)findViewById(R.id.EditText01);
		
		// Scale setting
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// The preview block height is half the display width at a 3:2 ratio plus 50dp. A
		// 1080-pixel-wide display gives 540, then 540*2/3 = 360, then 360 pixels plus 50dp
		// converted by DPIUtil.
		Display display  = wm.getDefaultDisplay();
		int nOurW = display.getWidth()/2;
		int nRHeight = nOurW*2/3;

		RelativeLayout rl = (RelativeLayout)findViewById(R.id.relativeLayout2);				
		ViewGroup.LayoutParams rParam = rl.getLayoutParams();
		rParam.height = nRHeight + (int) DPIUtil.getInstance().dp2px(50);
		rl.setLayoutParams(rParam);
		
		mDataMgr = new DataMgr(this);
		mData = mDataMgr.getCoupleData();
		
		// special anniversaries for Korean
		if(languages.equals(KOREAN) && mDataMgr.getFlagData(DataMgr.FLAG_SPECIAL_ANIVERSARY_ON, 1) == 1){
			// Runs on every open of the Korean screen while the flag is on, and the flag reads as
			// 1 when it was never set.
			mDataMgr._initSpecialAniversary();
		}

		// Null means nothing is stored. A fresh CoupleData is used, and the colours, photos and
		// options below come from its defaults.
		if (mData == null)
		{
			mIsEmpty = true;
			mData = new CoupleData();
		}
		else
		{
			// Snapshot of the stored date for the save-time comparison. Only year, month and day
			// are copied, so the time of day plays no part.
			mTempCal.set(Calendar.YEAR, mData.dDate.get(Calendar.YEAR));
			mTempCal.set(Calendar.MONTH, mData.dDate.get(Calendar.MONTH));
			mTempCal.set(Calendar.DATE, mData.dDate.get(Calendar.DATE));

			// Nickname fields are filled only for a stored record; a new record starts with
			// whatever the layout holds.
			mEditText1.setText(mData.sNickName1);
			mEditText2.setText(mData.sNickName2);
		
		}
		// Preview colours are applied after the null check, so a new record shows the default
		// colour of CoupleData.
		mWidgetDDayText.setBackgroundColor(mData.nWidgetDayC);
		mWidgetText.setTextColor(mData.nWidgetDayC);
				
		mLeftImg = (ImageView)findViewById(R.id.imageView1);
		mLeftImg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The static PR.mImgLocation tells onActivityResult which photo a
				// CROP_FROM_GALLERY result belongs to. 1 means the left photo; any other value
				// goes to the right photo.
				PR.mImgLocation = 1;
				Intent intent = new Intent(Intent.ACTION_PICK);
        		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
        		startActivityForResult(intent, PICK_FROM_GALLERY);
			}
		});
		// Stored bitmaps are shown only when present; otherwise the layout's own image stays.
		if (mData.bmPicture1 != null)
			mLeftImg.setImageBitmap(mData.bmPicture1);

		mRightImg = (ImageView)findViewById(R.id.ImageView01);
		mRightImg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both portrait pickers share PICK_FROM_GALLERY. This one passes the images URI in
				// the constructor instead of calling setDataAndType, and location 2 routes the
				// later crop to the right photo.
				PR.mImgLocation = 2;
				Intent intent = new Intent(Intent.ACTION_PICK,
		                   MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				
		        startActivityForResult(intent, PICK_FROM_GALLERY);
			}
		});
		if (mData.bmPicture2 != null)
			mRightImg.setImageBitmap(mData.bmPicture2);

		mDateBtn = (Button)findViewById(R.id.button2);
		mDateBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog opens on mData.dDate, so it shows the last date picked in this
				// session, not the snapshot in mTempCal.
				DatePickerDialog dlg = new DatePickerDialog(SettingActivity.this, m_DateSetListener, mData.dDate.get(Calendar.YEAR), mData.dDate.get(Calendar.MONTH), mData.dDate.get(Calendar.DAY_OF_MONTH));
				dlg.show();
			}
		});
		// Calendar months are 0-based, so one is added for display: month index 2 is shown as 3.
		mDateBtn.setText(mData.dDate.get(Calendar.YEAR) + "." + (mData.dDate.get(Calendar.MONTH) + 1) + "." + mData.dDate.get(Calendar.DAY_OF_MONTH));

		mCoupleImg = (ImageView)findViewById(R.id.ImageView02);
		mCoupleImg.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Location 3 is set, but the couple photo result is routed by its request code,
				// not by this value.
				PR.mImgLocation = 3;
				Intent intent = new Intent(Intent.ACTION_PICK);
        		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
        		// PICK_FROM_GALLERY2 routes the result to the rectangular crop flow rather than the
        		// circle crop.
        		startActivityForResult(intent, PR.requestCode.PICK_FROM_GALLERY2);
			}
		});
		if (mData.bmPicture3 != null)
			mCoupleImg.setImageBitmap(mData.bmPicture3);
		
		
		// Private preferences file that also holds the zero-day and background options below. It
		// is final so the click listeners can capture it.
		final SharedPreferences pref = getSharedPreferences("couplewidget", Activity.MODE_PRIVATE);
		mZeroDayOn = pref.getInt("ZERO_DAY", 0);
		// Value at open. The save handler compares it with mZeroDayOn to choose the flag passed to
		// modifyCoupleData.
		mZeroDayOnOld = mZeroDayOn;
		
		mCoupleImgCheck = (ImageView)findViewById(R.id.imageView7);
		mMonthsCheck = (ImageView)findViewById(R.id.imageView8);
		mWidgetMonthCheck = (ImageView)findViewById(R.id.ImageView03);
		mPasswordCheck = (ImageView)findViewById(R.id.imageView9);
		mZeroDayCheck = (ImageView)findViewById(R.id.ImageView04);
		
		
		// These two views are looked up only for Korean, so they stay null for other languages.
		// Every later use sits behind the same language check.
		if(languages.equals(KOREAN)){
			mTopbarAniverCheck = (ImageView)findViewById(R.id.ImageView11);
			mSpecialAniverCheck = (ImageView)findViewById(R.id.ImageView10);
		}
		
		mWhiteBorderCheck = (ImageView)findViewById(R.id.ImageView077);
		mNicknameCheck = (ImageView)findViewById(R.id.ImageView099);
		mNicknameColorCheck = (ImageView)findViewById(R.id.ImageView0777);
		mNicknameColor = (TextView)findViewById(R.id.textView122);
		
		mIvWhiteBorderLeft = (ImageView)findViewById(R.id.imageView111);
		mIvWhiteBorderRight = (ImageView)findViewById(R.id.ImageView055);
		
		mTvNickNameLeft = (TextView)findViewById(R.id.textView13);
		mTvNickNameRight = (TextView)findViewById(R.id.TextView10);
		
		// Defaults when unset: white border on, nickname off and nickname colour white.
		mWhiteBorderFlag  = mDataMgr.getFlagData(DataMgr.FLAG_WHITE_BORDER, 1);
		mNicknameFlag = mDataMgr.getFlagData(DataMgr.FLAG_NICKNAME, 0);
		mNicknameColorFlag = mDataMgr.getFlagData(DataMgr.FLAG_NICKNAME_COLOR, Color.parseColor("#ffffff"));
		
		// PR.setCheck also takes the current theme, so changeTheme redraws each check again after
		// a theme switch.
		PR.setCheck(mWhiteBorderCheck, mData.nTheme, mWhiteBorderFlag);
		PR.setCheck(mNicknameCheck, mData.nTheme, mNicknameFlag);
		// The swatch and both preview labels share one colour value, and the colour dialog below
		// keeps all three in step.
		mNicknameColor.setBackgroundColor(mNicknameColorFlag);

		mTvNickNameLeft.setTextColor(mNicknameColorFlag);
		mTvNickNameRight.setTextColor(mNicknameColorFlag);
		
		setWhiteBorder();
		setNickName();

		mWhiteBorderCheck.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The toggle writes the new flag to DataMgr at once, so it is kept even if the
				// record is never saved; the preview overlays then follow.
				if (mWhiteBorderFlag == 0) {
					mWhiteBorderFlag = 1;
					mDataMgr.setFlagData(DataMgr.FLAG_WHITE_BORDER, 1);
					PR.setCheck(mWhiteBorderCheck, mData.nTheme, mWhiteBorderFlag);
				} else {
					mWhiteBorderFlag = 0;
					mDataMgr.setFlagData(DataMgr.FLAG_WHITE_BORDER, 0);
					PR.setCheck(mWhiteBorderCheck, mData.nTheme, mWhiteBorderFlag);
				}
				setWhiteBorder();
			}
		});
		
		mNicknameCheck.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same write-through pattern as the white border toggle, after which the preview
				// labels follow.
				if (mNicknameFlag == 0) {
					mNicknameFlag = 1;
					mDataMgr.setFlagData(DataMgr.FLAG_NICKNAME, 1);
					PR.setCheck(mNicknameCheck, mData.nTheme, mNicknameFlag);
				} else {
					mNicknameFlag = 0;
					mDataMgr.setFlagData(DataMgr.FLAG_NICKNAME, 0);
					PR.setCheck(mNicknameCheck, mData.nTheme, mNicknameFlag);
				}
				
				setNickName();
			}
		});
		
		mNicknameColorCheck.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The colour dialog opens on the current colour. OK stores the new colour as a
				// flag at once and recolours the swatch and both preview labels, while cancel
				// changes nothing.
				AmbilWarnaDialog dialog = new AmbilWarnaDialog(SettingActivity.this, mNicknameColorFlag, new AmbilWarnaDialog.OnAmbilWarnaListener() {
				    @Override
				    public void onOk(AmbilWarnaDialog dialog, int color) {
				    	mNicknameColorFlag = color;
						mDataMgr.setFlagData(DataMgr.FLAG_NICKNAME_COLOR, mNicknameColorFlag);
						mNicknameColor.setBackgroundColor(mNicknameColorFlag);

						mTvNickNameLeft.setTextColor(mNicknameColorFlag);
						mTvNickNameRight.setTextColor(mNicknameColorFlag);
					}

				    @Override
				    public void onCancel(AmbilWarnaDialog dialog) {}
				});

				dialog.show();				
				
			}
		});
		
		// Check states at open. changeTheme repeats these calls, so any new check must be added in
		// both places.
		PR.setCheck(mCoupleImgCheck, mData.nTheme, mData.nCoupleImgOn);
		PR.setCheck(mWidgetMonthCheck, mData.nTheme, mData.nZeroDayOn);
		PR.setCheck(mMonthsCheck, mData.nTheme, mData.nMonthsOn);
		PR.setCheck(mPasswordCheck, mData.nTheme, mData.nPasswordOn);
		PR.setCheck(mZeroDayCheck, mData.nTheme, mZeroDayOn);
		
		
		/**
		 * Korean-only anniversary options
		 */
		if(languages.equals(KOREAN)){
			// The default of 1 here matches the default used for the setup call near the top of
			// onCreate.
			PR.setCheck(mSpecialAniverCheck, mData.nTheme, mDataMgr.getFlagData(DataMgr.FLAG_SPECIAL_ANIVERSARY_ON, 1));
			mSpecialAniverCheck.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The flag is read fresh from DataMgr on each click rather than cached.
					// Turning it on rebuilds the special anniversaries, and turning it off deletes
					// them.
					int nOn = mDataMgr.getFlagData(DataMgr.FLAG_SPECIAL_ANIVERSARY_ON, 1);
					if (nOn == 0) {
						nOn = 1;
						mDataMgr.setFlagData(DataMgr.FLAG_SPECIAL_ANIVERSARY_ON, 1);
						mDataMgr._initSpecialAniversary();
					} else {
						nOn = 0;
						mDataMgr.setFlagData(DataMgr.FLAG_SPECIAL_ANIVERSARY_ON, 0);
						mDataMgr._deleteSpecialAniversary();
					}
					
					PR.setCheck(mSpecialAniverCheck, mData.nTheme, nOn);
				}
			});
			
			// The top bar option reads as 0, off, when it was never set.
			PR.setCheck(mTopbarAniverCheck, mData.nTheme, mDataMgr.getFlagData(DataMgr.FLAG_NOTIBAR_ANNIVERSARY_ON, 0));
			mTopbarAniverCheck.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// In both branches the new flag is written before PR.barAlarm runs, so the
					// call sees the updated value.
					int nOn = mDataMgr.getFlagData(DataMgr.FLAG_NOTIBAR_ANNIVERSARY_ON, 0);
					if (nOn == 0) {
						nOn = 1;
						mDataMgr.setFlagData(DataMgr.FLAG_NOTIBAR_ANNIVERSARY_ON, 1);
						PR.barAlarm(SettingActivity.this, mDataMgr, null);
					} else {
						nOn = 0;
						mDataMgr.setFlagData(DataMgr.FLAG_NOTIBAR_ANNIVERSARY_ON, 0);
						PR.barAlarm(SettingActivity.this, mDataMgr, null);
					}
					
					PR.setCheck(mTopbarAniverCheck, mData.nTheme, nOn);
				}
			});
		}

		mZeroDayCheck.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Flips the ZERO_DAY preference and commits it synchronously. mZeroDayOn keeps the
				// in-memory value for the save-time comparison.
				if (mZeroDayOn== 0)
				{
					mZeroDayOn = 1;
					SharedPreferences.Editor edit = pref.edit();
					edit.putInt("ZERO_DAY", 1);
					edit.commit();
				}
				else
				{
					mZeroDayOn = 0;
					SharedPreferences.Editor edit = pref.edit();
					edit.putInt("ZERO_DAY", 0);
					edit.commit();
				}

				PR.setCheck(mZeroDayCheck, mData.nTheme, mZeroDayOn);
			}
		});
		
		// Korean keeps the layout text, and Japanese and Chinese get their own label. For every
		// other language the option and its label are hidden but keep their space, while the
		// stored preference stays as it was.
		if(languages.equals(KOREAN)){
			
		}
		else if(languages.equals("ja")){
			TextView mZeroDayText = (TextView) findViewById(R.id.TextView04);			
			mZeroDayText.setText("0日目からの開始");	
		}
		else if(languages.equals("zh")){
			TextView mZeroDayText = (TextView) findViewById(R.id.TextView04);			
			mZeroDayText.setText("從0天開始");	
		}else{
			mZeroDayCheck.setVisibility(View.INVISIBLE);
			TextView mZeroDayText = (TextView) findViewById(R.id.TextView04);
			mZeroDayText.setVisibility(View.INVISIBLE);
		}
		
		
		mWidgetMonthCheck.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Switches mData.nZeroDayOn between 1 and 0 and swaps the sample preview between a
				// years-months-days form and a plain day count in the current language. Unlike
				// ZERO_DAY, this value is saved only with the record.
				if (mData.nZeroDayOn == 0)
				{
					mData.nZeroDayOn = 1;
					
					if(languages.equals(KOREAN)){
						mWidgetText.setText("1년 2개월 3일째");							
					}else if(languages.equals("ja")){
						mWidgetText.setText("1年2ヶ月3日目");	
					}else if(languages.equals("zh")){
						mWidgetText.setText("1年2個月3天");	
					}else if(languages.equals("de")){
						mWidgetText.setText("1Jahr 2Monate 3Tage");
					}else{
						mWidgetText.setText("1year 2months 3days");
					}

				}
				else
				{
					mData.nZeroDayOn = 0;
					
					if(languages.equals(KOREAN)){
						mWidgetText.setText("100일");							
					}else if(languages.equals("ja")){
						mWidgetText.setText("100日");	
					}else if(languages.equals("zh")){
						mWidgetText.setText("100天");	
					}else if(languages.equals("de")){
						mWidgetText.setText("100Tage");	
					}else{
						mWidgetText.setText("100days");
					}
				}

				PR.setCheck(mWidgetMonthCheck, mData.nTheme, mData.nZeroDayOn);
			}
		});

		// Sets the same sample text at open, so the preview matches the stored value before any
		// click. These strings must be kept in step with the click handler above.
		if (mData.nZeroDayOn == 1) {
			if(languages.equals(KOREAN)){
				mWidgetText.setText("1년 2개월 3일째");							
			}else if(languages.equals("ja")){
				mWidgetText.setText("1年2ヶ月3日目");	
			}else if(languages.equals("zh")){
				mWidgetText.setText("1年2個月3天");	
			}else if(languages.equals("de")){
				mWidgetText.setText("1Jahr 2Monate 3Tage");
			}else{
				mWidgetText.setText("1year 2months 3days");
			}
			
						
		}else {
			if(languages.equals(KOREAN)){
				mWidgetText.setText("100일");							
			}else if(languages.equals("ja")){
				mWidgetText.setText("100日");	
			}else if(languages.equals("zh")){
				mWidgetText.setText("100天");	
			}else if(languages.equals("de")){
				mWidgetText.setText("100Tage");
			}else{
				mWidgetText.setText("100days");
			}
		}

		mMonthsCheck.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Kept on mData only and persisted when the save button runs.
				if (mData.nMonthsOn== 0)
					mData.nMonthsOn = 1;
				else
					mData.nMonthsOn= 0;

				PR.setCheck(mMonthsCheck, mData.nTheme, mData.nMonthsOn);
			}
		});

		mPasswordCheck.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mData.nPasswordOn == 0)
					mData.nPasswordOn = 1;
				else
					mData.nPasswordOn = 0;

				PR.setCheck(mPasswordCheck, mData.nTheme, mData.nPasswordOn);

				// Turning the option on opens PasswordActivity with TYPE 0. Turning it off only
				// clears the field, and no screen is shown.
				if (mData.nPasswordOn == 1)
				{
					Intent intent = new Intent(SettingActivity.this, PasswordActivity.class);
					intent.putExtra("TYPE", 0);
					startActivity(intent);
				}
			}
		});

		mCoupleImgCheck.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Couple photo display option, kept on mData and saved with the record.
				if (mData.nCoupleImgOn == 0)
					mData.nCoupleImgOn = 1;
				else
					mData.nCoupleImgOn= 0;

				PR.setCheck(mCoupleImgCheck, mData.nTheme, mData.nCoupleImgOn);
			}
		});
		
		ImageView imgTheme = (ImageView)findViewById(R.id.imageView6);
		imgTheme.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// onSelect must set mData.nTheme before calling changeTheme, because changeTheme
				// reads mData.nTheme and not its argument.
				new ColorSelectPopup(SettingActivity.this, new ColorSelectPopup.OnSelectColor()
				{
					@Override
					public void onSelect(int nColorNum)
					{
						mData.nTheme = nColorNum;
						changeTheme(nColorNum);
					}
				});
			}
		});

		
		mWidgetHeartBtn = (ImageView)findViewById(R.id.ImageView08);
		mWidgetHeartBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Cycles through 17 values, 0 to 16, wrapping 16 back to 0; setWidgetHeart has a
				// colour for each of them.
				if (mData.nWidgetHeartC == 16) mData.nWidgetHeartC = 0;
				else mData.nWidgetHeartC++;
				setWidgetHeart();
			}
		});

		// Defaults to 0. Any stored value other than 0 or 1 shows the third colour.
		mBackgroundOpt = pref.getInt("WIDGET_BACK_OPT", 0);
		final TextView tvBackG = (TextView) findViewById(R.id.TextView088);
		if (mBackgroundOpt == 0) {
			tvBackG.setBackgroundColor(Color.parseColor("#000000"));			
		}
		else if(mBackgroundOpt == 1) {
			tvBackG.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		else {
			tvBackG.setBackgroundColor(Color.parseColor("#1b6e90"));
		}
		
		ImageView mBackgroundBtn = (ImageView)findViewById(R.id.ImageView09);
		mBackgroundBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Cycles 0, 1, 2 and back to 0, commits the new value, then repaints the swatch
				// with the same rule used at open.
				if (mBackgroundOpt == 0) {
					mBackgroundOpt = 1;
					SharedPreferences.Editor edit = pref.edit();
					edit.putInt("WIDGET_BACK_OPT", 1);
					edit.commit();
				}
				else if (mBackgroundOpt == 1){
					mBackgroundOpt = 2;
					SharedPreferences.Editor edit = pref.edit();
					edit.putInt("WIDGET_BACK_OPT", 2);
					edit.commit();
				}
				else {
					mBackgroundOpt = 0;
					SharedPreferences.Editor edit = pref.edit();
					edit.putInt("WIDGET_BACK_OPT", 0);
					edit.commit();
				}
				
				
				if (mBackgroundOpt == 0) {
					tvBackG.setBackgroundColor(Color.parseColor("#000000"));			
				}
				else if(mBackgroundOpt == 1) {
					tvBackG.setBackgroundColor(Color.parseColor("#ffffff"));
				}
				else {
					tvBackG.setBackgroundColor(Color.parseColor("#1b6e90"));
				}
			}
		});

		mWidgetDDayBtn = (ImageView)findViewById(R.id.ImageView07);
		mWidgetDDayBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The picked colour goes to mData only and recolours the two preview views; it is
				// persisted with the record on save.
				AmbilWarnaDialog dialog = new AmbilWarnaDialog(SettingActivity.this, mData.nWidgetDayC, new AmbilWarnaDialog.OnAmbilWarnaListener() {
				    @Override
				    public void onOk(AmbilWarnaDialog dialog, int color) {
				    	mData.nWidgetDayC = color;
				    	mWidgetText.setTextColor(color);
						mWidgetDDayText.setBackgroundColor(color);
					}

				    @Override
				    public void onCancel(AmbilWarnaDialog dialog) {}
				});

				dialog.show();
			}
		});

		
		
		mBackBtn = (Button)findViewById(R.id.button1);
		mBackBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Empty nickname fields are stored as empty strings.
				String szText = mEditText1.getText().toString();
				String szText2 = mEditText2.getText().toString();
				if (szText == null || szText.length() == 0)
					mData.sNickName1 = "";
				else
					mData.sNickName1 = szText;
				if (szText2 == null || szText2.length() == 0)
					mData.sNickName2 = "";
				else
					mData.sNickName2 = szText2;

				// A new record is added. An existing one is modified with true when the date
				// differs from the open-time snapshot or ZERO_DAY differs from its open-time
				// value. Toggling ZERO_DAY twice restores the old value and passes false.
				if (mIsEmpty)
					mDataMgr.addCoupleData(mData);
				else
				{
					if (mData.dDate.get(Calendar.YEAR) == mTempCal.get(Calendar.YEAR) && 
						mData.dDate.get(Calendar.MONTH) == mTempCal.get(Calendar.MONTH) &&
						mData.dDate.get(Calendar.DATE) == mTempCal.get(Calendar.DATE))
					{
						if (mZeroDayOn != mZeroDayOnOld) {
							mDataMgr.modifyCoupleData(mData, true);
						}
						else {
							mDataMgr.modifyCoupleData(mData, false);
						}
					}
					else
					{
						mDataMgr.modifyCoupleData(mData, true);
					}
				}
				
				// Tells the caller the settings were saved.
				setResult(RESULT_OK);
				// finish comes after setResult, so the caller receives RESULT_OK.
				finish();
			}
		});
		
		
		
		// Runs after every check view has been found, because changeTheme redraws them all.
		changeTheme(mData.nTheme);
				
		// PR.bFullAded is static and set before the popup is requested, so the full-screen ad is
		// asked for at most once per process, and only while PR.isFirstSetting is set.
		if(PR.isFirstSetting && !PR.bFullAded){
			PR.bFullAded = true;
			PRApp.createFullPopupDelay(this, PR.AD_ADMOB, PR.ADMOB_FULL);
		}
		
		// Draws the heart preview for the loaded colour index.
		setWidgetHeart();

	}

	/**
	 * Back returns true, so the system never receives it and the activity stays open; other keys
	 * go to the default handling.
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  if(keyCode==KeyEvent.KEYCODE_BACK){
		  // 막을코드
	   return true;
	  }
	  return super.onKeyDown(keyCode, event);
	}
	
	
	
	
	/**
	 * Writes the picked date straight into mData.dDate and the button label; nothing is persisted
	 * until save. It needs mData, which onCreate sets before the date button can be clicked.
	 */
	DatePickerDialog.OnDateSetListener m_DateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			mDateBtn.setText(year + "." + (monthOfYear + 1) + "." + dayOfMonth);
			mData.dDate.set(Calendar.YEAR, year);
			mData.dDate.set(Calendar.MONTH, monthOfYear);
			mData.dDate.set(Calendar.DATE, dayOfMonth);
		}
	};
	
	Button mDateBtn;
	ImageView mLeftImg;
	ImageView mRightImg;
	ImageView mCoupleImg;
	ImageView mSpecialAniverCheck;
	ImageView mTopbarAniverCheck;
	
	ImageView mCoupleImgCheck;
	ImageView mWidgetMonthCheck;
	ImageView mWidgetHeartBtn;
	ImageView mMonthsCheck;
	ImageView mPasswordCheck;
	
	ImageView mNicknameCheck;
	ImageView mNicknameColorCheck;
	ImageView mWidgetDDayBtn;
	/**
	 * Widget background option, 0, 1 or 2, mirrored in the WIDGET_BACK_OPT preference.
	 */
	int mBackgroundOpt;
	ImageView mZeroDayCheck;
	TextView mDayText;
	TextView mWidgetDDayText;
	TextView mWidgetHeartText;
	ImageView mHeartImg;
	ImageView mThemeImg;
	TextView mWidgetText;
	TextView mNicknameColor;
	
	ImageView mWhiteBorderCheck;
	ImageView mIvWhiteBorderLeft;
	ImageView mIvWhiteBorderRight;
	
	/**
	 * 0 means off and any other value means on, since setWhiteBorder and setNickName test only for
	 * 0.
	 */
	int mWhiteBorderFlag;
	int mNicknameFlag;
	/**
	 * Colour int for the nickname labels, stored as a DataMgr flag.
	 */
	int mNicknameColorFlag;
	
	TextView mTvNickNameLeft;
	TextView mTvNickNameRight;

	EditText mEditText1;
	EditText mEditText2;

	/**
	 * ZERO_DAY preference as currently toggled; mZeroDayOnOld holds its value from when the screen
	 * opened.
	 */
	int mZeroDayOn;
	int mZeroDayOnOld;
	
	
	/**
	 * Request code for the portrait photo pickers. Switch case labels must be distinct constants,
	 * so the PR request codes used beside it in onActivityResult cannot be 0.
	 */
	public final static int PICK_FROM_GALLERY = 0;
	/**
	 * Static so that CircleCropActivity can read it. resizeImg sets it, and it is null when
	 * decoding or rotation failed, in which case no crop starts.
	 */
	public static Bitmap mTempBitmap = null;
	
	/**
	 * Uri of the picked image. createTempFileFromBitmap replaces it with a file Uri of the temp
	 * copy, and any non-OK result clears it.
	 */
	Uri mImageCaptureUri = null;
	/**
	 * Absolute path of the last temp file set up by createTempFileFromBitmap.
	 */
	public String mTempFilePath = null;

	
	/**
	 * Shows the heart image PR returns for the index and sets the label colour from a 17-entry
	 * chain. An index outside 0 to 16 leaves the label colour unchanged.
	 */
	void setWidgetHeart() {
		ImageView iv = (ImageView) findViewById(R.id.ImageView06);
		iv.setImageResource(PR.getWidgetHeartRes(mData.nWidgetHeartC));
		
		
		if (mData.nWidgetHeartC == 0) mWidgetHeartText.setBackgroundColor(Color.parseColor("#ffffff"));
		else if (mData.nWidgetHeartC == 1) mWidgetHeartText.setBackgroundColor(Color.parseColor("#3bbec0"));
		else if (mData.nWidgetHeartC == 2) mWidgetHeartText.setBackgroundColor(Color.parseColor("#ea4c88"));
		else if (mData.nWidgetHeartC == 3) mWidgetHeartText.setBackgroundColor(Color.parseColor("#3b5997"));
		else if (mData.nWidgetHeartC == 4) mWidgetHeartText.setBackgroundColor(Color.parseColor("#a4489a"));
		else if (mData.nWidgetHeartC == 5) mWidgetHeartText.setBackgroundColor(Color.parseColor("#825e51"));
		else if (mData.nWidgetHeartC == 6) mWidgetHeartText.setBackgroundColor(Color.parseColor("#eac248"));
		else if (mData.nWidgetHeartC == 7) mWidgetHeartText.setBackgroundColor(Color.parseColor("#000000"));
		else if (mData.nWidgetHeartC == 8) mWidgetHeartText.setBackgroundColor(Color.parseColor("#bd4036"));
		else if (mData.nWidgetHeartC == 9) mWidgetHeartText.setBackgroundColor(Color.parseColor("#217dd0"));
		else if (mData.nWidgetHeartC == 10) mWidgetHeartText.setBackgroundColor(Color.parseColor("#009688"));
		else if (mData.nWidgetHeartC == 11) mWidgetHeartText.setBackgroundColor(Color.parseColor("#4caf50"));
		else if (mData.nWidgetHeartC == 12) mWidgetHeartText.setBackgroundColor(Color.parseColor("#ff9800"));
		else if (mData.nWidgetHeartC == 13) mWidgetHeartText.setBackgroundColor(Color.parseColor("#607d8b"));
		else if (mData.nWidgetHeartC == 14) mWidgetHeartText.setBackgroundColor(Color.parseColor("#3da1d8"));
		else if (mData.nWidgetHeartC == 15) mWidgetHeartText.setBackgroundColor(Color.parseColor("#dd5555"));
		else if (mData.nWidgetHeartC == 16) mWidgetHeartText.setBackgroundColor(Color.parseColor("#96525c"));
	}
	
	/**
	 * Redraws the screen for mData.nTheme, and the nColorNum argument is not read.
	 * PR.setThemeColor runs first because the top bar colour is then taken from PR.mThemeColor.
	 * Themes 0 to 15 swap the heart and swatch images, and any other value keeps the previous
	 * images.
	 */
	void changeTheme(int nColorNum)
	{
		PR.setThemeColor(mData.nTheme);

		RelativeLayout topback = (RelativeLayout)findViewById(R.id.topLayout);
		ImageView heart = (ImageView)findViewById(R.id.imageView2);
		ImageView imgTheme = (ImageView)findViewById(R.id.imageView6);
		

		topback.setBackgroundColor(PR.mThemeColor);
		
		if (mData.nTheme == 0) {
			heart.setImageResource(R.drawable.mint_heart);
			imgTheme.setImageResource(R.drawable.theme1);
		}
		else if (mData.nTheme == 1){
			heart.setImageResource(R.drawable.pink_heart);
			imgTheme.setImageResource(R.drawable.theme2);
		}
		else if (mData.nTheme == 2) {
			heart.setImageResource(R.drawable.blue_heart);
			imgTheme.setImageResource(R.drawable.theme3);
		}
		else if (mData.nTheme == 3) {
			heart.setImageResource(R.drawable.default_heart);
			imgTheme.setImageResource(R.drawable.theme4);
		}
		else if (mData.nTheme == 4) {
			heart.setImageResource(R.drawable.coffee_heart);
			imgTheme.setImageResource(R.drawable.theme5);
		}
		else if (mData.nTheme == 5) {
			heart.setImageResource(R.drawable.yellow_heart);
			imgTheme.setImageResource(R.drawable.theme6);
		}
		else if (mData.nTheme == 6) {
			heart.setImageResource(R.drawable.red_heart);
			imgTheme.setImageResource(R.drawable.theme7);
		}
		else if (mData.nTheme == 7) {
			heart.setImageResource(R.drawable.b_heart);
			imgTheme.setImageResource(R.drawable.theme8);
		}
		else if (mData.nTheme == 8) {
			heart.setImageResource(R.drawable.teal_heart);
			imgTheme.setImageResource(R.drawable.theme9);
		}
		else if (mData.nTheme == 9) {
			heart.setImageResource(R.drawable.green_heart);
			imgTheme.setImageResource(R.drawable.theme10);
		}
		else if (mData.nTheme == 10) {
			heart.setImageResource(R.drawable.orange_heart);
			imgTheme.setImageResource(R.drawable.theme11);
		}
		else if (mData.nTheme == 11) {
			heart.setImageResource(R.drawable.gray_heart);
			imgTheme.setImageResource(R.drawable.theme12);
		}
		else if (mData.nTheme == 12) {
			heart.setImageResource(R.drawable.black_heart);
			imgTheme.setImageResource(R.drawable.theme13);
		}
		else if (mData.nTheme == 13) {
			heart.setImageResource(R.drawable.sky_heart);
			imgTheme.setImageResource(R.drawable.theme14);
		}
		else if (mData.nTheme == 14) {
			heart.setImageResource(R.drawable.red2_heart);
			imgTheme.setImageResource(R.drawable.theme15);
		}
		else if (mData.nTheme == 15) {
			heart.setImageResource(R.drawable.bam_heart);
			imgTheme.setImageResource(R.drawable.theme16);
		}


		// The checks are redrawn because PR.setCheck uses the theme. The two Korean-only checks
		// are redrawn only for Korean, where they were looked up.
		PR.setCheck(mCoupleImgCheck, mData.nTheme, mData.nCoupleImgOn);
		PR.setCheck(mWidgetMonthCheck, mData.nTheme, mData.nZeroDayOn);
		PR.setCheck(mMonthsCheck, mData.nTheme, mData.nMonthsOn);
		PR.setCheck(mPasswordCheck, mData.nTheme, mData.nPasswordOn);
		PR.setCheck(mZeroDayCheck, mData.nTheme, mZeroDayOn);

		PR.setCheck(mWhiteBorderCheck, mData.nTheme, mWhiteBorderFlag);
		PR.setCheck(mNicknameCheck, mData.nTheme, mNicknameFlag);
		
		
		if(languages.equals(KOREAN)){
			PR.setCheck(mSpecialAniverCheck, mData.nTheme, mDataMgr.getFlagData(DataMgr.FLAG_SPECIAL_ANIVERSARY_ON, 1));
			PR.setCheck(mTopbarAniverCheck, mData.nTheme, mDataMgr.getFlagData(DataMgr.FLAG_NOTIBAR_ANNIVERSARY_ON, 0));
		}
	}
	

	  /**
	   * Two request flows share this handler. Request PICK_FROM_GALLERY goes on to CROP_FROM_GALLERY
	   * for the left and right photos, which use a circle crop through PR.mCropBitmap.
	   * PICK_FROM_GALLERY2 goes to the CropImage result for the couple photo, which uses a 16:9 crop.
	   */
	  @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	    {
	    	super.onActivityResult(requestCode, resultCode, data);

	        // The crop library's own request code is handled first. It does not return early, so
	        // it also falls through to the switch below, where it matches no case when it differs
	        // from the three request codes there.
	        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
	        	// The result object is read before the result code is checked and is used only in
	        	// the two branches below.
	        	CropImage.ActivityResult result = CropImage.getActivityResult(data);
	        	
	        	// On success the cropped file is decoded, kept as picture 3, passed to
	        	// copyFileToPeakage with the couple.png path, and shown. A null Uri or an
	        	// undecodable file returns early, which also skips the temp-file cleanup below.
	        	if (resultCode == RESULT_OK) {
	        		Uri resultUri = result.getUri();
	        		if(resultUri == null)
	        			return;
	            	
	        		Bitmap bitmap = BitmapFactory.decodeFile(resultUri.getPath());    
	        		if(bitmap == null)
	        			return;
	        		
	        		mData.bmPicture3 = bitmap;
					mData.sCoupleImgPath = PR.SPIC_FOLDER + "couple.png";
					MyBabyBitmap.copyFileToPeakage(this, bitmap, mData.sCoupleImgPath);
	        		mCoupleImg.setImageBitmap(bitmap);
					
				} else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
					
					Exception error = result.getError();
					if(languages.equals(KOREAN))
						Toast.makeText(SettingActivity.this,"이미지를 추가할수 없습니다.",Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(SettingActivity.this,"Invalid image",Toast.LENGTH_SHORT).show();
				}
	        	
				// Cleanup runs after success when it did not return early, and after error or
				// cancel. It removes that fixed temp file if it exists.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
	        	{				
					String strFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
					File urlFile = new File(strFilePath + "/CoupleWidget/CoupleWidget_temp.jpg");
					    
					if( urlFile != null && urlFile.exists() ){
					    urlFile.delete();
					}

	            }
	            
	        }
	        	
	        // Any non-OK result only clears mImageCaptureUri; this includes a cancelled
	        // CircleCropActivity or a cancelled picker.
	        if (resultCode != RESULT_OK) {
	            mImageCaptureUri = null;
	        } else {
	            
	            switch (requestCode) {
	            case PICK_FROM_GALLERY:
	                // A pick that returns no data Uri shows a toast and does nothing more.
	                mImageCaptureUri = data.getData();
	                if(mImageCaptureUri == null)
	                {	                	                    
	                	if(languages.equals(KOREAN)){
	                		Toast.makeText(SettingActivity.this,"이미지를 추가할수 없습니다.",Toast.LENGTH_SHORT).show();
	                	}else{	                		
	                		Toast.makeText(SettingActivity.this,"Invalid image",Toast.LENGTH_SHORT).show();
	                	}
	                }
	                else
	                {
	                	try {
							// An IOException, for instance from reading EXIF, is printed and
							// breaks out, so no crop screen opens.
							mTempBitmap = resizeImg();
							
						} catch (IOException e) {
							e.printStackTrace();
							break;
						}
	                	
	                	
	                	// mTempBitmap is static and carries the decoded image to
	                	// CircleCropActivity.
	                	if(mTempBitmap != null){
							// The CROP_FROM_GALLERY result comes back to this method, where the
							// case below reads PR.mCropBitmap.
							Intent intent = new Intent(this, CircleCropActivity.class);
							startActivityForResult(intent, PR.requestCode.CROP_FROM_GALLERY);
	                	}
	                }
	                break;
	            case PR.requestCode.CROP_FROM_GALLERY:
	            {
	            	// The cropped bitmap is passed to copyFileToPeakageScale256 under left.png and
	            	// to widgetFile under leftw.png. mData keeps the left.png path, and the right
	            	// photo follows the same pattern with right.png and rightw.png.
	            	if (PR.mImgLocation == 1) {
	            		mData.bmPicture1 = PR.mCropBitmap;
	            		mData.sImgPath1 = PR.SPIC_FOLDER + "left.png";
	            		
	            		MyBabyBitmap.copyFileToPeakageScale256(this, PR.mCropBitmap, PR.SPIC_FOLDER + "left.png");	            		
	            		MyBabyBitmap.widgetFile(this, PR.mCropBitmap, PR.SPIC_FOLDER + "leftw.png");
	            		
	            		mLeftImg.setImageBitmap(PR.mCropBitmap);
	            	} else {
	            		mData.bmPicture2 = PR.mCropBitmap;
	            		mData.sImgPath2 = PR.SPIC_FOLDER + "right.png";
	            		
						MyBabyBitmap.copyFileToPeakageScale256(this, PR.mCropBitmap, PR.SPIC_FOLDER + "right.png");
						MyBabyBitmap.widgetFile(this, PR.mCropBitmap, PR.SPIC_FOLDER + "rightw.png");
	            		
	            		mRightImg.setImageBitmap(PR.mCropBitmap);
	            	}
	            	
	                break;
	            }		
	            
	            case PR.requestCode.PICK_FROM_GALLERY2:
	            {
	               
	                // Order matters: resizeImg2 replaces mImageCaptureUri with the rotated temp
	                // file, so the crop activity below reads that copy rather than the gallery
	                // original.
	                mImageCaptureUri = data.getData();
	                if(mImageCaptureUri == null)
	                {	                	                    
	                	if(languages.equals(KOREAN)){
	                		Toast.makeText(SettingActivity.this,"이미지를 추가할수 없습니다.",Toast.LENGTH_SHORT).show();
	                	}else{	                		
	                		Toast.makeText(SettingActivity.this,"Invalid image",Toast.LENGTH_SHORT).show();
	                	}
	                }
	                else
	                {
	                	
	                	try {
							// A false result, meaning a failed decode or rotation, unmounted
							// storage or a failed write, stops here with no crop and no message.
							if(!resizeImg2()){
								break;
							}
						} catch (IOException e) {
							e.printStackTrace();
							break;
						}
	                	
	                	CropImage.activity(mImageCaptureUri)
				        .setGuidelines(CropImageView.Guidelines.ON)
				        .setAspectRatio(16, 9).setFixAspectRatio(true)				        
				        .start(this);
	                }
	                break;
	            }
	            
	            default:
	            	break;
	            }
	            
	        }

	    }
	    

	    /**
	     * First decodes bounds only to read the size, then decodes for real with sampleSize =
	     * maxW/1000 when the longer side exceeds 1000. A 2500x1800 image gives 2500/1000 = 2 and
	     * decodes at 1250x900, while any side up to 1999 gives 1 and full size. The bitmap is then
	     * EXIF-rotated, written to the temp file and recycled, so only the file remains.
	     */
	    public boolean resizeImg2() throws IOException{

	    	String imagePath = getImagePath(this, mImageCaptureUri);

	    	BitmapFactory.Options options = new BitmapFactory.Options();
	    	options.inJustDecodeBounds = true;
	    	BitmapFactory.decodeFile(imagePath, options);

	    	int width = options.outWidth;
	    	int height = options.outHeight;
	    	int maxW = Math.max(width, height);

	    	int sampleSize = 1;
	    	if (maxW > 1000) {
	    		sampleSize = maxW / 1000;
	    	}

	    	options.inJustDecodeBounds = false;
	    	options.inSampleSize = sampleSize;

	    	Bitmap currImageBitmap = BitmapFactory.decodeFile(imagePath, options);
	    	
	    	boolean bRet = false;
			if (currImageBitmap != null) {
				ExifInterface exif = new ExifInterface(imagePath);
				int orientation = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL );
				
				int degree = exifOrientationToDegrees(orientation);
				currImageBitmap = rotate(currImageBitmap, degree);
				
				if (currImageBitmap != null){
					bRet = createTempFileFromBitmap(currImageBitmap);
					currImageBitmap.recycle();
				}
			}
			return bRet;
	    }
	    
	    /**
	     * Same two-pass decode as resizeImg2 but with a 700 limit: a 3000x2000 image gives
	     * 3000/700 = 4 and decodes at 750x500. It returns the rotated bitmap in memory, or null
	     * when the file cannot be decoded or rotation runs out of memory.
	     */
	    public Bitmap resizeImg() throws IOException{

			String imagePath = getImagePath(this, mImageCaptureUri);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);

			int width = options.outWidth;
			int height = options.outHeight;
			int maxW = Math.max(width, height);

			int sampleSize = 1;
			if (maxW > 700) {
				sampleSize = maxW / 700;
			}

			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;

			options.inPurgeable = true;
			options.inDither = false;

			Bitmap currImageBitmap = BitmapFactory.decodeFile(imagePath, options);

			if (currImageBitmap == null) 
			{
				return null;
			}
			
			
			ExifInterface exif = new ExifInterface( imagePath );
			int orientation = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL );
			
			int degree = exifOrientationToDegrees(orientation);
			currImageBitmap = rotate(currImageBitmap, degree);
			
			return currImageBitmap;
			
		}
		
	    /**
	     * Writes the bitmap to a temp file under the external storage root and points
	     * mImageCaptureUri and mTempFilePath at it. The file is named PR.SPIC_FOLDER followed by
	     * "_temp.jpg" inside a PR.SPIC_FOLDER directory. It returns false and leaves both fields
	     * unchanged when storage is not mounted; otherwise it returns the result of
	     * MyBabyBitmap.copyFile.
	     */
	    public boolean createTempFileFromBitmap(Bitmap bitmap) 
		{
			boolean bRet = false;
			
			String strTempFileName = PR.SPIC_FOLDER + "_temp.jpg";

			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{				
				String strFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
				// 폴더 생성
				File file = new File(strFilePath, PR.SPIC_FOLDER); 
				if( !file.exists() )	// 원하는 경로에 폴더가 있는지 확인 
				{
					file.mkdirs();
					Log.d("test","else");
				}

				// The path and Uri are set before the copy, so they point at the file even when
				// the write fails.
				mTempFilePath = strFilePath + "/" + PR.SPIC_FOLDER + "/" + strTempFileName;
				
				File urlFile = new File(strFilePath + "/" + PR.SPIC_FOLDER + "/" + strTempFileName);
				mImageCaptureUri = Uri.fromFile(urlFile);
				
				bRet = MyBabyBitmap.copyFile(bitmap, urlFile);
				return bRet;
			} 

			return bRet;
		}
	
	  
	    /**
	     * Only the three pure rotation tags map to degrees. Normal, missing and mirrored
	     * orientations all give 0, so mirrored photos are not flipped.
	     */
	    public static int exifOrientationToDegrees( int exifOrientation ) {   
            if( exifOrientation == ExifInterface.ORIENTATION_ROTATE_90 ) {     
                return 90;   
            }    
            else if( exifOrientation == ExifInterface.ORIENTATION_ROTATE_180 ) {   
            	
                return 180;   
            }    
            else if( exifOrientation == ExifInterface.ORIENTATION_ROTATE_270 ) {   
            	
                return 270;  
            }             
            return 0;   
        }    
		/**
         * 이미지를 회전시킵니다.
         * 
         * @param bitmap 비트맵 이미지
         * @param degrees 회전 각도
         * @return 회전된 이미지
         */
        public static Bitmap rotate(Bitmap bitmap, int degrees) {
        	
            // 회전각도가 0이거나 이미지가 null 인 경우 회전할 수 없음 
            if( degrees != 0 && bitmap != null ){
                // Matrix 객체 생성
                Matrix matrix = new Matrix(); 
                // 회전 각도 셋팅
                matrix.setRotate(degrees, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f); 
                
				// Rotation is about the centre with filtering on. createBitmap sizes the output to
				// the rotated bounds, so 90 or 270 degrees swaps width and height.
				try {
		            // 이미지와 Matrix 를 셋팅해서 Bitmap 객체 생성 
					Bitmap dst = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			
					// The source is recycled only when createBitmap returned a different object,
					// so a bitmap handed back unchanged is never recycled under the caller.
					if (dst.hashCode() != bitmap.hashCode()) {
						bitmap.recycle();
						bitmap = dst;
					}
				} catch (OutOfMemoryError e) {
					// When memory runs out the method returns null and leaves the source
					// unrecycled. resizeImg passes the null on, and resizeImg2 then returns false.
					bitmap = null;
				}
			}
            
			return bitmap;
        }



	    /**
	     * Resolves a content Uri to a file path by reading the DATA column of the first row, with
	     * newest modified first. A null Uri falls back to the whole external images table, so the
	     * newest image's path comes back. A non-null cursor is closed before returning.
	     */
	    public String getImagePath(Context ct, Uri uri){	        
	        Cursor mCursor = null;

	        String[] projection = {MediaStore.MediaColumns.DATA};

	        Uri CONTENT_URI = uri;
	        if (CONTENT_URI == null) {
	        	CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	        }

	        mCursor= ct.getContentResolver()
	                  .query(CONTENT_URI,
	                    projection, null, null,
	                     MediaStore.Images.ImageColumns.DATE_MODIFIED+" desc");

	        String imagePath = null;
	        // An empty or null cursor yields a null path.
	        if (mCursor!= null && mCursor.getCount() >= 1) {
	            int column_index = mCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
	            mCursor.moveToFirst();
	            imagePath  =  mCursor.getString(column_index);
	        }
	        if(mCursor!=null) mCursor.close();
	        return imagePath;
	    }

        
}
