/*
 * Builds OkHttp client builders that check server certificates against the platform's default
 * trust store and apply 10-second connect and read timeouts. It also opens plain
 * HttpsURLConnection objects for a URL. One shared instance comes from a lazily created,
 * synchronized accessor. The factory holds no other state, so createClient can be called
 * repeatedly to get independent builders that callers can configure further before build().
 */
package com.sylelio.es2installer.api;

import okhttp3.OkHttpClient;

import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslClientFactory {


    private static SslClientFactory instance;


    /**
     * Synchronized so two threads racing on the first call cannot create two instances.
     */
    public static synchronized SslClientFactory getInstance() {
        if (instance == null) {
            instance = new SslClientFactory();
        }
        return instance;
    }

    public OkHttpClient.Builder createClient() {
        try {
            // Use the platform's default trust store
            final TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            // Takes the first trust manager as an X509TrustManager; OkHttp needs that same manager
            // alongside the socket factory.
            final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            OkHttpClient.Builder client = new OkHttpClient.Builder();
            client.sslSocketFactory(sslSocketFactory, trustManager);
            client.connectTimeout(10, TimeUnit.SECONDS);
            client.readTimeout(10, TimeUnit.SECONDS);
            return client;

        } catch (Exception ex) {
            // Any setup failure, including a failed cast above, becomes an unchecked
            // RuntimeException carrying the cause.
            throw new RuntimeException(ex);
        }
    }

    public HttpsURLConnection openConnection(URL serverURL) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        return (HttpsURLConnection) serverURL.openConnection();
    }
}
