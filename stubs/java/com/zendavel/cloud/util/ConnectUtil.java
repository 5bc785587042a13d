// Replacement for the maker's cloud-storage client library (not served by any registry): plain
// HTTP(S) requests that return the reply body; only loopback hosts are contacted.
package com.zendavel.cloud.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;

public class ConnectUtil {

    private static final String TAG = "ConnectUtil";
    private static final int TIMEOUT_MS = 15000;

    public static String request(String url, Map<String, String> headers) {
        return request(url, headers, "", "GET");
    }

    /**
     * Sends body with method; returns the reply body, or null when the request fails or the host
     * is not loopback.
     */
    public static String request(String url, Map<String, String> headers, String body, String method) {
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            String host = u.getHost();
            if (!"127.0.0.1".equals(host) && !"localhost".equalsIgnoreCase(host)) {
                Log.w(TAG, "not a loopback host, not sent: " + host);
                return null;
            }
            conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            try {
                conn.setRequestMethod(method);
            } catch (ProtocolException e) {
                // this HttpURLConnection has no PATCH: send POST and name the method in a header
                conn.setRequestMethod("POST");
                conn.setRequestProperty("X-HTTP-Method-Override", method);
            }
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (body != null && !body.isEmpty() && !"GET".equals(method)) {
                byte[] data = body.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buf.write(chunk, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } catch (Exception e) {
            Log.w(TAG, "request failed: " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
