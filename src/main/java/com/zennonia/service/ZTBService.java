/*
 * Covers tender documents: listings, HTML descriptions, attachment lookups, answer lists and file
 * downloads. Most methods post JSON through ServiceUtil.submitPostJson and return the parsed reply
 * or null. The two file methods both call GetztbFileDownLoad, read its "result" field as a URL and
 * percent-encode it with Uri.encode. getZtbFileDownLoad then fetches the bytes through
 * ServiceUtil.loadRawDataFromURL, while getZtbFileUrl returns the encoded URL itself.
 */
package com.zennonia.service;

import android.net.Uri;

import com.zennonia.entity.param.ZTBGetAnswerListParams;
import com.zennonia.entity.param.ZTBGetHtmlDescParams;
import com.zennonia.entity.param.ZTBIndexParams;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ZTBService {
	/**
	 * /ZTB/Index
	 */
	public static JSONObject index(ZTBIndexParams params) {
		JSONObject json = null;
		Gson gson = new Gson();
		String paramsVal = gson.toJson(params);
		String result = ServiceUtil.submitPostJson("http://203.0.113.10:10005/PhoneApi/api" + "/ZTB/Index", paramsVal);
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 　/ZTB/GetHtmlDesc
	 */
	public static JSONObject getHtmlDesc(ZTBGetHtmlDescParams params) {
		JSONObject json = null;
		Gson gson = new Gson();
		String paramsVal = gson.toJson(params);
		String result = ServiceUtil.submitPostJson("http://203.0.113.10:10005/PhoneApi/api" + "/ZTB/GetHtmlDesc", paramsVal);
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 获取招标文件附件 /ZTB/GetztbFileUrlParam
	 */
	public static JSONObject getZtbFileUrlParam(String guid, String classId, int id) {
		JSONObject json = null;
		// id is written as a bare number and the two strings are single-quoted, so guid g, classId
		// c and id 3 give {guid:'g',classId:'c',id:3}.
		String paramsVal = "{" + "guid:'" + guid + "',classId:'" + classId + "',id:" + id + "}";
		String result = ServiceUtil.submitPostJson("http://203.0.113.10:10005/PhoneApi/api" + "/ZTB/GetztbFileUrlParam",
				paramsVal);
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 根据招标文件地址下载招标文件 /ZTB/GetztbFileDownLoad
	 */
	public static byte[] getZtbFileDownLoad(String bid, String filePOrB) {
		JSONObject json = null;
		byte[] content = null;
		String paramsVal = "{" + "bid:'" + bid + "',filePOrB:'" + filePOrB + "'}";
		String result = ServiceUtil.submitPostJson("http://203.0.113.10:10005/PhoneApi/api" + "/ZTB/GetztbFileDownLoad",
				paramsVal);
		try {
			json = new JSONObject(result);
			// getString throws JSONException when "result" is absent, which lands in the first
			// catch and leaves content null.
			result = json.getString("result");
			// The allowed characters keep the URL's scheme, path, query separators and existing
			// percent escapes intact, so only other characters are encoded; a space, for example,
			// becomes %20.
			content = ServiceUtil.loadRawDataFromURL(Uri.encode(result, ":/-![].,%?&="));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return content;
	}

	/**
	 * 根据招标文件地址获取招标文件URL /ZTB/GetztbFileDownLoad
	 */
	public static String getZtbFileUrl(String bid, String filePOrB) {
		JSONObject json = null;
		String result = null;
		String paramsVal = "{" + "bid:'" + bid + "',filePOrB:'" + filePOrB + "'}";
		String jsonResult = ServiceUtil.submitPostJson("http://203.0.113.10:10005/PhoneApi/api" + "/ZTB/GetztbFileDownLoad",
				paramsVal);
		try {
			json = new JSONObject(jsonResult);
			result = json.getString("result");
			// Uses the same encoding as getZtbFileDownLoad, so both methods produce the same URL
			// for a given bid and filePOrB.
			result = Uri.encode(result, ":/-![].,%?&=");
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * 获取答疑文件列表 /ZTB/GetAnswerList
	 */
	public static JSONObject getAnswerList(ZTBGetAnswerListParams params) {
		JSONObject json = null;
		Gson gson = new Gson();
		String paramsVal = gson.toJson(params);
		String result = ServiceUtil.submitPostJson("http://203.0.113.10:10005/PhoneApi/api" + "/ZTB/GetAnswerList",
				paramsVal);
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
