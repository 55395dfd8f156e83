package pr.lifestyle.coupleddaywidget;

import java.util.Calendar;

class aniversaryData {
    boolean bPassed = false;
    int nId = -1; // ID
    String sName = ""; // 달력 제목
    String sDate = ""; // 달력 날짜 표시 문자열(Soleil / Lunar)
    /**
     * Display text; dDate is the value used in calculations.
     */
    String sDDay = "";
    int nType = 0;
    Calendar dDate = Calendar.getInstance(); // 실제 달력날짜 계산용
}
