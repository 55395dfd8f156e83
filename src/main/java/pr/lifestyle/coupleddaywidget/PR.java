/*
 * Holds the app's shared static helpers: theme-indexed drawable and color lookups,
 * locale-dependent unit words and elapsed-time strings, calendar arithmetic, and the code that
 * builds the ongoing status-bar notification. barAlarm ties most of them together. It reads the
 * couple record and flags from DataMgr and SharedPreferences, then shows either a plain day count
 * or a years/months/days string built by getMonths, getMonthDays and getYMDDisplayString in that
 * order. It also picks the next anniversary through getPerDate and posts notification 10000.
 * Static fields keep process-wide state such as the color last chosen by setThemeColor, and every
 * text helper reads the default locale's language on each call.
 */
package pr.lifestyle.coupleddaywidget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class PR {
	
	public final static int STAGE_MAX = 8;
	
	public static final int Version = 148;

	public static int ViewCnt = 0;
	public static String SPIC_FOLDER = "CoupleWidget";			// local folder
	public static int MarketType = 0;
	public static String AD_ADAM = "YOUR_ADAM_CLIENT_ID"; 
	public static String AD_ADMOB = "ca-app-pub-0000000000000000/0000000000";
	public static String ADMOB_FULL = "ca-app-pub-0000000000000000/0000000001";
	
	/**
	 * Request codes for the gallery pick and crop steps; each value is distinct so a result
	 * handler can tell which step returned.
	 */
	public static final class requestCode {
		public static final int PICK_FROM_GALLERY = 0;
		public static final int CROP_FROM_GALLERY = 1;		
		
		public static final int PICK_FROM_GALLERY2 = 2;
		public static final int CROP_FROM_GALLERY2 = 3;		
	}

	public static Bitmap    mCropBitmap = null;
	
	public static int mImgLocation = 0;
	
	public static boolean isFirst = false;
	public static boolean isFirstSetting = false;
	
	public static boolean bFullAded = false;
	
	public static boolean mbBirthAdd = false;
	
	/**
	 * Written only by setThemeColor in this class; stays 0 until that method is called with a
	 * theme index from 0 to 15.
	 */
	public static int mThemeColor = 0;
	
	public static MainActivity mMainAct = null;
	
	/**
	 * Maps a theme index (0–15) to its heart drawable; any other index returns 0, which is not a
	 * valid resource id.
	 */
	public static int getThemeHeartRes( int nTheme )
	{
		if ( nTheme == 0 )	return R.drawable.mint_heart;		// MINT
		if ( nTheme == 1 )	return R.drawable.pink_heart; 		// PINK
		if ( nTheme == 2 )	return R.drawable.blue_heart; 		// BLUE
		if ( nTheme == 3 ) 	return R.drawable.default_heart;  // DEFAULT ( PURPLE )
		if ( nTheme == 4 ) 	return R.drawable.coffee_heart;   // COFFEE
		if ( nTheme == 5 ) 	return R.drawable.yellow_heart;   // YELLOW
		if ( nTheme == 6 ) 	return R.drawable.red_heart;      // Red
		if ( nTheme == 7 ) 	return R.drawable.b_heart;      // B
		if ( nTheme == 8 ) 	return R.drawable.teal_heart;      
		if ( nTheme == 9 ) 	return R.drawable.green_heart;  
		if ( nTheme == 10 ) return R.drawable.orange_heart;  
		if ( nTheme == 11) 	return R.drawable.gray_heart;  
		if ( nTheme == 12) 	return R.drawable.black_heart;  
		if ( nTheme == 13) 	return R.drawable.sky_heart;  
		if ( nTheme == 14) 	return R.drawable.red2_heart;  
		if ( nTheme == 15) 	return R.drawable.bam_heart;  
		return 0;
	}
	
	
	/* 위젯 리소스  */
	public static int getWidgetHeartRes( int nFlag )
	{
		if ( nFlag == 0 )	return R.drawable.white_heart;		// white
		if ( nFlag == 1 )	return R.drawable.mint_heart; 		// mint
		if ( nFlag == 2 )	return R.drawable.pink_heart;		// pink
		if ( nFlag == 3 )	return R.drawable.blue_heart;		// blue
		if ( nFlag == 4 )	return R.drawable.default_heart;	// default
		if ( nFlag == 5 )	return R.drawable.coffee_heart;		// coffee
		if ( nFlag == 6 )	return R.drawable.yellow_heart;	    // yellow
		if ( nFlag == 7 )	return R.drawable.black_heart;	    // black
		if ( nFlag == 8 )	return R.drawable.red_heart;	    // red
		if ( nFlag == 9) 	return R.drawable.b_heart;      	// B		
		if ( nFlag == 10 ) 	return R.drawable.teal_heart;      
		if ( nFlag == 11 ) 	return R.drawable.green_heart;  
		if ( nFlag == 12 ) 	return R.drawable.orange_heart;  
		if ( nFlag == 13) 	return R.drawable.gray_heart;  
		if ( nFlag == 14) 	return R.drawable.sky_heart;  
		if ( nFlag == 15) 	return R.drawable.red2_heart;  		
		if ( nFlag == 16) 	return R.drawable.bam_heart;  
		return 0;
	}
	
	/**
	 * A null view is ignored. Flag 0 always shows the disabled check; any non-zero flag shows the
	 * theme's enabled check. A theme outside 0–15 leaves the current image unchanged.
	 */
	public static void setCheck( ImageView iv,int nTheme, int nFlag )
	{
		if ( iv == null )	return;
		
		if ( nFlag == 0  ) {
			iv.setImageResource( R.drawable.check_disable );
		}
		else {
			if ( nTheme == 0 )	{	// mint
				iv.setImageResource( R.drawable.check_enable );
			}
			else if ( nTheme == 1 ){	// pink
				iv.setImageResource( R.drawable.pink_check_enable );
			}
			else if ( nTheme == 2 ){	// blue
				iv.setImageResource( R.drawable.blue_check_enable );
	        }
			else if ( nTheme == 3  ){	// default
	        	iv.setImageResource( R.drawable.default_check_enable );
	        }
			else if ( nTheme == 4  ){	// coffee
	        	iv.setImageResource( R.drawable.coffee_check_enable );
	        }
			 else if ( nTheme == 5 ) {	
	        	iv.setImageResource( R.drawable.yellow_check_enable );
	        }
			else if ( nTheme == 6 ){
 				iv.setImageResource( R.drawable.red_check_enable );
			}
			else if ( nTheme == 7 ) {	
	        	iv.setImageResource( R.drawable.b_check_enable );
	        }
			else if ( nTheme == 8 ) {	
	        	iv.setImageResource( R.drawable.teal_check_enable );
	        }
			else if ( nTheme == 9 ) {	
	        	iv.setImageResource( R.drawable.green_check_enable );
	        }
			else if ( nTheme == 10 ) {	
	        	iv.setImageResource( R.drawable.orange_check_enable );
	        }
			else if ( nTheme == 11 ) {	
	        	iv.setImageResource( R.drawable.gray_check_enable );
	        }
			else if ( nTheme == 12 ) {	
	        	iv.setImageResource( R.drawable.black_check_enable );
	        }
			else if ( nTheme == 13 ) {	
	        	iv.setImageResource( R.drawable.sky_check_enable );
	        }
			else if ( nTheme == 14 ) {	
	        	iv.setImageResource( R.drawable.red2_check_enable );
	        }
			else if ( nTheme == 15 ) {	
	        	iv.setImageResource( R.drawable.bam_check_enable );
	        }

		}		
	}
	
	/**
	 * Stores the parsed color in the static mThemeColor instead of returning it. An index outside
	 * 0–15 leaves the previous value in place.
	 */
	public static void setThemeColor( int nTheme )
	{
		if ( nTheme == 0 )			mThemeColor = Color.parseColor( "#3bbec0" );
		else if ( nTheme == 1 )		mThemeColor = Color.parseColor( "#ea4c88" );
		else if ( nTheme == 2 )		mThemeColor = Color.parseColor( "#3b5997" );
		else if ( nTheme == 3 )		mThemeColor = Color.parseColor( "#a4489a" );
		else if ( nTheme == 4 )		mThemeColor = Color.parseColor( "#825e51" );
		
		else if ( nTheme == 5 )		mThemeColor = Color.parseColor( "#eac248" );
		else if ( nTheme == 6 )		mThemeColor = Color.parseColor( "#bd4036" );
		else if ( nTheme == 7 )		mThemeColor = Color.parseColor( "#217dd0" );
		else if ( nTheme == 8 )		mThemeColor = Color.parseColor( "#009688" );
		else if ( nTheme == 9 )		mThemeColor = Color.parseColor( "#4caf50" );
		
		else if ( nTheme == 10 )	mThemeColor = Color.parseColor( "#ff9800" );
		else if ( nTheme == 11 )	mThemeColor = Color.parseColor( "#607d8b" );
		else if ( nTheme == 12 )	mThemeColor = Color.parseColor( "#2e3641" );
		else if ( nTheme == 13 )	mThemeColor = Color.parseColor( "#3da1d8" );
		else if ( nTheme == 14 )	mThemeColor = Color.parseColor( "#dd5555" );
		else if ( nTheme == 15 )	mThemeColor = Color.parseColor( "#96525c" );
	}
	
	/**
	 * Returns only the unit word; the caller puts the number in front. For Korean, Japanese and
	 * Chinese the word never changes with val. Russian chooses among three forms from the whole
	 * value: 1 or less, exactly 2–4, or anything else (so 5 and 22 both take the third form).
	 */
	public static String getMonthString(Context con, int val) 
	{
		Locale lo = Locale.getDefault();
		String languages = lo.getLanguage();		

		final String KOREAN = "ko";

		if (languages.equals(KOREAN)) {
			return "개월";
		} else if (languages.equals("ja")) {
			return "ヶ月";
		} else if (languages.equals("zh")) {
			return "個月";
		} else if (languages.equals("ru"))
		{
			// Values of 1 or less, including 0 and negatives, take the singular form here and in
			// the German and default branches.
			if (val <= 1)
				return "месяц";
			else {
				if (val == 2 || val == 3 || val == 4)
					return "месяца";
				else
					return "месяцев";
			}
		}
		else if (languages.equals("de"))
		{
			if ( val <= 1 )		return "Monat";
			else				return "Monate";
		} else {
			if (val <= 1)
				return "month";
			else
				return "months";
		}
	}

	/**
	 * Same language dispatch as getMonthString, for day units. For Russian, 0 and 1 take the
	 * singular form; negative values fall through to the last form, unlike the "val <= 1" rule
	 * used for German and English.
	 */
	public static String getDayString( Context con, int val) {

		Locale lo = Locale.getDefault();
		String languages = lo.getLanguage();

		final String KOREAN = "ko";

		if (languages.equals(KOREAN)) {
			return "일";
		} else if (languages.equals("ja")) {
			return "日";
		} else if (languages.equals("zh")) {
			return "天";
		} else if (languages.equals("ru")) {
			if (val == 1 || val == 0)
				return "день";
			else {
				if (val == 2 || val == 3 || val == 4)
					return "дня";
				else
					return "дней";
			}
		}
		else if (languages.equals("de"))
		{
			if ( val <= 1 )		return "Tag";
			else				return "Tage";
		} else {
			if (val <= 1)
				return "day";
			else
				return "days";
		}
	}

	/**
	 * Counts whole months from birth to today by stepping birth forward one month at a time.
	 * Example: birth Jan 15, today Mar 20: Feb does not match (nMonth 1), Mar matches, and 20 >=
	 * 15 adds one, giving 2. If birth is in today's year and month, or after today, the result is 0.
	 */
	public static int getMonths(Calendar today, Calendar birth) {

		int nMonth = 0;
		// Time of day is reset to 0:00:00 so the before() test compares against the start of the
		// birth day. Milliseconds are left as they were.
		Calendar maginCal = Calendar.getInstance();
		maginCal.set(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		int nTodayYear = today.get( Calendar.YEAR );
		int nTodayMonth = today.get( Calendar.MONTH ) ;
		int nTodayDay = today.get( Calendar.DAY_OF_MONTH );
		
		if ( maginCal.before(today) && ( nTodayYear != maginCal.get(Calendar.YEAR) || nTodayMonth != maginCal.get(Calendar.MONTH)))
		{
			while (true) {
				// Calendar.add clamps the day to the month's length, and later steps keep the
				// clamped day: Jan 31 becomes Feb 28, then Mar 28. The check below therefore
				// compares with the birth day, clamped to the reached month's length.
				maginCal.add(Calendar.MONTH, 1);  
				if ( nTodayYear == maginCal.get(Calendar.YEAR) && nTodayMonth == maginCal.get(Calendar.MONTH) )	break;
				nMonth++;
			}
			if (nTodayDay >= Math.min(birth.get(Calendar.DAY_OF_MONTH), maginCal.getActualMaximum(Calendar.DAY_OF_MONTH)) )		nMonth++;
		}
		return nMonth;
		
	}

	// 1개월단위를 뺀 나머지 일자를 계산하기 위함
	public static int getMonthDays(Calendar today, Calendar birth,int nMonths )
	{
		// Counts leftover days after getMonths' whole months; it expects nMonths to be the value
		// getMonths returned for the same two dates.
		int nDays = 0;

		Calendar maginCal = Calendar.getInstance();
		maginCal.set(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		// add clamps to the month's length: a birth on the 31st plus one month lands on the last
		// day of a shorter month. Counting then starts from that clamped day.
		maginCal.add(Calendar.MONTH, nMonths);

		int nTodayMonth = today.get( Calendar.MONTH ) ;
		int nTodayDay = today.get( Calendar.DAY_OF_MONTH );
		
		// Steps one day at a time while today's year, month or day is ahead of the cursor.
		// Example: birth Jan 15, nMonths 2 gives Mar 15; with today Mar 20 the loop runs five
		// times (16…20) and returns 5.
		while ( today.get(Calendar.YEAR) > maginCal.get(Calendar.YEAR) || nTodayMonth > maginCal.get(Calendar.MONTH) || nTodayDay > maginCal.get(Calendar.DAY_OF_MONTH))
		{
			maginCal.add(Calendar.DATE, 1);
			nDays++;
		}
		return nDays;
	}
	

	public static String getYMDDisplayString(int nThisMonth, int nDays,
			int nPassedDay) {
		String sMonth;

		Locale lo = Locale.getDefault();
		String languages = lo.getLanguage();

		final String KOREAN = "ko";

		// With no whole month elapsed, the text is built from nPassedDay alone and nDays is
		// ignored.
		if (nThisMonth == 0) {
			
	
			if (languages.equals(KOREAN)) {
				sMonth = nPassedDay + "일째";
			} else if (languages.equals("ja")) {
				sMonth = nPassedDay + "日目";
			} else if (languages.equals("zh")) {
				sMonth = nPassedDay + "天";
			} else if (languages.equals("ru"))
			{
				// Russian day form follows the same 0–1 / 2–4 / other split as getDayString.
				if ( nPassedDay == 1 || nPassedDay == 0 )			sMonth = nPassedDay + "день";
				else if ( nPassedDay == 2 || nPassedDay == 3 || nPassedDay == 4 )	sMonth = nPassedDay + "дня";
				else {
					 sMonth = nPassedDay + "дней";
				}
			}
			else if (languages.equals("de"))
			{
				if ( nPassedDay == 1 )	sMonth = nPassedDay + "Tag";
				else					sMonth = nPassedDay + "Tage";

			} else {
				if ( nPassedDay == 1 )	sMonth = nPassedDay + "day";
				else					sMonth = nPassedDay + "days";
			}
		}
		else {
			// Russian is handled first and separately because years, months and days each need
			// their own three-way plural choice.
			if ( languages.equals("ru") )
			{
				// Example: 14 months and 3 days gives nYear 1, nThisMonth 2, then "1год 2месяца
				// 3дня". Exactly 12 months with 0 days gives just "1год".
				if (nThisMonth >= 12) {
					int nYear = nThisMonth / 12;
					nThisMonth = nThisMonth % 12;
					String sYear = "лет";
					if (nYear == 1)
						sYear = "год";
					else if (nYear == 2 || nYear == 3 || nYear == 4)
						sYear = "года";

					// sMonth1 defaults to a single space, so when no months remain after the year
					// split the days still come after a separator.
					String sMonth1 = " ";
					if (nThisMonth > 0) {
						if (nThisMonth == 1)
							sMonth1 = " " + nThisMonth + "месяц";
						else if (nThisMonth == 2 || nThisMonth == 3
								|| nThisMonth == 4)
							sMonth1 = " " + nThisMonth + "месяца";
						else
							sMonth1 = " " + nThisMonth + "месяцев";
					}

					// When there are leftover months, an extra space is added before the day count
					// because sMonth1 ends in the month word, not in a space.
					if ( nDays == 1 )				{ if ( nThisMonth == 0 )	sMonth = nYear + sYear + sMonth1 + nDays + "день";
													  else 						sMonth = nYear + sYear + sMonth1 + " " +nDays + "день";
													}
					else if ( nDays == 0 ) 			{ if ( nThisMonth == 0 )	sMonth = nYear + sYear;
													  else						sMonth = nYear + sYear + sMonth1;
													}
					else if ( ( nDays == 2 || nDays == 3 || nDays == 4 ))	
													{	if ( nThisMonth == 0 )	sMonth = nYear + sYear + sMonth1 + nDays + "дня";
														else					sMonth = nYear + sYear + sMonth1 + " " + nDays + "дня";
													}
					else 							{ if ( nThisMonth == 0 )	sMonth = nYear + sYear + sMonth1 + nDays + "дней";
													  else						sMonth = nYear + sYear + sMonth1 + " " + nDays + "дней";
													}
												}
					else {
						// Under 12 months in Russian: the month part ends in a space and the day
						// part is appended after it. With 0 days that trailing space stays.
						sMonth = "";
						if (nThisMonth > 0) {
							if (nThisMonth == 1) sMonth = nThisMonth + "месяц ";
							else if (nThisMonth == 2 || nThisMonth == 3|| nThisMonth == 4) sMonth = nThisMonth + "месяца ";
							else sMonth = nThisMonth + "месяцев ";
						}

						if (nDays == 1)			 sMonth += nDays + "день";
						else if ( nDays == 0) 	
												 ;
						else {
							if ( nDays == 2 || nDays == 3 || nDays == 4 )	sMonth +=  nDays + "дня";
							else											sMonth += nDays + "дней";
						}
					}					
			}
			else  if (nThisMonth >= 12) {
				int nYear = nThisMonth / 12;
				nThisMonth = nThisMonth % 12;
				String sTempYear;
				if (languages.equals(KOREAN)) {
					sTempYear = "년";
				} else if (languages.equals("ja")) {
					sTempYear = "年";
				} else if (languages.equals("zh")) {
					sTempYear = "年";
				} else if (languages.equals("de"))
				{
					if (nYear == 1)
						 sTempYear = "Jahr";
					else sTempYear = "Jahre";
				}
				else {
					if (nYear == 1)
						 sTempYear = "year";
					else sTempYear = "years";
				}
				
				// The year part always comes first. The month and day parts below are appended
				// only when they are non-zero.
				sMonth = nYear + sTempYear;

				if (nThisMonth > 0) {
					String sTempMonth;
					if (languages.equals(KOREAN)) {
						// Only Korean, German and the default branch put a leading space before
						// the month part; Japanese and Chinese join the parts directly.
						sTempMonth = " " + nThisMonth + "개월";
					} else if (languages.equals("ja")) {
						sTempMonth = nThisMonth + "ヶ月";
					} else if (languages.equals("zh")) {
						sTempMonth = nThisMonth + "個月";
					} else if (languages.equals("de"))
					{
						if (nThisMonth == 1)
							sTempMonth = " " + nThisMonth + "Monat";
						else sTempMonth = " " + nThisMonth + "Monate";

					}
					else {
						if (nThisMonth == 1)
							sTempMonth = " " + nThisMonth + "month";
						else sTempMonth = " " + nThisMonth + "months";
					}

					sMonth += sTempMonth;
				}
				
				// A zero day count adds nothing, so a whole number of years and months ends at the
				// month or year part.
				if (nDays > 0) {
					String sTempDay;
					if (languages.equals(KOREAN)) {
						sTempDay = " " + nDays + "일째";
						
					} else if (languages.equals("ja")) {
						sTempDay = nDays + "日目";
					} else if (languages.equals("zh")) {
						sTempDay = nDays + "天";
					} else if (languages.equals("de"))
					{
						if ( nDays == 1 )	sTempDay= " " + nDays + "Tag";
						else				sTempDay= " " + nDays + "Tage";

					}
					else {
						if (nDays == 1)
							sTempDay = " " + nDays + "day";
						else sTempDay = " " + nDays + "days";
					}

					sMonth += sTempDay;
				}
			} 
			else {
				// Under 12 months, the text is months then optional days. Example in English: 1
				// month and 0 days gives "1month", and 5 months and 1 day gives "5months 1day".
				if (languages.equals(KOREAN)) {
					if ( nDays == 0 )		sMonth = nThisMonth + "개월";
					else					sMonth = nThisMonth + "개월 " + nDays + "일째";
				} else if (languages.equals("ja")) {
					if ( nDays == 0 )		sMonth = nThisMonth + "ヶ月";
					else					sMonth = nThisMonth + "ヶ月" + nDays + "日目";
				} else if (languages.equals("zh")) {
					if ( nDays == 0 )		sMonth = nThisMonth + "個月";
					else					sMonth = nThisMonth + "個月" + nDays + "天";
				} else if (languages.equals("de"))
				{
					String sMonth1 = "Monate";
					String sDay = "Tage";
					
					if ( nThisMonth == 1 )	sMonth1 = "Monat";
					// A day count of 0 never reaches the output, because the nDays == 0 case below
					// prints months only.
					if ( nDays == 1 || nDays == 0 ) sDay = "Tag";
							
					if ( nDays == 0 )		sMonth = nThisMonth + sMonth1;
					else					sMonth = nThisMonth + sMonth1 + " " + nDays + sDay;
				}
				else {
					String sMonth1 = "months";
					String sDay = "days";
					
					if ( nThisMonth == 1 )	sMonth1 = "month";
					if ( nDays == 1 || nDays == 0 ) sDay = "day";
							
					if ( nDays == 0 )		sMonth = nThisMonth + sMonth1;
					else					sMonth = nThisMonth + sMonth1 + " " + nDays + sDay;
				}
						
			}
		}
		return sMonth;

	}
	
	/**
	 * Rebuilds and re-posts the ongoing notification from current data. The collapsed view is
	 * always filled; the expanded view is filled only when the anniversary flag is on. A null
	 * dataList makes it load anniversaries from dataMgr.
	 */
	static public void barAlarm(Context context, DataMgr dataMgr, ArrayList<aniversaryData> dataList) {
		
		Locale lo = Locale.getDefault();
		String languages = lo.getLanguage();
		final String KOREAN = "ko";
		
		RemoteViews contentiew;
		CoupleData data = dataMgr.getCoupleWidgetData();
		
		// Without a couple record nothing is posted, and an existing notification is left as it
		// is.
		if ( data == null )		return;
		
		SharedPreferences pref = context.getSharedPreferences("couplewidget", Context.MODE_PRIVATE);
		int nTopBar = pref.getInt("topbar", 1);
		// A "topbar" value of 0 means the bar is turned off. Cancelling id 10000 removes the same
		// notification that notify() posts at the end. The preference defaults to 1, so the bar is
		// on unless it has been turned off.
		if ( nTopBar == 0 )
		{
			NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);			
			notiManager.cancel( 10000 );
			return;
		}
		
		NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(context, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity back to the top instead of
		// stacking a new copy when the notification is tapped.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 0 and replaces its extras
		// on each rebuild.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Background option 0 selects one layout family. Option 1 and every other value each
		// select a family whose variant depends on the API level.
		int mBackgroundOpt = pref.getInt("WIDGET_BACK_OPT", 0);
		
		
		// --------------- 알림바------------------------//
		if (mBackgroundOpt == 0)
			contentiew = new RemoteViews(context.getPackageName(), R.layout.noti_layer);
		else  if (mBackgroundOpt == 1) {
			// SDK_INT > 20 means API 21 and later get one layout variant, and older releases get
			// the other.
			if (Build.VERSION.SDK_INT > 20)
				contentiew = new RemoteViews(context.getPackageName(), R.layout.noti_layer1);
			else
				contentiew = new RemoteViews(context.getPackageName(), R.layout.noti_layer11);
		}
		else {
			if (Build.VERSION.SDK_INT > 20)
				contentiew = new RemoteViews(context.getPackageName(), R.layout.noti_layer2);
			else
				contentiew = new RemoteViews(context.getPackageName(),R.layout.noti_layer22);
		}

		// The notification is ongoing with auto-cancel off, so it stays until cancelled. The
		// custom RemoteViews set through setContent supplies what is shown in the bar.
		@SuppressWarnings("deprecation")
		Notification noti = new NotificationCompat.Builder(context)
			    .setAutoCancel(false)
			    .setOngoing(true)
			    .setSmallIcon(PR.getWidgetHeartRes(data.nWidgetHeartC))
			    .setContentTitle("사랑한지 56일째")
			    .setContentText("100일   D-44일")
			    .setContentIntent(pendingIntent)
			    .setPriority(NotificationCompat.PRIORITY_MAX)
			    .setWhen(System.currentTimeMillis())
			    .setContent(contentiew)
			    .build();
		
		

		// --------------- 확장된 알림바------------------------//
		RemoteViews contentiew2 = null;  
		// contentiew2 stays null unless this flag is 1. That is why every later write to it sits
		// behind the same check; without the check those writes would throw.
		int nAnniversary_on = dataMgr.getFlagData(DataMgr.FLAG_NOTIBAR_ANNIVERSARY_ON, 0);
		if (nAnniversary_on == 1) {
			if (mBackgroundOpt == 0)
				contentiew2 = new RemoteViews(context.getPackageName(), R.layout.noti_layer_big);
			else  if (mBackgroundOpt == 1) {
				if (Build.VERSION.SDK_INT > 20)
					contentiew2 = new RemoteViews(context.getPackageName(),
							R.layout.noti_layer_big1);
				else
					contentiew2 = new RemoteViews(context.getPackageName(),
							R.layout.noti_layer_big11);
			}
			else {
				if (Build.VERSION.SDK_INT > 20)
					contentiew2 = new RemoteViews(context.getPackageName(),
							R.layout.noti_layer_big2);
				else
					contentiew2 = new RemoteViews(context.getPackageName(),
							R.layout.noti_layer_big22);
			}		
			
			// Assigning bigContentView after build() attaches the expanded layout to the
			// notification already built.
			noti.bigContentView = contentiew2;
		}
		
		// --------------------일차-------------------------//
		int nPassedDay = BabyMCCalculator.getPassDay(
				data.dDate.get(Calendar.YEAR),
				data.dDate.get(Calendar.MONTH) + 1,
				data.dDate.get(Calendar.DAY_OF_MONTH),
				pref.getInt("ZERO_DAY", 0) ); // 현재일 자동 +1
		
		// nZeroDayOn 0 shows a plain localized day count. Any other value shows the
		// years/months/days text instead.
		if ( data.nZeroDayOn == 0 )
		{					
			if (languages.equals(KOREAN)) {
				contentiew.setTextViewText(R.id.textView1, nPassedDay + "일");
			} else if (languages.equals("ja")) {
				contentiew.setTextViewText(R.id.textView1, nPassedDay + "日");
			} else if (languages.equals("zh")) {
				contentiew.setTextViewText(R.id.textView1, nPassedDay + "天");
			} else if (languages.equals("ru"))
			{
				if ( nPassedDay == 1 || nPassedDay == 0 ) contentiew.setTextViewText(R.id.textView1, nPassedDay + "день");
				else if ( nPassedDay == 2 || nPassedDay == 3 || nPassedDay == 4 )
				{
					contentiew.setTextViewText(R.id.textView1, nPassedDay + "дня");
				}
				else
				{
					contentiew.setTextViewText(R.id.textView1, nPassedDay + "дней");
				}
			}
			else if (languages.equals("de"))
			{
				if ( nPassedDay == 1 ) contentiew.setTextViewText(R.id.textView1, nPassedDay + "Tag");
				else contentiew.setTextViewText(R.id.textView1, nPassedDay + "Tage");
			}
			else {
				if ( nPassedDay == 1 ) contentiew.setTextViewText(R.id.textView1, nPassedDay + "day");
				else contentiew.setTextViewText(R.id.textView1, nPassedDay + "days");
			}
			
			if ( nAnniversary_on  == 1 ){
				if (languages.equals(KOREAN)) {
					contentiew2.setTextViewText(R.id.textView1, nPassedDay + "일");
				} else if (languages.equals("ja")) {
					contentiew2.setTextViewText(R.id.textView1, nPassedDay + "日");
				} else if (languages.equals("zh")) {
					contentiew2.setTextViewText(R.id.textView1, nPassedDay + "天");
				} else if (languages.equals("ru"))
				{
					if ( nPassedDay == 1 || nPassedDay == 0 ) contentiew2.setTextViewText(R.id.textView1, nPassedDay + "день");
					else if ( nPassedDay == 2 || nPassedDay == 3 || nPassedDay == 4 )
					{
						contentiew2.setTextViewText(R.id.textView1, nPassedDay + "дня");
					}
					else
					{
						contentiew2.setTextViewText(R.id.textView1, nPassedDay + "дней");
					}
				}
				else if (languages.equals("de"))
				{
					if ( nPassedDay == 1 ) contentiew2.setTextViewText(R.id.textView1, nPassedDay + "Tag");
					else contentiew2.setTextViewText(R.id.textView1, nPassedDay + "Tage");
				}
				else {
					if ( nPassedDay == 1 ) contentiew2.setTextViewText(R.id.textView1, nPassedDay + "day");
					else contentiew2.setTextViewText(R.id.textView1, nPassedDay + "days");
				}
			}
		}
		else 
		{
			Calendar today = Calendar.getInstance();
			// With ZERO_DAY set to 1, the record's own dDate Calendar is moved forward one day
			// before the month split. The object held by data is changed itself, not a copy.
			if ( pref.getInt("ZERO_DAY", 0) == 1 )
				data.dDate.add(Calendar.DAY_OF_MONTH, 1);

			// Both calendars copy only year, month and day from dDate; set() leaves the current
			// time of day in the other fields.
			Calendar tempBirth = Calendar.getInstance();
			tempBirth.set(data.dDate.get(Calendar.YEAR), data.dDate.get(Calendar.MONTH),
					data.dDate.get(Calendar.DAY_OF_MONTH));
			// Order matters: getMonthDays needs the whole-month count from getMonths to know where
			// its day count starts.
			int nThisMonth = PR.getMonths( today, tempBirth );	

			Calendar cal = Calendar.getInstance();
			cal.set(data.dDate.get(Calendar.YEAR), data.dDate.get(Calendar.MONTH),
					data.dDate.get(Calendar.DAY_OF_MONTH));

			int nDays = PR.getMonthDays(today, cal, nThisMonth);
			String sYMD = PR.getYMDDisplayString(nThisMonth, nDays, nPassedDay);
			contentiew.setTextViewText(R.id.textView1, sYMD );
			if ( nAnniversary_on  == 1 ){
				contentiew2.setTextViewText(R.id.textView1, sYMD );
			}
		}

		
		
		// The day text uses the record's day color in both views.
		contentiew.setTextColor(R.id.textView1, data.nWidgetDayC );
		if ( nAnniversary_on  == 1 ){
			contentiew2.setTextColor(R.id.textView1, data.nWidgetDayC );
		}
			

		

		// The white backing images are cleared only when the background option is not 1 and the
		// white-border flag is off. Option 1 always gets the backing image, whatever the flag
		// says.
		if ( mBackgroundOpt != 1 && dataMgr.getFlagData(DataMgr.FLAG_WHITE_BORDER, 1) == 0 )
		{
			contentiew.setImageViewBitmap(R.id.imageView1back, null);
			contentiew.setImageViewBitmap(R.id.imageView2back, null);
			if ( nAnniversary_on  == 1 ){
				contentiew2.setImageViewBitmap(R.id.imageView1back, null);
				contentiew2.setImageViewBitmap(R.id.imageView2back, null);
			}
		}
		else
		{
			contentiew.setImageViewResource(R.id.imageView1back, R.drawable.w_back);
			contentiew.setImageViewResource(R.id.imageView2back, R.drawable.w_back);
			if ( nAnniversary_on  == 1 ){
				contentiew2.setImageViewResource(R.id.imageView1back, R.drawable.w_back);
				contentiew2.setImageViewResource(R.id.imageView2back, R.drawable.w_back);
			}
		}

		// With nicknames off, the fields are set to empty strings rather than hidden, so they take
		// no text but stay in the layout.
		if ( dataMgr.getFlagData( DataMgr.FLAG_NICKNAME, 0) == 0 ) {
			contentiew.setTextViewText(R.id.textView13, "");
			contentiew.setTextViewText(R.id.TextView10, "");
			if ( nAnniversary_on  == 1 ){
				contentiew2.setTextViewText(R.id.textView13, "");
				contentiew2.setTextViewText(R.id.TextView10, "");
			}
		} else {
			contentiew.setTextViewText(R.id.textView13, data.sNickName1);
			contentiew.setTextViewText(R.id.TextView10, data.sNickName2);
		
			// The nickname color defaults to white when no color flag has been stored.
			int nColor = dataMgr.getFlagData( DataMgr.FLAG_NICKNAME_COLOR, Color.parseColor("#ffffff"));			
			contentiew.setTextColor(R.id.textView13, nColor );
			contentiew.setTextColor(R.id.TextView10, nColor );
			if ( nAnniversary_on  == 1 ){
				contentiew2.setTextViewText(R.id.textView13, data.sNickName1);
				contentiew2.setTextViewText(R.id.TextView10, data.sNickName2);
				contentiew2.setTextColor(R.id.textView13, nColor );
				contentiew2.setTextColor(R.id.TextView10, nColor );
			}				
		}
		
		// A missing picture is skipped rather than cleared, so the view keeps whatever image its
		// layout defines.
		if (data.bmPicture1 != null) {
			contentiew.setImageViewBitmap(R.id.ImageView01, data.bmPicture1);
			if ( nAnniversary_on  == 1 ){
				contentiew2.setImageViewBitmap(R.id.ImageView01, data.bmPicture1);
			}
		} 

		if (data.bmPicture2 != null) {
			contentiew.setImageViewBitmap(R.id.ImageView011, data.bmPicture2);
			if ( nAnniversary_on  == 1 ){
				contentiew2.setImageViewBitmap(R.id.ImageView011, data.bmPicture2);
			}
				
		}

		// The heart icon uses the same widget numbering as the small icon set on the builder.
		contentiew.setImageViewResource(R.id.imageView1, PR.getWidgetHeartRes(data.nWidgetHeartC));				
		if ( nAnniversary_on  == 1 ){						
			contentiew2.setImageViewResource(R.id.imageView1, PR.getWidgetHeartRes(data.nWidgetHeartC));	
		}
		

		// ------------------기념일 등록
		if ( nAnniversary_on  == 1 ){
			contentiew2.setTextColor(R.id.textView3, data.nWidgetDayC );
			contentiew2.setTextColor(R.id.TextView01, data.nWidgetDayC );					
			
			// getPerDate requires a non-null list, so a null dataList is replaced by the
			// anniversaries dataMgr returns for data.nAniversaryOn.
			PerDate perData = getPerDate(data,dataList == null ? dataMgr.getAniversary(data.nAniversaryOn) : dataList);
			if (perData != null) {
				String sTitle;
				
				// 0 remaining days shows "D-Day!"; otherwise the count follows "D-", as in "D-44".
				if ( perData.nRemainDay == 0 )	sTitle  = perData.sAniversaryName + "    D-Day!";		
				else							sTitle = perData.sAniversaryName + "    D-" + perData.nRemainDay;				
																			
				contentiew2.setTextViewText(R.id.textView3, sTitle);
				contentiew2.setTextViewText(R.id.TextView01, perData.sDate);						
				
			} else {
				contentiew2.setTextViewText(R.id.textView3, "");
				contentiew2.setTextViewText(R.id.TextView01, "");
			}		
		}
		
		// The fixed id 10000 makes each call replace the previous notification instead of adding
		// another.
		notiManager.notify(10000,noti);

	}
	
	// 위젯에 표시될 다음 기념일 데이터 구함. 없으면 null
	static public PerDate getPerDate(CoupleData  mData, ArrayList<aniversaryData> dataList )  {

		// Returns the first anniversary in list order that has not yet passed, plus progress from
		// the previous date toward it. It returns null when every entry is past. dataList must not
		// be null, since size() is called on it directly.
		PerDate data = new PerDate();
		Calendar startDate = mData.dDate;
		Calendar endDate = null;
		int nRemainDay = 0;
		String sAniversaryName = "";
		boolean bData = false;

		int i;



		// Entries are checked in list order and the loop stops at the first match, so the result
		// depends on how the list is ordered.
		for ( i = 0; i < dataList.size(); i++ ) {

			aniversaryData aniData = dataList.get(i);
			// 기념일-기념일의 수치 --> 기념일 도래까지의 남은 수치
			int nPassedDay = BabyMCCalculator.getPassDay(aniData.dDate.get(Calendar.YEAR),
					aniData.dDate.get(Calendar.MONTH) + 1,
					aniData.dDate.get(Calendar.DAY_OF_MONTH),0);

			// After the decrement, any value above 0 is skipped. A value of 0 or below is kept,
			// and its absolute value becomes the remaining-day count.
			-- nPassedDay;
			if ( nPassedDay > 0 )	continue;

			endDate = aniData.dDate;
			sAniversaryName = aniData.sName;
			nRemainDay  =Math.abs( nPassedDay );
			data.sDate = aniData.sDate;

			// The progress span starts at the previous list entry's date. For the first entry it
			// starts at the couple's own start date.
			if ( i > 0 )	startDate = dataList.get(i-1).dDate;

			bData = true;
			break;
		}

		if ( bData == false ) {
			data = null;
		}
		else {
			// 처리 가능상태 기념일 시작 ---> 기념일 남은 일 --> nPer 이 됨
			int nPassedDay = BabyMCCalculator.getPassDay(startDate.get(Calendar.YEAR),
					startDate.get(Calendar.MONTH) + 1,
					startDate.get(Calendar.DAY_OF_MONTH),0);

			// 진도
			int nTotalDay = Math.abs(nPassedDay) + nRemainDay;
			// Progress is elapsed / (elapsed + remaining) in whole percent. Example: 30 days since
			// the start and 70 remaining gives 30*100/100 = 30. A zero span is treated as 100 so
			// it is never divided by zero.
			int nDayPer = 0;
			if ( nTotalDay == 0 )	nDayPer = 100;
			else					nDayPer = (Math.abs(nPassedDay)* 100 / nTotalDay);

			data.dStartDate = startDate;
			data.dEndDate = endDate;
			data.nDayPer = nDayPer;
			data.nRemainDay = nRemainDay;
			data.sAniversaryName = sAniversaryName;
		}

		return data;
	}

	/**
	 * Formats with the default locale's grouping. For example, 1234567 becomes "1,234,567" under
	 * an English locale.
	 */
	public static String getMoneyComma(long nMoney) {
		Locale currentLocale = Locale.getDefault();
		NumberFormat numberFormatter = NumberFormat.getNumberInstance(currentLocale);
		return numberFormatter.format(nMoney);
	}
	
	/**
	 * Adding 0.5 before the int cast rounds positive results to the nearest pixel. Example:
	 * density 1.5 and 5 dip give 7.5 + 0.5 = 8.
	 */
	public static	int convertDipToPx(  Context context, int dip ) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)( dip * scale + 0.5f);
	}

	public static String getTalkString()
	{
		return "market://details?id=pr.lifestyle.coupleddaywidget";
	}
	
	/**
	 * Builds "year. MM. DD" with month and day zero-padded to two digits; for example, month 3 and
	 * day 7 end in "03. 07". A weekday in parentheses is added only for Korean and Japanese.
	 */
	public static String getDisplayYMDY(Calendar cal )
	{
		int nYear = cal.get(Calendar.YEAR);
		int nMonth = cal.get(Calendar.MONTH) + 1 ;
		int nDay = cal.get(Calendar.DAY_OF_MONTH);
		
		String sDsp = nYear + ". ";
		if ( nMonth < 10 ) sDsp += "0" + nMonth + ". ";
		else  			   sDsp += nMonth + ". ";
		if ( nDay < 10 )   sDsp += "0" + nDay ;
		else			   sDsp += nDay ;
		
		
		Locale lo = Locale.getDefault();
		String languages = lo.getLanguage();
		
		final String KOREAN = "ko";
		
		if ( languages.equals(KOREAN) ) 
		{
			// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes this
			// 7-entry array starting from Sunday.
			String[] dayOfWeek= {"(일)","(월)","(화)","(수)","(목)","(금)","(토)"};
			String reDayOfWeek = dayOfWeek[cal.get(Calendar.DAY_OF_WEEK)-1];
			sDsp += reDayOfWeek;
		}
		else if (languages.equals("ja")) 
		{
			// Same Sunday-first lookup for Japanese. Every other language returns the date without
			// a weekday.
			String[] dayOfWeek= {"(日)","(月)","(火)","(水)","(木)","(\uf90a)","(土)"};
			String reDayOfWeek = dayOfWeek[cal.get(Calendar.DAY_OF_WEEK)-1];
			sDsp += reDayOfWeek;
		}
		
		return sDsp;
	}
	
}
