package com.zennonia.service;

import com.zennonia.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class ServiceUtil {
	/**
	 * The services name the server at a fixed address; the system property qdbids.server (for example
	 * http://127.0.0.1:10005) replaces its scheme, host and port.
	 */
	static URL target(String url) throws IOException {
		URL u = new URL(url);
		String server = System.getProperty("qdbids.server");
		return server == null || server.isEmpty() ? u : new URL(server + u.getFile());
	}

	/**
	 * POSTs a JSON body and returns the response body, or an empty one when the request fails.
	 */
	public static String submitPostJson(String url, String json) {
		return post(url, "application/json; charset=utf-8", json, "utf-8");
	}

	/**
	 * POSTs the params as a form and returns the response body, or an empty one when the request fails.
	 */
	public static String submitPostData(String url, Map<String, String> params, String encoding) {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), encoding)).append('=')
						.append(URLEncoder.encode(entry.getValue(), encoding));
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return post(url, "application/x-www-form-urlencoded; charset=" + encoding, body.toString(), encoding);
	}

	/**
	 * GETs the url and returns the bytes of the response.
	 */
	public static byte[] loadRawDataFromURL(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) target(url).openConnection();
		try {
			return read(conn);
		} finally {
			conn.disconnect();
		}
	}

	private static String post(String url, String contentType, String body, String encoding) {
		try {
			HttpURLConnection conn = (HttpURLConnection) target(url).openConnection();
			try {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes(encoding));
				out.close();
				return new String(read(conn), encoding);
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			Logger.i("ServiceUtil", url + ": " + e);
			return "";
		}
	}

	private static byte[] read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
