package pr.lifestyle.coupleddaywidget;

import java.util.Calendar;

public class BabyMCCalculator {

	/**
	 * Counts days from the given date (month 1-based) to today. The date is pinned to 00:00:00 and
	 * today to 23:59:59, so integer division by a day's milliseconds yields whole days. The date
	 * itself is day 1: a date 3 days ago gives 4, today gives 1, tomorrow 0 and a date 10 days
	 * ahead -9. nZeroDay 1 (the ZERO_DAY setting, counting from day 0) gives one less. Both times
	 * are taken as local clock time (zone and daylight-saving offsets added), so a daylight-saving
	 * change in between does not add or lose a day.
	 */
	public static int getPassDay(int year, int month, int day, int nZeroDay) {

		Calendar calStartDate = Calendar.getInstance();
		// Calendar months start at 0, so month 1 becomes January. The time of day stays as now;
		// the other getPassDay pins it.
		calStartDate.set(year, month - 1, day);
		int result = getPassDay(calStartDate, Calendar.getInstance());

		if (nZeroDay == 1)
			result--;

		return result;
	}

	/**
	 * Counts days from the start's date to the end's date (neither is changed): the start is
	 * pinned to 00:00:00 and the end to 23:59:59, both taken as local clock time. The start
	 * itself is day 1; an end one day before it gives 0 and two days before -1.
	 */
	public static int getPassDay(Calendar start, Calendar end) {

		long event_day;
		long now_day;
		Calendar calStartDate = Calendar.getInstance();
		// Only the date is copied, so start's time of day does not matter and start itself is left
		// unchanged.
		calStartDate.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DATE));
		calStartDate.set(Calendar.HOUR_OF_DAY, 0);
		calStartDate.set(Calendar.MINUTE, 0);
		calStartDate.set(Calendar.SECOND, 0);
		event_day = calStartDate.getTimeInMillis() + calStartDate.get(Calendar.ZONE_OFFSET) + calStartDate.get(Calendar.DST_OFFSET);

		Calendar cal = (Calendar) end.clone();
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		now_day = cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);

		int result = 0;

		if (event_day < now_day) {
			// The +1 makes the count inclusive of the start day. Removing it would shift every
			// shown day count and the odd-day labels by one.
			long d_day = (now_day - event_day) / (60 * 60 * 24 * 1000) + 1;
			result = (int) d_day;
		} else {
			// Division truncates toward zero, so any end up to a day before the start returns
			// 0, and callers treat 0 and below as "not yet started".
			long d_day = (now_day - event_day) / (60 * 60 * 24 * 1000);
			result = (int) d_day;
		}

		return result;
	}
}
