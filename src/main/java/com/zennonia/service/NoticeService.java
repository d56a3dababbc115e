/*
 * Fetches the notice list. The params object goes out as Gson JSON through
 * ServiceUtil.submitPostJson, and the reply comes back as a JSONObject, or null if it is not valid
 * JSON.
 */
package com.zennonia.service;

import com.zennonia.entity.param.NoticeIndexParams;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeService {
	/**
	 * /Notice/Index
	 */
	public static JSONObject index(NoticeIndexParams params){
		JSONObject json =null;
		Gson gson = new Gson();
		String paramsVal = gson.toJson(params);
		String result = ServiceUtil.submitPostJson("http://203.0.113.10:10005/PhoneApi/api"
				+ "/Notice/Index", paramsVal);
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
