package com.zendavel.com.qgetpro.utility;

import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.com.qgetpro.GlobalSettingsApplication;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * SSL socket factory for the box's HTTPS port. The box serves a self-signed certificate, so for a
 * box whose certificate the user accepted at login the certificate chain and the host name are
 * accepted as they come; any other server gets the platform's normal checks.
 */
public class MySSLSocketFactory extends SSLSocketFactory {
    private final SSLContext sslContext = SSLContext.getInstance("TLS");

    public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        TrustManager trustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        sslContext.init(null, new TrustManager[]{trustManager}, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    /**
     * A client for the box: "https" goes through this factory on the given port (443 when the port
     * is not a number) when the current box's certificate was accepted, else through the platform's
     * checking factory; "http" stays plain on port 80. Any failure building the SSL part gives a
     * plain DefaultHttpClient.
     */
    public static HttpClient createMyHttpClient(String port) {
        int httpsPort = 443;
        try {
            httpsPort = Integer.parseInt(port.trim());
        } catch (Exception e) {
            // keep 443
        }
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            QCL_Server server = GlobalSettingsApplication.mServer;
            SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
            if (server != null && (server.isSslCertificatePass() || CertificateHelper.isWhiteListed(server.getUniqueID()))) {
                sslSocketFactory = new MySSLSocketFactory(trustStore);
                sslSocketFactory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            }

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sslSocketFactory, httpsPort));

            ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params, registry);
            return new DefaultHttpClient(connectionManager, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }
}
