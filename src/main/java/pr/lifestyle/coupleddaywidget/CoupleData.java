package pr.lifestyle.coupleddaywidget;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Calendar;

/**
 * Holds one couple's settings in memory, with defaults for a new record; the ...On fields default
 * to 0 or 1, and the pictures start null until loaded.
 */
class CoupleData {
	int nId;
	int nTheme = 0;
	String sImgPath1 = "";
	String sImgPath2 = "";
	String sNickName1 = "";
	String sNickName2 = "";
	Calendar dDate = Calendar.getInstance();
	String sCoupleImgPath = "";
	int nCoupleImgOn = 1;
	int nZeroDayOn = 0;
	int nAniversaryOn = 1;
	int nMonthsOn = 1;
	
	String sPassword = "";
	int nPasswordOn = 0;
	
	int nWidgetHeartC = 0;
	/**
	 * Defaults to opaque white, parsed from hex into an ARGB int.
	 */
	int nWidgetDayC = Color.parseColor("#ffffff");
	
	Bitmap bmPicture1 = null;
	Bitmap bmPicture2 = null;
	Bitmap bmPicture3 = null;
}
