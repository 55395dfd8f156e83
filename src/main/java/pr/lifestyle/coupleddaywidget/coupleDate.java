/*
 * Holds two Calendars, each initially the current time, each paired with a string and a day count.
 */
package pr.lifestyle.coupleddaywidget;

import java.util.Calendar;

class coupleDate {
    // 첫번째 날짜
    Calendar calLeft = Calendar.getInstance();

    // 두번째 날짜
    Calendar calRight = Calendar.getInstance();

    String slDate;
    String srDate;

    int nLeftPassDay; // day
    int nRightPassDay;
}
