// Replacement for the maker's HTTP helper library (not served by any registry): TLS settings of a
// connection to a box. A box whose certificate the user accepted (or that passed before) is
// trusted as it is, since boxes usually carry self-signed certificates; any other server gets the
// platform's normal checks.
package com.lanmetro.util;

import android.content.Context;

import com.lanmetro.cerificate.CertificateHelper;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpRequestSSLUtil {

    private final String serverUniqueId;
    private final boolean certificatePass;

    public HttpRequestSSLUtil(Context context) {
        this(context, "", false);
    }

    public HttpRequestSSLUtil(Context context, String serverUniqueId, boolean certificatePass) {
        if (context != null) {
            CertificateHelper.setContext(context);
        }
        this.serverUniqueId = serverUniqueId;
        this.certificatePass = certificatePass;
    }

    public void setConnectionInfo(HttpsURLConnection connection) {
        if (connection == null || !(certificatePass || CertificateHelper.isWhiteListed(serverUniqueId))) {
            return;
        }
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{new AcceptedServerTrustManager()}, new SecureRandom());
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
            connection.setHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        } catch (Exception e) {
            // keep the platform defaults
        }
    }

    private static class AcceptedServerTrustManager implements X509TrustManager {
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
