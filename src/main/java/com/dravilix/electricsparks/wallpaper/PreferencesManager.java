/*
 * Stores two wallpaper settings, the background drawable ID and whether touches play sound, in one
 * private SharedPreferences file named by PREF_NAME, which the wallpaper engine also opens so it
 * can listen for changes.
 */
package com.dravilix.electricsparks.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {

	public static final String PREF_NAME = "pref";
	

	public static boolean saveBg(Context context, int resid){
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("resid", resid);
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}
	
	public static int getBg(Context context){
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Falls back to a fixed drawable until a background has been saved.
		return sp.getInt("resid", R.drawable.shocktouch_bkgd1);
	}
	
	
	public static boolean setVolumeMode(Context context, boolean playsound){
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("playsound", playsound);
		return editor.commit();
	}
	
	public static boolean getVolumeMode(Context context){
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Sound stays off until it is enabled.
		return sp.getBoolean("playsound", false);
	}
	
}
