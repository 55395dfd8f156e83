/*
 * Shows one stored diary entry read-only and offers edit, share and delete actions on it. onCreate
 * inflates the layout, starts the ad banner, loads the entry through DataMgr by the "ID" extra and
 * only then calls initUI. initUI fills in the body text and a formatted date, and wires the three
 * click handlers to the loaded mData. Edit passes the entry's id, date and "MONTHS" label to
 * DiaryViewActivity and closes this screen. Delete removes the entry through DataMgr, with or
 * without a confirm dialog depending on the device language.
 */
package pr.lifestyle.coupleddaywidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Calendar;
import java.util.Locale;

import pr.lib.prapp.PRAd;

public class DetailViewActivity extends Activity {

    PRAd prAd = null;

    /**
     * Read once, when the activity object is built; every language branch below compares this
     * code.
     */
    Locale lo = Locale.getDefault();
    String languages = lo.getLanguage();
    String KOREAN = "ko";
    DataMgr dataMgr = null;

    RelativeLayout[] imgRL = new RelativeLayout[11];
    ImageView[] ivPic = new ImageView[11];

    TextView tvBody = null;
    int mDiaryId = 0;
    Diary mData = null;

    Button mDateBtn = null;
    Button mTimeBtn = null;

    int mYear = 0;
    int mMonth = 0;
    int mDay = 0;

    int mScreenWidth = 0;
    String msMonths = "";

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
        // overridePendingTransition has to follow finish so the custom exit animation applies to
        // this close.
        this.finish();
        overridePendingTransition(R.anim.hold, R.anim.topout);
    }

    /**
     * Adds one ad source (AD_ADMOB) into the R.id.ad layout; it has to run after
     * setContentView, or findViewById finds nothing.
     */
    public void AddAdam() {
        RelativeLayout ll = (RelativeLayout) findViewById(R.id.ad);
        prAd = new PRAd(this, ll);
        prAd.addAd(PRAd.ADMOB_TYPE, PR.AD_ADMOB);
        prAd.start();
    }

    public void initUI() {
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        mScreenWidth = display.getWidth();

        tvBody = (TextView)findViewById(R.id.textView1);
        // mData must already be loaded when initUI runs; onCreate loads it first.
        tvBody.setText(mData.sBody);

        mTimeBtn = (Button) findViewById(R.id.button2);
        // The month label is shown unchanged and forwarded again to the editor.
        msMonths = getIntent().getStringExtra("MONTHS");
        mTimeBtn.setText(msMonths);
        mDateBtn = (Button) findViewById(R.id.editText1);

        mYear     = mData.dDate.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added for display; the edit handler subtracts it
        // again.
        mMonth    = mData.dDate.get(Calendar.MONTH) + 1;
        mDay      = mData.dDate.get(Calendar.DAY_OF_MONTH);

        String sMonth;
        // Zero-pads to two digits: month 3 becomes "03", while month 11 stays "11".
        if (mMonth < 10)    sMonth = "0"+mMonth;
        else    sMonth = ""+mMonth;

        if(languages.equals(KOREAN)) {
            String[] weekDay = {"일", "월", "화", "수", "목", "금", "토"};
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting one indexes this
            // Sunday-first array: a Saturday gives index 6.
            int num = mData.dDate.get(Calendar.DAY_OF_WEEK) - 1;
            String today = weekDay[num];
            String sDate;
            // The day is padded the same way, so month 3, day 7 renders as the year, then ". 03.
            // 07" and the weekday label in parentheses.
            if (mDay < 10)    sDate = mYear+". "+sMonth+". 0"+mDay+"("+today+")";
            else    sDate = mYear+". "+sMonth+". "+mDay+"("+today+")";

            mDateBtn.setText(sDate);
        }
        else {
            // Every language other than Korean uses the English labels with the same date layout.
            String[] weekDay = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
            int num = mData.dDate.get(Calendar.DAY_OF_WEEK) - 1;
            String today = weekDay[num];
            String sDate;
            if (mDay < 10)    sDate = mYear+". "+sMonth+". 0"+mDay+"("+today+")";
            else    sDate = mYear+". "+sMonth+". "+mDay+"("+today+")";
            mDateBtn.setText(sDate);
        }

        RelativeLayout editBtn = (RelativeLayout)findViewById(R.id.RelativeLayout03);
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailViewActivity.this, DiaryViewActivity.class);
                intent.putExtra("ID", mData.nId);
                intent.putExtra("Year", mYear);
                // Sent back zero-based, because DiaryViewActivity puts it straight into
                // Calendar.MONTH and then adds one itself.
                intent.putExtra("Month", mMonth - 1);
                intent.putExtra("Day", mDay);
                intent.putExtra("MONTHS", msMonths);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // This screen closes, so leaving the editor returns past it instead of back to
                // this view of the old text.
                finish();
            }
        });

        RelativeLayout shareBtn = (RelativeLayout)findViewById(R.id.RelativeLayout01);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The wildcard text type lets the chooser offer any app that accepts plain text.
                sendIntent.setType("text/*");
                if(languages.equals(KOREAN)) {
                    // The shared text is the app name in brackets, the entry body and a localized
                    // download footer.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "[ " + getString(R.string.app_name) + " ]\n\n" +
                            mData.sBody + "\n\n[앱 다운로드]\nhttps://play.google.com/store/apps/details?id=pr.lifestyle.coupleddaywidget");
                }
                else {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "[ " + getString(R.string.app_name) + " ]\n\n" +
                            mData.sBody + "\n\n[Download]\nhttps://play.google.com/store/apps/details?id=pr.lifestyle.coupleddaywidget");
                }
                startActivity(Intent.createChooser(sendIntent, "Share"));
            }
        });

        RelativeLayout deleteBtn = (RelativeLayout)findViewById(R.id.button4);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Japanese, Chinese and Russian devices delete at once without confirmation; all
                // others get a yes/no dialog in Korean, German or English.
                if(languages.equals("ja") || languages.equals("zh") || languages.equals("ru")) {
                    dataMgr.deleteDiary(mData);
                    finish();
                }
                else {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(DetailViewActivity.this);
                    if(languages.equals(KOREAN))    dlg.setTitle("알림");
                    else if(languages.equals("de"))    dlg.setTitle("die Auskunft");
                    else    dlg.setTitle("Notice");

                    if(languages.equals(KOREAN))    dlg.setMessage("정말 삭제하시겠어요?");
                    else if(languages.equals("de"))    dlg.setMessage("Wollen Sie wirklich löschen?");
                    else dlg.setMessage("Are you sure you want to delete?");
                    String sReview; String sCancel;
                    if(languages.equals(KOREAN)) {
                        sReview = "네";
                        sCancel = "아니요";
                    }
                    else if(languages.equals("de")) {
                        sReview = "Ja";
                        sCancel = "Nein";
                    }
                    else    {
                        sReview = "Yes";
                        sCancel = "No";
                    }
                    dlg.setPositiveButton(sReview, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletion and closing happen only on the positive button; the
                            // negative button just dismisses the dialog.
                            dataMgr.deleteDiary(mData);
                            finish();
                        }
                    });
                    dlg.setNegativeButton(sCancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // Not cancelable, so back or an outside tap cannot dismiss the dialog; the
                    // user has to pick a button.
                    dlg.setCancelable(false);
                    dlg.show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_view);

        // Must follow setContentView, because AddAdam looks up the ad container in this layout.
        AddAdam();
        LinearLayout bottomLayer = (LinearLayout)findViewById(R.id.bottomLayer);
        // The bottom bar takes the shared theme color kept in PR.
        bottomLayer.setBackgroundColor(PR.mThemeColor);

        // A missing "ID" extra yields -1, which is passed on to DataMgr as it is.
        mDiaryId = getIntent().getIntExtra("ID", -1);
        dataMgr = new DataMgr(this);
        mData = dataMgr.getDiaryDataAll(mDiaryId);
        // initUI dereferences mData, so it has to run after the load above.
        initUI();
    }
}
