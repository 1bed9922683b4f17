/*
 * Stores and reads user, area, worker and device values as strings and flags in one private
 * SharedPreferences file. Each instance must have init called with a Context before any save or
 * get, since sp is null until then. Every save opens a fresh editor, writes its keys and commits
 * synchronously. Getters fall back to an empty string, or false, when a key is missing.
 */
package com.meldelix.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreferences {
	final String filename = "useinfo";
	SharedPreferences sp;
	SharedPreferences.Editor ed;

	/**
	 * Returns a new instance on every call, so each caller must run init on the object it
	 * receives.
	 */
	public static MyPreferences getPreferences() {
		return new MyPreferences();
	}

	/**
	 * Instances initialised with the same filename see the same stored values.
	 */
	public void init(Context context) {
		sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
	}

	/**
	 * The uid key is also written by SaveUseInfo, so whichever save runs last wins.
	 */
	public void SaveUID(String uid, String tel) {
		ed = sp.edit();
		ed.putString("uid", uid);
		ed.putString("tel", tel);
		// commit writes synchronously before returning, so a getter called right after sees the
		// new values.
		ed.commit();
		ed.clear();
	}

	public void SavePhone(String x, String y) {
		ed = sp.edit();
		ed.putString("phoneX", x);
		ed.putString("phoneY", y);
		ed.commit();
		ed.clear();
	}

	public void SaveBookTime(String time) {
		ed = sp.edit();
		ed.putString("time", time);
		ed.commit();
		ed.clear();
	}

	public void SaveArea_ids(String qyid, String qy) {
		ed = sp.edit();
		ed.putString("qyid", qyid);
		ed.putString("qy", qy);
		ed.commit();
		ed.clear();
	}

	public void SaveWorker(String wkname, String wktel, String wkno) {
		ed = sp.edit();
		ed.putString("wkname", wkname);
		ed.putString("wktel", wktel);
		ed.putString("wkno", wkno);
		ed.commit();
		ed.clear();
	}

	public void SaveUseInfo(String uid, String username, String uname,
			String sex, String password, String phone, String card,
			String buildint, String floor, String room, String area,
			String nick_name) {
		ed = sp.edit();
		ed.putString("uid", uid);
		ed.putString("username", username);
		ed.putString("uname", uname);
		ed.putString("sex", sex);
		ed.putString("password", password);
		ed.putString("phone", phone);
		ed.putString("card", card);
		ed.putString("buildint", buildint);
		ed.putString("floor", floor);
		ed.putString("room", room);
		ed.putString("area", area);
		ed.putString("nick_name", nick_name);
		ed.commit();
		ed.clear();
	}

	public void SaveSbId(String sbid) {
		ed = sp.edit();
		ed.putString("sbid", sbid);
		ed.commit();
		ed.clear();
	}
	/**
	 * The flag is stored under the isFirst key, and no getter in this class reads that key.
	 */
	public void SaveisLogin(boolean isLogin){
		ed = sp.edit();
		ed.putBoolean("isFirst", isLogin);
		ed.commit();
		ed.clear();
	}

	public void setRePsw(Boolean bool) {
		ed = sp.edit();
		ed.putBoolean("repsw", bool);
		ed.commit();
		ed.clear();
	}

	public void setAutoLogin(Boolean bool) {
		ed = sp.edit();
		ed.putBoolean("autologin", bool);
		ed.commit();
		ed.clear();
	}

	public void setWelcome(Boolean bool) {
		ed = sp.edit();
		ed.putBoolean("welcome", bool);
		ed.commit();
		ed.clear();
	}

	public String getSbId() {
		return sp.getString("sbid", "");
	}

	public String getWkname() {
		return sp.getString("wkname", "");
	}

	public String getWktel() {
		return sp.getString("wktel", "");
	}

	public String getWkno() {
		return sp.getString("wkno", "");
	}

	public boolean getWelcome() {
		return sp.getBoolean("welcome", false);
	}

	public String getUid() {
		return sp.getString("uid", "");
	}

	public String getPwd() {
		return sp.getString("password", "");
	}

	/**
	 * Reads the phone key set by SaveUseInfo, not the tel key written by SaveUID.
	 */
	public String getTel() {
		return sp.getString("phone", "");
	}

	public String getBookTime() {
		return sp.getString("time", "");
	}

	public String getQyId() {
		return sp.getString("qyid", "");
	}

	public String getQy() {
		return sp.getString("qy", "");
	}

	public String getCard() {
		return sp.getString("card", "");
	}

	public String getPhoneX() {
		return sp.getString("phoneX", "");
	}

	public String getPhoneY() {
		return sp.getString("phoneY", "");
	}

}
