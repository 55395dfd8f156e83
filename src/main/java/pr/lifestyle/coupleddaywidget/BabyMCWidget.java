package pr.lifestyle.coupleddaywidget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The home-screen widget: heart and day count of the couple. UPDATE_ALARM is the daily alarm set by
 * MainActivity.startAlarm and UpdateReceiver for just after midnight.
 */
public class BabyMCWidget extends AppWidgetProvider {

	// Its own notification id; 10000 is the status-bar notification of PR.barAlarm.
	public static final int ANIVERSARY_NOTI_ID = 10001;
	
	// Days ahead for the alarm choices 0-3 of pref "alarms" (R.string.aniver1..aniver4); 4 is Off.
	static final int[] ALARM_DAYS = {0, 1, 3, 7};

	@Override
	public void onReceive(Context context, Intent intent) {
		// The daily alarm refreshes the widgets and both notifications. Every other broadcast goes
		// to AppWidgetProvider.
		if ("UPDATE_ALARM".equals(intent.getAction())) {
			AppWidgetManager mgr = AppWidgetManager.getInstance(context);
			// All of this app's widgets are looked up because the alarm intent carries no widget
			// ids.
			int widgetIds[] = mgr.getAppWidgetIds(new ComponentName(context, BabyMCWidget.class));
			onUpdate(context, mgr, widgetIds);
			
			DataMgr dataMgr = new DataMgr(context);
			PR.barAlarm(context, dataMgr, null);
			aniversaryAlarm(context, dataMgr);
		}
		else
			super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		SharedPreferences pref = context.getSharedPreferences("couplewidget", Context.MODE_PRIVATE);
		// Read once for all widgets, since they all show the same couple. ZERO_DAY defaults to 0,
		// which counts from day 1.
		Widget1Data data = new DataMgr(context).getCoupleDay(pref.getInt("ZERO_DAY", 0));
		
		for (int i = 0; i < appWidgetIds.length; i++) {
			// A fresh RemoteViews for each widget, because updateAppWidget replaces the whole
			// view.
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
			
			// With no couple saved, the widget asks for the setup; a tap opens it either way.
			if (data == null) {
				views.setImageViewResource(R.id.imageView1, PR.getWidgetHeartRes(0));
				views.setTextViewText(R.id.textView1, context.getString(R.string.widget_no_couple));
			}
			else {
				views.setImageViewResource(R.id.imageView1, PR.getWidgetHeartRes(data.nWidgetHeartC));
				views.setTextViewText(R.id.textView1, getDayString(data.nDay));
				// nWidgetDayC is a colour int.
				views.setTextColor(R.id.textView1, data.nWidgetDayC);
			}
			
			Intent intent = new Intent(context, MainActivity.class);
			// Request code 0 with no flags, so every widget shares one PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
			views.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);
			
			appWidgetManager.updateAppWidget(appWidgetIds[i], views);
		}
	}
	
	/**
	 * The day count as the status-bar notification shows it.
	 */
	static String getDayString(int nDay) {
		// Only the language counts, and the number is joined with no space, as in 12日. Unlisted
		// languages use English.
		String languages = Locale.getDefault().getLanguage();
		
		if (languages.equals("ko"))
			return nDay + "일";
		else if (languages.equals("ja"))
			return nDay + "日";
		else if (languages.equals("zh"))
			return nDay + "天";
		else if (languages.equals("ru")) {
			// The Russian form goes by the whole number: 0 and 1 take день, 2 to 4 take дня, and
			// all others take дней, so 21 gives 21дней.
			if (nDay == 1 || nDay == 0)	return nDay + "день";
			else if (nDay == 2 || nDay == 3 || nDay == 4)	return nDay + "дня";
			else return nDay + "дней";
		}
		else if (languages.equals("de")) {
			if (nDay == 1)	return nDay + "Tag";
			else			return nDay + "Tage";
		}
		else {
			if (nDay == 1)	return nDay + "day";
			else			return nDay + "days";
		}
	}
	
	/**
	 * The anniversary alarm chosen in the drawer (pref "alarms": 0 on the day, 1, 3 or 7 days
	 * before, 4 off): one notification naming every anniversary that falls that many days ahead.
	 */
	static void aniversaryAlarm(Context context, DataMgr dataMgr) {
		SharedPreferences pref = context.getSharedPreferences("couplewidget", Context.MODE_PRIVATE);
		int nAlarmType = pref.getInt("alarms", 0);
		// Choice 4, Off, ends here.
		if (nAlarmType >= ALARM_DAYS.length)	return;
		
		CoupleData data = dataMgr.getCoupleWidgetData();
		if (data == null)	return;
		
		String sNames = "";
		ArrayList<aniversaryData> dataList = dataMgr.getAniversary(data.nAniversaryOn);
		for (int i = 0; i < dataList.size(); i++) {
			aniversaryData aniData = dataList.get(i);
			// As in getAniversary: after the decrement 0 is today and -n is n days ahead.
			int nPassedDay = BabyMCCalculator.getPassDay(aniData.dDate.get(Calendar.YEAR),
					aniData.dDate.get(Calendar.MONTH) + 1, aniData.dDate.get(Calendar.DAY_OF_MONTH), 0) - 1;
			if (nPassedDay != -ALARM_DAYS[nAlarmType])	continue;
			
			// Anniversaries on the same day join into one text, separated by commas in list order.
			if (sNames.length() > 0)	sNames += ", ";
			sNames += aniData.sName + " (" + aniData.sDDay + ")";
		}
		
		if (sNames.length() == 0)	return;
		
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 1 keeps this apart from the widget's PendingIntent (code 0), and
		// FLAG_UPDATE_CURRENT refreshes an existing one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		@SuppressWarnings("deprecation")
		Notification noti = new NotificationCompat.Builder(context)
			.setAutoCancel(true)
			.setSmallIcon(PR.getWidgetHeartRes(data.nWidgetHeartC))
			.setContentTitle(context.getString(R.string.aniver_alarm_title))
			.setContentText(sNames)
			.setContentIntent(pendingIntent)
			.setWhen(System.currentTimeMillis())
			.build();
		
		NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is fixed, so a later day's notification replaces the earlier one.
		notiManager.notify(ANIVERSARY_NOTI_ID, noti);
	}
}
