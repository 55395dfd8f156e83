/*
 * Robolectric tests that run the app's own screens end to end: the main screen's day count, photos
 * picked in settings and passed through the circle and 16:9 croppers into saved files, the widget
 * and its daily alarm, the anniversary alarm chosen in the drawer, the password lock, and
 * BabyMCCalculator.getPassDay's day arithmetic. Couples are stored through DataMgr by saveCouple
 * before a screen is built. Results between activities are handed over by hand with receiveResult,
 * so each step is built and finished in the order a user would go.
 */
package pr.lifestyle.coupleddaywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import standin.MediaStoreStandIn;

/** Issue 5: the five missing classes, each run from the app's own screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppClassesTest {
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Tests cancel all notifications before an action, so a notification found afterwards was
	 * posted by that action.
	 */
	NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void mainScreenShowsDayCountAndTodaysAnniversary() {
		// A date 99 days ago counts as day 100, since the date itself is day one: "100days", and a
		// 100-day anniversary falling today, "D-Day!".
		saveCouple(99);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("100days", text(main, R.id.textView2));
		assertEquals("100days", text(main, R.id.TextView02));
		assertEquals("D-Day!", text(main, R.id.textView5));
		assertEquals("100%", text(main, R.id.textView4));
	}

	/** A red 300x200 picture in the media store, picked from the settings view v. */
	Intent pickPhoto(SettingActivity setting, int v) throws Exception {
		// The picture goes in a cache folder that MediaStoreStandIn serves, and the provider is
		// registered only after the folder is set.
		File photos = new File(app.getCacheDir(), "photos");
		photos.mkdirs();
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(new File(photos, "a.png"));
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		MediaStoreStandIn.setFolder(photos);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);

		setting.findViewById(v).performClick();
		Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
		// The picker's result is the image uri with id 1, handed back to settings as if the user
		// had chosen it.
		Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
		shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// Settings reacts by starting a crop screen for result; its intent is returned so the
		// caller can build that screen.
		return shadowOf(setting).getNextStartedActivityForResult().intent;
	}

	@Test
	public void leftPhotoPickedInSettingsIsCircleCroppedSavedAndShown() throws Exception {
		saveCouple(9);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Intent crop = pickPhoto(setting, R.id.imageView1);
		// Cancel (button2) gives RESULT_CANCELED; a second cropper built from the same intent is
		// then confirmed with button1.
		CircleCropActivity cancelled = Robolectric.buildActivity(CircleCropActivity.class, crop).setup().get();
		cancelled.findViewById(R.id.button2).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		CircleCropActivity cropper = Robolectric.buildActivity(CircleCropActivity.class, crop).setup().get();
		cropper.findViewById(R.id.button1).performClick();
		// Only the cropper's result code is passed back, with no data intent.
		shadowOf(setting).receiveResult(crop, shadowOf(cropper).getResultCode(), null);

		Bitmap saved = BitmapFactory.decodeFile(new File(app.getFilesDir(), "CoupleWidgetleft.png").getPath());
		// The left picture is stored as 256x256, red in the middle.
		assertEquals(256, saved.getWidth());
		assertEquals(256, saved.getHeight());
		assertEquals(Color.RED, saved.getPixel(128, 128));
		// Pixel (3,3) lies about 177 px from the centre (128,128), outside the circle of radius
		// 128, so it is transparent.
		assertEquals(0, Color.alpha(saved.getPixel(3, 3))); // outside the circle
		// A second, 128-pixel-wide copy is saved for the widget.
		assertEquals(128, BitmapFactory.decodeFile(new File(app.getFilesDir(), "CoupleWidgetleftw.png").getPath()).getWidth());
		setting.findViewById(R.id.button1).performClick(); // save
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageView left = main.findViewById(R.id.imageView1Per);
		assertEquals(256, ((BitmapDrawable) left.getDrawable()).getBitmap().getWidth());

		// each read of the couple (screen, widget, bar) closes the picture files it decodes
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			new DataMgr(app).getCoupleData();
			new DataMgr(app).getCoupleWidgetData();
		}
		// 40 reads that each left a picture file open would add at least 20 descriptors; staying
		// below that shows they are closed.
		assertTrue(new File("/proc/self/fd").list().length < open + 20);
	}

	@Test
	public void couplePhotoIsCroppedSixteenToNineAndSaved() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		saveCouple(9);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Intent crop = pickPhoto(setting, R.id.ImageView02);
		// The library's CropImageActivity is built from the intent settings started, and its code
		// and result intent go back to settings.
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		shadowOf(setting).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

		Bitmap saved = BitmapFactory.decodeFile(new File(app.getFilesDir(), "CoupleWidgetcouple.png").getPath());
		assertEquals(300, saved.getWidth());
		// 300 × 9 / 16 is 168 in integer maths, so the 300-wide photo is cropped to 300x168.
		assertEquals(300 * 9 / 16, saved.getHeight());
		assertEquals(300 * 9 / 16, ((BitmapDrawable) ((ImageView) setting.findViewById(R.id.ImageView02)).getDrawable()).getBitmap().getHeight());
	}

	@Test
	public void widgetDrawnThenRedrawnByMidnightAlarm() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(BabyMCWidget.class, R.layout.widget);
		// With no couple stored, the widget shows the widget_no_couple text; a tap opens
		// MainActivity.
		assertEquals(app.getString(R.string.widget_no_couple), text(widgets, id));
		widgets.getViewFor(id).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		saveCouple(99);
		Robolectric.buildActivity(MainActivity.class).setup(); // sets the midnight alarm
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The main screen schedules an alarm that repeats each day.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		nm.cancelAll();
		// Firing it redraws the widget with the new count and posts notification 10000, which is
		// why notifications were cleared first.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("100days", text(widgets, id));
		TextView day = widgets.getViewFor(id).findViewById(R.id.textView1);
		assertEquals(Color.WHITE, day.getCurrentTextColor());
		assertTrue(shadowOf(nm).getNotification(10000) != null);
	}

	@Test
	public void anniversaryAlarmFollowsTheDrawerChoice() {
		// Nine days ago makes today day 10, while the trip falls three days ahead.
		saveCouple(9); // its "10days" falls today
		aniversaryData trip = new aniversaryData();
		trip.sName = "Trip";
		trip.dDate.add(Calendar.DATE, 3);
		new DataMgr(app).addAniversary(trip);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView drawer = main.findViewById(R.id.slider);
		TextView row1 = drawer.getAdapter().getView(1, null, drawer).findViewById(R.id.textView4);

		// With the default choice the alarm reports today's 10-day anniversary.
		assertEquals("10days (D-Day)", midnightAlarmText());
		// Choice 2 warns 3 days ahead, so the trip becomes the alarm's text; choice 4 turns the
		// alarm off.
		chooseAlarm(drawer, 2); // 3 days before
		assertEquals("Trip (D-3)", midnightAlarmText());
		chooseAlarm(drawer, 4); // Off
		assertNull(midnightAlarmText());
		// The view taken from drawer row 1 before the choices now shows the aniver5 label.
		assertEquals(app.getString(R.string.aniver5), row1.getText().toString());
	}

	@Test
	public void lockSetRefusedAndOpened() {
		saveCouple(9);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.imageView9).performClick(); // lock on
		Intent set = shadowOf(setting).getNextStartedActivity();
		// TYPE 0 opens the password screen to set a new password.
		assertEquals(0, set.getIntExtra("TYPE", -1));
		PasswordActivity pw = Robolectric.buildActivity(PasswordActivity.class, set).setup().get();
		// An empty password is refused with a toast, and the screen stays open.
		enter(pw, "");
		assertEquals(app.getString(R.string.password_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(pw.isFinishing());
		enter(pw, "1234");
		assertTrue(pw.isFinishing());
		setting.findViewById(R.id.button1).performClick(); // save

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With a lock saved, the main screen asks for the password for result, with TYPE 1.
		Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(1, ask.getIntExtra("TYPE", -1));
		PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class, ask).setup().get();
		enter(lock, "4321");
		assertEquals(app.getString(R.string.password_wrong), ShadowToast.getTextOfLatestToast());
		assertFalse(lock.isFinishing());
		enter(lock, "1234");
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
		// The lock screen's OK is passed back by hand, after which the main screen shows its
		// count.
		shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
		assertEquals("10days", text(main, R.id.textView2));

		MainActivity main2 = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent ask2 = shadowOf(main2).getNextStartedActivityForResult().intent;
		// Backing out of the lock screen finishes the main screen too.
		Robolectric.buildActivity(PasswordActivity.class, ask2).setup().get().onBackPressed();
		assertTrue(main2.isFinishing());
	}

	@Test
	public void getPassDayCountsTheDateItselfAsDayOne() {
		// With zeroDay 0, three days ago is day 4, today day 1, tomorrow 0 and ten days ahead -9;
		// zeroDay 1 makes each count one lower, apart from 0 for today.
		assertEquals(4, passDay(-3, 0));
		assertEquals(1, passDay(0, 0));
		assertEquals(0, passDay(1, 0));
		assertEquals(-9, passDay(10, 0));
		assertEquals(3, passDay(-3, 1));
		assertEquals(0, passDay(0, 1));
		assertEquals(-10, passDay(10, 1));
		TimeZone zone = TimeZone.getDefault();
		// The default zone is switched so 400 days in each direction cross daylight-saving
		// changes, and the counts must still match; the old zone is restored in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York")); // clocks change twice a year
		try {
			for (int d = 1; d <= 400; d++) {
				assertEquals(d + 1, passDay(-d, 0));
				assertEquals(1 - d, passDay(d, 0));
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	void saveCouple(int daysAgo) {
		CoupleData couple = new CoupleData();
		couple.sNickName1 = "Ann";
		couple.sNickName2 = "Ben";
		// The date is moved daysAgo days back from now before the couple is stored.
		couple.dDate.add(Calendar.DATE, -daysAgo);
		new DataMgr(app).addCoupleData(couple);
	}

	String midnightAlarmText() {
		nm.cancelAll();
		// UPDATE_ALARM, sent straight to the widget receiver, runs the midnight check at once; the
		// looper is idled so its notification is posted before it is read.
		app.sendBroadcast(new Intent(app, BabyMCWidget.class).setAction("UPDATE_ALARM"));
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf(nm).getNotification(BabyMCWidget.ANIVERSARY_NOTI_ID);
		// Gives null when no anniversary notification was posted, as when the alarm is off.
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	static void chooseAlarm(ListView drawer, int choice) {
		// Drawer row 1 opens the alarm dialog, and choice is the index of the item clicked in it.
		drawer.performItemClick(null, 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(choice);
	}

	static void enter(PasswordActivity screen, String password) {
		((EditText) screen.findViewById(R.id.pwEditText)).setText(password);
		screen.findViewById(R.id.pwbutton1).performClick();
	}

	static int passDay(int daysFromToday, int zeroDay) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, daysFromToday);
		// Calendar months count from 0, and getPassDay is given them counted from 1.
		return BabyMCCalculator.getPassDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), zeroDay);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(ShadowAppWidgetManager widgets, int id) {
		return ((TextView) widgets.getViewFor(id).findViewById(R.id.textView1)).getText().toString();
	}
}
