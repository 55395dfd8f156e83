/*
 * Checks the ongoing status-bar notification with id 10000, the alarm choice in the drawer, the
 * Korean battery popup and the user id MyApp keeps. The tests read state back through two
 * channels: the shared preferences file couplewidget, which holds topbar, alarms and userid, and
 * the notification, whose RemoteViews are inflated by shown so that their text can be read by view
 * id. The drawer rows of main.List switch the notification and the alarm choice, and the settings
 * screen switches what the notification shows.
 */
package pr.lifestyle.coupleddaywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 8, 9, 17 and 19: the status bar, the alarm choice, the battery popup and MyApp. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private static SharedPreferences pref() {
		// Mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("couplewidget", 0);
	}

	private static Notification bar() {
		// The string is Context.NOTIFICATION_SERVICE. This returns null when nothing with id 10000
		// is posted, which the off checks rely on.
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService("notification"))
				.getNotification(10000);
	}

	private static View shown(RemoteViews views) {
		// Inflating with no parent gives real views whose text can be read by id.
		return views.apply(RuntimeEnvironment.getApplication(), null);
	}

	@Test
	public void theBarShowsCountNicknamesAndNextAnniversaryUntilTheDrawerTurnsItOff() {
		Locale.setDefault(Locale.KOREA);
		Kit.couple(Kit.day(-20), "민아", "준");
		new DataMgr(RuntimeEnvironment.getApplication()).setFlagData(DataMgr.FLAG_SPECIAL_ANIVERSARY_ON, 0);	// 30일 is next
		MainActivity main = Kit.main();
		Notification n = bar();
		// A start 20 days back counts as day 21, since the start day itself is day 1.
		assertEquals("21일", Kit.text(shown(n.contentView), R.id.textView1));
		assertEquals("", Kit.text(shown(n.contentView), R.id.textView13));	// nicknames off
		// No expanded view exists until the next-anniversary option is on.
		assertNull(n.bigContentView);

		// The toggles in SettingActivity update the posted notification at once, so bar() is read
		// again after the clicks.
		SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
		set.findViewById(R.id.ImageView099).performClick();	// nicknames on
		set.findViewById(R.id.ImageView11).performClick();	// next anniversary in the bar on
		n = bar();
		assertEquals("민아", Kit.text(shown(n.contentView), R.id.textView13));
		assertEquals("준", Kit.text(shown(n.contentView), R.id.TextView10));
		View big = shown(n.bigContentView);
		assertEquals("21일", Kit.text(big, R.id.textView1));
		// From day 21, 30 - 21 = 9 days remain, shown after the name and four spaces as D-9.
		assertEquals("30일    D-9", Kit.text(big, R.id.textView3));
		// The date shown in the expanded view is the sDate of the main list's 30일 row, so the
		// notification and the list agree.
		assertEquals(main.dataList.get(Kit.row(main, "30일")).sDate, Kit.text(big, R.id.TextView01));

		// Row 0 toggles the notification and stores 0 or 1 under topbar. Each getInt default is
		// the opposite of the value expected, so a key that was never written fails the check.
		Kit.tapRow(main.List, 0);	// top bar off
		assertNull(bar());
		assertEquals(0, pref().getInt("topbar", 1));
		Kit.tapRow(main.List, 0);	// and on again
		assertNotNull(bar());
		assertEquals(1, pref().getInt("topbar", 0));
	}

	@Test
	public void theAlarmChoiceIsStoredAndShownInTheDrawer() {
		Kit.couple(Kit.day(-20), "Mina", "Joon");
		MainActivity main = Kit.main();
		// Before any choice, row 1 of the drawer shows aniver1.
		assertEquals(main.getString(R.string.aniver1), Kit.text(Kit.rowView(main.List, 1), R.id.textView4));
		Kit.tapRow(main.List, 1);
		// The choice at dialog index 2 is stored as 2 under alarms and shown as aniver3 right
		// away.
		Kit.tapDialogRow(ShadowAlertDialog.getLatestAlertDialog(), 2);
		assertEquals(2, pref().getInt("alarms", 0));
		assertEquals(main.getString(R.string.aniver3), main.mAlarmTv.getText().toString());
		// A new MainActivity reads the stored choice back, which proves it was kept and not only
		// shown.
		MainActivity again = Kit.main();
		assertEquals(main.getString(R.string.aniver3), Kit.text(Kit.rowView(again.List, 1), R.id.textView4));
	}

	@Test
	public void theKoreanBatteryPopupShowsOnce() {
		Locale.setDefault(Locale.KOREA);
		Kit.couple(Kit.day(-20), "민아", "준");
		MainActivity main = Kit.main();
		// In the Korean locale the popup opens when the main screen starts.
		Dialog pop = ShadowDialog.getLatestDialog();
		assertTrue(pop.isShowing());
		assertNotNull(pop.findViewById(R.id.textView111));
		pop.findViewById(R.id.button1).performClick();
		// button1 opens the system settings screen.
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		pop.findViewById(R.id.Button01).performClick();
		// Button01 stores 148 in the FLAG_BETTERY_NOTI flag, which keeps the popup from coming
		// back.
		assertEquals(148, new DataMgr(main).getFlagData(DataMgr.FLAG_BETTERY_NOTI, 0));
		Kit.main();
		// A second launch shows no new dialog, so the latest dialog is still the same object.
		assertSame(pop, ShadowDialog.getLatestDialog());
	}

	@Test
	public void myAppKeepsOneUserIdForAnalytics() {
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		// Robolectric runs the application's onCreate before the test, so the tracker and id
		// already exist.
		assertNotNull(MyApp.tracker);
		String id = pref().getString("userid", null);
		assertTrue(id, id.matches("\\d{13}"));	// no device id here: the time it was made
		// Running onCreate again keeps the stored id instead of making a new one.
		app.onCreate();
		assertEquals(id, pref().getString("userid", null));

		// a phone with a device id: the id is not taken from it, so two installs get two ids
		shadowOf((TelephonyManager) app.getSystemService("phone")).setDeviceId("356938035643809");
		// commit writes synchronously, so the next onCreate sees no userid and makes a fresh one.
		pref().edit().clear().commit();
		app.onCreate();
		String first = pref().getString("userid", null);
		pref().edit().clear().commit();
		app.onCreate();
		assertNotEquals(first, pref().getString("userid", null));
	}
}
