/*
 * Drives the main screen's drawer menu, its back button and the package-replaced broadcast under
 * Robolectric, then checks the intents, dialogs, notification and alarm that result. setUp stores
 * the application and its notification manager for every test. Three helpers do the work: menu
 * taps a drawer row, tap walks a dialog's view tree to click a button by its label, and
 * widgetUpdateSent scans the broadcasts sent so far for a widget update aimed at BabyMCWidget.
 * Tests that check the exit path clear all notifications first, so the notification with id 10000
 * found afterwards must have been posted by that path.
 */
package pr.lifestyle.coupleddaywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 15, 16 and 18 from the main screen's drawer and back button, and UpdateReceiver (job 10). */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * The Play Store web link expected at the end of the shared text; the rate test expects the
	 * market: scheme link instead.
	 */
	private static final String STORE = "https://play.google.com/store/apps/details?id=pr.lifestyle.coupleddaywidget";
	private Application app;
	private NotificationManager notes;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The shadow of this manager is where the tests look up the notification with id 10000.
		notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Taps a row of the drawer menu (English row 5: share). */
	private static void menu(MainActivity m, int pos) {
		// The position counts rows of the ListView with id slider, and it depends on the locale:
		// share is row 5 in English, while rate and guide are rows 7 and 8 in Korean.
		Kit.tapRow((ListView) m.findViewById(R.id.slider), pos);
	}

	private static String text(MainActivity m, int id) {
		// Searching from the decor view finds an id anywhere in the activity's window.
		return Kit.text(m.getWindow().getDecorView(), id);
	}

	/** Taps the view of the shown dialog that reads the given text. */
	private static void tap(View v, String label) {
		// Button extends TextView, so buttons match too. The return only ends this level, so the
		// search keeps going through later siblings and clicks every view with that label, not
		// just the first.
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			v.performClick();
			return;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				tap(((ViewGroup) v).getChildAt(i), label);
	}

	private boolean widgetUpdateSent() {
		// getBroadcastIntents holds every broadcast sent so far, so an update sent by any earlier
		// step of the test also counts.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction()) && i.getComponent() != null
					&& BabyMCWidget.class.getName().equals(i.getComponent().getClassName()))
				return true;
		return false;
	}

	@Test
	public void shareSendsTheShownScreenToTheChooser() {
		MainActivity m = DiaryTest.couple(2024, 0, 10);
		menu(m, 5);
		// Without KakaoTalk installed, share starts a chooser that wraps a plain-text send intent.
		Intent chooser = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		// The two count lines are read back from textView6 and textView7, so the expected text
		// does not depend on today's date; only the layout around them is fixed: app name, names,
		// counts, then the download label and store link.
		assertEquals("< " + m.getString(R.string.app_name) + " >\n\nMin ♥ Jun\n\n" + text(m, R.id.textView6) + "\n"
				+ text(m, R.id.textView7) + "\n\n[Download]\n" + STORE, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void kakaoTalkGetsTheMessageWhenInstalled() throws Exception {
		PackageInfo talk = new PackageInfo();
		talk.packageName = "com.kakao.talk";
		talk.applicationInfo = new ApplicationInfo();
		talk.applicationInfo.packageName = "com.kakao.talk";
		// Once a package named com.kakao.talk is registered with the shadow package manager, share
		// takes the KakaoTalk path instead of the chooser.
		shadowOf(app.getPackageManager()).installPackage(talk);
		MainActivity m = DiaryTest.couple(2024, 0, 10);
		menu(m, 5);
		Intent sent = shadowOf(m).getNextStartedActivity();
		assertEquals("com.kakao.talk", sent.getPackage());
		// On this path EXTRA_TEXT holds JSON. Its text field is the message without the download
		// line and link, and a button entry labelled Download takes their place.
		JSONObject message = new JSONObject(sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("< " + m.getString(R.string.app_name) + " >\n\nMin ♥ Jun\n\n" + text(m, R.id.textView6) + "\n"
				+ text(m, R.id.textView7), message.getString("text"));
		assertEquals("Download", message.getJSONObject("button").getString("text"));
	}

	@Test
	@Config(qualifiers = "ko")
	public void rateGuideAndExitRefreshWidgetAndNotification() {
		MainActivity m = DiaryTest.couple(2024, 0, 10);
		// Korean rows: 7 rate, 8 guide
		menu(m, 7);
		// The rate row opens a dialog; its rating button is found and clicked by this label.
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "별점5점주기!");
		assertEquals(Uri.parse("market://details?id=pr.lifestyle.coupleddaywidget"),
				shadowOf(m).getNextStartedActivity().getData());
		// Each getNextStartedActivity call consumes one started intent, so this call sees only
		// what the guide row starts.
		menu(m, 8);
		Intent guide = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, guide.getAction());
		assertEquals(Uri.parse("http://blog.example/guide"), guide.getData());

		// Clearing first makes the later notification check prove that leaving posted it again.
		notes.cancelAll();
		// Back does not finish at once: it opens an exit dialog, which is why the activity is not
		// yet finishing.
		m.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertFalse(m.isFinishing());
		// Confirming with button1 finishes the activity, sends the widget update and posts the
		// notification.
		exit.findViewById(R.id.button1).performClick();
		assertTrue(m.isFinishing());
		assertTrue(widgetUpdateSent());
		assertNotNull(shadowOf(notes).getNotification(10000));
	}

	@Test
	public void firstRunBackLeavesThroughTheRatingPopup() {
		MainActivity m = DiaryTest.couple(2024, 0, 10);
		// The flag is set after the activity is built, so only the back press sees a first run.
		PR.isFirst = true;
		notes.cancelAll();
		m.onBackPressed();
		assertFalse(m.isFinishing());
		// On a first run back shows a rating popup instead; its End button leaves the same way the
		// exit dialog does.
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "End");
		assertTrue(m.isFinishing());
		assertTrue(widgetUpdateSent());
		assertNotNull(shadowOf(notes).getNotification(10000));
	}

	@Test
	@Config(qualifiers = "ko")
	public void bannerFallsBackFromAdamToAdMob() {
		MainActivity m = DiaryTest.couple(2024, 0, 10);
		Kit.idle();
		// the failed Adam view stays in place, emptied; AdMob's view is added after it
		ViewGroup ad = m.findViewById(R.id.ad);
		// Two children: the emptied Adam view at index 0 and the AdMob view at index 1.
		assertEquals(2, ad.getChildCount());
		assertTrue(ad.getChildAt(0) instanceof net.daum.adam.publisher.AdView);
		assertTrue(ad.getChildAt(1) instanceof com.google.android.gms.ads.AdView);
	}

	/** Hands PACKAGE_REPLACED to the receivers the manifest registers for it, as the system does. */
	private void replaced(String pkg) {
		// The package: data URI carries the name of the replaced package, which decides whether
		// the receiver acts.
		Intent i = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + pkg));
		// The receivers are called directly on this thread rather than through the shadow's
		// broadcast queue.
		for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(i))
			r.onReceive(app, i);
		Kit.idle();
	}

	@Test
	public void updateReceiverRefreshesAfterAnUpdateOfThisApp() {
		Kit.couple(Kit.day(-100), "Min", "Jun");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

		// An update of another package must change nothing: no alarm is set and no notification is
		// posted.
		replaced("com.other.app");
		assertNull(alarms.getNextScheduledAlarm());
		assertNull(shadowOf(notes).getNotification(10000));

		// Today at 23:59:59.000. The alarm is expected 2 s later, at 00:00:01 the next day, with
		// up to 999 ms of slack: for example, a trigger 300 ms after that time gives late = 300,
		// which passes.
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 23);
		midnight.set(Calendar.MINUTE, 59);
		midnight.set(Calendar.SECOND, 59);
		midnight.set(Calendar.MILLISECOND, 0);
		replaced("pr.lifestyle.coupleddaywidget");
		assertTrue(widgetUpdateSent());
		assertNotNull(shadowOf(notes).getNotification(10000));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// Together with RTC_WAKEUP, this means the refresh repeats once a day and wakes the
		// device.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		long late = alarm.getTriggerAtMs() - (midnight.getTimeInMillis() + 2000);
		assertTrue(late >= 0 && late < 1000);
		// The saved intent of the alarm's PendingIntent must be an UPDATE_ALARM action addressed
		// to the widget class.
		Intent tick = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("UPDATE_ALARM", tick.getAction());
		assertEquals(BabyMCWidget.class.getName(), tick.getComponent().getClassName());
	}
}
