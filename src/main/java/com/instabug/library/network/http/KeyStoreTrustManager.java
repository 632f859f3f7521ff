/*
 * Builds an X509 trust manager from a PKCS12 keystore stream and delegates all three checks to it,
 * so a TLS connection using it accepts only chains that lead to the keystore's certificates rather
 * than to the platform's store. Reading and password errors all surface as a
 * GeneralSecurityException from the constructor.
 */
package com.instabug.library.network.http;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts the certificates the keystore holds (a PKCS12 store opened with the given password), and
 * no others.
 */
class KeyStoreTrustManager implements X509TrustManager {

    private final X509TrustManager trustManager;

    public KeyStoreTrustManager(InputStream stream, String keyPassword) throws GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try {
            // A wrong password or an unreadable stream raises IOException, wrapped as
            // KeyStoreException so callers handle one exception type; the stream is not closed
            // here.
            keyStore.load(stream, keyPassword.toCharArray());
        } catch (IOException e) {
            throw new KeyStoreException("Cannot read the keystore", e);
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initialising with the keystore makes its certificate entries the only trust anchors.
        factory.init(keyStore);
        // The default (PKIX) factory gives a single X509 trust manager.
        trustManager = (X509TrustManager) factory.getTrustManagers()[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Throws CertificateException for a chain the keystore does not anchor; returning normally
        // means trusted.
        trustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Same check for the server's chain during the handshake.
        trustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return trustManager.getAcceptedIssuers();
    }
}
