/*
 * A Volley JSON request that collects files and string fields to send as multipart form data and
 * parses the reply into a JSONObject. Callers add parts with addFile and addStringPart before
 * sending; HttpStackAdapter reads them back through getFiles and getStringParts to build the body.
 */
package com.instabug.library.network.http;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultipartRequest extends JsonRequest<JSONObject> {

    /**
     * Keyed by part name, so a second file under the same key replaces the first; HashMap gives no
     * defined order, so parts may not be sent in the order added.
     */
    private Map<String, File> files = new HashMap<String, File>();

    private Map<String, String> stringParts = new HashMap<String, String>();

    /**
     * Starts empty and is returned as is by getHeaders, so entries a caller puts into that map are
     * sent with the request.
     */
    private Map<String, String> headers = new HashMap<String, String>();

    public MultipartRequest(int method, String url, JSONObject params, Listener<JSONObject> listener, ErrorListener errorListener) {

        // A null params object gives a null body string; otherwise its JSON text becomes the body
        // string.
        super(method, url, params == null ? null : params.toString(), listener, errorListener);

    }

    /**
     * Decodes with the charset HttpHeaderParser.parseCharset picks from the response headers. Encoding and JSON errors both
     * become error results instead of exceptions.
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        try {

            String jsonString =

                    new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {

            return Response.error(new ParseError(e));

        } catch (JSONException je) {

            return Response.error(new ParseError(je));
        }
    }

    public void addFile(String key, File file) {

        files.put(key, file);

    }

    public void addStringPart(String key, String value) {

        stringParts.put(key, value);

    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * getPostBodyContentType() and getBodyContentType() return the same multipart type, so every adapter path sets the same
     * Content-Type.
     */
    @Override
    public String getPostBodyContentType() {
        return "multipart/form-data;";
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;";
    }

    /**
     * Returns the live map, not a copy, so changes made through it affect what is sent.
     */
    public Map<String, File> getFiles() {
        return files;
    }

    public Map<String, String> getStringParts() {
        return stringParts;
    }
}
