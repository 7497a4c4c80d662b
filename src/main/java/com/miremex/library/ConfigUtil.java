/*
 * Reads and writes the app's private "bybconfig" SharedPreferences, with a getter and setter for
 * each setting: push, sounds, vibration, quiet hours, image mode, login details, refresh and retry
 * flags, first-run flags and the API domain list. Every setter opens a new editor, writes and
 * saves before it returns, so later reads see the new value. Push tags and API domains are each
 * kept as one comma-separated string, which the tag methods and getApi parse and rewrite. APIUtil
 * uses setApi, getApi and setISshouldCheckApiInfo.
 */
package com.miremex.library;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConfigUtil {
	private SharedPreferences sp;
	/**
	 * Reassigned by every setter through sp.edit(), so it only holds the editor of the latest
	 * write, and nothing reads it outside the setter that assigned it.
	 */
	private SharedPreferences.Editor editor;
	private Context context;
	public ConfigUtil(Context context){
		this.context=context;
		sp= context.getSharedPreferences("bybconfig", Context.MODE_PRIVATE);
	}
	
	/**
	 * Uses apply rather than commit, as setPushTagState also does, so the disk write happens in
	 * the background while the in-memory value changes at once.
	 */
	public void setDeviceInfoState(boolean state){
		editor=sp.edit();
		editor.putBoolean("hasSendDeviceInfo", state);
		editor.apply();
	}
	public boolean getPushTagState(){
		return sp.getBoolean("hasPushTag1.2.1", false);
	}
	public void setPushTagState(boolean state){
		editor=sp.edit();
		editor.putBoolean("hasPushTag1.2.1", state);
		editor.apply();
	}
	public boolean getDeviceInfoState(){
		return sp.getBoolean("hasSendDeviceInfo", false);
	}
	public void SetPushSwitchOn(){
		editor=sp.edit();
		editor.putBoolean("pushon", true);
		editor.commit();
	}
	public void SetPushSwitchOff(){
		editor=sp.edit();
		editor.putBoolean("pushon", false);
		editor.commit();
	}
	/**
	 * Push, sounds and vibration all count as on until a value is saved.
	 */
	public boolean getPushState(){
		return sp.getBoolean("pushon", true);
	}
	public void SetSoundsOn(){
		editor=sp.edit();
		editor.putBoolean("Sounds", true);
		editor.commit();
	}
	public void SetSoundsOff(){
		editor=sp.edit();
		editor.putBoolean("Sounds", false);
		editor.commit();
	}
	
	public boolean getSoundsState(){
		return sp.getBoolean("Sounds", true);
	}

	
	public void SetVibrationOn(){
		editor=sp.edit();
		editor.putBoolean("vibration", true);
		editor.commit();
	}
	public void SetVibrationOff(){
		editor=sp.edit();
		editor.putBoolean("vibration", false);
		editor.commit();
	}
	public boolean getVibrationState(){
		return sp.getBoolean("vibration", true);
	}
	
	public void SetQuietTimeOn(){
		editor=sp.edit();
		editor.putBoolean("quiettime", true);
		editor.commit();
	}
	public void SetQuietTimeOff(){
		editor=sp.edit();
		editor.putBoolean("quiettime", false);
		editor.commit();
	}
	
	/**
	 * Quiet time counts as on until set, and the two getters below give the hours 23 and 8 when no
	 * hour was stored.
	 */
	public boolean getQuietTimeState(){
		return sp.getBoolean("quiettime", true);
	}
	
	public  void  setQuietTimeStart(int start){
		editor=sp.edit();
		editor.putInt("quiettimestart", start);
		editor.commit();
	}
	public  int getQuietTimeStart(){
		return sp.getInt("quiettimestart", 23);
	}
	
	public  void  setQuietTimeEnd(int end){
		editor=sp.edit();
		editor.putInt("quiettimeend", end);
		editor.commit();
	}
	public  int getQuietTimeEnd(){
		return sp.getInt("quiettimeend", 8);
	}

	public void setIsSmallImage(boolean isSmall){
		editor=sp.edit();
		editor.putBoolean("issmallimage", isSmall);
		editor.commit();
	}
	public boolean getIsSmallImage(){
		return sp.getBoolean("issmallimage", true);
	}
	
	public void setIsBigImage(boolean isBig){
		editor=sp.edit();
		editor.putBoolean("isbigimage", isBig);
		editor.commit();
	}
	public boolean getIsBigImage(){
		return sp.getBoolean("isbigimage", false);
	}
	
	public void setIsNoImage(boolean isNo){
		editor=sp.edit();
		editor.putBoolean("isnoimage", isNo);
		editor.commit();
	}
	public boolean getIsNoImage(){
		return sp.getBoolean("isnoimage", true);
	}
	/**
	 * Returns a new buffer holding the stored comma-joined tag string, or an empty buffer when
	 * none was saved.
	 */
	public StringBuffer getPushTag(){
		
		StringBuffer sb=new StringBuffer();
		String str=sp.getString("pushTag", "");
		sb.append(str);

		return sb;	
	}
	/** 增加推送标签
	 * @param tag
	 */
	public void addPushTag(String tag){
		StringBuffer sb=new StringBuffer();
		sb.append(getPushTag());
		
		// Checks for a substring, not a whole tag, so with "abc," stored, adding "ab" is skipped.
		// A new tag is put in front: adding "x" then "y" to an empty store gives "x," and then
		// "y,x,".
		if (!sb.toString().contains(tag)) {
			
			editor=sp.edit();
			editor.putString("pushTag", tag+","+sb);
			editor.commit();
		}
	}
	/** 增加推送标签
	 * @param tags
	 */
	public void setPushTags(String tags){
		
		StringBuffer sb=new StringBuffer();
		sb.append(getPushTag());
			
			// Puts tags in front as given, with no duplicate check, so calling this twice with
			// "a,b" on an empty store gives "a,b,a,b,".
			editor=sp.edit();
			editor.putString("pushTag", tags+","+sb);
			editor.commit();
	}
	public List<String> getPushTagList(){
		
		List<String> taglist=new ArrayList<String>();
		
		StringBuffer sb=new StringBuffer();
		sb.append(getPushTag());
		
		// split drops trailing empty strings, so the trailing comma left by the adders vanishes:
		// "y,x," gives [y, x]. An empty store gives a list with one empty string.
		String[] sbarr=sb.toString().split(",");		
		for (int i = 0; i < sbarr.length; i++) {
			taglist.add(sbarr[i]);
		}
		
		return taglist;
	}
	/**
	 * 从缓存中删除包含该标签的项
	 * @param tag
	 */
	public void delePushTag(String tag){
		List<String> taglist=getPushTagList();
		for (int i = 0; i < taglist.size(); i++) {
			// Removes every entry that contains tag anywhere, so removing "a" also drops "ab". The
			// i-- steps back so that the element shifted into slot i is checked too.
			if (taglist.get(i).contains(tag)) {
				taglist.remove(i);
				i--;
			}
		}		
		
		editor=sp.edit();
		// Turns the list text "[y, x]" back into "y,x", dropping the trailing comma. The same
		// replacements also remove any spaces or brackets inside a tag.
		editor.putString("pushTag", taglist.toString().replace("[", "").replace("]", "").replace(" ", ""));
		editor.commit();		
		
	}
	
	public void clearPushTag(){
		editor=sp.edit();
		editor.putString("pushTag", "");
		editor.commit();
		
	}
	
	
	public void setUserName(String username){
		editor=sp.edit();
		editor.putString("username", username);
		editor.commit();
	}
	public String getUserName(){
		return sp.getString("username", "");
	}
	public void setPassword(String password){
		editor=sp.edit();
		// Stored as encoded by BaseUtil.enCode. getPassword decodes it, but returns an empty
		// stored value as the empty string without decoding.
		editor.putString("password", BaseUtil.enCode(password));
		editor.commit();
	}
	public String getPassword(){
		String password= sp.getString("password", "");
		if (!password.equals("")) {
			password= BaseUtil.deCode(password);
		}
		return password;
	}
	
	/**
	 * Writes every entry as a string under its own key and saves them all in one commit. Read them
	 * back one at a time with getValue.
	 */
	public void setMapValue(Map<String,String> map){
		editor=sp.edit();
		Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key=entry.getKey();
			String val=entry.getValue();
			editor.putString(key, val);
		}
		editor.commit();
	}
	public String getValue(String key,String defVal){
		return sp.getString(key, defVal);
	}
	
	
	public void setAutoLogin(boolean loginauto){
		editor=sp.edit();
		editor.putBoolean("autologin", loginauto);
		editor.commit();
	}
	public boolean getAutoLoginState(){
		return sp.getBoolean("autologin", false);
	}
	
	public void setLoginState(boolean loginstate){
		editor=sp.edit();
		editor.putBoolean("loginstate", loginstate);
		editor.commit();
	}
	public boolean getLoginState(){
		return sp.getBoolean("loginstate", false);
	}
	public void setUserID(String userid){
		editor=sp.edit();
		editor.putString("userid", userid);
		editor.commit();
	}
	public String getUserID(){
		return sp.getString("userid", "");
	}
	
	public void setRecShouldRefresh(boolean recshouldrefresh){
		editor=sp.edit();
		editor.putBoolean("recShouldRefresh", recshouldrefresh);
		editor.commit();
	}
	public boolean getRecShouldRefresh(){
		return sp.getBoolean("recShouldRefresh", false);
	}
	public void setDisShouldRefresh(boolean disshouldrefresh){
		editor=sp.edit();
		editor.putBoolean("disShouldRefresh", disshouldrefresh);
		editor.commit();
	}
	public boolean getDisShouldRefresh(){
		return sp.getBoolean("disShouldRefresh", false);
	}
	
	public void setHaiShouldRefresh(boolean haishouldrefresh){
		editor=sp.edit();
		editor.putBoolean("haiShouldRefresh", haishouldrefresh);
		editor.commit();
	}
	public boolean getHaiShouldRefresh(){
		return sp.getBoolean("haiShouldRefresh", false);
	}
	
	public void setManualLogin(boolean ismanuallogin){
		editor=sp.edit();
		editor.putBoolean("ManualLogin", ismanuallogin);
		editor.commit();
	}
	public boolean getManualLogin(){
		return sp.getBoolean("ManualLogin", false);
	}
	
	public void setIsCanRefresh(boolean iscanrefresh){
		editor=sp.edit();
		editor.putBoolean("IsCanRefresh", iscanrefresh);
		editor.commit();
	}
	public boolean getIsCanRefresh(){
		return sp.getBoolean("IsCanRefresh", true);
	}
	
	public void setDetailTips(boolean isdetailtips){
		editor=sp.edit();
		editor.putBoolean("DetailTips", isdetailtips);
		editor.commit();
	}
	public boolean getDetailTips(){
		return sp.getBoolean("DetailTips", false);
	}
	public void setWebTips(boolean iswebtips){
		editor=sp.edit();
		editor.putBoolean("WebTips", iswebtips);
		editor.commit();
	}
	public boolean getWebTips(){
		return sp.getBoolean("WebTips", false);
	}
	
	public void setRecTimeoutRetry(boolean isretry){
		editor=sp.edit();
		editor.putBoolean("RecTimeoutRetry", isretry);
		editor.commit();
	}
	public boolean getRecTimeoutRetry(){
		return sp.getBoolean("RecTimeoutRetry", false);
	}
	public void setDisTimeoutRetry(boolean isretry){
		editor=sp.edit();
		editor.putBoolean("DisTimeoutRetry", isretry);
		editor.commit();
	}
	public boolean getDisTimeoutRetry(){
		return sp.getBoolean("DisTimeoutRetry", false);
	}
	public void setHaiTimeoutRetry(boolean isretry){
		editor=sp.edit();
		editor.putBoolean("HaiTimeoutRetry", isretry);
		editor.commit();
	}
	public boolean getHaiTimeoutRetry(){
		return sp.getBoolean("HaiTimeoutRetry", false);
	}
	public boolean isFirstRun(){
		return sp.getBoolean("isfirstrun", true);
	}
	public void setIsntFirstRun(){
		editor=sp.edit();
		editor.putBoolean("isfirstrun", false);
		editor.commit();
	}
	public boolean hasNewVersion(){
		return sp.getBoolean("hasNewVersion", false);
	}
	public void sethasNewVersion(boolean flag){
		editor=sp.edit();
		editor.putBoolean("hasNewVersion", flag);
		editor.commit();
	}
	public boolean isThisVersionFirstRun(){
		// Uses a key separate from isfirstrun, so this flag and isFirstRun are set and cleared
		// independently.
		return sp.getBoolean("isThisVersionfirstrun131", true);
	}
	public void setIsntThisVersionFirstRun(){
		editor=sp.edit();
		editor.putBoolean("isThisVersionfirstrun131", false);
		editor.commit();
	}
	
	
	public void setApi(String api){
		editor=sp.edit();
		editor.putString("api", api);
		editor.commit();
	}
	
	/**
	 * Returns null when no list was saved, so callers such as APIUtil.changeApi must check for it.
	 * Otherwise it returns one element per comma-separated domain: "a,b" gives [a, b], and "a"
	 * gives [a].
	 */
	public String[] getApi(){
		String temp=sp.getString("api", "");
		String[] api=null;
		if (!"".equals(temp)) {
			if (temp.contains(",")) {
				api=temp.split(",");
			}else{
				api=new String[]{temp};
			}
		}
		return api;
	}
	public void setApiVersion(int apiversion){
		editor=sp.edit();
		editor.putInt("apiversion", apiversion);
		editor.commit();
	}
	
	public int getApiVersion(){
		// Counts as version 1 until a value is saved.
		return sp.getInt("apiversion", 1);
	}
	
	/**
	 * APIUtil.changeApi sets this to true on every call made outside debug mode, even when no
	 * domain list is stored.
	 */
	public boolean getISshouldCheckApiInfo(){
		return sp.getBoolean("ISshouldCheckApiInfo", false);
	}
	public void setISshouldCheckApiInfo(boolean ischeck){
		editor=sp.edit();
		editor.putBoolean("ISshouldCheckApiInfo", ischeck);
		editor.commit();
	}
	/**
	 * Stores the date string as given. getCheckUpdataDate returns an empty string until one is
	 * saved.
	 */
	public void setCheckUpdataDate(String date){
		editor=sp.edit();
		editor.putString("CheckUpdataDate", date);
		editor.commit();
	}
	public String getCheckUpdataDate(){
		return sp.getString("CheckUpdataDate", "");
	}
	public boolean getIsShouldUpdataUserdata(){
		return sp.getBoolean("shouldupdatauserdata", false);
	}
	public void setIsShouldUpdataUserdata(boolean isshould){
		editor=sp.edit();
		editor.putBoolean("shouldupdatauserdata", isshould);
		editor.commit();
		// Logs the new value through DebugUtil only after the commit has saved it.
		DebugUtil.i("setIsShouldUpdataUserdata", String.valueOf(isshould));
	}
		
}
