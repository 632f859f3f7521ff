/*
 * Builds an Apache SSL socket factory whose TLS context checks servers through a
 * KeyStoreTrustManager made from the given stream and password.
 */
package com.instabug.library.network.http;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

class KeyStoreSocketFactory extends org.apache.http.conn.ssl.SSLSocketFactory {

    public KeyStoreSocketFactory(InputStream stream, String keyPassword) throws GeneralSecurityException {

        super(createSslContext(stream, keyPassword).getSocketFactory());
        // Host names are checked strictly against the server certificate, so a wildcard covers
        // only one subdomain level.
        setHostnameVerifier(STRICT_HOSTNAME_VERIFIER);

    }

    private static SSLContext createSslContext(InputStream stream, String keyPassword) throws GeneralSecurityException {

        try {

            SSLContext sslContext = SSLContext.getInstance("TLS");

            // No key managers and no random source are given, so the provider defaults are used
            // for those.
            sslContext.init(
                    null,
                    new TrustManager[]{

                            new KeyStoreTrustManager(stream, keyPassword)
                    },

                    null);
            return sslContext;

        } catch (NoSuchAlgorithmException e) {

            // Missing TLS support and a failed init both become an unchecked
            // IllegalStateException.
            throw new IllegalStateException("Failure initializing default SSL context", e);

        } catch (KeyManagementException e) {

            throw new IllegalStateException("Failure initializing default SSL context", e);

        }
    }
}
