// Replacement for the maker's download-service client library (not served by any registry):
// the HTTP plumbing the client classes share (one box address; GET, form POST, multipart upload;
// maps failures to the library's exceptions) and small helpers for the replies.
package com.zendavel.qdk.qtshttp;

import android.util.Base64;

import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpForceSSLRedirectException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNetworkConnectionFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class QtsHttpRequest {
    private final String mHost;
    private final int mPort;
    private final boolean mSSL;
    private final int mTimeout;
    private final String mXForwardIp;
    private final boolean mTrustAll;

    public QtsHttpRequest(String host, int port, boolean ssl, int timeout, String xForwardIp, boolean trustAll) {
        mHost = host;
        mPort = port;
        mSSL = ssl;
        mTimeout = timeout;
        mXForwardIp = xForwardIp == null ? "" : xForwardIp;
        mTrustAll = trustAll;
    }

    public QtsHttpRequest retarget(String host, boolean ssl, int port) {
        return new QtsHttpRequest(host, port, ssl, mTimeout, mXForwardIp, mTrustAll);
    }

    public String get(String pathAndQuery, QtsHttpCancelController cc) throws QtsHttpException {
        return send(pathAndQuery, null, null, cc);
    }

    public String post(String path, String formBody, QtsHttpCancelController cc) throws QtsHttpException {
        return send(path, "application/x-www-form-urlencoded; charset=UTF-8", utf8(formBody), cc);
    }

    /** fields are name/value pairs sent before the file part. */
    public String postFile(String path, String[] fields, String fileField, String fileName, byte[] data,
                           QtsHttpCancelController cc) throws QtsHttpException {
        String boundary = "----qdk" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (int i = 0; i + 1 < fields.length; i += 2) {
                body.write(utf8("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i]
                        + "\"\r\n\r\n" + fields[i + 1] + "\r\n"));
            }
            body.write(utf8("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
                    + "\"; filename=\"" + fileName + "\"\r\nContent-Type: application/x-bittorrent\r\n\r\n"));
            body.write(data);
            body.write(utf8("\r\n--" + boundary + "--\r\n"));
        } catch (IOException e) {
            throw new QtsHttpException(e.toString());
        }
        return send(path, "multipart/form-data; boundary=" + boundary, body.toByteArray(), cc);
    }

    private String send(String path, String contentType, byte[] body, QtsHttpCancelController cc)
            throws QtsHttpException {
        if (cc != null && cc.isCancelled()) {
            throw new QtsHttpException("cancelled");
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL((mSSL ? "https" : "http") + "://" + mHost + ":" + mPort + path);
            connection = (HttpURLConnection) url.openConnection();
            if (mSSL && mTrustAll && connection instanceof HttpsURLConnection) {
                trustAll((HttpsURLConnection) connection);
            }
            connection.setConnectTimeout(mTimeout);
            connection.setReadTimeout(mTimeout);
            connection.setInstanceFollowRedirects(false);
            if (!mXForwardIp.isEmpty()) {
                connection.setRequestProperty("X-Forwarded-For", mXForwardIp);
            }
            if (cc != null) {
                cc.setConnection(connection);
            }
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            if (code >= 300 && code < 400) {
                String location = connection.getHeaderField("Location");
                if (location != null && location.startsWith("https://")) {
                    URL target = new URL(location);
                    throw new QtsHttpForceSSLRedirectException(target.getHost(),
                            target.getPort() > 0 ? target.getPort() : 443);
                }
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new QtsHttpException("HTTP " + code + " " + path);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return new String(buffer.toByteArray(), "UTF-8");
        } catch (SSLException e) {
            throw new QtsHttpSSLCertificateException(e.toString());
        } catch (IOException e) {
            if (cc != null && cc.isCancelled()) {
                throw new QtsHttpException("cancelled");
            }
            throw new QtsHttpNetworkConnectionFailedException(e.toString());
        } finally {
            if (cc != null) {
                cc.setConnection(null);
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Used only for a box whose certificate the user has accepted. */
    private static void trustAll(HttpsURLConnection connection) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            connection.setSSLSocketFactory(context.getSocketFactory());
            connection.setHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        } catch (Exception e) {
            // the connection keeps the platform's checks
        }
    }

    private static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "k1=v1&k2=v2" with the values URL-encoded; a null value is sent empty. */
    public static String query(String... keyValues) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(keyValues[i]).append('=').append(encode(keyValues[i + 1]));
        }
        return sb.toString();
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The password as the box's login expects it: Base64 of its UTF-8 bytes. */
    public static String encodePassword(String password) {
        return Base64.encodeToString(utf8(password == null ? "" : password), Base64.NO_WRAP);
    }

    /** Text of the first element named tag, "" when absent. */
    public static String xmlValue(String xml, String tag) {
        List<String> blocks = xmlBlocks(xml, tag);
        if (blocks.isEmpty()) {
            return "";
        }
        String value = blocks.get(0).trim();
        if (value.startsWith("<![CDATA[") && value.endsWith("]]>")) {
            return value.substring(9, value.length() - 3);
        }
        return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    /** Inner text of every element named tag, in order. */
    public static List<String> xmlBlocks(String xml, String tag) {
        List<String> blocks = new ArrayList<>();
        if (xml == null) {
            return blocks;
        }
        Matcher m = Pattern.compile("<" + Pattern.quote(tag) + ">(.*?)</" + Pattern.quote(tag) + ">",
                Pattern.DOTALL).matcher(xml);
        while (m.find()) {
            blocks.add(m.group(1));
        }
        return blocks;
    }
}
