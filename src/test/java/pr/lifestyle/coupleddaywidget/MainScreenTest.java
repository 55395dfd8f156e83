/*
 * Tests the main screen and the settings and dialogs that change it. settings() taps a drawer row,
 * builds SettingActivity from the intent it started, lets the test act on it, saves, and returns
 * RESULT_OK so the main screen reloads. The tests then compare the main screen's public views with
 * what DataMgr returns. add() writes anniversaries directly, entry() finds one by name, and
 * specialDays() counts rows of type 120000 and above with raw SQL. Some tests set the default
 * locale to Korean to check localized texts and options that depend on the locale.
 */
package pr.lifestyle.coupleddaywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 5: the main screen, its anniversaries and the settings that redraw it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/** Opens the settings from drawer row pos, lets change act on them, saves and returns to main. */
	private static SettingActivity settings(MainActivity main, int pos, Consumer<SettingActivity> change) {
		// The drawer row must start SettingActivity for a result; rows 3 and 4 do so in these
		// tests.
		Kit.tapRow(main.List, pos);
		ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		SettingActivity set = Robolectric.buildActivity(SettingActivity.class, next.intent).setup().get();
		change.accept(set);
		// Saved before the result is delivered, so the main screen's reload reads the new values.
		set.findViewById(R.id.button1).performClick();
		shadowOf(main).receiveResult(next.intent, Activity.RESULT_OK, null);
		Kit.idle();
		return set;
	}

	private static int background(View v) {
		// Expects a plain ColorDrawable background; any other drawable makes the cast throw.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	private static aniversaryData entry(ArrayList<aniversaryData> list, String name) {
		for (aniversaryData a : list)
			if (a.sName.equals(name))
				return a;
		// Returns null for a missing name, so a check that uses the entry then fails on that name.
		return null;
	}

	private static String ymd(Calendar c) {
		// Month plus one with two-digit padding, the same form as the start of an entry's sDate.
		return String.format("%d.%02d.%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
	}

	private static aniversaryData add(DataMgr db, String name, int days) {
		aniversaryData a = new aniversaryData();
		a.sName = name;
		// Only the date is given; the D-day text is worked out when the list is read back.
		a.dDate = Kit.day(days);
		db.addAniversary(a);
		return a;
	}

	@Test
	public void newStartDateAndThemeFromTheSettingsRedrawTheMainScreen() {
		Kit.couple(Kit.day(-20), "Mina", "Joon");
		DataMgr db = new DataMgr(RuntimeEnvironment.getApplication());
		add(db, "Trip", 5);
		MainActivity main = Kit.main();
		assertEquals("21days", main.tvDays.getText().toString());
		final int blue = Color.parseColor("#3b5997");

		SettingActivity set = settings(main, 3, s -> {
			s.findViewById(R.id.imageView6).performClick();
			// Tapping a colour in the picker dialog recolours the settings header at once, before
			// anything is saved.
			ShadowDialog.getLatestDialog().findViewById(R.id.c3).performClick();
			assertEquals(blue, background(s.findViewById(R.id.topLayout)));
			s.findViewById(R.id.button2).performClick();
			Kit.pick(Kit.day(-40));
		});
		assertTrue(set.isFinishing());
		// Colour c3 is stored as theme 2.
		assertEquals(2, db.getCoupleData().nTheme);
		assertEquals(blue, background(main.topLayout));
		assertEquals(blue, main.tvDayName.getCurrentTextColor());
		assertEquals(R.drawable.blue_heart, shadowOf(main.imgheart.getDrawable()).getCreatedFromResId());
		// The start moved to 40 days ago, so today is day 41.
		assertEquals("41days", main.tvDays.getText().toString());
		// the generated ones follow the new date, replaced rather than added; the user's stays
		ArrayList<aniversaryData> list = db.getAniversary(1);
		// 76 generated entries plus Trip make 77, so the old generated set was deleted rather than
		// kept.
		assertEquals(77, list.size());
		// Day 100 is start + 99 = 59 days ahead of today.
		assertEquals("D-59", entry(list, "100days").sDDay);
		assertEquals("D-5", entry(list, "Trip").sDDay);
	}

	@Test
	public void zeroDayShiftsTheCountByOneAndTheMonthsLineGoesOnAndOff() {
		Locale.setDefault(Locale.KOREA);	// the zero-day option is shown in ko, ja and zh
		// If the day 45 days ago is after the 27th, 49 days ago falls on the 24th to 27th, a day
		// every month has, so the month count does not depend on month lengths.
		int ago = Kit.day(-45).get(Calendar.DATE) > 27 ? 49 : 45;	// a start day every month has
		Calendar start = Kit.day(-ago);
		Kit.couple(start, "민아", "준");
		MainActivity main = Kit.main();
		assertEquals((ago + 1) + "일", main.tvDays.getText().toString());
		assertTrue(main.tvMonths.getLayoutParams().height > 0);

		settings(main, 4, s -> {
			s.findViewById(R.id.ImageView04).performClick();	// zero day
			s.findViewById(R.id.ImageView03).performClick();	// the status bar in months and days
		});
		// With the zero-day option the start day counts as day 0, so the count drops by one.
		assertEquals(ago + "일", main.tvDays.getText().toString());
		Calendar hundred = (Calendar) start.clone();
		hundred.add(Calendar.DATE, 100);	// day 100 moves one day later
		assertTrue(entry(main.dataList, "100일").sDate.startsWith(ymd(hundred)));
		// both count months from the day after the start
		Notification bar = shadowOf((NotificationManager) main.getSystemService("notification")).getNotification(10000);
		assertEquals(Kit.text(bar.contentView.apply(main, null), R.id.textView1), main.tvMonths.getText().toString());

		settings(main, 4, s -> s.findViewById(R.id.imageView8).performClick());	// months line off
		// Turning the months line off collapses both the label and its line to height 0.
		assertEquals(0, main.findViewById(R.id.textView6).getLayoutParams().height);
		assertEquals(0, main.tvMonths.getLayoutParams().height);
	}

	@Test
	public void anAnniversaryIsAddedEditedAndDeletedFromTheList() {
		Kit.couple(Kit.day(-20), "Mina", "Joon");
		MainActivity main = Kit.main();
		main.plusBtn.performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		add.findViewById(R.id.button1).performClick();
		// An empty name only shows the toast, and no entry with an empty name appears.
		assertEquals("Input anniversary name.", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, Kit.row(main, ""));
		((EditText) add.findViewById(R.id.editText1)).setText("Trip");
		add.findViewById(R.id.button1).performClick();
		Kit.idle();
		int i = Kit.row(main, "Trip");
		// A new anniversary takes today's date unless one is picked, hence D-Day.
		assertEquals("D-Day", main.dataList.get(i).sDDay);
		assertEquals("Trip", Kit.text(Kit.rowView(main.bt, i), R.id.textView3));

		Kit.tapRow(main.bt, i);
		// Tapping a row opens a list dialog: row 0 edits, row 1 deletes.
		Kit.tapDialogRow(ShadowDialog.getLatestDialog(), 0);	// edit
		Dialog edit = ShadowDialog.getLatestDialog();
		EditText name = (EditText) edit.findViewById(R.id.editText1);
		assertEquals("Trip", name.getText().toString());
		name.setText("Trip to Jeju");
		edit.findViewById(R.id.button3).performClick();
		Kit.pick(Kit.day(5));
		edit.findViewById(R.id.button1).performClick();
		Kit.idle();
		assertEquals(-1, Kit.row(main, "Trip"));
		i = Kit.row(main, "Trip to Jeju");
		assertEquals("D-5", main.dataList.get(i).sDDay);
		// The edit renamed the entry in place: 76 generated plus one.
		assertEquals(77, new DataMgr(main).getAniversary(1).size());

		Kit.tapRow(main.bt, i);
		Kit.tapDialogRow(ShadowDialog.getLatestDialog(), 1);	// delete
		assertEquals(-1, Kit.row(main, "Trip to Jeju"));
		assertEquals(76, new DataMgr(main).getAniversary(1).size());
	}

	@Test
	public void dDayTextsOfPastTodayAndAheadAndPassedBirthdaysAndSpecialDaysHidden() {
		// No couple is stored here, so the list holds only what this test adds.
		DataMgr db = new DataMgr(RuntimeEnvironment.getApplication());
		add(db, "Past", -3);
		add(db, "Today", 0);
		add(db, "Ahead", 10);
		db.addBirthAniversary(Kit.day(-3), 0, 0);	// passed: hidden
		db.addBirthAniversary(Kit.day(1), 0, 1);	// tomorrow: shown
		db.addBirthAniversary(Kit.day(1), 2, 1);	// after next year: hidden
		int year = Calendar.getInstance().get(Calendar.YEAR);
		db.addSpecialAniversary(year - 1, 0);	// passed: hidden
		db.addSpecialAniversary(year + 1, 10);	// next Christmas: shown

		ArrayList<aniversaryData> list = db.getAniversary(1);
		// Three plain entries, the birthday on the next day and the Christmas of next year give 5;
		// the passed and too-distant rows are left out.
		assertEquals(5, list.size());
		assertEquals("D+3", entry(list, "Past").sDDay);
		assertTrue(entry(list, "Past").bPassed);
		assertEquals("D-Day", entry(list, "Today").sDDay);
		assertEquals("D-10", entry(list, "Ahead").sDDay);
		// The birthday row has an empty name and is found by it.
		assertEquals(111000, entry(list, "").nType);
		assertEquals("D-1", entry(list, "").sDDay);
		assertEquals(120010, entry(list, "크리스마스").nType);

		Locale.setDefault(Locale.KOREA);
		// A new DataMgr is made after the locale change because the D-day and date texts are built
		// when the list is read.
		list = new DataMgr(RuntimeEnvironment.getApplication()).getAniversary(1);
		assertEquals("3일 지남", entry(list, "Past").sDDay);
		assertEquals("디데이", entry(list, "Today").sDDay);
		assertEquals("10일 남음", entry(list, "Ahead").sDDay);
		String[] week = { "(일)", "(월)", "(화)", "(수)", "(목)", "(금)", "(토)" };
		// The weekday array starts on Sunday because DAY_OF_WEEK runs from 1 for Sunday.
		assertEquals(ymd(Kit.day(0)) + week[Kit.day(0).get(Calendar.DAY_OF_WEEK) - 1], entry(list, "Today").sDate);
	}

	private static int specialDays(DataMgr db, int year) {
		int n = 0;
		// Rows of type 120000 and above are the special days; the date column is read as text.
		Cursor c = db.getReadableDatabase().rawQuery("SELECT date FROM aniversary WHERE type >= 120000", null);
		while (c.moveToNext())
			n += c.getString(0).startsWith(year + ".") ? 1 : 100;
		c.close();
		return n;
	}

	@Test
	public void koreanSpecialDaysComeOnceAYearAndTellWhatTheyAre() {
		Locale.setDefault(Locale.KOREA);
		Kit.couple(Kit.day(-20), "민아", "준");
		DataMgr db = new DataMgr(RuntimeEnvironment.getApplication());
		int year = Calendar.getInstance().get(Calendar.YEAR);
		SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Opening the settings creates this year's 11 special days, and a second opening adds
		// none.
		assertEquals(11, specialDays(db, year));
		Robolectric.buildActivity(SettingActivity.class).setup();
		assertEquals(11, specialDays(db, year));
		// a new year: last year's days are replaced by this year's
		for (int i = 0; i < 11; i++)
			db.addSpecialAniversary(year - 1, i);
		// Setting the stored year back makes the next opening treat it as a new year and replace
		// last year's rows.
		db.setFlagData(DataMgr.FLAG_CUR_YEAR, year - 1);
		Robolectric.buildActivity(SettingActivity.class).setup();
		assertEquals(11, specialDays(db, year));
		// The first settings screen is still open, and its toggle deletes every special day and
		// then creates this year's again.
		set.findViewById(R.id.ImageView10).performClick();	// off
		assertEquals(0, specialDays(db, year));
		set.findViewById(R.id.ImageView10).performClick();	// on
		assertEquals(11, specialDays(db, year));

		// Next year's date is ahead of any test day, so the entry is listed.
		db.addSpecialAniversary(year + 1, 1);	// the next Valentine's day is always ahead
		MainActivity main = Kit.main();
		// Tapping a special day opens an AlertDialog titled with its name and holding its
		// description.
		Kit.tapRow(main.bt, Kit.row(main, "발렌타인데이"));
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("발렌타인데이", shadowOf(info).getTitle().toString());
		assertTrue(shadowOf(info).getMessage().toString().startsWith("그리스도교의 성인 발렌티노"));
	}
}
