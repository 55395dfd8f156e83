/*
 * After this app's package is replaced, refreshes every BabyMCWidget instance and re-registers a
 * daily alarm that sends UPDATE_ALARM to the widget just after midnight. Broadcasts for other
 * packages or actions do nothing. The intent must carry a data URI, since its package name is read
 * before the action is checked.
 */
package pr.lifestyle.coupleddaywidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getData().getSchemeSpecificPart();

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)
                && packageName.equals("pr.lifestyle.coupleddaywidget")) {
            DataMgr dataMgr = new DataMgr(context);

            AppWidgetManager mgr = AppWidgetManager.getInstance(context);

            Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            update.setClass(context, BabyMCWidget.class);
            // Lists every placed widget of this provider, so the update covers all of them.
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, mgr.getAppWidgetIds(new ComponentName(
                    context, BabyMCWidget.class)));
            context.sendBroadcast(update);

            PR.barAlarm(context, dataMgr, null);

            //알람

            Intent myIntent = new Intent(context, BabyMCWidget.class);

            myIntent.setAction("UPDATE_ALARM");
            // Request code 0 and no flags, so registering this same PendingIntent again replaces
            // the earlier repeating alarm instead of adding a second one.
            PendingIntent pending = PendingIntent.getBroadcast(context, 0, myIntent, 0);

            // 알람 메니저 설정 - 11시 59분 59초
            AlarmManager mManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Calendar cal = Calendar.getInstance();

            // Milliseconds are left as they were, so the first trigger is today at 23:59:59 plus
            // the current millisecond count, plus two seconds, just past midnight. It then repeats
            // every INTERVAL_DAY, and RTC_WAKEUP wakes the device for it.
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);

            // 알람 예약
            mManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    cal.getTimeInMillis() + (2*1000), AlarmManager.INTERVAL_DAY, pending);
        }
    }
}
