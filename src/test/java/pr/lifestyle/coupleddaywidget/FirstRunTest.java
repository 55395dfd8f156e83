/*
 * Follows the first launch. The empty main screen starts SettingActivity for a result; the names
 * and start date are filled in and saved, and the result is handed back to the main screen. In
 * between, DataMgr is read to check the single couple and the exact set of generated
 * anniversaries. The result must be delivered and the looper idled before the main screen's texts
 * are read.
 */
package pr.lifestyle.coupleddaywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 1: the first run, from the empty main screen through the settings to the counted couple. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
	@Test
	public void savingTheFirstSettingsCreatesTheCoupleAndItsAnniversaries() {
		MainActivity main = Kit.main();
		// With no couple stored, the main screen starts the settings on its own, with request code
		// 11.
		ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SettingActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(11, next.requestCode);
		// Pressing back here does not close the main screen.
		main.onBackPressed();	// back on the main screen before the couple is saved
		assertFalse(main.isFinishing());

		SettingActivity set = Robolectric.buildActivity(SettingActivity.class, next.intent).setup().get();
		((EditText) set.findViewById(R.id.editText1)).setText("Mina");
		((EditText) set.findViewById(R.id.EditText01)).setText("Joon");
		// button2 opens the date picker, and after the pick it shows the date as year.month.day
		// without zero padding.
		set.findViewById(R.id.button2).performClick();
		// With the start 20 days ago counted as day 1, today is day 21.
		Calendar start = Kit.day(-20);
		Kit.pick(start);
		assertEquals("" + start.get(Calendar.YEAR) + "." + (start.get(Calendar.MONTH) + 1) + "." + start.get(Calendar.DATE),
				Kit.text(set.getWindow().getDecorView(), R.id.button2));
		set.findViewById(R.id.button1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		assertTrue(set.isFinishing());

		// 10, 30, 50 days, every 100 days to 4000, 5000 to 10000 days, years 1 to 27
		DataMgr db = new DataMgr(main);
		assertEquals(1, db.getCoupleCnt());
		TreeSet<String> want = new TreeSet<String>();
		for (int d : new int[] { 10, 30, 50 })
			want.add(d + "days");
		for (int d = 100; d <= 4000; d += 100)
			want.add(d + "days");
		for (int d = 5000; d <= 10000; d += 1000)
			want.add(d + "days");
		for (int y = 1; y <= 27; y++)
			want.add(y + (y == 1 ? "year" : "years"));
		ArrayList<aniversaryData> list = db.getAniversary(1);
		TreeSet<String> got = new TreeSet<String>();
		for (aniversaryData a : list)
			got.add(a.sName);
		// The size is checked apart from the name set, so a repeated name would fail the count
		// even though the set ignores it.
		assertEquals(76, list.size());
		assertEquals(want, got);
		for (aniversaryData a : list) {
			if (a.sName.equals("100days"))
				assertEquals("D-79", a.sDDay);	// the start is day 1: day 100 is 99 days after it
			if (a.sName.equals("1year")) {
				Calendar y = (Calendar) start.clone();
				y.add(Calendar.YEAR, 1);
				// The 1-year entry falls on the start date plus one calendar year, with month and
				// day padded to two digits.
				assertEquals(String.format("%d.%02d.%02d", y.get(Calendar.YEAR), y.get(Calendar.MONTH) + 1, y.get(Calendar.DATE)), a.sDate);
			}
		}

		// Handing the result back makes the main screen reload what was just saved.
		shadowOf(main).receiveResult(next.intent, Activity.RESULT_OK, null);
		Kit.idle();
		assertEquals("21days", main.tvDays.getText().toString());
		assertEquals("21days", main.tvMonths.getText().toString());
		assertEquals("Mina", main.tvNick1.getText().toString());
		assertEquals("Joon", main.tvNick2.getText().toString());
		// next: 30 days in 9 days, counted from the 10 days 11 days ago: 12 of 21 days
		assertEquals("30days", main.tvDayName.getText().toString());
		assertEquals("D-9", main.tvPerInfo.getText().toString());
		// 12 * 100 / 21 = 57.14, shown as 57%.
		assertEquals("57%", main.tvPercent.getText().toString());
		assertEquals("10days", Kit.text(Kit.rowView(main.bt, 0), R.id.textView3));
		// Row 0 is the 10-day entry, on start + 9, which is 11 days before today.
		assertEquals("D+11", Kit.text(Kit.rowView(main.bt, 0), R.id.TextView01));
	}
}
