/*
 * Wraps the CorpInfo endpoints of the phone API as static methods. Each method builds a JSON
 * request body, posts it through ServiceUtil.submitPostJson and parses the reply into a
 * JSONObject. Methods that take a params object serialize it with Gson, and methods that take a
 * guid build the body by string concatenation. No state is shared between calls, so they can run
 * in any order.
 */
package com.zennonia.service;

import com.zennonia.entity.param.CorpInfoCorpAchievementParams;
import com.zennonia.entity.param.CorpInfoCorpFilesParams;
import com.zennonia.entity.param.CorpInfoIndexParams;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class CorpInfoService {
	/**
	 * /CorpInfo/Index
	 */
	public static JSONObject index(CorpInfoIndexParams params) {
		JSONObject json = null;
		Gson gson = new Gson();
		String paramsVal = gson.toJson(params);
		String result = ServiceUtil.submitPostJson("http://203.0.113.10:10005/PhoneApi/api"
				+ "/CorpInfo/Index", paramsVal);
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * /CorpInfo/CorpInfo
	 */
	public static JSONObject corpInfo(String guid) {
		JSONObject json = null;
		String paramsVal = "{'guid':'" + guid + "'}";
		String result = ServiceUtil.submitPostJson("http://203.0.113.10:10005/PhoneApi/api"
				+ "/CorpInfo/CorpInfo", paramsVal);
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * /CorpInfo/CorpAchievement
	 */
	public static JSONObject corpAchievement(CorpInfoCorpAchievementParams params) {
		JSONObject json = null;
		Gson gson = new Gson();
		String paramsVal = gson.toJson(params);
		String result = ServiceUtil.submitPostJson("http://203.0.113.10:10005/PhoneApi/api"
				+ "/CorpInfo/CorpAchievement", paramsVal);
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * /CorpInfo/CorpFiles
	 */
	public static JSONObject corpFiles(CorpInfoCorpFilesParams params) {
		JSONObject json = null;
		Gson gson = new Gson();
		String paramsVal = gson.toJson(params);
		String result = ServiceUtil.submitPostJson("http://203.0.113.10:10005/PhoneApi/api"
				+ "/CorpInfo/CorpFiles", paramsVal);
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * /CorpInfo/GetGGZY_Credit_Illegal
	 */
	public static JSONObject getGGZY_Credit_Illegal(String guid) {
		JSONObject json = null;
		String paramsVal = "{'guid':'" + guid + "'}";
		String result = ServiceUtil.submitPostJson("http://203.0.113.10:10005/PhoneApi/api"
				+ "/CorpInfo/GetGGZY_Credit_Illegal", paramsVal);
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * /CorpInfo/GetGGZY_Credit_IllegalInfo
	 */
	public static JSONObject getGGZY_Credit_IllegalInfo(String guid) {
		JSONObject json = null;
		String paramsVal = "{'guid':'" + guid + "'}";
		String result = ServiceUtil.submitPostJson("http://203.0.113.10:10005/PhoneApi/api"
				+ "/CorpInfo/GetGGZY_Credit_IllegalInfo", paramsVal);
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
