/*
 * Reads and writes single settings in one private preferences file named after the app name
 * string. The int and String methods take a string resource id and resolve it to the preference
 * key, while the float methods take the key text itself, so a setting must always be reached
 * through the same kind of key. Writes use commit, which saves to disk before returning.
 */
package pl.quaderex.publisher.talvivan.reader.logic;

import android.content.Context;
import android.content.SharedPreferences;

import pl.branerix.epub.R;

public class StorageManager {

	private final Context mContext;
	
	public StorageManager(Context context) {
		this.mContext = context;
	}
	
	public void saveSettings(int key, int value) {
		
		SharedPreferences pref  = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putInt(mContext.getString(key), value);
		
		editor.commit();
	}
	
	public void saveSettings(int key, String value) {
		
		SharedPreferences pref  = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putString(mContext.getString(key), value);
		
		editor.commit();
	}
	
	public float getFloatValue(String key, float defaultValue) {
		
		SharedPreferences pref  = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
		
		return pref.getFloat(key, defaultValue);
	}
	
	public void saveFloatSettings(String key, float value) {
		
		SharedPreferences pref  = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putFloat(key, value);
		
		editor.commit();
	}
	
	
	/**
	 * Returns defaultValue when the resolved key is absent; a value stored under that key with
	 * another type makes getInt throw.
	 */
	public int getValue(int key, int defaultValue) {
		
		SharedPreferences pref  = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
		
		return pref.getInt(mContext.getString(key), defaultValue);
	}
	
	public String getStringValue(int key) {
	    
	    SharedPreferences pref  = mContext.getSharedPreferences(mContext.getString(R.string.app_name), Context.MODE_PRIVATE);
	    
	    // When the key has no stored string, a serif, normal-style font declaration is returned.
	    return pref.getString(mContext.getString(key), "font-family: serif; font-style: normal;");
	}
}
