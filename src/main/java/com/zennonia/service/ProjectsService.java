/*
 * Queries the Projects endpoints, posting JSON through ServiceUtil.submitPostJson and returning
 * each reply as a JSONObject, or null when it does not parse. index sends a Gson-serialized params
 * object, the two appointment lookups send only a date string, and getTodayJY sends an empty body.
 */
package com.zennonia.service;

import com.zennonia.entity.param.ProjectsIndexParams;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectsService {
	/**
	 * /Projects/Index
	 */
	public static JSONObject index(ProjectsIndexParams params) {
		JSONObject json = null;
		Gson gson = new Gson();
		String paramsVal = gson.toJson(params);
		String result = ServiceUtil.submitPostJson("http://203.0.113.10:10005/PhoneApi/api" + "/Projects/Index",
				paramsVal);
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * /Projects/GetCDAppointment
	 */
	public static JSONObject getCDAppointment(String SearchDate) {
		JSONObject json = null;
		// SearchDate is inserted as given, with no formatting or check, so a value x yields
		// {'SearchDate':'x'}.
		String paramsVal = "{'SearchDate':'" + SearchDate + "'}";
		String result = ServiceUtil.submitPostJson("http://203.0.113.10:10005/PhoneApi/api" + "/Projects/GetCDAppointment",
				paramsVal);
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * /Projects/GetCDAppointmentInfo
	 */
	public static JSONObject GetCDAppointmentInfo(String SearchDate) {
		JSONObject json = null;
		// Same body as getCDAppointment; only the endpoint path differs.
		String paramsVal = "{'SearchDate':'" + SearchDate + "'}";
		String result = ServiceUtil.submitPostJson("http://203.0.113.10:10005/PhoneApi/api"
				+ "/Projects/GetCDAppointmentInfo", paramsVal);
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * /Projects/GetTodayJY
	 */
	public static JSONObject getTodayJY() {
		JSONObject json = null;
		// No parameters are sent: the body is the empty string.
		String result = ServiceUtil.submitPostJson("http://203.0.113.10:10005/PhoneApi/api" + "/Projects/GetTodayJY",
				"");
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
