/*
 * Queries the Flow endpoints. Each method serializes its params object with Gson, sends it through
 * ServiceUtil.submitPostJson and returns the parsed reply, or null when the reply is not valid
 * JSON.
 */
package com.zennonia.service;

import com.zennonia.entity.param.FlowGetFlowProjectParams;
import com.zennonia.entity.param.FlowGetFlowStateParams;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowService {
	/**
	 * 获取指定工程流程信息
	 */
	public static JSONObject getFlowState(FlowGetFlowStateParams params) {
		JSONObject json = null;
		Gson gson = new Gson();
		String paramsVal = gson.toJson(params);
		String result = ServiceUtil.submitPostJson("http://203.0.113.10:10005/PhoneApi/api"
				+ "/Flow/GetFlowState", paramsVal);
		// A malformed reply only prints its stack trace, so json stays null and the caller
		// receives that null.
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
	
	/**
	 * 流程跟踪相关查询
	 */
	public static JSONObject getFlowProject(FlowGetFlowProjectParams params) {
		JSONObject json = null;
		Gson gson = new Gson();
		String paramsVal = gson.toJson(params);
		String result = ServiceUtil.submitPostJson("http://203.0.113.10:10005/PhoneApi/api"
				+ "/Flow/GetFlowProject", paramsVal);
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
