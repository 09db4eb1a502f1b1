/*
 * Wraps one private SharedPreferences file with typed getters and setters for member login data,
 * app settings and the last known location. The constructor opens the file named by the caller and
 * keeps one Editor for all writes. Each setter puts one value and commits it synchronously, so the
 * value is stored when the call returns. Keys are not tied to a file name, so a value is only
 * visible to instances opened on the same file it was written through.
 */
package com.ln.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存数据工具类
 */
public class SharedPreferencesUtil {

	/**
	 * 定义一个文件名
	 */
	public static final String MEMBER_SHAREPRE_FILE = "member";
	/**
	 * Together with MEMBER_SHAREPRE_FILE, these are the file names meant for the constructor's
	 * name argument.
	 */
	public static final String LOCATION_SHAREPRE_FILE = "location";
	public static final String APP_SHAREPRE_FILE = "app";
	
	/**
	 * Preference keys grouped by prefix. Changing a key string orphans any value already stored
	 * under the old one.
	 */
	private static final String MEMBER_ACCOUNT = "_member_account";
	private static final String MEMBER_PWD = "_member_pwd";
	private static final String MEMBER_LOGIN_KEY = "_member_login_key";
	private static final String MEMBER_IS_LOGIN = "_member_is_login";
	private static final String MEMBER_ID = "_member_id";
	private static final String MEMBER_NICKNAME = "_member_nickname";
	
	private static final String APP_ISFIRST_RUN = "_app_isfirst_run";
	private static final String APP_ISOPEN_PUSH = "_app_isopen_push";
	private static final String APP_ISOPEN_SAVE_TRAFFIC = "_app_isopen_save_traffic";
	private static final String APP_DEFAULT_ACCOUNT = "_app_default_account";
	private static final String APP_DEFAULT_PWD = "_app_default_pwd";
	
	private static final String LOCATION_CITY_NAME = "_location_city_name";
	private static final String LOCATION_CITY_CODE = "_location_city_code";
	private static final String LOCATION_LATITUDE = "_location_latitude";
	private static final String LOCATION_LONGITUDE = "_location_longitude";
	
	private SharedPreferences sp;
	/**
	 * Shared by every setter. Each setter puts and commits in the same call, so no edits stay
	 * pending between calls.
	 */
	private SharedPreferences.Editor editor;
	
	/**
	 * 保存数据 传入两个参数 （1：上下文对象 2：文件名）
	 * 
	 * @param context
	 * @param name
	 */
	public SharedPreferencesUtil(Context context, String name) {
		// MODE_PRIVATE keeps the file readable only by this app.
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	public String getAccount(){
		// Each getter returns its default when the key was never written: an empty string, false
		// or 0, except true for the three app flags.
		return sp.getString(MEMBER_ACCOUNT, "");
	}
	
	public void setAccount(String account){
		editor.putString(MEMBER_ACCOUNT, account);
		// commit() writes synchronously on the calling thread, and its boolean success result is
		// ignored.
		editor.commit();
	}
	
	public String getPasswd(){
		return sp.getString(MEMBER_PWD, "");
	}
	
	public void setPasswd(String passwd){
		editor.putString(MEMBER_PWD, passwd);
		editor.commit();
	}
	
	public String getLoginKey(){
		return sp.getString(MEMBER_LOGIN_KEY, "");
	}
	
	public void setLoginKey(String loginkey){
		editor.putString(MEMBER_LOGIN_KEY, loginkey);
		editor.commit();
	}
	
	public boolean getIsLogin(){
		return sp.getBoolean(MEMBER_IS_LOGIN, false);
	}
	
	public void setIsLogin(boolean islogin){
		editor.putBoolean(MEMBER_IS_LOGIN, islogin);
		editor.commit();
	}
	
	public Integer getMemberId(){
		// Boxed to Integer but never null; an unset id reads as 0.
		return sp.getInt(MEMBER_ID, 0);
	}
	
	public void setMemberId(int memberid){
		editor.putInt(MEMBER_ID, memberid);
		editor.commit();
	}
	
	public String getNickName(){
		return sp.getString(MEMBER_NICKNAME, "");
	}
	
	public void setNickName(String nickname){
		editor.putString(MEMBER_NICKNAME, nickname);
		editor.commit();
	}
	
	public boolean getAppIsFirstRun(){
		// Defaults to true, so a fresh install counts as a first run until setAppIsFirstRun(false)
		// is stored.
		return sp.getBoolean(APP_ISFIRST_RUN, true);
	}
	
	public void setAppIsFirstRun(boolean isfirstrun){
		editor.putBoolean(APP_ISFIRST_RUN, isfirstrun);
		editor.commit();
	}
	
	public boolean getAppIsOpenPush(){
		return sp.getBoolean(APP_ISOPEN_PUSH, true);
	}
	
	public void setAppIsOpenPush(boolean isopenpush){
		editor.putBoolean(APP_ISOPEN_PUSH, isopenpush);
		editor.commit();
	}
	
	public boolean getAppIsOpenSaveTraffic(){
		return sp.getBoolean(APP_ISOPEN_SAVE_TRAFFIC, true);
	}
	
	public void setAppIsOpenSaveTraffic(boolean isopensavetraffic){
		editor.putBoolean(APP_ISOPEN_SAVE_TRAFFIC, isopensavetraffic);
		editor.commit();
	}
	
	public String getAppDefaultAccount(){
		return sp.getString(APP_DEFAULT_ACCOUNT, "");
	}
	
	public void setAppDefaultAccount(String defaultaccount){
		editor.putString(APP_DEFAULT_ACCOUNT, defaultaccount);
		editor.commit();
	}
	
	public String getAppDefaultPwd(){
		return sp.getString(APP_DEFAULT_PWD, "");
	}
	
	public void setAppDefaultPwd(String defaultpwd){
		editor.putString(APP_DEFAULT_PWD, defaultpwd);
		editor.commit();
	}
	
	public String getLocationCityName(){
		return sp.getString(LOCATION_CITY_NAME, "");
	}
	
	public void setLocationCityName(String cityname){
		editor.putString(LOCATION_CITY_NAME, cityname);
		editor.commit();
	}
	
	public String getLocationCityCode(){
		return sp.getString(LOCATION_CITY_CODE, "");
	}
	
	public void setLocationCityCode(String citycode){
		editor.putString(LOCATION_CITY_CODE, citycode);
		editor.commit();
	}
	
	public String getLocationLatitude(){
		return sp.getString(LOCATION_LATITUDE, "");
	}
	
	public void setLocationLatitude(String latitude){
		editor.putString(LOCATION_LATITUDE, latitude);
		editor.commit();
	}
	
	public String getLocationLongitude(){
		return sp.getString(LOCATION_LONGITUDE, "");
	}
	
	public void setLocationLongitude(String longitude){
		editor.putString(LOCATION_LONGITUDE, longitude);
		editor.commit();
	}
	
	public String getLocationCoordinates(){
		// Longitude comes first. For example, longitude "116.4" and latitude "39.9" give
		// "116.4,39.9", and with nothing stored the result is a lone ",".
		return String.format("%s,%s", getLocationLongitude(), getLocationLatitude());
	}
}
