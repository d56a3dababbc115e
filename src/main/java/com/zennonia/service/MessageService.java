/*
 * Reads and updates user messages through the Message endpoints. index posts a Gson-serialized
 * params object, while getMessageInfo and readMessage send only a guid. Every method returns the
 * parsed reply, or null when parsing fails.
 */
package com.zennonia.service;

import com.zennonia.entity.param.MessageIndexParams;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageService {
	/**
	 * 获取用户消息
	 */
	public static JSONObject index(MessageIndexParams params) {
		JSONObject json = null;
		Gson gson = new Gson();
		String paramsVal = gson.toJson(params);

		String result = ServiceUtil.submitPostJson("http://203.0.113.10:10005/PhoneApi/api"
				+ "/Message/Index", paramsVal);
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
	
	/**
	 * 获取站内短信内容
	 */
	public static JSONObject getMessageInfo(String guid) {
		JSONObject json = null;
		// The key is unquoted and the value single-quoted, so guid "42" gives the body
		// {guid:'42'}.
		String paramsVal = "{guid:'" + guid + "'}";
		String result = ServiceUtil.submitPostJson("http://203.0.113.10:10005/PhoneApi/api"
				+ "/Message/GetMessageInfo", paramsVal);
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 站内短信为读置为已读
	 */
	public static JSONObject readMessage(String guid) {
		JSONObject json = null;
		// Same body as getMessageInfo; only the endpoint path differs, and it selects the
		// mark-as-read action.
		String paramsVal = "{guid:'" + guid + "'}";
		String result = ServiceUtil.submitPostJson("http://203.0.113.10:10005/PhoneApi/api"
				+ "/Message/ReadMessage", paramsVal);
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
