/*
 * Edits a diary entry, or creates one when no id is passed. onCreate reads the year, zero-based
 * month, day and id from the intent and builds a Calendar from them. For a nonzero id, it replaces
 * the new Diary with the stored one from DataMgr and shows its body. The date button shows a
 * padded year-month-day with a weekday label in Korean, German or English. The OK handler writes
 * the typed body into mDiary and saves it, adding a new entry first when the id is 0.
 */
package pr.lifestyle.coupleddaywidget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Calendar;
import java.util.Locale;

import pr.lib.prapp.PRAd;

public class DiaryViewActivity extends Activity {
    /**
     * mMonth arrives zero-based and is incremented after it is set on the calendar, so from then
     * on it holds the display month.
     */
    int mYear = 0, mMonth = 0, mDay = 0;
    int mId = 0;

    /**
     * Starts as the current moment; only year, month and day are overwritten, so the time of day
     * stays as it was at creation.
     */
    private Calendar cur_cal = Calendar.getInstance();
    private Diary mDiary = null;
    Button mDateBtn = null;

    private DataMgr mDataMgr = null;

    private String msMonths = null;

    Locale lo = Locale.getDefault();
    String languages = lo.getLanguage();
    String KOREAN = "ko";

    Button emotionBtn = null;
    EditText bodyEditText = null;

    PRAd prAd = null;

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

    @Override
    public void onBackPressed() {
        this.finish();
        overridePendingTransition(R.anim.hold, R.anim.topout);
    }

    /**
     * Korean devices get the AD_ADAM source ahead of AD_ADMOB; all other locales get
     * AD_ADMOB only.
     */
    public void AddAdam() {
        RelativeLayout ll = (RelativeLayout) findViewById(R.id.ad);
        prAd = new PRAd(this, ll);

        if(languages.equals(KOREAN)) {
            prAd.addAd(PRAd.ADAM_TYPE, PR.AD_ADAM);
            prAd.addAd(PRAd.ADMOB_TYPE, PR.AD_ADMOB);
        }
        else {
            prAd.addAd(PRAd.ADMOB_TYPE, PR.AD_ADMOB);
        }
        prAd.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memo_main2);

        AddAdam();
        LinearLayout bottomLayer = (LinearLayout)findViewById(R.id.bottomLayer);
        bottomLayer.setBackgroundColor(PR.mThemeColor);

        mYear = getIntent().getIntExtra("Year", 0);
        mMonth = getIntent().getIntExtra("Month", 0);
        mDay = getIntent().getIntExtra("Day", 0);
        // 0 is the default and marks a new entry; the save handler relies on that value.
        mId = getIntent().getIntExtra("ID", 0);
        cur_cal.set(Calendar.YEAR, mYear);
        // The month must still be zero-based here; the increment below converts it for display.
        cur_cal.set(Calendar.MONTH, mMonth);
        cur_cal.set(Calendar.DAY_OF_MONTH, mDay);
        mMonth++;

        msMonths = getIntent().getStringExtra("MONTHS");

        mDataMgr = new DataMgr(this);
        mDiary = new Diary();
        mDiary.nChildId = 1;
        // The new diary shares this Calendar object, so its date is the one built from the extras.
        mDiary.dDate = cur_cal;

        emotionBtn = (Button)findViewById(R.id.button2);
        emotionBtn.setText(msMonths);

        bodyEditText = (EditText) findViewById(R.id.editText2);

        // Hide the displayed touch keypad.
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(bodyEditText.getWindowToken(), 0);

        if(mId != 0) {
            // For an existing entry, the stored diary and its date replace the new ones. The
            // displayed digits still come from the extras, while the weekday is taken from the
            // stored date.
            mDiary = mDataMgr.getDiaryDataAll(mId);
            cur_cal = mDiary.dDate;
            bodyEditText.setText(mDiary.sBody);
        }

        mDateBtn = (Button) findViewById(R.id.editText1);

        String sMonth;
        // Two-digit month: 9 becomes "09", while 12 stays "12".
        if (mMonth < 10)    sMonth = "0"+mMonth;
        else    sMonth = ""+mMonth;

        if(languages.equals(KOREAN)) {
            String[] weekDay = {"일", "월", "화", "수", "목", "금", "토"};
            // Sunday = 1 maps to index 0 of each Sunday-first label array, and Saturday = 7 maps
            // to index 6.
            int num = cur_cal.get(Calendar.DAY_OF_WEEK) - 1;
            String today = weekDay[num];
            String sDate;
            if (mDay < 10)    sDate = mYear+". "+sMonth+". 0"+mDay+"("+today+")";
            else    sDate = mYear+". "+sMonth+". "+mDay+"("+today+")";

            mDateBtn.setText(sDate);
        }
        else if(languages.equals("de")) {
            // German gets its own weekday abbreviations; the date layout matches the other
            // branches.
            String[] weekDay = {"So", "Mo", "Di", "Mi", "Do", "Fr", "Sa"};
            int num = cur_cal.get(Calendar.DAY_OF_WEEK) - 1;
            String today = weekDay[num];
            String sDate;
            if (mDay < 10)    sDate = mYear+". "+sMonth+". 0"+mDay+"("+today+")";
            else    sDate = mYear+". "+sMonth+". "+mDay+"("+today+")";
            mDateBtn.setText(sDate);
        }
        else {
            String[] weekDay = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
            int num = cur_cal.get(Calendar.DAY_OF_WEEK) - 1;
            String today = weekDay[num];
            String sDate;
            if (mDay < 10)    sDate = mYear+". "+sMonth+". 0"+mDay+"("+today+")";
            else    sDate = mYear+". "+sMonth+". "+mDay+"("+today+")";
            mDateBtn.setText(sDate);
        }

        RelativeLayout okBtn = (RelativeLayout)findViewById(R.id.RelativeLayout03);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sBody = bodyEditText.getText().toString();
                // Empty text is rejected with a toast, and the screen stays open with nothing
                // saved.
                if(sBody.length() <= 0) {
                    Toast.makeText(DiaryViewActivity.this, getString(R.string.input_contents), Toast.LENGTH_SHORT).show();
                }
                else {
                    mDiary.sBody = sBody;
                    if(mId == 0) {
                        // A new entry is first added through addDiaryEmpty; the same modifyDiary
                        // call used for edits then stores the body.
                        mDataMgr.addDiaryEmpty(mDiary);
                    }
                    mDataMgr.modifyDiary(mDiary);

                    // The screen closes only after a save; the empty-text path leaves it open.
                    finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
