package com.elvevio.jingin.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class HttpClientUtil {
	private static final String CHARSET = "UTF-8";

	/**
	 * Blocking GET of the full url; returns the response body.
	 */
	public static String sendRequest(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			return read(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Blocking form POST; entries with a null value are left out.
	 */
	public static String sendPostRequest(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
					.append(URLEncoder.encode(entry.getValue(), CHARSET));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes(CHARSET));
			out.close();
			return read(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * JSON object to a map: numbers come back as Double, strings as String, objects as Map.
	 */
	public static Map<String, Object> toMap(String json) {
		return new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {
		}.getType());
	}

	private static String read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] bytes = new byte[4096];
		int n;
		while ((n = in.read(bytes)) != -1) {
			buffer.write(bytes, 0, n);
		}
		in.close();
		return buffer.toString(CHARSET);
	}
}
