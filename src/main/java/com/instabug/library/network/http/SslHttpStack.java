/*
 * An Apache HTTP client whose connections use plain sockets for http on port 80 and a
 * key-store-backed TLS socket factory for https on a configurable port. The constructor only
 * stores the stream, password and port; createClientConnectionManager uses them when the client
 * builds its connection manager.
 */
package com.instabug.library.network.http;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

import java.io.InputStream;
import java.security.GeneralSecurityException;

public class SslHttpStack extends DefaultHttpClient
{
    private InputStream stream;
    private String keyPassword;
    private int port;

    public SslHttpStack(InputStream stream, String keyPassword, int port)
    {
        this.stream = stream;
        this.keyPassword = keyPassword;
        this.port = port;
    }

    @Override
    protected ClientConnectionManager createClientConnectionManager()
    {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        PlainSocketFactory plainSocketFactory = PlainSocketFactory.getSocketFactory();
        schemeRegistry.register(new Scheme("http", 80, plainSocketFactory));
        try {
            KeyStoreSocketFactory sslSocketFactory = new KeyStoreSocketFactory(stream, keyPassword);
            schemeRegistry.register(new Scheme("https", sslSocketFactory, port));
            return new PoolingClientConnectionManager(schemeRegistry);
        } catch (GeneralSecurityException e) {

            // The override cannot throw checked exceptions, so key store or TLS setup failures
            // surface as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
