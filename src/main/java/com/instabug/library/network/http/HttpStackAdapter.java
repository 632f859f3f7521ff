/*
 * Carries Volley requests over an Apache HttpClient and hands the replies back as Apache
 * responses. performRequest builds a method-specific request with createRequest, which fills POST
 * bodies either from a MultipartRequest's files and string parts or from the raw body bytes. It
 * then applies both header maps, calls the prepareRequest hook and sets timeouts before executing.
 * toHttpResponse rebuilds the transport's reply from basic status line, entity and header objects
 * before Volley sees it. The transport is the only state and is fixed at construction, so
 * subclasses customize through prepareRequest.
 */
package com.instabug.library.network.http;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.Request;
import com.instabug.library.device.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Adapts requests of type Request into calls on the transport and converts each reply into an Apache
 * HttpResponse.
 */
public class HttpStackAdapter implements HttpStack {

    /**
     * Executes every built request; it is set once in the constructor and shared by all calls to
     * performRequest.
     */
    protected final HttpClient transport;

    public HttpStackAdapter(HttpClient transport) {

        this.transport = transport;
    }

    private Header toBasicHeader(Header header) {

        // Rebuilds a header from its name and value only, so the result is a plain BasicHeader
        // whatever class the transport returned.
        return new BasicHeader(header.getName(), header.getValue());
    }

    /**
     * A null entity yields an empty BasicHttpEntity rather than null, so the response always has
     * an entity to read.
     */
    private HttpEntity toHttpEntity(HttpEntity entity) throws IOException {

        BasicHttpEntity httpEntity = new BasicHttpEntity();

        if (entity != null) {

            // The transport's content stream is handed over, not read here, so the body is
            // consumed later from that same stream.
            httpEntity.setContent(entity.getContent());

            httpEntity.setContentLength(entity.getContentLength());

            Header contentEncoding = entity.getContentEncoding();

            if (contentEncoding != null) {

                httpEntity.setContentEncoding(toBasicHeader(contentEncoding));
            }

            Header contentType = entity.getContentType();

            if (contentType != null) {

                httpEntity.setContentType(toBasicHeader(contentType));
            }
        }

        return httpEntity;
    }

    private HttpResponse toHttpResponse(HttpResponse networkResponse) throws IOException {

        // Copies the version field by field; for example HTTP/1.1 becomes protocol "HTTP", major
        // 1, minor 1.
        ProtocolVersion protocolVersion = new ProtocolVersion(networkResponse.getProtocolVersion().getProtocol(), networkResponse.getProtocolVersion().getMajor(), networkResponse.getProtocolVersion().getMinor());

        BasicStatusLine statusLine = new BasicStatusLine(protocolVersion, networkResponse.getStatusLine().getStatusCode(), networkResponse.getStatusLine().getReasonPhrase());

        BasicHttpResponse response = new BasicHttpResponse(statusLine);

        response.setEntity(toHttpEntity(networkResponse.getEntity()));

        Header[] headers = networkResponse.getAllHeaders();

        // Headers are added in the transport's order, and addHeader keeps repeated names such as
        // several Set-Cookie lines.
        for (Header header : headers) {

            response.addHeader(toBasicHeader(header));
        }

        return response;
    }

    // Builds the client request for the request's method code
    static HttpUriRequest createRequest(Request<?> request, Map<String, String> additionalHeaders) throws AuthFailureError {

        HttpUriRequest httpRequest;

        // DEPRECATED_GET_OR_POST picks its request type by whether getPostBody() returns a body. Any other method
        // throws IllegalStateException.
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST:
                byte[] body = request.getPostBody();

                if (body != null) {

                    httpRequest = new HttpPost(request.getUrl());

                    httpRequest.addHeader("Content-Type", request.getPostBodyContentType());
                    ((HttpPost) httpRequest).setEntity(new ByteArrayEntity(body));

                } else {

                    httpRequest = new HttpGet(request.getUrl());
                }

                break;
            case Request.Method.GET:
                httpRequest = new HttpGet(request.getUrl());

                break;
            case Request.Method.POST:
                httpRequest = new HttpPost(request.getUrl());

                httpRequest.addHeader("Content-Type", request.getBodyContentType());
                // Parts go in before the body: for a MultipartRequest this sets the multipart
                // entity and addBody then does nothing, while for any other request this does
                // nothing and addBody sets the raw bytes.
                addMultipartParts((HttpPost) httpRequest, request);
                addBody((HttpPost) httpRequest, request);

                break;
            case Request.Method.PUT:
                // PUT skips multipart parts, so for a MultipartRequest addBody also adds nothing
                // and the request carries only the Content-Type header.
                httpRequest = new HttpPut(request.getUrl());

                httpRequest.addHeader("Content-Type", request.getBodyContentType());
                addBody((HttpPut) httpRequest, request);

                break;
            case Request.Method.DELETE:
                // DELETE requests get no body and no Content-Type header.
                httpRequest = new HttpDelete(request.getUrl());

                break;
            default:
                throw new IllegalStateException("Unknown request method.");
        }

        return httpRequest;
    }

    private static void addMultipartParts(HttpEntityEnclosingRequestBase httpRequest, Request<?> request) {

        // Only a MultipartRequest gets a multipart entity; any other request is left unchanged.
        if (request instanceof MultipartRequest) {

            MultipartEntity multipartEntity =

                    new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            Map<String, File> fileparams = ((MultipartRequest) request).getFiles();

            for (Map.Entry<String, File> entry : fileparams.entrySet()) {

                Logger.logInfo("Key = " + entry.getKey() + ", Value = " + entry.getValue());

                // Files whose absolute path ends in ".png" are sent as image/png and all others as
                // "binary"; the check is case-sensitive, so "shot.png" gets image/png but
                // "SHOT.PNG" gets binary.
                String type = "binary";

                if (entry.getValue().getAbsoluteFile().toString().endsWith(".png")) {
                    type = "image/png";
                }
                multipartEntity.addPart(entry.getKey(), new FileBody(entry.getValue(), type));
            }

            Map<String, String> stringParts = ((MultipartRequest) request).getStringParts();

            for (Map.Entry<String, String> entry : stringParts.entrySet()) {

                Logger.logInfo("Key = " + entry.getKey() + ", Value = " + entry.getValue());

                // A string part that throws while being built is printed and skipped, and the
                // remaining parts are still added.
                try {

                    multipartEntity.addPart(entry.getKey(), new StringBody(entry.getValue()));

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            // setHeader replaces the Content-Type added in createRequest with the entity's own
            // value, which carries the multipart boundary.
            httpRequest.setHeader(multipartEntity.getContentType());

            httpRequest.setEntity(multipartEntity);
        }
    }

    // Multipart requests get their body from their parts instead
    private static void addBody(HttpEntityEnclosingRequestBase httpRequest, Request<?> request) throws AuthFailureError {

        if (!(request instanceof MultipartRequest)) {

            byte[] body = request.getBody();

            // A null body leaves the request without an entity.
            if (body != null) {

                httpRequest.setEntity(new ByteArrayEntity(body));
            }
        }
    }

    private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> map) {

        Set<String> keys = map.keySet();

        for (String key : keys) {

            // setHeader overwrites a header of the same name, so the later map wins; for example a
            // request header Accept: a/b replaces an additional Accept: c/d, and either map can
            // replace the Content-Type set in createRequest.
            httpRequest.setHeader(key, map.get(key));

        }
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {

        HttpUriRequest httpRequest = createRequest(request, additionalHeaders);

        // additionalHeaders are applied first and the request's own getHeaders() headers second.
        addHeaders(httpRequest, additionalHeaders);
        addHeaders(httpRequest, request.getHeaders());

        // Called once both header maps are applied, so an override sees the final headers; any
        // timeouts it sets are then overwritten below.
        prepareRequest(httpRequest);

        HttpParams params = httpRequest.getParams();
        int timeoutMs = request.getTimeoutMs();

        // The 5000 value is the same for every request. Only the second value comes from the
        // request's getTimeoutMs().
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, timeoutMs);

        HttpResponse response = null;

        try {

            // An exception from the transport or the conversion is printed and thrown on, so
            // Volley can retry a timeout and report the failure.
            response = toHttpResponse(transport.execute(httpRequest));

        } catch (IOException e) {

            e.printStackTrace();

            throw e;

        }

        return response;
    }

    /**
     * Empty by default, so the base adapter sends requests exactly as built.
     */
    protected void prepareRequest(HttpUriRequest httpRequest) {

    }

}
