/*
 * Tests the couple calendar (DiaryActivity) and its memo screens. couple() stores a couple and
 * opens the main screen, and BioTest reuses it. memo() writes an entry straight through DataMgr.
 * showMonth() pages with the real left and right buttons, working out the month difference from
 * the year and month labels on screen. day() reads a grid cell through DiaryActivity's public
 * view-id tables. One test changes the default time zone, so restoreZone puts back the zone that
 * was captured when the test instance was built.
 */
package pr.lifestyle.coupleddaywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 and 12: the couple calendar and its memos. */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest {
	/**
	 * Captured when the instance is built, before any test body can change the default.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		// Runs after every test, so the Berlin zone of the daylight-saving test does not leak into
		// later tests.
		TimeZone.setDefault(zone);
	}

	/** Min and Jun together since the given day (month 0-based), on the main screen. */
	static MainActivity couple(int y, int m, int d) {
		Calendar start = Calendar.getInstance();
		// set(y, m, d) changes only the date fields, so the start keeps the current time of day.
		start.set(y, m, d);
		Kit.couple(start, "Min", "Jun");
		return Kit.main();
	}

	private static String text(Activity a, int id) {
		return Kit.text(a.getWindow().getDecorView(), id);
	}

	private static int height(Activity a, int id) {
		// Reads the height from the layout params, which the grid sets to 0 to collapse a row.
		return a.findViewById(id).getLayoutParams().height;
	}

	/** Pages with the real month buttons from the shown month to the given one (month 0-based). */
	private static void showMonth(Activity a, int year, int month) {
		// Both months become year*12 + month0. When January 2024 is shown (label "1") and April is
		// wanted (3), 24288 - 24291 gives -3, so the button is pressed three times to the right.
		int n = Integer.parseInt(text(a, R.id.textView1)) * 12 + Integer.parseInt(text(a, R.id.TextView01)) - 1
				- (year * 12 + month);
		// A positive n means the target is earlier, so it goes left. Only one of the two loops
		// runs, and each stops with n at 0.
		for (; n > 0; n--) a.findViewById(R.id.leftBtn).performClick();
		for (; n < 0; n++) a.findViewById(R.id.rightBtn).performClick();
	}

	private static String day(Activity a, int cell) {
		// Cells are numbered from 0, starting on the Sunday of the first week row, so the leading
		// cells belong to the month before.
		return text(a, DiaryActivity.selTextViewId[cell]);
	}

	private static void memo(int y, int m, int d, String body) {
		Diary diary = new Diary();
		diary.dDate.set(y, m, d);
		diary.sBody = body;
		// Stored straight away without the editor, so the calendar reads it when it is built.
		new DataMgr(RuntimeEnvironment.getApplication()).addDiary(diary);
	}

	@Test
	public void monthGridPlacesDaysAnniversariesAndMemos() {
		couple(2024, 0, 10);
		memo(2024, 3, 5, "picnic");
		DiaryActivity cal = Robolectric.buildActivity(DiaryActivity.class).setup().get();

		// The calendar opens on whatever month is current, so paging keeps the expected cells the
		// same on any test day.
		showMonth(cal, 2024, 3);
		assertEquals("2024", text(cal, R.id.textView1));
		assertEquals("4", text(cal, R.id.TextView01));
		// 1 April 2024 is a Monday: Sunday's cell holds 31 March, the 30th ends in cell 30
		assertEquals("31", day(cal, 0));
		assertEquals("01", day(cal, 1));
		assertEquals("30", day(cal, 30));
		assertEquals("01", day(cal, 31));
		// With 1 April in cell 1, day d sits in cell d, so 5 April's memo shows in memo view 5.
		assertEquals("picnic", text(cal, DiaryActivity.selImageViewId[5]));
		// The start on 10 Jan is day 1, so day 100 is 18 April, cell 18, where the anniversary
		// name fills the cell's third slot.
		assertEquals("100days", text(cal, DiaryActivity.selTextViewId2[18][2]));
		assertTrue(height(cal, DiaryActivity.selTextViewId2[18][2]) > 0);

		cal.findViewById(R.id.rightBtn).performClick();
		assertEquals("5", text(cal, R.id.TextView01));
		// 1 May 2024 is a Wednesday
		assertEquals("30", day(cal, 2));
		assertEquals("01", day(cal, 3));
		// Paging clears the memo text of cells that have no memo in the new month.
		assertEquals("", text(cal, DiaryActivity.selImageViewId[5]));
		// no anniversary in May: the name row of the same cell collapses
		assertEquals(0, height(cal, DiaryActivity.selTextViewId2[18][2]));
	}

	@Test
	public void monthEdgesDayCountsAndMonthQuery() {
		couple(2024, 0, 10);
		memo(2024, 0, 5, "january");
		memo(2024, 10, 6, "november");
		DiaryActivity cal = Robolectric.buildActivity(DiaryActivity.class).setup().get();

		showMonth(cal, 2024, 0);
		// the leading cell comes from December of the year before
		assertEquals("31", day(cal, 0));
		assertEquals("01", day(cal, 1));
		assertEquals("january", text(cal, DiaryActivity.selImageViewId[5]));
		assertEquals("", text(cal, DiaryActivity.selImageViewId[6]));
		// day counts: none before the start, then odd days only (Jan 10 is day 1)
		assertEquals("", text(cal, DiaryActivity.selTextViewId2[9][0]));
		assertEquals("1day", text(cal, DiaryActivity.selTextViewId2[10][0]));
		assertEquals("", text(cal, DiaryActivity.selTextViewId2[11][0]));
		assertEquals("3days", text(cal, DiaryActivity.selTextViewId2[12][0]));
		// getPassDay takes a 1-based month here: (2024, 1, 10) is the start, day 1, and earlier
		// days go to 0 and then below.
		assertEquals(1, cal.getPassDay(2024, 1, 10));
		assertEquals(2, cal.getPassDay(2024, 1, 11));
		assertEquals(0, cal.getPassDay(2024, 1, 9));
		assertEquals(-1, cal.getPassDay(2024, 1, 8));

		cal.findViewById(R.id.rightBtn).performClick();
		// leap February: Thursday the 1st, 29 days
		assertEquals("01", day(cal, 4));
		assertEquals("29", day(cal, 32));
		assertEquals("01", day(cal, 33));

		showMonth(cal, 2024, 11);
		// Paging right from December rolls the year over to 2025 and the month label back to 1.
		cal.findViewById(R.id.rightBtn).performClick();
		assertEquals("2025", text(cal, R.id.textView1));
		assertEquals("1", text(cal, R.id.TextView01));
		assertEquals("01", day(cal, 3));
		cal.findViewById(R.id.leftBtn).performClick();
		assertEquals("2024", text(cal, R.id.textView1));
		assertEquals("12", text(cal, R.id.TextView01));

		// March 2025 starts on a Saturday: its 31st is the last cell that has memo views
		showMonth(cal, 2025, 2);
		// The 1st in cell 6 puts the 31st in 6 + 30 = 36.
		assertEquals("01", day(cal, 6));
		assertEquals("31", day(cal, 36));
		assertEquals("01", day(cal, 37));
		// November's memo shows only in November 2024 (Friday the 1st, the 6th in cell 10)
		showMonth(cal, 2024, 10);
		assertEquals("november", text(cal, DiaryActivity.selImageViewId[10]));
	}

	@Test
	public void dayCountKeepsCalendarDaysAcrossDaylightSaving() {
		// The Berlin clocks shift by an hour between the start and 16 Jan, so the count has to
		// come out in whole calendar days on both sides of the change.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		couple(2024, 6, 1);
		DiaryActivity cal = Robolectric.buildActivity(DiaryActivity.class).setup().get();
		// 8 Oct 2024 (summer time, like the start) and 16 Jan 2025 (winter time) are days 100 and 200,
		// the dates of the 100 and 200 days anniversaries
		assertEquals(100, cal.getPassDay(2024, 10, 8));
		assertEquals(200, cal.getPassDay(2025, 1, 16));
	}

	@Test
	public void memoWrittenViewedSharedEditedAndDeleted() {
		couple(2024, 0, 10);
		DataMgr dm = new DataMgr(RuntimeEnvironment.getApplication());
		Calendar april = Calendar.getInstance();
		april.set(2024, 3, 1);
		// The controller is kept so the calendar can be paused and resumed later to pick up the
		// saved memo.
		ActivityController<DiaryActivity> ctrl = Robolectric.buildActivity(DiaryActivity.class).setup();
		DiaryActivity cal = ctrl.get();
		showMonth(cal, 2024, 3);

		// a tap on an empty day (5 April, cell 5) opens the editor
		cal.findViewById(DiaryActivity.selLayoutId[5]).performClick();
		Intent write = shadowOf(cal).getNextStartedActivity();
		assertEquals(DiaryViewActivity.class.getName(), write.getComponent().getClassName());
		DiaryViewActivity w = Robolectric.buildActivity(DiaryViewActivity.class, write).setup().get();
		assertEquals("2024. 04. 05(FRI)", text(w, R.id.editText1));
		// Saving with an empty body only shows the toast: the editor stays open and April has no
		// memo.
		w.findViewById(R.id.RelativeLayout03).performClick();
		assertEquals(w.getString(R.string.input_contents), ShadowToast.getTextOfLatestToast());
		assertFalse(w.isFinishing());
		assertTrue(dm.getDiaryData(1, april).isEmpty());
		((EditText) w.findViewById(R.id.editText2)).setText("picnic");
		w.findViewById(R.id.RelativeLayout03).performClick();
		assertTrue(w.isFinishing());

		// Pause and resume make the calendar redraw from the database, which brings in the memo
		// just saved.
		ctrl.pause().resume();
		assertEquals("picnic", text(cal, DiaryActivity.selImageViewId[5]));
		cal.findViewById(DiaryActivity.selLayoutId[5]).performClick();
		// The same cell now holds a memo, so the tap opens the detail view instead of the editor.
		Intent view = shadowOf(cal).getNextStartedActivity();
		assertEquals(DetailViewActivity.class.getName(), view.getComponent().getClassName());
		DetailViewActivity v = Robolectric.buildActivity(DetailViewActivity.class, view).setup().get();
		assertEquals("picnic", text(v, R.id.textView1));
		assertEquals("2024. 04. 05(FRI)", text(v, R.id.editText1));
		assertEquals("2months", text(v, R.id.button2));

		v.findViewById(R.id.RelativeLayout01).performClick();
		Intent chooser = shadowOf(v).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share action wraps the real send intent in the chooser's EXTRA_INTENT. Its text has
		// the body set apart by blank lines.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\n\npicnic\n\n"));

		// Edit starts the editor filled with the memo and finishes the detail screen.
		v.findViewById(R.id.RelativeLayout03).performClick();
		Intent edit = shadowOf(v).getNextStartedActivity();
		assertEquals(DiaryViewActivity.class.getName(), edit.getComponent().getClassName());
		assertTrue(v.isFinishing());
		DiaryViewActivity e = Robolectric.buildActivity(DiaryViewActivity.class, edit).setup().get();
		assertEquals("2024. 04. 05(FRI)", text(e, R.id.editText1));
		assertEquals("picnic", text(e, R.id.editText2));
		((EditText) e.findViewById(R.id.editText2)).setText("picnic at noon");
		e.findViewById(R.id.RelativeLayout03).performClick();
		// Editing replaces the memo rather than adding one: April still has a single entry, on the
		// same day.
		assertEquals(1, dm.getDiaryData(1, april).size());
		Diary saved = dm.getDiaryData(1, april).get(0);
		assertEquals("picnic at noon", saved.sBody);
		assertEquals(5, saved.dDate.get(Calendar.DATE));

		// The first detail screen has finished, so the same view intent builds a fresh one for the
		// delete.
		DetailViewActivity d = Robolectric.buildActivity(DetailViewActivity.class, view).setup().get();
		d.findViewById(R.id.button4).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Delete asks first. The positive button runs the deletion, and the idle lets it finish
		// before the checks.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Kit.idle();
		assertTrue(d.isFinishing());
		assertTrue(dm.getDiaryData(1, april).isEmpty());
	}
}
