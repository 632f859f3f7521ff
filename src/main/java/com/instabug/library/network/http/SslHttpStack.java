package com.instabug.library.network.http;

import a.a.a.a.e.b_2;
import a.a.a.a.e.c.g;
import a.a.a.a.h.b.i;
import a.a.a.a.h.c.m;

import java.io.InputStream;
import java.security.GeneralSecurityException;

public class SslHttpStack extends i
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

    /**
     * Registers http on port 80 and https on the configured port. A keystore failure here surfaces
     * as IllegalStateException.
     */
    @Override
    protected b_2 a()
    {
        g scheme_reg = new g();
        a.a.a.a.e.c.c plainSocketFactory = a.a.a.a.e.c.c.a();
        scheme_reg.a(new a.a.a.a.e.c.d("http", 80, plainSocketFactory));
        try {
            KeyStoreSocketFactory sslSocketFactory = new KeyStoreSocketFactory(stream, keyPassword);
            scheme_reg.a(new a.a.a.a.e.c.d("https", port, sslSocketFactory));
            return new m(scheme_reg);
        } catch (GeneralSecurityException e) {

            throw new IllegalStateException(e);
        }
    }
}
