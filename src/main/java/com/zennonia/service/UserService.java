/*
 * Handles login and tender-info calls against .ashx handlers at the server root, rather than the
 * PhoneApi/api base that the other services use. Each method posts a JSON body through
 * ServiceUtil.submitPostJson and returns the parsed reply, or null if the reply is not valid JSON.
 */
package com.zennonia.service;

import com.zennonia.entity.param.UserAddDelCollect;
import com.zennonia.entity.param.UserZTBInfoListParams;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class UserService {
	/**
	 * 登陆 /Login.ashx
	 */
	public static JSONObject login(String userPhone, String userPassWord) {
		JSONObject json = null;
		// values are quoted and escaped so that quotes in them cannot break the request body
		String paramsVal = "{UserPhone:" + JSONObject.quote(userPhone) + ",UserPassWord:"
				+ JSONObject.quote(userPassWord) + "}";
		// The keys stay unquoted, so the body has the form {UserPhone:"…",UserPassWord:"…"}, and
		// the password travels in it as given.
		String result = ServiceUtil.submitPostJson("http://203.0.113.10:10005" + "/Login.ashx", paramsVal);
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * /GGGS/ZTBInfoList
	 */
	public static JSONObject ztbInfoList(UserZTBInfoListParams params) {
		JSONObject json = null;
		Gson gson = new Gson();
		String paramsVal = gson.toJson(params);
		// ztbInfoList and addDelCollect both send Gson-serialized params to handlers under /GGGS,
		// and their URLs carry the .ashx suffix that their doc comments leave out.
		String result = ServiceUtil.submitPostJson("http://203.0.113.10:10005" + "/GGGS/ZTBInfoList.ashx",
				paramsVal);
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * /GGGS/AddDelCollect
	 */
	public static JSONObject addDelCollect(UserAddDelCollect params) {
		JSONObject json = null;
		Gson gson = new Gson();
		String paramsVal = gson.toJson(params);
		String result = ServiceUtil.submitPostJson("http://203.0.113.10:10005" + "/GGGS/AddDelCollect.ashx",
				paramsVal);
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
