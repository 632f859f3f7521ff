package com.instabug.library.network.http;

import a.a.a.a.c.a.h;
import a.a.a.a.c.a.l;
import a.a.a.a.c.j;
import a.a.a.a.e_2;
import a.a.a.a.g.a.g;
import a.a.a.a.k_2;
import a.a.a.a.s;

import com.a.a.a.i;
import com.a.a.n;
import com.instabug.library.device.Logger;

import java.io.File;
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
 * Adapts requests of type n into calls on the transport and converts each reply into an Apache
 * HttpResponse.
 */
public class HttpStackAdapter implements i {

    protected final j transport;

    public HttpStackAdapter(j transport) {

        this.transport = transport;
    }

    private Header toBasicHeader(e_2 header) {

        return new BasicHeader(header.c(), header.d());
    }

    /**
     * Always returns an entity: a null input yields an empty BasicHttpEntity, so setEntity never
     * receives null. Encoding and type headers are copied only when present.
     */
    private HttpEntity toHttpEntity(k_2 entity) {

        BasicHttpEntity httpEntity = new BasicHttpEntity();

        if (entity != null) {

            httpEntity.setContent(entity.f());

            httpEntity.setContentLength(entity.c());

            e_2 contentEncoding = entity.e();

            if (contentEncoding != null) {

                httpEntity.setContentEncoding(toBasicHeader(contentEncoding));
            }

            e_2 contentType = entity.d();

            if (contentType != null) {

                httpEntity.setContentType(toBasicHeader(contentType));
            }
        }

        return httpEntity;
    }

    /**
     * Copies protocol version, status code, reason phrase, entity and every header in the order
     * the reply lists them.
     */
    private HttpResponse toHttpResponse(s networkResponse) {

        ProtocolVersion protocolVersion = new ProtocolVersion(networkResponse.c().a(), networkResponse.c().b(), networkResponse.c().c());

        BasicStatusLine statusLine = new BasicStatusLine(protocolVersion, networkResponse.a().b(), networkResponse.a().c());

        BasicHttpResponse response = new BasicHttpResponse(statusLine);

        response.setEntity(toHttpEntity(networkResponse.b()));

        e_2[] headers = networkResponse.d();

        for (e_2 header : headers) {

            response.addHeader(toBasicHeader(header));
        }

        return response;
    }

    // Builds the client request for the request's method code
    static l createRequest(n<?> request, Map<String, String> additionalHeaders) {

        l httpRequest;

        // Code -1 picks its request type by whether l() returns a body. Any code outside -1 to 3
        // throws IllegalStateException.
        switch (request.a()) {
            case -1:
                byte[] body = request.l();

                if (body != null) {

                    httpRequest = new h(request.c());

                    ((h) httpRequest).a("Content-Type", request.k());
                    ((h) httpRequest).a(new a.a.a.a.g.d(body));

                } else {

                    httpRequest = new a.a.a.a.c.a.d(request.c());
                }

                break;
            case 0:
                httpRequest = new a.a.a.a.c.a.d(request.c());

                break;
            case 1:
                httpRequest = new h(request.c());

                ((h) httpRequest).a("Content-Type", request.o());
                // Parts are attached before addBody. Each of the two steps does nothing for the
                // other kind of request, so only one of them sets the entity.
                addMultipartParts((h) httpRequest, request);
                addBody((h) httpRequest, request);

                break;
            case 2:
                httpRequest = new a.a.a.a.c.a.i(request.c());

                ((a.a.a.a.c.a.i) httpRequest).a("Content-Type", request.o());
                addBody((a.a.a.a.c.a.i) httpRequest, request);

                break;
            case 3:
                httpRequest = new a.a.a.a.c.a.b(request.c());

                break;
            default:
                throw new IllegalStateException("Unknown request method.");
        }

        return httpRequest;
    }

    /**
     * Acts only for MultipartRequest. Files whose path ends in ".png" are sent as image/png and
     * all others as "binary". A string part that fails to build is printed and skipped, and the
     * remaining parts are still added.
     */
    private static void addMultipartParts(a.a.a.a.c.a.c httpRequest, n<?> request) {

        if (request instanceof MultipartRequest) {

            g multipartEntity =

                    new g(a.a.a.a.g.a.d.BROWSER_COMPATIBLE);

            Map<String, File> fileparams = ((MultipartRequest) request).getFiles();

            for (Map.Entry<String, File> entry : fileparams.entrySet()) {

                Logger.logInfo("Key = " + entry.getKey() + ", Value = " + entry.getValue());

                String type = "binary";

                if (entry.getValue().getAbsoluteFile().toString().endsWith(".png")) {
                    type = "image/png";
                }
                multipartEntity.a(entry.getKey(), new a.a.a.a.g.a.a.d(entry.getValue(), type));
            }

            Map<String, String> p = ((MultipartRequest) request).getStringParts();

            for (Map.Entry<String, String> entry : p.entrySet()) {

                Logger.logInfo("Key = " + entry.getKey() + ", Value = " + entry.getValue());

                try {

                    multipartEntity.a(entry.getKey(), new a.a.a.a.g.a.a.e(entry.getValue()));

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            httpRequest.b(multipartEntity.d());

            httpRequest.a(multipartEntity);
        }
    }

    // Multipart requests get their body from their parts instead
    private static void addBody(a.a.a.a.c.a.c httpRequest, n<?> request) {

        if (!(request instanceof MultipartRequest)) {

            byte[] body = request.p();

            if (body != null) {

                httpRequest.a(new a.a.a.a.g.d(body));
            }
        }
    }

    private static void addHeaders(l httpRequest, Map<String, String> map) {

        Set<String> keys = map.keySet();

        for (String key : keys) {

            httpRequest.b(key, map.get(key));

        }
    }

    @Override
    public HttpResponse a(n<?> request, Map<String, String> additionalHeaders) {

        l httpRequest = createRequest(request, additionalHeaders);

        // additionalHeaders are applied first and the request's own h() headers second.
        addHeaders(httpRequest, additionalHeaders);
        addHeaders(httpRequest, request.h());

        // Runs after all headers are in place and before the timeout values are set.
        prepareRequest(httpRequest);

        a.a.a.a.k.d params = httpRequest.f();
        int timeoutMs = request.s();

        // The 5000 value is the same for every request. Only the second value comes from the
        // request's s().
        a.a.a.a.k.c.c(params, 5000);
        a.a.a.a.k.c.a(params, timeoutMs);

        HttpResponse response = null;

        try {

            // Any exception from the transport or the conversion is printed, and null is returned
            // instead of being thrown.
            response = toHttpResponse(transport.a(httpRequest));

        } catch (Exception e) {

            e.printStackTrace();

        }

        return response;
    }

    /**
     * Empty here so subclasses can change the request before it is sent.
     */
    protected void prepareRequest(l httpRequest) {

    }

}
