/*
 * Stores a couple's day-counter widget data in a local SQLite database and builds anniversary
 * lists from it. The Couple table holds the start date, nicknames, image paths and widget colours.
 * The aniversary table holds dated milestones whose integer type encodes their kind. flagData
 * holds integer settings keyed by the FLAG_ constants, password holds a passcode row and a pair of
 * dates, and Diary holds dated entries. Saving or changing the start date rebuilds the day and
 * year milestones, while the birthday and special-day series are added or removed separately. Most
 * public methods open, use and close their own connection, whereas the methods taking an
 * SQLiteDatabase leave opening, transactions and closing to the caller.
 */
package pr.lifestyle.coupleddaywidget;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The helper creates the schema in onCreate the first time Widget.db is opened and calls onUpgrade
 * when the stored version is older than the one passed to super.
 */
public class DataMgr extends SQLiteOpenHelper {
	/**
	 * These values are the _id keys of flagData rows that getFlagData and setFlagData look up, so
	 * changing one leaves rows saved under the old key unread.
	 */
	public static int FLAG_ALRAM = 1; // 푸시 알람
	public static int FLAG_WHITE_BORDER = 2; // 사진의 하얀 보더 제거
	public static int FLAG_NICKNAME = 3; // 관계위젯 닉네임 표시 
	public static int FLAG_NICKNAME_COLOR = 4; // 관계 위젯 닉네임 색상 
	public static int FLAG_CUR_YEAR = 5; // 특별 기념일을 등록한 연도
	public static int FLAG_BIRTH_ANIVERSARY = 6; // 생일 기념일 자동 등록 여부
	public static int FLAG_SPECIAL_ANIVERSARY_ON = 10; // 특별 기념일 노출 여부
	public static int FLAG_BETTERY_NOTI = 11; // 배터리 부족 알림
	public static int FLAG_NOTIBAR_ANNIVERSARY_ON = 12; // 노티바 기념일 표시
	
	/**
	 * Used for the couplewidget SharedPreferences and for opening files in the app's private files
	 * directory.
	 */
	Context mContext = null;
	
	/**
	 * The language is read once, when this helper is built, so every localized label and D-day
	 * string this instance produces follows the locale at construction time.
	 */
	Locale lo = Locale.getDefault();
	String languages = lo.getLanguage();
	String KOREAN = "ko";
	
	public DataMgr(Context context) {
		super(context, "Widget.db", null, 115);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The read methods fetch Couple columns by position (0 is _id and 15 is widgetDayC), so
		// the column order here must match those getInt and getString indexes.
		db.execSQL("CREATE TABLE Couple(_id INTEGER PRIMARY KEY AUTOINCREMENT, theme INTEGER, imgPath1 TEXT, imgPath2 TEXT, nickName1 TEXT, nickName2 TEXT, date TEXT, coupleImgPath TEXT, coupleImgOn INTEGER,zeroDayOn INTEGER, aniversaryOn INTEGER, monthsOn INTEGER, password TEXT, passwordOn INTEGER,widgetHeartC INTEGER, widgetDayC INTEGER);");
		db.execSQL("CREATE TABLE aniversary(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date TEXT, type INTEGER);");
		// password has no primary key. Row 1 holds the passcode, and addCoupleDate reuses row 2 to
		// hold two date strings in its pw and email columns.
		db.execSQL("CREATE TABLE password(_id INTEGER , pw TEXT, email TEXT);");
		// flagData also has no unique key; setFlagData keeps one row per _id by checking for an
		// existing row before it inserts.
		db.execSQL("CREATE TABLE flagData(_id INTEGER, val INTEGER);");
		db.execSQL("CREATE TABLE Diary(_id INTEGER PRIMARY KEY AUTOINCREMENT, childId INTEGER, date TEXT, body TEXT, pic TEXT);");
		// aniversary dates are stored as zero-padded yyyy.MM.dd text, so this index and ORDER BY
		// date sort them in chronological order.
		db.execSQL("CREATE INDEX IF NOT EXISTS date on aniversary('date');");
		db.execSQL("CREATE INDEX IF NOT EXISTS date2 on Diary('date');");
		
		// Seeds passcode row 1, because setPassword only updates that row and would change nothing
		// without it.
		ContentValues row = new ContentValues();
		row.put("_id", 1);
		row.put("pw",0);
		row.put("email", "");
		
		db.insert("password", null, row);
	}

	/**
	 * Upserts one integer setting. A lookup chooses between insert and update because the table
	 * has no key to replace on. Example: the first setFlagData(FLAG_CUR_YEAR, n) inserts the row
	 * (5, n), and every later call updates val on that row.
	 */
	public void setFlagData(int nId, int nVal) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		boolean isExist = false;
		Cursor cursor = db.rawQuery("SELECT * FROM flagData WHERE _id = '" + nId + "'", null);
		while (cursor.moveToNext()) {
			isExist = true;
		}
		cursor.close();

		if (isExist == false) { // 하나도 없음
			ContentValues row = new ContentValues();
			row.put("_id", nId);
			row.put("val", nVal);
			
			db.insert("flagData", null, row);
		}
		else { // 업데이트
			ContentValues row = new ContentValues();
			row.put("val", nVal);
			
			db.update("flagData", row, "_id ="+nId, null);
		}
		db.close();
	}

	/**
	 * Returns nDefault when no row has this key. Column 1 is val, and if duplicate rows existed
	 * the last one the cursor visits would win, because the loop overwrites nVal each time.
	 */
	public int getFlagData(int nId, int nDefault) {
		int nVal = nDefault;
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.rawQuery("SELECT * FROM flagData WHERE _id = '" + nId + "'", null);
		while (cursor.moveToNext()) {
			nVal = cursor.getInt(1);
		}
		
		cursor.close();
		db.close();
		
		return nVal;
	}

	/**
	 * Stores two date strings in password row 2, inserting the row the first time and updating it
	 * afterwards. getCoupleDate parses them with setDateFromDB, so they must use the dot-separated
	 * yyyy.MM.dd form.
	 */
	public void addCoupleDate(String sLDate, String sRDate) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		boolean bExist = false;
		
		Cursor cursor = db.rawQuery("SELECT * FROM password WHERE _id = 2", null);
		while (cursor.moveToNext()) {
			bExist = true;
		}
		cursor.close();
		
		if (bExist == false) {		
			ContentValues row = new ContentValues();
			row.put("_id", 2);
			row.put("pw", sLDate);
			row.put("email", sRDate);
	
			db.insert("password", null, row);
	
			db.close();
		}
		else {
			ContentValues row = new ContentValues();
			
			row.put("pw", sLDate);
			row.put("email", sRDate);
			
			db.update("password", row, "_id = 2", null);
			
			db.close();
		}
	}
	
	/**
	 * Returns null when the database cannot be opened or row 2 was never written. Otherwise both
	 * strings are parsed into the object's calendars and passed to BabyMCCalculator.getPassDay.
	 * Each month is passed with one added, because Calendar.MONTH is 0-based.
	 */
	public coupleDate getCoupleDate() {
		coupleDate data = null;
		SQLiteDatabase db = null;
		
		try {
			db = this.getReadableDatabase();
		}
		catch (Exception e) {
			return data;
		}
		
		Cursor cursor = db.rawQuery("SELECT * FROM password WHERE _id = 2", null);
		
		if (cursor.moveToNext()) {
			data = new coupleDate();
			
			data.slDate = cursor.getString(1);
			data.srDate = cursor.getString(2);
			
			setDateFromDB(data.slDate, data.calLeft);
			setDateFromDB(data.srDate, data.calRight);
			
			data.nLeftPassDay = BabyMCCalculator.getPassDay(data.calLeft.get(Calendar.YEAR), data.calLeft.get(Calendar.MONTH) + 1, data.calLeft.get(Calendar.DATE), 0);
			data.nRightPassDay = BabyMCCalculator.getPassDay(data.calRight.get(Calendar.YEAR), data.calRight.get(Calendar.MONTH) + 1, data.calRight.get(Calendar.DATE), 0);
					
			cursor.close();
			db.close();
		}
		else {
			cursor.close();
			db.close();
		}
		
		return data;
	}
	
	/**
	 * Returns the pw column of row 1, or null if that row is absent. onCreate seeds it with the
	 * number 0 in a TEXT column.
	 */
	public String getPassword() {
		String sPW = null;
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.rawQuery("SELECT * FROM password WHERE _id = 1", null);
		while (cursor.moveToNext()) {
			sPW = cursor.getString(1);
		}
		
		cursor.close();
		db.close();
		return sPW;
	}
	
	/**
	 * Only updates row 1, so it relies on onCreate having inserted that row.
	 */
	public void setPassword(String pw) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		ContentValues row = new ContentValues();
		row.put("pw", pw);
		
		db.update("password", row, "_id = 1", null);
		
		db.close();
	}
	
	/**
	 * Removes every anniversary row of this type. The add methods call this first, so a
	 * regenerated milestone replaces its earlier row instead of being added a second time.
	 */
	public void deleteAniversaryByType(int nType) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM aniversary WHERE type='" + nType  +"';");
		db.close();
	}
	
	/**
	 * Runs the same delete on a connection the caller owns, so it can run inside the caller's
	 * transaction and never closes the database.
	 */
	public void _deleteAniversaryByType(SQLiteDatabase db, int nType) {
		db.execSQL("DELETE FROM aniversary WHERE type='" + nType  +"';");
	}
	
	/**
	 * Inserts a milestone on its date exactly as given, with no zero-day adjustment. Type 0 skips
	 * the delete, so any number of type-0 rows can exist side by side, while a nonzero type
	 * replaces the earlier row of that type. The formatted date and the new row id are written
	 * back into data.
	 */
	public void addAniversary(aniversaryData data, boolean bYear) {
		if (data.nType != 0)
			deleteAniversaryByType(data.nType);
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues row = new ContentValues();
		row.put("name", data.sName);

		int nMonth = data.dDate.get(Calendar.MONTH) + 1;
		String sMonth = "" + nMonth; 
		// Zero-padding month and day keeps the yyyy.MM.dd text sortable and gives setDateFromDB
		// fixed dot separators to split on.
		if (nMonth < 10) {
			sMonth = "0" + nMonth;
		}
		int nDay = data.dDate.get(Calendar.DATE);
		String sDay = "" + nDay;
		if (nDay < 10) {
			sDay = "0" + nDay;
		}
		
		data.sDate = data.dDate.get(Calendar.YEAR) + "." + sMonth + "." + sDay;

		row.put("date", data.sDate);
		row.put("type", data.nType);
		
		db.insert("aniversary", null, row);
		
		// The new row's _id is read from the last row of a full-table query and copied into
		// data.nId, so modifyAniversary and deleteAniversary can later find the row by id.
		Cursor cursor = db.rawQuery("SELECT * FROM aniversary", null);

		cursor.moveToLast();
		data.nId = cursor.getInt(0);
		cursor.close();
		db.close();
	}
	
	/**
	 * Does the same formatting and replacement by type as addAniversary(data, bYear), but on the
	 * caller's connection and without closing it. __initAniversary uses it for the year
	 * milestones, so the ZERO_DAY setting never shifts them.
	 */
	public void _addAniversary(SQLiteDatabase db, aniversaryData data, boolean bYear) {
		if (data.nType != 0)
			_deleteAniversaryByType(db, data.nType);
		
		ContentValues row = new ContentValues();
		row.put("name", data.sName);

		int nMonth = data.dDate.get(Calendar.MONTH) + 1;
		String sMonth = "" + nMonth; 
		if (nMonth < 10) {
			sMonth = "0" + nMonth;
		}
		int nDay = data.dDate.get(Calendar.DATE);
		String sDay = "" + nDay;
		if (nDay < 10) {
			sDay = "0" + nDay;
		}
		
		data.sDate = data.dDate.get(Calendar.YEAR) + "." + sMonth + "." + sDay;

		row.put("date", data.sDate);
		row.put("type", data.nType);
		
		db.insert("aniversary", null, row);
		
		Cursor cursor = db.rawQuery("SELECT * FROM aniversary", null);

		cursor.moveToLast();
		data.nId = cursor.getInt(0);
		cursor.close();
	}
	
	
	/**
	 * Caller-connection insert for day-count milestones. When the ZERO_DAY preference is 1,
	 * data.dDate itself is moved forward one day before formatting. Example: a 100-day entry that
	 * getAniversaryData placed 99 days after the start is stored 100 days after it, which counts
	 * the start as day 0 instead of day 1.
	 */
	public void _addAniversary(SQLiteDatabase db, aniversaryData data) {
		if (data.nType != 0)
			_deleteAniversaryByType(db, data.nType);
		
		// 0day가 체크 되어 있으면 하루 더해준다.
		SharedPreferences prefs = mContext.getSharedPreferences("couplewidget", Context.MODE_PRIVATE);
		int iZeroDay = prefs.getInt("ZERO_DAY", 0);
		if (iZeroDay == 1) {
			data.dDate.add(Calendar.DATE, 1);
		}
		
		ContentValues row = new ContentValues();
		row.put("name", data.sName);

		int nMonth = data.dDate.get(Calendar.MONTH) + 1;
		String sMonth = "" + nMonth; 
		if (nMonth < 10) {
			sMonth = "0" + nMonth;
		}
		int nDay = data.dDate.get(Calendar.DATE);
		String sDay = "" + nDay;
		if (nDay < 10) {
			sDay = "0" + nDay;
		}
		
		data.sDate = data.dDate.get(Calendar.YEAR) + "." + sMonth + "." + sDay;

		row.put("date", data.sDate);
		row.put("type", data.nType);
		
		db.insert("aniversary", null, row);
		
		Cursor cursor = db.rawQuery("SELECT * FROM aniversary", null);

		cursor.moveToLast();
		data.nId = cursor.getInt(0);
		cursor.close();
	}

	/**
	 * Standalone version of the zero-day-aware insert. The delete by type uses its own connection,
	 * and then a fresh writable connection is opened for the insert.
	 */
	public void addAniversary(aniversaryData data) {
		if (data.nType != 0)
			deleteAniversaryByType(data.nType);
		
		// 0day가 체크 되어 있으면 하루 더해준다.
		SharedPreferences prefs = mContext.getSharedPreferences("couplewidget", Context.MODE_PRIVATE);
		int iZeroDay = prefs.getInt("ZERO_DAY", 0);
		if (iZeroDay == 1) {
			data.dDate.add(Calendar.DATE, 1);
		}
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues row = new ContentValues();
		row.put("name", data.sName);

		int nMonth = data.dDate.get(Calendar.MONTH) + 1;
		String sMonth = "" + nMonth; 
		if (nMonth < 10) {
			sMonth = "0" + nMonth;
		}
		int nDay = data.dDate.get(Calendar.DATE);
		String sDay = "" + nDay;
		if (nDay < 10) {
			sDay = "0" + nDay;
		}
		
		data.sDate = data.dDate.get(Calendar.YEAR) + "." + sMonth + "." + sDay;

		row.put("date", data.sDate);
		row.put("type", data.nType);
		
		db.insert("aniversary", null, row);
		
		Cursor cursor = db.rawQuery("SELECT * FROM aniversary", null);

		cursor.moveToLast();
		data.nId = cursor.getInt(0);
		cursor.close();
		db.close();
	}	
	
	/**
	 * Updates the name, date and type of the row whose _id is data.nId, and refreshes data.sDate
	 * from dDate as a side effect. It matches no row unless nId came from an earlier insert or
	 * query.
	 */
	public void modifyAniversary(aniversaryData data) {
		SQLiteDatabase db = this.getReadableDatabase();
		ContentValues row = new ContentValues();
		row.put("name", data.sName);

		int nMonth = data.dDate.get(Calendar.MONTH) + 1;
		String sMonth = "" + nMonth; 
		if (nMonth < 10) {
			sMonth = "0" + nMonth;
		}
		int nDay = data.dDate.get(Calendar.DATE);
		String sDay = "" + nDay;
		if (nDay < 10) {
			sDay = "0" + nDay;
		}
		
		data.sDate = data.dDate.get(Calendar.YEAR) + "." + sMonth + "." + sDay;

		row.put("date", data.sDate);
		row.put("type", data.nType);
		
		db.update("aniversary", row, "_id =" + data.nId, null);
		
		db.close();
	}
	
	/**
	 * Deletes by the id that an add method or getAniversary stored in data.nId.
	 */
	public void deleteAniversary(aniversaryData data) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM aniversary WHERE _id='" + data.nId  +"';");
		db.close();
	}

	/**
	 * Looks up the stored date text by exact match, so the argument must use the same zero-padded
	 * yyyy.MM.dd form. Returns only the first match, or null if none. Unlike the list query, it
	 * leaves dDate unset.
	 */
	public aniversaryData getAniversary(String sDate) {
		aniversaryData data = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM aniversary WHERE date = ?", new String[] { String.valueOf(sDate) });
		
		if (cursor.moveToNext()) {
			data = new aniversaryData();
			
			data.nId = cursor.getInt(0);
			data.sName = cursor.getString(1);
			data.sDate = cursor.getString(2);
			data.nType = cursor.getInt(3);
		}

		cursor.close();
		db.close();
		
		return data;
	}
	
	/**
	 * Builds the display list in date order, parsing each stored date into dDate and labelling
	 * each entry with a localized D-day string. The value from getPassDay is reduced by one, so
	 * that 0 means the entry falls today, a positive value means it has passed and a negative
	 * value means it is still ahead. Passed rows typed 110000 or above (birthdays and special
	 * days) are dropped from the list.
	 */
	public ArrayList<aniversaryData> getAniversary(int bAniversayOn) {
		ArrayList<aniversaryData> dataList = new ArrayList<aniversaryData>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM aniversary ORDER BY date ASC", null);
		
		while (cursor.moveToNext()) {
			aniversaryData data = new aniversaryData();
			
			data.nId = cursor.getInt(0);
			data.sName = cursor.getString(1);
			data.sDate = cursor.getString(2);
			
			// The date must be parsed before the weekday suffix is appended, because the suffix
			// would break the day field that setDateFromDB reads after the second dot.
			setDateFromDB(data.sDate, data.dDate);
			
			if (languages.equals(KOREAN)) {
				final String[] dayOfWeek = {"(일)", "(월)" , "(화)" , "(수)" , "(목)" , "(금)" , "(토)"}; 
				// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes this
				// Sunday-first array.
				String reDayOfWeek = dayOfWeek[data.dDate.get(Calendar.DAY_OF_WEEK) - 1];
				
				data.sDate += reDayOfWeek;
			}
			
			data.nType = cursor.getInt(3);
			int nPassedDay = BabyMCCalculator.getPassDay(data.dDate.get(Calendar.YEAR), data.dDate.get(Calendar.MONTH) + 1 , data.dDate.get(Calendar.DATE) , 0);
			// Example: a getPassDay value of 1 becomes 0 and is labelled as D-Day, a value of 4
			// becomes 3 days passed, and a value of -9 becomes 10 days left.
			nPassedDay--;
			if (nPassedDay > 0) {
				// 생일, 특별 기념일은 지난 날을 표시하지 않는다.
				if (data.nType >= 110000)
					continue;
				
				if (languages.equals(KOREAN))
					data.sDDay = nPassedDay + "일 지남";      
				else if (languages.equals("ja")) {
					data.sDDay = nPassedDay + "日経過";
				}
				else if (languages.equals("zh")) {
					data.sDDay = "已過" + nPassedDay + "天" ;
				}
				else  {
					data.sDDay = "D+" + nPassedDay;
				}

				data.bPassed = true;
			}
			else if (nPassedDay == 0) {
				if (languages.equals(KOREAN))
					data.sDDay = "디데이";
				else if (languages.equals("ja"))
					data.sDDay = nPassedDay + "D-デイ";
				else 
					data.sDDay = "D-Day";
			}
			else {
				// Future birthday rows are kept only through next year. With the current year Y, a
				// row dated in Y+1 is listed and a row dated in Y+2 is skipped.
				if (data.nType >= 110000 && data.nType < 120000) {
					Calendar today = Calendar.getInstance();
					int nYear = data.dDate.get(Calendar.YEAR);
					if (nYear > today.get(Calendar.YEAR) + 1) { // 내년 + 올해 까지만 보이도록
						continue;
					}
				}

				if (languages.equals(KOREAN))
					data.sDDay = Math.abs(nPassedDay) + "일 남음";      
				else if (languages.equals("ja"))
					data.sDDay = "あと" + Math.abs(nPassedDay) + "日";
				else if (languages.equals("zh"))
					data.sDDay = "剩下" + Math.abs(nPassedDay) + "天";
				else 
					data.sDDay = "D-" + Math.abs(nPassedDay);
			}
			
			dataList.add(data);
		}

		cursor.close();
		db.close();
		
		return dataList;
	}
	
	/**
	 * Returns the number of Couple rows; zero means no couple record has been saved.
	 */
	public int getCoupleCnt() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM Couple", null);
		int nCnt = cursor.getCount();
		cursor.close();
		db.close();
		return nCnt;
	}

	/**
	 * Inserts the couple row and generates its milestones in one transaction. If any step throws,
	 * endTransaction runs without setTransactionSuccessful, so everything rolls back and the
	 * exception propagates instead of returning false.
	 */
	public boolean addCoupleData(CoupleData data) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues row = new ContentValues();
			row.put("theme", data.nTheme);
			row.put("imgPath1", data.sImgPath1);
			row.put("imgPath2", data.sImgPath2);
			row.put("nickName1", data.sNickName1);
			row.put("nickName2", data.sNickName2);
	
			int nMonth = data.dDate.get(Calendar.MONTH) + 1;
			String sMonth = "" + nMonth; 
			if (nMonth < 10) {
				sMonth = "0" + nMonth;
			}
			int nDay = data.dDate.get(Calendar.DATE);
			String sDay = "" + nDay;
			if (nDay < 10) {
				sDay = "0" + nDay;
			}
			String sDate = data.dDate.get(Calendar.YEAR) + "." + sMonth + "." + sDay;
			
			row.put("date", sDate);
			row.put("coupleImgPath", data.sCoupleImgPath);
			row.put("coupleImgOn", data.nCoupleImgOn);
			row.put("zeroDayOn", data.nZeroDayOn);
			row.put("aniversaryOn", data.nAniversaryOn);
			row.put("monthsOn", data.nMonthsOn);
			row.put("password", data.sPassword);
			row.put("passwordOn", data.nPasswordOn);
			row.put("widgetHeartC", data.nWidgetHeartC);
			row.put("widgetDayC", data.nWidgetDayC);
			
			db.insert("Couple", null, row);
			
			Cursor cursor = db.rawQuery("SELECT * FROM Couple", null);
	
			cursor.moveToLast();
			data.nId = cursor.getInt(0);
			cursor.close();
	
			// The milestones are written through this same connection, so they commit or roll back
			// together with the couple row. __initAniversary works only through db and neither
			// commits nor closes it.
			__initAniversary(db, data.dDate);
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
		return true;
	}
	

	/**
	 * Builds an unsaved day-count milestone whose type equals nDay. Its date lies nDay - 1 whole
	 * 24-hour periods after the instant of cal, so the start date counts as day 1. Example: for
	 * nDay 100 the date is 99 days after the start.
	 */
	public aniversaryData getAniversaryData(Calendar cal, int nDay) {
		aniversaryData data = new aniversaryData();
		data.nType = nDay;
		if (languages.equals(KOREAN))
			data.sName = nDay + "일";
		else if (languages.equals("ja"))
			data.sName = nDay + "日";
		else if (languages.equals("zh"))
			data.sName = nDay + "天";
		else if (languages.equals("ru"))
			data.sName = nDay + "дней";
		else if (languages.equals("de"))
			data.sName = nDay + "Tage";
		else 
			data.sName = nDay + "days";
		
		Calendar dCal = Calendar.getInstance();
		
		long event_day = cal.getTimeInMillis();
		// The long literals keep the millisecond product from overflowing int: 10000 days is
		// 864,000,000,000 ms, far beyond the int range.
		long dd_day = (nDay - 1) * 60L * 60L * 24L * 1000L;
		long d_day = event_day + dd_day;
		
		dCal.setTimeInMillis(d_day);
		
		data.dDate = dCal;

		return data;
	}
	
	/**
	 * Builds an unsaved year milestone typed 100000 + nYear, placed nYear * 12 months after the
	 * start at midnight. Calendar.add clamps the day when the target month is shorter, so a start
	 * on 29 February lands on 28 February in a non-leap year. The Russian and German labels choose
	 * singular or plural forms from nYear.
	 */
	public aniversaryData getAniversaryDataByYear(Calendar cal, int nYear) {
		aniversaryData data = new aniversaryData();
		data.nType = 100000 + nYear;
		
		if (languages.equals(KOREAN))
			data.sName = nYear + "주년";
		else if (languages.equals("ja")) {
			data.sName = nYear + "周年";
		}
		else if (languages.equals("zh")) {
			data.sName = nYear + "周年";
		}
		else if (languages.equals("ru")) {
			if (nYear == 1)
				data.sName = nYear + "год";
			else if (nYear == 2 || nYear == 3 || nYear == 4)
				data.sName = nYear + "года";
			else
				data.sName = nYear + "лет";
		}
		else if (languages.equals("de")) {
			if (nYear == 1)
				data.sName = nYear + "Jahr";
			else
				data.sName = nYear + "Jahre";
		}
		else {
			if (nYear == 1)
				data.sName = nYear + "year";
			else
				data.sName = nYear + "years";
		}

		Calendar dCal = Calendar.getInstance();
		dCal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
		dCal.add(Calendar.MONTH, nYear * 12);

		data.dDate = dCal;
		
		return data;
	}

	// nIdx = 특별 기념일 순번
	private aniversaryData getSpecialAniversaryData(int nYear, int nIdx) {
		// Maps indexes 0 to 10 to a fixed day and a 0-based Calendar month, where 0 is January;
		// for example index 7 gives month 10 (November), day 11. The type 120000 + nIdx gives each
		// special day its own replaceable type.
		aniversaryData data = new aniversaryData();
		data.nType = 120000 + nIdx;

		int nMonth = 0;
		int nDay = 0;
		if (nIdx == 0) {
			data.sName = "다이어리데이";
			nMonth = 0;
			nDay = 14;
		}
		else if (nIdx == 1) {
			data.sName = "발렌타인데이";
			nMonth = 1;
			nDay = 14;
		}
		else if (nIdx == 2) {
			data.sName = "화이트데이";
			nMonth = 2;
			nDay = 14;
		}
		else if (nIdx == 3) {
			data.sName = "로즈데이";
			nMonth = 4;
			nDay = 14;
		}
		else if (nIdx == 4) {
			data.sName = "키스데이";
			nMonth = 5;
			nDay = 14;
		}
		else if (nIdx == 5) {
			data.sName = "실버데이";
			nMonth = 6;
			nDay = 14;
		}
		else if (nIdx == 6) {
			data.sName = "와인데이";
			nMonth = 9;
			nDay = 14;
		}
		else if (nIdx == 7) {
			data.sName = "빼빼로데이";
			nMonth = 10;
			nDay = 11;
		}		
		else if (nIdx == 8) {
			data.sName = "무비데이";
			nMonth = 10;
			nDay = 14;
		}		
		else if (nIdx == 9) {
			data.sName = "허그데이";
			nMonth = 11;
			nDay = 14;
		}	
		else if (nIdx == 10) {
			data.sName = "크리스마스";
			nMonth = 11;
			nDay = 25;
		}

		Calendar dCal = Calendar.getInstance();
		dCal.set(nYear, nMonth, nDay, 0, 0, 0);

		data.dDate = dCal;
		
		return data;
	}	
	
	// nNavi가 0이면 110000번대, 아니면 111000번대 type
	private aniversaryData getBirthAniversaryData(Calendar cal, int nIdx, int nNavi) {
		// Returns the birthday occurrence nIdx years after cal at midnight, with an empty name.
		// The two type ranges let the nNavi 0 and nonzero series exist side by side and be deleted
		// separately. Indexes 0 to 26, which the callers use, stay below the next range in both
		// cases.
		aniversaryData data = new aniversaryData();
		
		if (nNavi == 0) {
			data.nType = 110000 + nIdx;
		}
		else {
			data.nType = 111000 + nIdx;
		}
		data.sName = "";

		Calendar dCal = Calendar.getInstance();
		dCal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
		dCal.add(Calendar.YEAR, nIdx);

		data.dDate = dCal;
		
		return data;
	}

	/**
	 * Generates the fixed milestone set on the caller's connection: days 10, 30 and 50, every 100
	 * days from 100 to 4000 (40 entries), every 1000 days from 5000 to 10000 (6 entries), and
	 * years 1 to 27, which makes 76 rows. Day types stay below 100000, so they never collide with
	 * year types 100001 to 100027. Each add deletes by type first, so running this again replaces
	 * the rows instead of duplicating them.
	 */
	public void __initAniversary(SQLiteDatabase db, Calendar cal) {
		aniversaryData data = getAniversaryData(cal, 10);
		_addAniversary(db, data);

		data = getAniversaryData(cal, 30);
		_addAniversary(db, data);
		
		data = getAniversaryData(cal, 50);
		_addAniversary(db, data);
		
		int magin = 100;
		
		for (int i =0 ; i < 40; i++) {
			data = getAniversaryData(cal, magin);
			_addAniversary(db, data);
			
			magin += 100;
		}
		
		magin = 5000;
		
		for (int i =0 ; i < 6; i++) {
			data = getAniversaryData(cal, magin);
			_addAniversary(db, data);
			
			magin += 1000;
		}
		
		magin = 1;
		for (int i =0 ; i < 27; i++) {
			data = getAniversaryDataByYear(cal, magin);
			// The year milestones use the overload without the zero-day shift, so they fall on the
			// calendar anniversary whatever ZERO_DAY holds.
			_addAniversary(db, data, true);
			
			magin ++;
		}
	}
	
	/**
	 * Standalone version of __initAniversary with its own transaction and connection.
	 * modifyCoupleData calls it after a date change, so the new start date replaces every
	 * generated milestone type.
	 */
	public void _initAniversary(Calendar cal) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		try {
			aniversaryData data = getAniversaryData(cal, 10);
			_addAniversary(db, data);
	
			data = getAniversaryData(cal, 30);
			_addAniversary(db, data);
			
			data = getAniversaryData(cal, 50);
			_addAniversary(db, data);
			
			int magin = 100;
			
			for (int i =0 ; i < 40; i++) {
				data = getAniversaryData(cal, magin);
				_addAniversary(db, data);
				
				magin += 100;
			}
			
			magin = 5000;
			
			for (int i =0 ; i < 6; i++) {
				data = getAniversaryData(cal, magin);
				_addAniversary(db, data);
				
				magin += 1000;
			}
			
			magin = 1;
			for (int i =0 ; i < 27; i++) {
				data = getAniversaryDataByYear(cal, magin);
				_addAniversary(db, data, true);
				
				magin ++;
			}			
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}	
	
	/**
	 * Inserts special day idx for nYear on the caller's connection after removing the existing row
	 * of that type. Unlike the general adders, it does not write the new id back.
	 */
	public synchronized void _addSpecialAniversary(SQLiteDatabase db, int nYear, int idx) {
		aniversaryData data = getSpecialAniversaryData(nYear, idx);

		_deleteAniversaryByType(db, data.nType);
		
		ContentValues row = new ContentValues();
		row.put("name", data.sName);

		int nMonth = data.dDate.get(Calendar.MONTH) + 1;
		String sMonth = "" + nMonth; 
		if (nMonth < 10) {
			sMonth = "0" + nMonth;
		}
		int nDay = data.dDate.get(Calendar.DATE);
		String sDay = "" + nDay;
		if (nDay < 10) {
			sDay = "0" + nDay;
		}
		
		data.sDate = data.dDate.get(Calendar.YEAR) + "." + sMonth + "." + sDay;

		row.put("date", data.sDate);
		row.put("type", data.nType);
		
		db.insert("aniversary", null, row);
		
	}
	
	/**
	 * Standalone form of _addSpecialAniversary. The delete and the insert each run on their own
	 * connection.
	 */
	public synchronized void addSpecialAniversary(int nYear, int idx) {
		aniversaryData data = getSpecialAniversaryData(nYear, idx);

		deleteAniversaryByType(data.nType);
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues row = new ContentValues();
		row.put("name", data.sName);

		int nMonth = data.dDate.get(Calendar.MONTH) + 1;
		String sMonth = "" + nMonth; 
		if (nMonth < 10) {
			sMonth = "0" + nMonth;
		}
		int nDay = data.dDate.get(Calendar.DATE);
		String sDay = "" + nDay;
		if (nDay < 10) {
			sDay = "0" + nDay;
		}
		
		data.sDate = data.dDate.get(Calendar.YEAR) + "." + sMonth + "." + sDay;

		row.put("date", data.sDate);
		row.put("type", data.nType);
		
		db.insert("aniversary", null, row);
		
		db.close();
	}	
	
	
	
	
	/**
	 * Inserts one birthday occurrence on the caller's connection, replacing the row of the same
	 * type.
	 */
	public synchronized void _addBirthAniversary(SQLiteDatabase db, Calendar calStart, int i, int nNavi) {
		aniversaryData data = getBirthAniversaryData(calStart, i, nNavi);

		_deleteAniversaryByType(db, data.nType);
		
		ContentValues row = new ContentValues();
		row.put("name", "");

		int nMonth = data.dDate.get(Calendar.MONTH) + 1;
		String sMonth = "" + nMonth; 
		if (nMonth < 10) {
			sMonth = "0" + nMonth;
		}
		int nDay = data.dDate.get(Calendar.DATE);
		String sDay = "" + nDay;
		if (nDay < 10) {
			sDay = "0" + nDay;
		}
		
		data.sDate = data.dDate.get(Calendar.YEAR) + "." + sMonth + "." + sDay;

		row.put("date", data.sDate);
		row.put("type", data.nType);
		
		db.insert("aniversary", null, row);
		 
	}
	
	
	/**
	 * Same work as _addBirthAniversary, but the delete and the insert each open and close their
	 * own connection.
	 */
	public synchronized void addBirthAniversary(Calendar calStart, int i, int nNavi) {
		aniversaryData data = getBirthAniversaryData(calStart, i, nNavi);

		deleteAniversaryByType(data.nType);
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		
		ContentValues row = new ContentValues();
		row.put("name", "");

		int nMonth = data.dDate.get(Calendar.MONTH) + 1;
		String sMonth = "" + nMonth; 
		if (nMonth < 10) {
			sMonth = "0" + nMonth;
		}
		int nDay = data.dDate.get(Calendar.DATE);
		String sDay = "" + nDay;
		if (nDay < 10) {
			sDay = "0" + nDay;
		}
		
		data.sDate = data.dDate.get(Calendar.YEAR) + "." + sMonth + "." + sDay;

		row.put("date", data.sDate);
		row.put("type", data.nType);
		
		db.insert("aniversary", null, row);
		
		db.close();
		
	}	
	
	
	/**
	 * Builds 27 yearly birthday rows starting from this year's occurrence, all in one transaction.
	 */
	public void _initBirthdayAniversary(Calendar cal, int nNavi) {
		Calendar calStart = Calendar.getInstance();
		calStart.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
		
		Calendar calToday = Calendar.getInstance();
		
		// Moves the start forward one year at a time until it is no earlier than the current year.
		// Example: a birthday 30 years back yields rows for this year through 26 years ahead. This
		// year's date is included even if it has already passed, and getAniversary hides passed
		// rows of these types.
		while (calStart.get(Calendar.YEAR) < calToday.get(Calendar.YEAR)) {
			calStart.add(Calendar.YEAR, 1);
		}
		
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		try {
			for (int i = 0 ; i < 27; i++) {
				_addBirthAniversary(db, calStart, i, nNavi);
			}
	
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}	
	
	/**
	 * Removes both birthday series for indexes 0 to 26, the same range _initBirthdayAniversary
	 * writes.
	 */
	public void _deleteBirthdayAniversary() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0 ; i < 27; i++) {
				_deleteAniversaryByType(db, 110000 + i);
				_deleteAniversaryByType(db, 111000 + i);
			}
	
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
		
	}
	
	/**
	 * Runs its inserts at most once per calendar year. FLAG_CUR_YEAR records the year last
	 * generated, so a second call in the same year does nothing, and the first call in a new year
	 * rewrites all 11 special days for that year, each replacing the previous row of its type.
	 * getFlagData and setFlagData open and close their own connections before this transaction
	 * starts.
	 */
	public void _initSpecialAniversary() {
		int nYear = getFlagData(FLAG_CUR_YEAR, 0);
		
		int nTodayYear = Calendar.getInstance().get(Calendar.YEAR);
		
		if (nYear != nTodayYear) {
			setFlagData(FLAG_CUR_YEAR, nTodayYear);
			
			SQLiteDatabase db = this.getWritableDatabase();
			db.beginTransaction();
			try {
				for (int i = 0 ; i < 11; i++) {
					_addSpecialAniversary(db, nTodayYear,  i);
				}
		
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				db.close();
			}
			
		}
	}
	
	/**
	 * Resets the stored year to 0, so the next _initSpecialAniversary call sees a different year
	 * and regenerates. It then removes types 120000 to 120010.
	 */
	public void _deleteSpecialAniversary() {
		setFlagData(FLAG_CUR_YEAR, 0);
		
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			
			for (int i = 0 ; i < 11; i++) {
				_deleteAniversaryByType(db,  120000 + i);
			}
	
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
		
	}	
	
	
	
	
	
	
	
	
	
	/**
	 * Rewrites every Couple column of row data.nId. The update is done and the connection closed
	 * before milestones are rebuilt, which happens only when bDateChanged is set. User-added
	 * type-0 entries and the birthday and special-day rows stay untouched, because the rebuild
	 * deletes only the day and year types it writes.
	 */
	public boolean modifyCoupleData(CoupleData data, boolean bDateChanged) {
		SQLiteDatabase db = this.getReadableDatabase();
		ContentValues row = new ContentValues();
		row.put("theme", data.nTheme);
		row.put("imgPath1", data.sImgPath1);
		row.put("imgPath2", data.sImgPath2);
		row.put("nickName1", data.sNickName1);
		row.put("nickName2", data.sNickName2);

		int nMonth = data.dDate.get(Calendar.MONTH) + 1;
		String sMonth = "" + nMonth; 
		if (nMonth < 10) {
			sMonth = "0" + nMonth;
		}
		int nDay = data.dDate.get(Calendar.DATE);
		String sDay = "" + nDay;
		if (nDay < 10) {
			sDay = "0" + nDay;
		}
		
		String sDate = data.dDate.get(Calendar.YEAR) + "." + sMonth + "." + sDay;
		
		row.put("date", sDate);

		row.put("coupleImgPath", data.sCoupleImgPath);
		row.put("coupleImgOn", data.nCoupleImgOn);
		row.put("zeroDayOn", data.nZeroDayOn);
		row.put("aniversaryOn", data.nAniversaryOn);
		row.put("monthsOn", data.nMonthsOn);
		row.put("password", data.sPassword);
		row.put("passwordOn", data.nPasswordOn);
		row.put("widgetHeartC", data.nWidgetHeartC);
		row.put("widgetDayC", data.nWidgetDayC);

		db.update("Couple", row, "_id =" + data.nId, null);
		
		db.close();

		if (bDateChanged) {
			_initAniversary(data.dDate);
		}
		
		return true;
	}

	/**
	 * Parses yyyy.MM.dd text into dest by splitting on the first two dots. The text before the
	 * first dot is the year, the part between the dots is the 1-based month (stored minus one),
	 * and the rest is the day. Leading zeros parse normally, so 04 becomes Calendar month 3 and 09
	 * becomes day 9. The time fields of dest are left unchanged.
	 */
	public void setDateFromDB(String sDate, Calendar dest) {
		int nLen = sDate.length();
		char[] ch = new char[nLen];
		int i;
		for (i = 0; i < nLen; i++) {
			ch[i] = sDate.charAt(i);
			if (ch[i] == '.') {
				dest.set(Calendar.YEAR, Integer.parseInt(String.valueOf(ch, 0, i)));
				break;
			}
		}
		int j;
		for (j = i + 1; j < nLen; j++) {
			ch[j] = sDate.charAt(j);
			if (ch[j] == '.') {
				dest.set(Calendar.MONTH, Integer.parseInt(String.valueOf(ch, i + 1, j - 1 - i)) - 1);
				break;
			}
		}
		for (int k = j + 1; k < nLen; k++) {
			ch[k] = sDate.charAt(k);
		}
		dest.set(Calendar.DATE, Integer.parseInt(String.valueOf(ch, j + 1, nLen - j - 1)));
	}

	/**
	 * Deletes the three stored pictures by their saved paths under the app's files directory, plus
	 * the widget copies leftw.png and rightw.png in PR.SPIC_FOLDER. Files that do not exist are
	 * skipped.
	 */
	public void deleteAllPicture(CoupleData data) {
		File leftFile = new File(mContext.getFilesDir() + "/" + data.sImgPath1);
		if (leftFile.exists()) {
			leftFile.delete();
		}
		File rightFile = new File(mContext.getFilesDir() + "/" + data.sImgPath2);
		if (rightFile.exists()) {
			rightFile.delete();
		}
		File coupleFile = new File(mContext.getFilesDir() + "/" + data.sCoupleImgPath);
		if (coupleFile.exists()) {
			coupleFile.delete();
		}
		
		File leftWFile = new File(mContext.getFilesDir() + "/" + PR.SPIC_FOLDER + "leftw.png");
		if (leftWFile.exists()) {
			leftWFile.delete();
		}
		File rightWFile = new File(mContext.getFilesDir() + "/" + PR.SPIC_FOLDER + "rightw.png");
		if (rightWFile.exists()) {
			rightWFile.delete();
		}
	}
	
	/**
	 * Copies a backup from CoupleWidget/folderPath on external storage into app storage: one file
	 * for each non-empty image path, plus the widget copy for each of the first two pictures.
	 * Returns false only when external storage is not mounted. The outcome of
	 * MyBabyBitmap.copyFileToPeakage does not change the return value.
	 */
	public boolean restorePicture(String folderPath, CoupleData data) {
		final String FOLDER = "CoupleWidget";
		boolean bMounted  = false;
		
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			bMounted =false;
		}
		else
		{
			File source_file;
			File source_file_w;
			
			String externalFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
			String imgPath = data.sImgPath1;
			if (imgPath != null && imgPath.length() > 0) {
				source_file = new File(externalFolder + "/" + FOLDER + "/" +folderPath + "/" + imgPath );
				MyBabyBitmap.copyFileToPeakage(mContext, source_file, imgPath);
				
				source_file_w= new File(externalFolder + "/" + FOLDER + "/" + folderPath + "/" + PR.SPIC_FOLDER + "leftw.png" );
				MyBabyBitmap.copyFileToPeakage(mContext, source_file_w, PR.SPIC_FOLDER + "leftw.png");
			}

			imgPath = data.sImgPath2;
			if (imgPath != null && imgPath.length() > 0) {
				source_file = new File(externalFolder + "/" + FOLDER + "/" + folderPath+ "/" + imgPath );
				MyBabyBitmap.copyFileToPeakage(mContext, source_file, imgPath);
		
				source_file_w= new File(externalFolder + "/" + FOLDER + "/" + folderPath + "/" + PR.SPIC_FOLDER + "rightw.png" );
				MyBabyBitmap.copyFileToPeakage(mContext, source_file_w, PR.SPIC_FOLDER + "rightw.png");
			}
			
			imgPath = data.sCoupleImgPath;
			if (imgPath != null && imgPath.length() > 0) {
				source_file = new File(externalFolder + "/" + FOLDER + "/" + folderPath+ "/" + imgPath );
				MyBabyBitmap.copyFileToPeakage(mContext, source_file, imgPath);
			}
			
			
			bMounted = true;
		}
		
		return bMounted;
	}
	
	/**
	 * Mirror of restorePicture. It opens each stored picture and its widget copy from app storage
	 * and hands the stream to MyBabyBitmap.BackupFile under folderPath. A file that cannot be
	 * opened is logged and skipped, so the backup can be partial.
	 */
	public void copyAllPicture(String folderPath, CoupleData data) {
		String imgPath = data.sImgPath1;
		if (imgPath != null && imgPath.length() > 0) {
			FileInputStream is = null;
			try {
				is = mContext.openFileInput(imgPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (is != null) {
				MyBabyBitmap.BackupFile(folderPath + "/" + imgPath, is);
			}
			
			is = null;
			try {
				is = mContext.openFileInput(PR.SPIC_FOLDER + "leftw.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (is != null) {
				MyBabyBitmap.BackupFile(folderPath+"/"+PR.SPIC_FOLDER+"leftw.png", is);
			}
		}

		imgPath = data.sImgPath2;
		if (imgPath != null && imgPath.length() > 0) {
			FileInputStream is = null;
			try {
				is = mContext.openFileInput(imgPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (is != null) {
				MyBabyBitmap.BackupFile(folderPath + "/" + imgPath, is);
			}
			
			is = null;
			try {
				is = mContext.openFileInput(PR.SPIC_FOLDER + "rightw.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (is != null) {
				MyBabyBitmap.BackupFile(folderPath+"/"+PR.SPIC_FOLDER+"rightw.png", is);
			}
		}
		
		imgPath = data.sCoupleImgPath;
		if (imgPath != null && imgPath.length() > 0) {
			FileInputStream is = null;
			try {
				is = mContext.openFileInput(imgPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (is != null) {
				MyBabyBitmap.BackupFile(folderPath + "/" + imgPath, is);
			}
		}
	}
	
	/**
	 * Loads the widget copies leftw.png and rightw.png rather than the stored paths, which serve
	 * only as a gate. A path of five characters or fewer, or a failed open, sets both the path and
	 * the bitmap to null. The couple picture is always cleared, so widget data never carries
	 * bmPicture3.
	 */
	private void setImgBitmapWidget(CoupleData data) {
		FileDescriptor fd = null;
		FileInputStream is = null;
		
		if (data.sImgPath1 != null && data.sImgPath1.length() > 5) {
			try {
				is = mContext.openFileInput(PR.SPIC_FOLDER + "leftw.png");
				if (is != null) {
					fd = is.getFD();
				}
			} catch (IOException e) {
				e.printStackTrace();
				fd = null;
				data.sImgPath1 = null;
				data.bmPicture1 = null;
			}
			if (fd != null) {
				// The bitmap is decoded through the descriptor while the stream is still open, and
				// only then does MyBabyBitmap.close release the stream.
				data.bmPicture1 = BitmapFactory.decodeFileDescriptor(fd);
				MyBabyBitmap.close(is);
			}
			else {
				data.sImgPath1 = null;
				data.bmPicture1 = null;
			}
		}
		else {
			data.sImgPath1 = null;
			data.bmPicture1 = null;
		}

		if (data.sImgPath2 != null && data.sImgPath2.length() > 5) {
			try {
				is = mContext.openFileInput(PR.SPIC_FOLDER + "rightw.png");
				if (is != null) {
					fd = is.getFD();
				}
			} catch (IOException e) {
				e.printStackTrace();
				fd = null;
				data.sImgPath2 = null;
				data.bmPicture2 = null;
			}
			if (fd != null) {
				data.bmPicture2 = BitmapFactory.decodeFileDescriptor(fd);
				MyBabyBitmap.close(is);
			}
			else {
				data.sImgPath2 = null;
				data.bmPicture2 = null;
			}
		}
		else {
			data.sImgPath2 = null;
			data.bmPicture2 = null;
		}

		data.sCoupleImgPath = null;
		data.bmPicture3 = null;
	}
	
	/**
	 * Follows the same gating and null rules as setImgBitmapWidget, but decodes the stored files
	 * themselves, couple picture included.
	 */
	private void setImgBitmap(CoupleData data) {
		FileDescriptor fd = null;
		FileInputStream is = null;
		
		if (data.sImgPath1 != null && data.sImgPath1.length() > 5) {
			try {
				is = mContext.openFileInput(data.sImgPath1);
				if (is != null) {
					fd = is.getFD();
				}
			} catch (IOException e) {
				e.printStackTrace();
				fd = null;
				data.sImgPath1 = null;
				data.bmPicture1 = null;
			}
			if (fd != null) {
				data.bmPicture1 = BitmapFactory.decodeFileDescriptor(fd);
				MyBabyBitmap.close(is);
			}
			else {
				data.sImgPath1 = null;
				data.bmPicture1 = null;
			}
		}
		else {
			data.sImgPath1 = null;
			data.bmPicture1 = null;
		}

		if (data.sImgPath2 != null && data.sImgPath2.length() > 5) {
			try {
				is = mContext.openFileInput(data.sImgPath2);
				if (is != null) {
					fd = is.getFD();
				}
			} catch (IOException e) {
				e.printStackTrace();
				fd = null;
				data.sImgPath2 = null;
				data.bmPicture2 = null;
			}
			if (fd != null) {
				data.bmPicture2 = BitmapFactory.decodeFileDescriptor(fd);
				MyBabyBitmap.close(is);
			}
			else {
				data.sImgPath2 = null;
				data.bmPicture2 = null;
			}
		}
		else {
			data.sImgPath2 = null;
			data.bmPicture2 = null;
		}

		if (data.sCoupleImgPath != null && data.sCoupleImgPath.length() > 5) {
			try {
				is = mContext.openFileInput(data.sCoupleImgPath);
				if (is != null) {
					fd = is.getFD();
				}
			} catch (IOException e) {
				e.printStackTrace();
				fd = null;
				data.sCoupleImgPath = null;
				data.bmPicture3 = null;
			}
			if (fd != null) {
				data.bmPicture3 = BitmapFactory.decodeFileDescriptor(fd);
				MyBabyBitmap.close(is);
			}
			else {
				data.sCoupleImgPath = null;
				data.bmPicture3 = null;
			}
		}
		else {
			data.sCoupleImgPath = null;
			data.bmPicture3 = null;
		}
	}
	
	/**
	 * Reads the start date and the two widget colour columns; with several Couple rows, the last
	 * row visited wins. Returns null when the table is empty. Otherwise nDay comes from getPassDay
	 * with the 1-based month and the caller's nZeroDay, computed after the connection is closed.
	 */
	public Widget1Data getCoupleDay(int nZeroDay) {
		Widget1Data data = null;
		boolean isEmpty = true;
		Calendar coupleDate = Calendar.getInstance();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM Couple", null);
		
		while (cursor.moveToNext()) {
			data = new Widget1Data();
			
			String sDate = cursor.getString(6);
			setDateFromDB(sDate, coupleDate);
			
			data.nWidgetHeartC = cursor.getInt(14);
			data.nWidgetDayC = cursor.getInt(15);
			
			isEmpty = false;
		}
		cursor.close();
		db.close();
		
		if(isEmpty) {
			data = null;
		} else {
			data.nDay = BabyMCCalculator.getPassDay(coupleDate.get(Calendar.YEAR), coupleDate.get(Calendar.MONTH) + 1, coupleDate.get(Calendar.DATE), nZeroDay);
		}
		
		return data;
	}
	
	/**
	 * Maps Couple columns by position into a CoupleData and attaches the widget bitmaps. Returns
	 * null when there is no row, and the last row when there are several.
	 */
	public CoupleData getCoupleWidgetData() {
		CoupleData data = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM Couple", null);
		while (cursor.moveToNext()) {
			data = new CoupleData();
			
			data.nId = cursor.getInt(0);
			data.nTheme = cursor.getInt(1);
			data.sImgPath1 = cursor.getString(2);
			data.sImgPath2 = cursor.getString(3);
			data.sNickName1 = cursor.getString(4);
			data.sNickName2 = cursor.getString(5);
			
			String sDate = cursor.getString(6);
			setDateFromDB(sDate, data.dDate);
			
			data.sCoupleImgPath = cursor.getString(7);
			data.nCoupleImgOn = cursor.getInt(8);
			data.nZeroDayOn = cursor.getInt(9);
			data.nAniversaryOn = cursor.getInt(10);
			data.nMonthsOn = cursor.getInt(11);
			data.sPassword = cursor.getString(12);
			data.nPasswordOn = cursor.getInt(13);
			data.nWidgetHeartC = cursor.getInt(14);
			data.nWidgetDayC = cursor.getInt(15);
			
			setImgBitmapWidget(data);
		}
		
		cursor.close();
		db.close();
		
		return data;
	}
	
	
	/**
	 * Maps the columns the same way as getCoupleWidgetData, but loads the original pictures,
	 * couple picture included.
	 */
	public CoupleData getCoupleData() {
		CoupleData data = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM Couple", null);

		while (cursor.moveToNext()) {
			data = new CoupleData();
			
			data.nId = cursor.getInt(0);
			data.nTheme = cursor.getInt(1);
			data.sImgPath1 = cursor.getString(2);
			data.sImgPath2 = cursor.getString(3);
			data.sNickName1 = cursor.getString(4);
			data.sNickName2 = cursor.getString(5);
			
			String sDate = cursor.getString(6);
			setDateFromDB(sDate, data.dDate);
			
			data.sCoupleImgPath = cursor.getString(7);
			data.nCoupleImgOn = cursor.getInt(8);
			data.nZeroDayOn = cursor.getInt(9);
			data.nAniversaryOn = cursor.getInt(10);
			data.nMonthsOn = cursor.getInt(11);
			data.sPassword = cursor.getString(12);
			data.nPasswordOn = cursor.getInt(13);
			data.nWidgetHeartC = cursor.getInt(14);
			data.nWidgetDayC = cursor.getInt(15);
			
			setImgBitmap(data);
		}
		
		cursor.close();
		db.close();
		
		return data;
	}
	
	/**
	 * Only adds tables and indexes missing from older schemas. Nothing is dropped or altered, so
	 * existing Couple, aniversary and password data carries over. The first index statement
	 * requires the aniversary table to exist already.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("CREATE TABLE if not exists flagData(_id INTEGER, val INTEGER);");
		
		db.execSQL("CREATE TABLE if not exists Diary(_id INTEGER PRIMARY KEY AUTOINCREMENT, childId INTEGER, date TEXT, body TEXT, pic TEXT);");
		
		// date 컬럼 인덱스
		db.execSQL("CREATE INDEX IF NOT EXISTS date on aniversary('date');");
		db.execSQL("CREATE INDEX IF NOT EXISTS date2 on Diary('date');");
	}
	
	/**
	 * When no row matches, the new Diary is returned with its default values rather than null. The
	 * date stored with slashes is parsed by setDateFromDB2.
	 */
	public Diary getDiaryDataAll(int nId) {
		Diary data = new Diary();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM Diary WHERE _id = " + nId, null);
		while (cursor.moveToNext()) {
			data.nId = cursor.getInt(0);
			data.nChildId = cursor.getInt(1);
			
			String sDate = cursor.getString(2);
			setDateFromDB2(sDate, data.dDate);
			data.sBody = cursor.getString(3);
		}
		cursor.close();
		db.close();
		
		return data;
	}
	
	/**
	 * Lists the entries of dDate's month, newest first, by matching the substring year/M/ with an
	 * unpadded month. The trailing slash keeps month 1 from matching months 10 to 12, because
	 * year/1/ never appears inside year/10/05. The day is zero-padded, so the descending text
	 * order within one month is chronological.
	 */
	public ArrayList<Diary> getDiaryData(int nChildId, Calendar dDate) {
		ArrayList<Diary> dataList = new ArrayList<Diary>();
		SQLiteDatabase db = this.getReadableDatabase();
		
		int nMonth = dDate.get(Calendar.MONTH) + 1;
		String sDateTemp = dDate.get(Calendar.YEAR) + "/" + nMonth + "/";
		Cursor cursor = db.rawQuery("SELECT * FROM Diary WHERE date LIKE '%" + sDateTemp + "%' ORDER BY date DESC", null);
		
		while (cursor.moveToNext()) {
			Diary data = new Diary();
			data.nId = cursor.getInt(0);
			data.nChildId = cursor.getInt(1);
			
			String sDate = cursor.getString(2);
			setDateFromDB2(sDate, data.dDate);
			data.sBody = cursor.getString(3);
			
			dataList.add(data);
		}
		cursor.close();
		db.close();
		
		return dataList;
	}
	
	/**
	 * Slash-separated twin of setDateFromDB for the Diary format year/M/dd. The month may have one
	 * or two digits, because it is located by the separators.
	 */
	public void setDateFromDB2(String sDate, Calendar dest) {
		int nLen = sDate.length();
		char[] ch = new char[nLen];
		int i;
		for (i = 0; i < nLen; i++) {
			ch[i] = sDate.charAt(i);
			if (ch[i] == '/') {
				dest.set(Calendar.YEAR, Integer.parseInt(String.valueOf(ch, 0, i)));
				break;
			}
		}
		int j;
		for (j = i + 1; j < nLen; j++) {
			ch[j] = sDate.charAt(j);
			if (ch[j] == '/') {
				dest.set(Calendar.MONTH, Integer.parseInt(String.valueOf(ch, i + 1, j - 1 - i)) - 1);
				break;
			}
		}
		for (int k = j + 1; k < nLen; k++) {
			ch[k] = sDate.charAt(k);
		}
		dest.set(Calendar.DATE, Integer.parseInt(String.valueOf(ch, j + 1, nLen - j - 1)));
	}
	
	/**
	 * Inserts a placeholder Diary row with only childId set, leaving date and body null, and
	 * writes its id back so modifyDiary can later update that row by id.
	 */
	public void addDiaryEmpty(Diary data) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues row = new ContentValues();
		
		row.put("childId", 1);
		
		db.insert("Diary", null, row);
		
		Cursor cursor = db.rawQuery("SELECT * FROM Diary", null);
		
		cursor.moveToLast();
		data.nId = cursor.getInt(0);
		cursor.close();
		
		db.close();
	}
	
	/**
	 * The day is zero-padded but the month is not; for example month 3, day 5 is written as
	 * year/3/05, the form that getDiaryData's LIKE pattern and setDateFromDB2 rely on. childId is
	 * always written as 1.
	 */
	public boolean addDiary(Diary data) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues row = new ContentValues();
		
		String sDate;
		if (data.dDate.get(Calendar.DATE) < 10) {
			sDate = data.dDate.get(Calendar.YEAR) + "/" + (data.dDate.get(Calendar.MONTH) + 1) + "/0" + data.dDate.get(Calendar.DATE);
		}
		else {
			sDate = data.dDate.get(Calendar.YEAR) + "/" + (data.dDate.get(Calendar.MONTH) + 1) + "/" + data.dDate.get(Calendar.DATE);
		}
		
		row.put("childId", 1);
		row.put("date", sDate);
		row.put("body", data.sBody);
		
		db.insert("Diary", null, row);
		
		Cursor cursor = db.rawQuery("SELECT * FROM Diary", null);
		
		cursor.moveToLast();
		data.nId = cursor.getInt(0);
		cursor.close();
		
		db.close();
		
		return true;
	}
	
	/**
	 * Rewrites the date, body and childId of row data.nId, using the same date format as addDiary.
	 */
	public boolean modifyDiary(Diary data) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		ContentValues row = new ContentValues();
		
		String sDate;
		if (data.dDate.get(Calendar.DATE) < 10) {
			sDate = data.dDate.get(Calendar.YEAR) + "/" + (data.dDate.get(Calendar.MONTH) + 1) + "/0" + data.dDate.get(Calendar.DATE);
		}
		else {
			sDate = data.dDate.get(Calendar.YEAR) + "/" + (data.dDate.get(Calendar.MONTH) + 1) + "/" + data.dDate.get(Calendar.DATE);
		}
		
		row.put("childId", 1);
		row.put("date", sDate);
		row.put("body", data.sBody);
		
		db.update("Diary", row, "_id =" + data.nId, null);
		
		db.close();
		
		return true;
	}
	
	/**
	 * Deletes the row with id data.nId and returns true once the statement has run.
	 */
	public boolean deleteDiary(Diary data) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM Diary WHERE _id='" + data.nId  +"';");
		db.close();
		
		return true;
	}
}
