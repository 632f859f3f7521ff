/*
 * Opens the raw resource named instabugserver from the app's package and wraps an SslHttpStack
 * built from it, with the fixed password and port 443, in an HttpStackAdapter.
 */
package com.instabug.library.network.http;

import android.content.Context;

import java.io.InputStream;

public class HttpStackFactory {

    public static HttpStackAdapter createHttpStack(Context context) {

        InputStream ins =

                context.getResources().openRawResource(

                        context.getResources().getIdentifier("instabugserver", "raw", context.getPackageName()));

        SslHttpStack sslStack = new SslHttpStack(ins, "<keystore-password>", 443);

        return new HttpStackAdapter(sslStack);
    }

}
