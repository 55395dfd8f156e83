/*
 * Static wrapper over the private "PRApp" SharedPreferences. init must run first; until then the
 * getters return 0, 0 or null and the setters do nothing.
 */
package pr.lib.prapp;

import android.content.Context;
import android.content.SharedPreferences;

public class UserDefault {

	public static SharedPreferences mPref = null;
	
	public static void init( Context context ){
		// A later init call replaces the stored preferences object.
		mPref = context.getSharedPreferences("PRApp", Context.MODE_PRIVATE);
	}
	
	/**
	 * A missing key also reads as 0, so an unset value cannot be told from a stored 0.
	 */
	public static int getInt( String key ){
		if( mPref != null ){
			return mPref.getInt(key, 0);
		}
		else{
			return 0;
		}
	}
	
	public static float getFloat( String key ){
		if( mPref != null ){
			return mPref.getFloat(key, 0);
		}
		else{
			return 0;
		}
	}
	
	public static String getString( String key ){
		if( mPref != null ){
			return mPref.getString(key, null);
		}
		else{
			return null;
		}
	}
	
	/**
	 * commit writes synchronously, so the calling thread waits for the disk write; the float and
	 * string setters do the same.
	 */
	public static void setInt( String key, int nVal ){
		if( mPref != null ){
			SharedPreferences.Editor edit = mPref.edit();
			edit.putInt(key, nVal);
			edit.commit();
		}
	}
	
	public static void setFloat( String key, float fVal ){
		if( mPref != null ){
			SharedPreferences.Editor edit = mPref.edit();
			edit.putFloat(key, fVal);
			edit.commit();
		}
	}
	
	public static void setString( String key, String sVal ){
		if( mPref != null ){
			SharedPreferences.Editor edit = mPref.edit();
			edit.putString(key, sVal);
			edit.commit();
		}
	}
}
