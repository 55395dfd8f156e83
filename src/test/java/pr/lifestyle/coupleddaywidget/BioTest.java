/*
 * Runs the biorhythm screens end to end under Robolectric. A couple is stored first. save() then
 * picks both birthdays through BioSettingActivity's date pickers, taps OK and builds BioActivity
 * from the intent the settings screen started. The checks read the stored birthday anniversaries
 * through DataMgr and the signed percentages the biorhythm screen prints, so each test runs save()
 * before asserting.
 */
package pr.lifestyle.coupleddaywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 13: the biorhythm of both partners. */
@RunWith(RobolectricTestRunner.class)
public class BioTest {

	/**
	 * Searches the whole decor view, so a TextView anywhere in the activity's window is found.
	 */
	private static String text(Activity a, int id) {
		return Kit.text(a.getWindow().getDecorView(), id);
	}

	/** Saves both birthdays in BioSettingActivity and opens the BioActivity it starts. */
	private static BioActivity save(Calendar b1, Calendar b2) {
		BioSettingActivity s = Robolectric.buildActivity(BioSettingActivity.class).setup().get();
		// Each date label opens a date picker, and Kit.pick works on the latest dialog, so every
		// click must come straight before its pick.
		s.findViewById(R.id.textView3).performClick();
		Kit.pick(b1);
		// Runs pending main-looper work so the first date is applied before the second label is
		// tapped.
		Kit.idle();
		s.findViewById(R.id.TextView01).performClick();
		Kit.pick(b2);
		Kit.idle();
		s.findViewById(R.id.button1).performClick();
		// The screen finishes only after accepting the dates; the second test shows that OK with
		// no dates keeps it open.
		assertTrue(s.isFinishing());
		// The intent the settings screen started is reused as is, so BioActivity gets exactly the
		// extras that screen put in.
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(BioActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(BioActivity.class, next).setup().get();
	}

	/** Whether a birthday anniversary of the person (type base 110000 or 111000) falls on c's day. */
	private static boolean birthdayListed(int base, Calendar c) {
		// Matches by type range and calendar day, not by name, because the birthday rows carry an
		// empty name.
		for (aniversaryData a : new DataMgr(RuntimeEnvironment.getApplication()).getAniversary(1)) {
			int late = c.get(Calendar.DATE) - a.dDate.get(Calendar.DATE); // 29 Feb is kept on the 28th
			// The range base to base+26 takes 27 types per person. A row matches in c's month on
			// the same date, or one day earlier when c falls on the 29th: a birthday on 29 Feb
			// stored as the 28th gives late = 1 and still counts.
			if (a.nType >= base && a.nType < base + 27 && a.dDate.get(Calendar.MONTH) == c.get(Calendar.MONTH)
					&& (late == 0 || late == 1 && c.get(Calendar.DATE) == 29))
				return true;
		}
		return false;
	}

	@Test
	public void twoBirthdaysSavedValuesAndTitlesShown() {
		// The couple's nicknames Min and Jun are the titles the biorhythm screen shows for the two
		// people.
		DiaryTest.couple(2024, 0, 10);
		// Both birthdays are offsets from today, so the day counts 10172 and 9103, and the
		// expected percentages, stay the same on any test day.
		Calendar b1 = Kit.day(-10172);
		Calendar b2 = Kit.day(-9103);
		BioActivity bio = save(b1, b2);

		assertTrue(birthdayListed(110000, b1));
		assertTrue(birthdayListed(111000, b2));
		assertEquals("Min", text(bio, R.id.textView3));
		assertEquals("Jun", text(bio, R.id.TextView01));
		// 10172 days: 99, 97 and 99, all high
		assertEquals("▲99", text(bio, R.id.textView5));
		assertEquals("▲97", text(bio, R.id.TextView05));
		assertEquals("▲99", text(bio, R.id.TextView08));
		// The all-high case expects bio_t1; the second person's mixed signs expect bio_t3 below.
		assertEquals(bio.getString(R.string.bio_t1), text(bio, R.id.textView6));
		// 9103 days: body -97, emotion 62, intellect -81
		assertEquals("▼97", text(bio, R.id.TextView02));
		assertEquals("▲62", text(bio, R.id.TextView07));
		assertEquals("▼81", text(bio, R.id.TextView10));
		assertEquals(bio.getString(R.string.bio_t3), text(bio, R.id.textView7));
	}

	@Test
	public void birthdayOptionDayShiftAndMissingDates() {
		DiaryTest.couple(2024, 0, 10);
		DataMgr dm = new DataMgr(RuntimeEnvironment.getApplication());
		// without both dates OK saves nothing and stays
		BioSettingActivity empty = Robolectric.buildActivity(BioSettingActivity.class).setup().get();
		empty.findViewById(R.id.button1).performClick();
		assertFalse(empty.isFinishing());
		// A null couple date shows that nothing was written.
		assertNull(dm.getCoupleDate());

		// born today: day 0 of every cycle; yesterday and tomorrow are one day off either side
		Calendar today = Kit.day(-0);
		Calendar b2 = Kit.day(-400);
		BioActivity bio = save(today, b2);
		assertTrue(birthdayListed(110000, today));
		// Zero on each cycle shows as ▲0, so a value of zero carries the up sign.
		assertEquals("▲0", text(bio, R.id.textView5));
		assertEquals("▲0", text(bio, R.id.TextView05));
		assertEquals("▲0", text(bio, R.id.TextView08));
		assertEquals(bio.getString(R.string.bio_t2), text(bio, R.id.textView6));
		ListView rows = bio.findViewById(R.id.listView1);
		// Kit.rowView uses the laid-out child when there is one, and otherwise asks the adapter
		// for the row.
		View yesterday = Kit.rowView(rows, 0);
		View tomorrow = Kit.rowView(rows, 1);
		// One day before and after day 0, each cycle gives the same size with the opposite sign,
		// so yesterday's ▼ values mirror tomorrow's ▲ values.
		assertEquals("▼26", Kit.text(yesterday, R.id.textView4));
		assertEquals("▼22", Kit.text(yesterday, R.id.TextView01));
		assertEquals("▼18", Kit.text(yesterday, R.id.TextView04));
		assertEquals("▲26", Kit.text(tomorrow, R.id.textView4));
		assertEquals("▲22", Kit.text(tomorrow, R.id.TextView01));
		assertEquals("▲18", Kit.text(tomorrow, R.id.TextView04));

		// the stored dates come back; unticking the option removes both people's birthdays
		BioSettingActivity s = Robolectric.buildActivity(BioSettingActivity.class).setup().get();
		// The flag reads 0 straight after the tap, before OK, so the checkbox writes it at once.
		s.findViewById(R.id.ImageView03).performClick();
		assertEquals(0, dm.getFlagData(DataMgr.FLAG_BIRTH_ANIVERSARY, 1));
		s.findViewById(R.id.button1).performClick();
		assertTrue(s.isFinishing());
		assertFalse(birthdayListed(110000, today));
		assertFalse(birthdayListed(111000, b2));
		// calLeft still holds the first person's birthday after the option is turned off, so only
		// the anniversaries are removed.
		assertEquals(today.get(Calendar.DATE), dm.getCoupleDate().calLeft.get(Calendar.DATE));
	}
}
