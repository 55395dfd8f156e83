/*
 * Plain holder of two day counts, two strings and two Calendars.
 */
package pr.lifestyle.coupleddaywidget;

import java.util.Calendar;

class PerDate {
    int nDayPer;
    int nRemainDay;
    String sDate;
    String sAniversaryName;

    Calendar dStartDate;
    Calendar dEndDate;
}
