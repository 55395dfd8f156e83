/*
 * Calls PR's static helpers directly, with no activity. It checks the months line that resetUI
 * builds from getMonths, getMonthDays and getYMDDisplayString, the English and Russian plural
 * forms, and how getPerDate picks the next anniversary. getYMDDisplayString takes months, days and
 * a total day count; the total is shown only when the month count is 0, and months of 12 or more
 * are split into years. The getMonths test runs the call on a separate thread so that a call that
 * never returns fails the test instead of hanging it.
 */
package pr.lifestyle.coupleddaywidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The PR rules that the main screen, the status bar and the widget rest on. */
@RunWith(RobolectricTestRunner.class)
public class PRRulesTest {
	private static Calendar cal(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		// Months are 1-based here and converted to Calendar's 0-based months. The time of day
		// stays at now, so both dates share the same clock time.
		c.set(y, m - 1, d);
		return c;
	}

	/** The months line as resetUI builds it, from the start y1.m1.d1 to the day y2.m2.d2. */
	private static String line(int y1, int m1, int d1, int y2, int m2, int d2) {
		Calendar start = cal(y1, m1, d1), today = cal(y2, m2, d2);
		// The day reached comes first and the start date second.
		int months = PR.getMonths(today, start);
		// Passing 99 as the total makes the case with no full month visible: "99days" can only
		// come from this argument.
		return PR.getYMDDisplayString(months, PR.getMonthDays(today, start, months), 99);
	}

	@Test
	public void monthsAndDaysAcrossMonthEndsAndTheYearTurn() {
		// From Jan 31, Feb 28 already counts as one month, because February has no 31st. Mar 30
		// gives 1month 30days, and only Mar 31 reaches 2months.
		assertEquals("1month", line(2023, 1, 31, 2023, 2, 28));
		assertEquals("1month 30days", line(2023, 1, 31, 2023, 3, 30));
		assertEquals("2months", line(2023, 1, 31, 2023, 3, 31));
		assertEquals("2months 28days", line(2023, 1, 31, 2023, 4, 28));
		assertEquals("1month 28days", line(2023, 1, 29, 2023, 3, 28));
		// Mar 15 2023 to Jan 20 2025 is 22 months and 5 days, and the 22 months split into 1 year
		// and 10 months.
		assertEquals("1year 10months 5days", line(2023, 3, 15, 2025, 1, 20));
		// Dec 20 to Jan 5 is less than a month, so the 99 total is shown.
		assertEquals("99days", line(2023, 12, 20, 2024, 1, 5));
		assertEquals("1month", line(2023, 12, 20, 2024, 1, 20));
	}

	@Test
	public void aStartAfterTodayCountsNoMonths() throws Exception {
		// A one-cell array lets the lambda write its result. The -1 stays if the call never
		// returns.
		final int[] months = { -1 };
		Thread t = new Thread(() -> months[0] = PR.getMonths(cal(2023, 3, 10), cal(2023, 5, 1)));
		// As a daemon thread, a call that never returns cannot keep the JVM alive; join waits at
		// most 5 s.
		t.setDaemon(true);
		t.start();
		t.join(5000);
		assertFalse("getMonths never returns for a start date after today", t.isAlive());
		assertEquals(0, months[0]);
	}

	@Test
	public void russianAndDefaultForms() {
		String[] en = { PR.getYMDDisplayString(0, 0, 1), PR.getYMDDisplayString(0, 0, 2), PR.getYMDDisplayString(1, 0, 0),
				PR.getYMDDisplayString(1, 1, 0), PR.getYMDDisplayString(2, 3, 0), PR.getYMDDisplayString(12, 0, 0),
				PR.getYMDDisplayString(13, 1, 0), PR.getYMDDisplayString(24, 2, 0) };
		// For example, (13, 1, 0) gives 1year 1month 1day, and (0, 0, 1) shows the total as 1day.
		// A day or month count above 1 takes an s.
		assertEquals(Arrays.asList("1day", "2days", "1month", "1month 1day", "2months 3days", "1year",
				"1year 1month 1day", "2years 2days"), Arrays.asList(en));
		Locale.setDefault(new Locale("ru"));
		String[] ru = { PR.getYMDDisplayString(0, 0, 1), PR.getYMDDisplayString(0, 0, 3), PR.getYMDDisplayString(0, 0, 25),
				PR.getYMDDisplayString(1, 1, 0), PR.getYMDDisplayString(3, 4, 0), PR.getYMDDisplayString(7, 12, 0),
				PR.getYMDDisplayString(12, 0, 0), PR.getYMDDisplayString(13, 0, 0), PR.getYMDDisplayString(26, 3, 0),
				PR.getYMDDisplayString(60, 5, 0) };
		// Russian forms follow the count: 1 takes день, 3 takes дня, and 25 and 12 take дней;
		// likewise 2 takes года and 5 takes лет.
		assertEquals(Arrays.asList("1день", "3дня", "25дней", "1месяц 1день", "3месяца 4дня", "7месяцев 12дней",
				"1год", "1год 1месяц", "2года 2месяца 3дня", "5лет 5дней"), Arrays.asList(ru));
	}

	private static aniversaryData on(String name, int days) {
		aniversaryData a = new aniversaryData();
		a.sName = name;
		// A marker value lets the test check that the anniversary's own sDate is copied into the
		// result.
		a.sDate = name + " date";
		a.dDate = Kit.day(days);
		return a;
	}

	@Test
	public void nextAnniversaryAndItsPercent() {
		CoupleData c = new CoupleData();
		c.dDate = Kit.day(-20);	// day 21 today
		PerDate p = PR.getPerDate(c, new ArrayList<aniversaryData>(Arrays.asList(on("30", 9))));
		assertEquals("30", p.sAniversaryName);
		assertEquals("30 date", p.sDate);
		assertEquals(9, p.nRemainDay);
		// 21 of the 30 days have passed, and 21 × 100 / 30 = 70.
		assertEquals(70, p.nDayPer);	// from the start: 21 of 30 days

		// An anniversary that falls today wins over later ones and reports 0 days left and 100
		// percent.
		p = PR.getPerDate(c, new ArrayList<aniversaryData>(Arrays.asList(on("10", -11), on("21", 0), on("30", 9))));
		assertEquals("21", p.sAniversaryName);
		assertEquals(0, p.nRemainDay);
		assertEquals(100, p.nDayPer);

		// When every anniversary is already past, there is no next one and the result is null.
		assertNull(PR.getPerDate(c, new ArrayList<aniversaryData>(Arrays.asList(on("10", -11), on("20", -1)))));
	}
}
