/*
 * Keeps the signed-in user's data in two private SharedPreferences files. "aboutuser" (sp) holds
 * the profile, login flags, third-party uids and a draft post; "logindata" (sp2) holds the user
 * name and the encoded password. Each setter takes a fresh editor, writes, and then either commits
 * synchronously or applies in the background; readers see the new value at once either way. Most
 * values are strings, so readers return "" for an absent key, and setUserInfo flattens a whole
 * profile into "aboutuser" in one commit.
 */
package com.miremex.library;

import android.content.Context;
import android.content.SharedPreferences;

import com.miremex.library.model.UserInfoModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UserDataUtil {
	//aboutuser
	private SharedPreferences sp;
	//logindata	
	private SharedPreferences sp2;
	/**
	 * editor and editor2 are reassigned from edit() at the start of each write, so no pending
	 * change carries over from one call to the next.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences.Editor editor2;
	
	/**
	 * Both files are opened with MODE_PRIVATE, so they are readable only by this app.
	 */
	public UserDataUtil(Context context){
		sp = context.getSharedPreferences("aboutuser",Context.MODE_PRIVATE);
		sp2 = context.getSharedPreferences("logindata",Context.MODE_PRIVATE);
	}
	
	/**
	 * Writes eleven profile fields into "aboutuser" as strings in a single commit. Numeric fields
	 * become text through +"", so a check-in count of 7 is stored as "7", and getCheckIncount
	 * later parses it back to 7. Keys that are not in the map, such as the login flags, keep their
	 * values.
	 */
	public void setUserInfo(UserInfoModel userinfo){
		Map<String,String> map = new HashMap<String, String>();
		String userid = userinfo.getUserID();
		String headimage = userinfo.getHeadImage();
		String nickname = userinfo.getNickname();
		String userdescription = userinfo.getUserDescription();
		String userexperience = userinfo.getUserExperience()+"";
		String usergold = userinfo.getUserGold()+"";
		String userrank = userinfo.getUserRank()+"";
		String userscore = userinfo.getUserScore()+"";
		String checkindate  = userinfo.getCheckInDate()+"";
		String checkincount = userinfo.getCheckInCount()+"";
		String username = userinfo.getUserName();
		
		map.put("userid",userid);
		map.put("username",username);
		map.put("headimage",headimage);
		map.put("nickname",nickname);
		map.put("userdescription",userdescription);
		map.put("userexperience",userexperience);
		map.put("usergold",usergold);
		map.put("userrank",userrank);
		map.put("userscore",userscore);
		map.put("checkindate",checkindate);
		map.put("checkincount",checkincount);	
		setMapValue(map);		
	}
	
	/**
	 * The user name is kept in both files: this writes the "logindata" copy, while setUserInfo
	 * writes the "aboutuser" copy that getUserNameInUserinfo reads.
	 */
	public void setUserName(String username){
		editor2 = sp2.edit();
		editor2.putString("username", username);
		editor2.apply();
	}
	
	public String getUserName(){
		return sp2.getString("username", "");
	}
	public String getUserNameInUserinfo(){
		return sp.getString("username", "");
	}
	
	
	/**
	 * The password is stored only after BaseUtil.enCode, and getPassword reverses it with
	 * BaseUtil.deCode.
	 */
	public void setPassword(String password){
		editor2 = sp2.edit();
		editor2.putString("password", BaseUtil.enCode(password));
		editor2.apply();
	}
	
	/**
	 * An absent password comes back as "" and does not go through deCode.
	 */
	public String getPassword(){
		String password = sp2.getString("password", "");
		if(!password.equals("")){
			password = BaseUtil.deCode(password);
		}
		return password;
	}
	
	/**
	 * All entries are queued on one editor and written by one blocking commit, so the whole batch
	 * becomes visible together.
	 */
	public void setMapValue(Map<String,String> map){
		editor = sp.edit();
		 Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
		 while (iter.hasNext()) {
			 Map.Entry<String, String> entry = iter.next();
			 String key = entry.getKey();
			 String val = entry.getValue();
			 editor.putString(key, val);			
		 }			
		 editor.commit();
	}

	public  String getStringValue(String key,String defaultvalue){
		return sp.getString(key, defaultvalue);
	}
	
	public void setStringValue(String key,String value){
		editor = sp.edit();
		editor.putString(key, value);
		editor.apply();
	}
	
	/**
	 * SharedPreferences throws ClassCastException when the key holds a non-int value, so this
	 * cannot read string-typed profile fields such as "userscore".
	 */
	public  int getIntValue(String key,int defaultvalue){
		return sp.getInt(key, defaultvalue);
	}
	
	public void setIntValue(String key,int value){
		editor = sp.edit();
		editor.putInt(key, value);
		editor.apply();
	}
	
	public  boolean getBoolValue(String key){
		return sp.getBoolean(key, false);
	}
	
	public void setBoolValue(String key,Boolean value){
		editor = sp.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}
	
	/**
	 * Removes the key from "aboutuser" only; entries in "logindata" are untouched.
	 */
	public void Remove(String key){
		editor = sp.edit();
		editor.remove(key);
		editor.apply();
	}
	
	public void setLoginState(boolean value){
		editor = sp.edit();
		editor.putBoolean("loginstate", value);
		editor.commit();
	}
	
	public boolean getLoginState(){
		return sp.getBoolean("loginstate", false);
	}
	
	public void setIsQQLogin(boolean value){
		editor = sp.edit();
		editor.putBoolean("isqqlogin", value);
		editor.commit();
	}
	
	public boolean getIsQQLogin(){
		return sp.getBoolean("isqqlogin", false);
	}
	
	public void setIsWeiboLogin(boolean value){
		editor = sp.edit();
		editor.putBoolean("isweibologin", value);
		editor.commit();
	}
	
	public boolean getIsWeiboLogin(){
		return sp.getBoolean("isweibologin", false);
	}
	
	
	/**
	 * Saving a QQ uid blanks the Weibo uid in the same commit, and setWeiboUid does the reverse,
	 * so after either call at most one of the two is non-empty.
	 */
	public void setQQUid(String uid){
		editor = sp.edit();
		editor.putString("qquid", uid);
		editor.putString("weibouid", "");
		editor.commit();	
		
	}
	
	public String getQQUid(){
		return sp.getString("qquid", "");
	}
	
	public void setWeiboUid(String uid){
		editor = sp.edit();
		editor.putString("weibouid", uid);
		editor.putString("qquid", "");
		editor.commit();	
	}
	
	public String getWeiboUid(){
		return sp.getString("weibouid", "");
	}
	
	public void setUserID(String value){
		editor = sp.edit();
		editor.putString("userid", value);
		editor.commit();
	}
	public String getUserID(){	
		return sp.getString("userid", "");
	}
	
	/**
	 * Empties only "aboutuser": the profile, login flags, uids and draft post. The user name and
	 * password in "logindata" remain.
	 */
	public void clearUserdate(){
		editor = sp.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * The three draft-post keys, "postInfoTitle", "sourceUrl" and "infoConten", are each written
	 * separately with apply. Each is in memory at once and saved to disk in the background.
	 */
	public void setPostTitle(String value){
		editor = sp.edit();
		editor.putString("postInfoTitle", value);
		editor.apply();
	}
	public String getPostTitle(){
		return sp.getString("postInfoTitle", "");
	}
	
	public void setPostUrl(String value){
		editor = sp.edit();
		editor.putString("sourceUrl", value);
		editor.apply();
	}
	public String getPostUrl(){
		return sp.getString("sourceUrl", "");
	}
	
	public void setPostContent(String value){
		editor = sp.edit();
		editor.putString("infoConten", value);
		editor.apply();
	}
	public String getPostContent(){
		return sp.getString("infoConten", "");
	}
	
	public String getUserNickname(){
		return sp.getString("nickname", "");
	}
	
	public String getUserHeadImage(){
		return sp.getString("headimage","");
	}
	
	public String getUserRank(){
		return sp.getString("userrank","");
	}
	
	public String getScore(){
		return sp.getString("userscore", "");
	}
	
	public String getGold(){
		return sp.getString("usergold", "");
	}
	
	public String getCheckindate(){
		return sp.getString("checkindate", "");
	}
	
	public String getCheckinCount(){
		return sp.getString("checkincount", "");
	}
	
	/**
	 * Kept as an int under "checkinday", separate from the string-typed "checkincount".
	 */
	public void setCheckinDay(int day){
		editor = sp.edit();
		editor.putInt("checkinday", day);
		editor.commit();
	}
	
	public int  getCheckInDay(){
		return sp.getInt("checkinday", 0);
	}
	
	/**
	 * Stored as a string, so 12 is saved as "12", matching how setUserInfo writes the same key.
	 */
	public void setCheckInCount(int count){
		editor = sp.edit();
		editor.putString("checkincount", count+"");
		editor.commit();
	}
	
	/**
	 * Parses the stored string. An absent key gives 0, and any non-numeric text throws
	 * NumberFormatException.
	 */
	public int getCheckIncount(){
		return Integer.parseInt(sp.getString("checkincount", "0"));
	}
	public void setAddScore(int score){
		editor = sp.edit();
		editor.putInt("addscore", score);
		editor.commit();
	}
	public int getAddScore(){
		return sp.getInt("addscore", 0);
	}
}
