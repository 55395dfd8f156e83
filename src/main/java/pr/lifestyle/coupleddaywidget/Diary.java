/*
 * One diary entry: id, date, body text, and child id defaulting to 1.
 */
package pr.lifestyle.coupleddaywidget;

import java.util.Calendar;

class Diary {

    int nChildId = 1;
    Calendar dDate = Calendar.getInstance(); // 날짜
    String sBody; // 내용
    int nId; // ID
}
