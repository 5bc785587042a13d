/*
 * Both public overloads ignore their session or server argument and run the same plain GET on the
 * URL as given. Any failure, from a malformed URL to a non-200 status or a read error, comes back
 * as the empty string, so an empty result covers both failure and an empty body.
 */
package com.zendavel.login.common.util;

import com.zendavel.login.common.component.Session;
import com.zendavel.login.vo.Server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** GET requests of the old login layer: the reply body, or "" when the request fails. */
public class HttpRequestHelper {

	/**
	 * Applied to both connecting and reading: 30 seconds each.
	 */
	private static final int TIMEOUT = 30 * 1000;

	public static String get(String destUrl, Session session) {
		return get(destUrl);
	}

	public static String get(String destUrl, Server server) {
		return get(destUrl);
	}

	private static String get(String destUrl) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(destUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Only status 200 counts; any other status, including other 2xx codes, gives "".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "";
		} finally {
			// disconnect runs on every path, including the early returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
