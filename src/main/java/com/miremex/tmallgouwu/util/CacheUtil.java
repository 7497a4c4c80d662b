/*
 * Stores strings in the private SharedPreferences file "cache_miremex". A missing key reads as
 * "nocache" through getStringCache but as "" through getRecCatUrl.
 */
package com.miremex.tmallgouwu.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheUtil {
	private SharedPreferences.Editor editor;
	private SharedPreferences sp;
	public Context context;
	
	public CacheUtil(Context context){
		this.context = context;
		sp = context.getSharedPreferences("cache_miremex", Context.MODE_PRIVATE);
	}
	
	
	public void setStringCache(String key,String value){
		// apply updates memory at once and writes to disk in the background, so a read right after
		// a write already sees the new value.
		editor = sp.edit();
		editor.putString(key, value);
		editor.apply();
	}
	
	public String getStringCache(String key){
		return sp.getString(key, "nocache");
	}
	
	public void setRecCatUrl(String value){
		editor = sp.edit();
		editor.putString("RecCatUrl", value);
		editor.apply();
	}
	
	public String getRecCatUrl(){
		return sp.getString("RecCatUrl", "");
	}

	

}
