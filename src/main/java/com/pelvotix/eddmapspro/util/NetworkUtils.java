/*
 * Builds TLS socket factories. One trusts only the certificate authorities read from three bundled
 * asset files, which it places in a fresh key store. The other relies on the platform's default
 * trust. Neither supplies a client certificate, because the key managers passed in are null.
 */
package com.pelvotix.eddmapspro.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class NetworkUtils {

    public static SSLSocketFactory getSslSocketFactory(Context context)
            throws CertificateException, IOException, KeyStoreException,
            NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream creates an empty store, so only the certificates added below
        // are trusted.
        keyStore.load(null, null);
        String[] assets = {"comodo.crt", "networksolutions1.crt", "networksolutions2.crt"};
        // Load Certificate Authority (CA) from assets
        for (int i = 0; i < assets.length; i++) {
            AssetManager assetManager = context.getAssets();
            InputStream caInput = assetManager.open(assets[i]);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(caInput);
            // A missing asset or a malformed certificate throws out of the method, and no factory
            // is returned.
            Certificate ca = cf.generateCertificate(caInput);
            bufferedInputStream.close();
            // The aliases ca0, ca1 and ca2 keep the entries distinct, because a repeated alias
            // would replace the earlier certificate.
            keyStore.setCertificateEntry("ca"+i, ca);
        }
        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // Trust managers built from this store accept server chains that lead to one of the stored
        // certificates.
        tmf.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
        return sslContext.getSocketFactory();
    }

    /**
     * Unlike getSslSocketFactory, this reads no assets and needs no Context.
     */
    public static SSLSocketFactory getUnsafeSslSocketFactory()
            throws NoSuchAlgorithmException, KeyManagementException {
        // Null trust managers make the context use the platform's default certificate validation
        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, null, new SecureRandom());
        return sslContext.getSocketFactory();
    }
}
