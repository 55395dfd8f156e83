/*
 * Application subclass that keeps a static handle to itself and sets up a shared Google Analytics
 * tracker at startup, tagged with a per-install user id kept in SharedPreferences.
 */
package pr.lifestyle.coupleddaywidget;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;
import java.util.UUID;

public class MyApp extends Application {

    private static MyApp myApp;
    /**
     * Instance() returns whatever the last constructor call stored, and null before the
     * application object exists.
     */
    public MyApp() { myApp = this; }

    public static MyApp Instance() {
        return myApp;
    }

    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    @Override
    public void onCreate() {

        // Google Analytics
        analytics = GoogleAnalytics.getInstance(this);
        // The dispatch period is in seconds, so hits are batched for up to 30 minutes.
        analytics.setLocalDispatchPeriod(1800);

        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        SharedPreferences pref = getSharedPreferences("couplewidget", Context.MODE_PRIVATE);

        // An id is created only when none is stored yet, so it stays the same across launches.
        String userid = pref.getString("userid", null);

        if(userid == null) {
            TelephonyManager mTelephonyMgr;
            mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String imei = mTelephonyMgr.getDeviceId();

            if (imei != null && imei.length() > 1) {
                // The device id itself is not sent to analytics: the id is random, made once.
                userid = UUID.randomUUID().toString();
            } else {
                // Without a usable device id, the fallback id is the current time in milliseconds
                // as a decimal string.
                Calendar cal = Calendar.getInstance();

                long val = cal.getTimeInMillis();
                userid = "" + val;
            }

            SharedPreferences.Editor edit = pref.edit();
            edit.putString("userid", userid);
            // commit writes synchronously, so the id is saved before it is set on the tracker.
            edit.commit();
        }

        tracker.set("&uid", userid);
    }
}
