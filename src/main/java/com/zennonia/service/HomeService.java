/*
 * Calls the Home endpoints through ServiceUtil.submitPostData with form-style parameters in UTF-8,
 * unlike the other services, which post JSON bodies. Each reply is parsed into a JSONObject, or
 * null is returned if it is not valid JSON.
 */
package com.zennonia.service;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeService {
	/**
	 * /Home/Index
	 */
	public static JSONObject index() {
		JSONObject json = null;
		// The map stays empty, so this post carries no parameters.
		Map<String, String> params = new HashMap<String, String>();
		String result = ServiceUtil.submitPostData("http://203.0.113.10:10005/PhoneApi/api" + "/Home/Index", params,
				"utf-8");
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * /Home/GetMenuLink
	 */
	public static JSONObject getMenuLink(String dogid) {
		JSONObject json = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("dogid", dogid);
		String result = ServiceUtil.submitPostData("http://203.0.113.10:10005/PhoneApi/api" + "/Home/GetMenuLink", params,
				"utf-8");
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
