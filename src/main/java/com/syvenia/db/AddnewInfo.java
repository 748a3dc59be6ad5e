/*
 * Keeps each contact's profile JSON, as HttpConnService fetched it, in the private preferences
 * file "addinfo" keyed by contact id, and reads it back as typed fields. keepAddInfo is called on
 * HttpConnService's worker before it notifies screens, so a screen that calls loadAddInfo in
 * onUpdate sees the new profile. Both static methods need MyProfile to have been created, since
 * kept() reaches the preferences through it.
 */
package com.syvenia.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvenia.wedate.MyProfile;

import org.json.JSONException;
import org.json.JSONObject;

/** A contact's profile as the server sent it (JSON), kept on the phone by contact id. */
public class AddnewInfo {
	/**
	 * Parsed once when loaded; the getters only read it, so a loaded object never sees later
	 * keepAddInfo calls.
	 */
	private final JSONObject info;

	private AddnewInfo(JSONObject info) {
		this.info = info;
	}

	private static SharedPreferences kept() {
		return MyProfile.getInstance().getSharedPreferences("addinfo", Context.MODE_PRIVATE);
	}

	public static void keepAddInfo(String id, String profile) {
		// commit writes synchronously, and a second call for the same id replaces the stored
		// profile.
		kept().edit().putString(id, profile).commit();
	}

	public static AddnewInfo loadAddInfo(String id) {
		try {
			// An id never kept reads as "{}", and text that isn't valid JSON falls back to an
			// empty object, so callers always get an object whose getters return defaults.
			return new AddnewInfo(new JSONObject(kept().getString(id, "{}")));
		} catch (JSONException e) {
			return new AddnewInfo(new JSONObject());
		}
	}

	public String getNickname() {
		return info.optString("nickname");
	}

	public String getSignificate() {
		return info.optString("significate");
	}

	public String getPhotonames() {
		return info.optString("photonames");
	}

	public String getBirthday() {
		return info.optString("birthday");
	}

	public String getLovefood() {
		return info.optString("lovefood");
	}

	public String getLovemovie() {
		return info.optString("lovemovie");
	}

	public String getLovetravle() {
		return info.optString("lovetravle");
	}

	public String getLovebook() {
		return info.optString("lovebook");
	}

	public String getLovesport() {
		return info.optString("lovesport");
	}

	/**
	 * optInt gives 0 when the key is missing or its value can't be read as a number, so 0 and an
	 * absent field look the same to callers.
	 */
	public int getHunyinzhuangkuang() {
		return info.optInt("hunyinzhuangkuang");
	}

	public int getAgenew() {
		return info.optInt("agenew");
	}

	public int getGendernew() {
		return info.optInt("gendernew");
	}

	public int getShengao() {
		return info.optInt("shengao");
	}

	public int getSuozaidi() {
		return info.optInt("suozaidi");
	}

	public int getXueli() {
		return info.optInt("xueli");
	}

	public int getShenghuozuoxi() {
		return info.optInt("shenghuozuoxi");
	}

	public int getIssmoke() {
		return info.optInt("issmoke");
	}

	public int getIsdrink() {
		return info.optInt("isdrink");
	}

	public int getDuanlian() {
		return info.optInt("duanlian");
	}

	public int getYuexin() {
		return info.optInt("yuexin");
	}

	public int getZhufang() {
		return info.optInt("zhufang");
	}

	public int getCar() {
		return info.optInt("car");
	}

	public int getSuozaihangye() {
		return info.optInt("suozaihangye");
	}

	public int getGongzuozhuangtai() {
		return info.optInt("gongzuozhuangtai");
	}

	public int getLowage() {
		return info.optInt("lowage");
	}

	public int getTopage() {
		return info.optInt("topage");
	}

	public int getZeoudiqv() {
		return info.optInt("zeoudiqv");
	}

	public int getLowheight() {
		return info.optInt("lowheight");
	}

	public int getTopheight() {
		return info.optInt("topheight");
	}

	public int getHunshi() {
		return info.optInt("hunshi");
	}

	public int getXueliyaoqiu() {
		return info.optInt("xueliyaoqiu");
	}

	public int getIschild() {
		return info.optInt("ischild");
	}
}
