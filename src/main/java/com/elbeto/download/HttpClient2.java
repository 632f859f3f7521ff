/*
 * Performs one HTTP GET or POST per instance and streams the reply to an optional file while
 * reporting progress to an HttpClientListener. For GET, a non-empty output file triggers a Range
 * request from its current length; a 206 reply is appended and its full size parsed from
 * Content-Range, while a 200 reply overwrites the file. Redirects are followed by hand, up to ten,
 * by resetting the connection and recursing. Configure with the setters, then call execute once;
 * the connection field stays set afterwards, so a second call throws.
 */
package com.elbeto.download;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

/*******************************************************
 * Class for handling HTTP networking communications.
 *******************************************************/
public class HttpClient2 {

    /**
     * Shared by all instances; while empty, no User-Agent header is set here.
     */
    public static String userAgent = "";
    private static String charset = "UTF-8";

    private String url;
    private String cookie;
    private Map<String, String> params;

    private HttpURLConnection connection;
    private boolean post;
    private File outputFile;
    /**
     * Incremented per followed redirect; executeGet refuses once it reaches 10.
     */
    private int redirectCount = 0;
    private HttpClientListener listener;

    private String contentType = null;

    private void configureConnection() {
        // 60 second read timeout; no connect timeout is set here.
        connection.setReadTimeout(60000);
        connection.setDefaultUseCaches(false);
        connection.setDoInput(true);
        // Automatic redirects are off; executeGet follows 301 and 302 itself, counting them and
        // sending the Range header again.
        connection.setInstanceFollowRedirects(false);

        connection.setRequestProperty("Accept-Language",
                "en-US,en;q=0.8");
        connection.setRequestProperty("Accept",
                "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");

        if (!org.apache.commons.lang3.StringUtils.isEmpty(userAgent)) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        if (!org.apache.commons.lang3.StringUtils.isEmpty(cookie)) {
            connection.setRequestProperty("Cookie", cookie);
        }
    }

    private long getExistingLength() {
        // -1 means no output file; an empty or absent file gives 0, and neither value triggers a
        // Range request.
        long existingLength = -1;
        if (outputFile != null) {
            if (outputFile.isDirectory()) {
                throw new IllegalStateException("can not use directory as destination file.");
            }
            existingLength = outputFile.length();
        }
        return existingLength;
    }

    private void readResponse() throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // Only a 206 reply counts as a continuation; a server that ignores Range and answers
            // 200 gets the file rewritten from the start.
            boolean continued = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            // Length of this reply only, -1 when unknown; for 206 it covers just the remaining
            // part.
            long totalLength = connection.getContentLength();

            contentType = connection.getHeaderField("Content-Type");

            if (continued) {
                // calculate the total file size.
                Set<String> headers = connection.getHeaderFields().keySet();

                String range = "";
                // Header names are trimmed and matched case-insensitively; the null key, which
                // holds the status line, is skipped.
                for (String head : headers) {
                    if (head != null) {
                        if ("Content-Range".equalsIgnoreCase(head.trim())) {
                            range = connection.getHeaderField(head);
                        }
                    }
                }
                // Content-Range: bytes 83329024-364953263/364959405
                int slashIndex = -1;
                if (!org.apache.commons.lang3.StringUtils.isEmpty(range) && range.indexOf("bytes") >= 0) {
                    slashIndex = range.lastIndexOf('/');
                }
                // Takes the number after the last slash, e.g. bytes 100-999/1000 gives 1000; a '*'
                // total or any parse failure leaves the reply length in place.
                if (slashIndex > 0 && slashIndex < range.length() - 1) {
                    String rest = range.substring(slashIndex + 1);
                    try {
                        totalLength = Long.parseLong(rest);
                    } catch (Exception ex) {
                    }
                }
                Log.i("URL Connect HTTP Client", "parsed full length " + totalLength + " from range header: " + range);
            }
            // onLengthKnown receives the reply's own length and the full length, which differ only
            // for a parsed 206.
            if (listener != null) {
                listener.onContentType(this, contentType);
                listener.onLengthKnown(this, connection.getContentLength(),
                        totalLength);
            }
            inputStream = connection.getInputStream();
            Log.i("URL Connect HTTP Client", "got response code: " + connection.getResponseCode());
            Log.i("URL Connect HTTP Client", "header fields: " + connection.getHeaderFields());

            if (outputFile != null) {
                if (continued) {
                    // use append, for ranged download.
                    Log.i("URL Connect HTTP Client", "using append mode, current local file length: " + outputFile.length());
                    outputStream = new FileOutputStream(outputFile, true);
                } else {
                    Log.i("URL Connect HTTP Client", "using overwrite mode");
                    outputStream = new FileOutputStream(outputFile, false);
                }
            }

            final int bufferSize = 4096;
            byte[] buffer = new byte[bufferSize];
            // readed starts at 0, so the first pass only reads; each later pass handles the
            // previous chunk before reading the next. bytesRead counts this reply only, e.g.
            // resuming with 500 bytes on disk, two full chunks report 4096 then 8192.
            int readed = 0;
            long bytesRead = 0;
            while (true) {
                bytesRead += readed;
                if (readed > 0) {
                    if (outputStream != null) {
                        outputStream.write(buffer, 0, readed);
                    }
                    if (listener != null) {
                        listener.onData(this, buffer, readed);
                        listener.onBytesRead(this, bytesRead);
                        // Checked after each written chunk; breaking leaves the partial file on
                        // disk for a later Range request.
                        if (listener.shouldPause()) {
                            // must quit when we should pause
                            break;
                        }
                    }
                }
                readed = inputStream.read(buffer, 0, bufferSize);
                if (readed < 0) {
                    break;
                }
            }
        } finally {
            // Exceptions from close, including the NullPointerException when a stream was never
            // opened, are swallowed so the original error propagates.
            try {
                inputStream.close();
            } catch (Exception ex) {
            }
            try {
                outputStream.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Opens the GET, adds a Range header when the file already has data, then reads a 200 or 206
     * body or follows a 301 or 302; other status codes return without reading or raising.
     */
    private void executeGet() throws IOException {
        if (connection != null) {
            throw new IllegalStateException(
                    "connection already opened, do not reuse this object.");
        }
        if (redirectCount >= 10) {
            throw new IllegalStateException("too many redirects.");
        }

        long existingLength = getExistingLength();

        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(false);
        connection.setRequestMethod("GET");

        configureConnection();

        if (existingLength > 0) {
            Log.i("URL Connect HTTP Client", "partial download found, using range request: " + existingLength);
            connection.setRequestProperty("Range", "bytes="
                    + existingLength + "-");
        }
        connection.connect();
        int responseStatus = connection.getResponseCode();

        try {
            if (responseStatus == HttpURLConnection.HTTP_PARTIAL
                    || responseStatus == HttpURLConnection.HTTP_OK) {
                readResponse();
            } else if (responseStatus == HttpURLConnection.HTTP_MOVED_PERM
                    || responseStatus == HttpURLConnection.HTTP_MOVED_TEMP) {

                // A redirect with no Location header ends the call quietly.
                String nextLocation = connection.getHeaderField("Location");
                if (!org.apache.commons.lang3.StringUtils.isEmpty(nextLocation)) {
                    // The recursive call re-reads the file length, so the Range header is sent to
                    // the new location too.
                    // A Location that is only a path is resolved against the current URL.
                    url = new URL(new URL(url), nextLocation).toString();
                    connection.disconnect();
                    connection = null;
                    redirectCount++;
                    executeGet();
                }
            }

        } finally {
            try {
                connection.disconnect();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Joins params as URL-encoded key=value pairs separated by &, e.g. key a with value "x y"
     * becomes a=x+y; params must be set before a POST.
     */
    private String buildPostBody() throws UnsupportedEncodingException {
        StringBuilder postData = new StringBuilder();
        boolean isFirst = true;
        for (String param : params.keySet()) {
            if (isFirst) {
                isFirst = false;
            } else {
                postData.append("&");
            }
            postData.append(URLEncoder.encode(param, charset));
            postData.append("=");
            postData.append(URLEncoder.encode(params.get(param),
                    charset));
        }
        return postData.toString();
    }

    private void executePost() throws IOException {
        if (connection != null) {
            throw new IllegalStateException("connection already opened, do not reuse this object.");
        }
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");

        configureConnection();

        // getBytes uses the default charset, and Content-Length is the byte count of that
        // encoding.
        byte[] postDataBytes = buildPostBody().getBytes();

        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("Charset", charset);
        connection.setRequestProperty("Content-Length",
                "" + Integer.toString(postDataBytes.length));

        connection.connect();
        // The body is fully written and closed before readResponse asks for the response code.
        OutputStream outputStream = connection.getOutputStream();

        try {
            outputStream.write(postDataBytes);
        } finally {
            try {
                outputStream.close();
            } catch (Exception ex) {
            }
        }
        try {
            // POST follows no redirects and sends no Range; the reply is read whatever its status,
            // and an error status surfaces as an IOException from getInputStream.
            readResponse();
        } finally {
            try {
                connection.disconnect();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Dispatches on the post flag; call once per instance after setting url, listener and output
     * file.
     */
    public void execute() throws IOException {
        if (post) {
            executePost();
        } else {
            executeGet();
        }
    }

    public void setListener(HttpClientListener listener) {
        this.listener = listener;
    }

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPost(boolean post) {
        this.post = post;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
