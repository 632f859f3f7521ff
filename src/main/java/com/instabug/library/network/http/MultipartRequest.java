package com.instabug.library.network.http;

import com.a.a.a.h;
import com.a.a.a.m;
import com.a.a.k;
import com.a.a.q;
import com.a.a.r;
import com.a.a.s;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Files and string parts are kept in HashMaps, so adding an existing key replaces the earlier
 * value and part order is unspecified.
 */
public class MultipartRequest extends m<JSONObject> {

    private Map<String, File> files = new HashMap<String, File>();

    private Map<String, String> stringParts = new HashMap<String, String>();

    private Map<String, String> headers = new HashMap<String, String>();

    public MultipartRequest(int method, String url, JSONObject params, s<JSONObject> listener, r errorListener) {

        // A null params object gives a null body string. Otherwise the JSON text is used.
        super(method, url, params == null ? null : params.toString(), listener, errorListener);

    }

    /**
     * Decodes with the charset h.a picks from the response headers. Encoding and JSON errors both
     * become error results instead of exceptions.
     */
    @Override
    protected q<JSONObject> a(k response) {

        try {

            String jsonString =

                    new String(response.b, h.a(response.c));

            return q.a(new JSONObject(jsonString), h.a(response));

        } catch (UnsupportedEncodingException e) {

            return q.a(new com.a.a.m(e));

        } catch (JSONException je) {

            return q.a(new com.a.a.m(je));
        }
    }

    public void addFile(String key, File file) {

        files.put(key, file);

    }

    public void addStringPart(String key, String value) {

        stringParts.put(key, value);

    }

    @Override
    public Map<String, String> h() {
        return headers;
    }

    /**
     * k() and o() return the same multipart type, so every adapter path sets the same
     * Content-Type.
     */
    @Override
    public String k() {
        return "multipart/form-data;";
    }

    @Override
    public String o() {
        return "multipart/form-data;";
    }

    public Map<String, File> getFiles() {
        return files;
    }

    public Map<String, String> getStringParts() {
        return stringParts;
    }
}
