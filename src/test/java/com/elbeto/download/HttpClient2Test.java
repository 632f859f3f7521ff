/*
 * Drives HttpClient2 against a com.sun.net.httpserver server on a free loopback port, checking
 * resumed downloads, redirects and form posts. Every context that calls record logs the path and
 * the Range header into requests. Tests can then assert exactly which requests the client made,
 * and in what order. A download is set up with setUrl, setListener and setOutputFile and runs
 * synchronously in execute. The Listener captures the lengths and byte counts the client reports,
 * and it can ask the client to pause.
 */
package com.elbeto.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpClient2Test {

    /**
     * A fixed 20000-byte payload served by /media and /whole. The static block fills it with a
     * pattern that changes with position, so a range that is misplaced or repeated changes the
     * bytes being compared.
     */
    private static final byte[] BODY = new byte[20000];

    static {
        for (int i = 0; i < BODY.length; i++) {
            BODY[i] = (byte) (i * 31 + i / 256);
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String base;
    /** "path Range" of every request the server got, Range "null" when absent. */
    private final List<String> requests = new ArrayList<String>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // honours "Range: bytes=N-" with 206 + Content-Range
        server.createContext("/media", exchange -> {
            String range = record(exchange);
            // Expects the form "bytes=N-": cutting the 6-character prefix and the trailing dash
            // turns "bytes=7000-" into 7000.
            int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.length() - 1));
            // "bytes=0-" also counts as no range and gets a plain 200.
            if (from > 0) {
                exchange.getResponseHeaders().set("Content-Range",
                        "bytes " + from + "-" + (BODY.length - 1) + "/" + BODY.length);
            }
            // For from = 7000 the reply is a 206 with Content-Range "bytes 7000-19999/20000",
            // carrying the last 13000 bytes.
            send(exchange, from > 0 ? 206 : 200, Arrays.copyOfRange(BODY, from, BODY.length));
        });
        // ignores Range and sends the whole file
        server.createContext("/whole", exchange -> {
            record(exchange);
            send(exchange, 200, BODY);
        });
        // echoes the request body
        server.createContext("/form", exchange -> send(exchange, 200, exchange.getRequestBody().readAllBytes()));
        server.createContext("/moved", exchange -> redirect(exchange, base + "/media"));
        server.createContext("/relative", exchange -> redirect(exchange, "/media"));
        // /loop redirects to itself, so only a limit in the client can end it.
        server.createContext("/loop", exchange -> redirect(exchange, base + "/loop"));
        // /nowhere answers 302 with no Location header at all.
        server.createContext("/nowhere", exchange -> redirect(exchange, null));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Synchronized because handlers run on the server's thread while the test thread reads and
     * clears the list.
     */
    private String record(HttpExchange exchange) {
        String range = exchange.getRequestHeaders().getFirst("Range");
        synchronized (requests) {
            requests.add(exchange.getRequestURI().getPath() + " " + range);
        }
        return range;
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        // The exact length is declared before writing, which gives a fixed-length body.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        } catch (IOException paused) {
            // the client stopped reading
        }
    }

    private void redirect(HttpExchange exchange, String location) throws IOException {
        record(exchange);
        if (location != null) {
            exchange.getResponseHeaders().set("Location", location);
        }
        // A length of -1 tells HttpServer there is no response body.
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /**
     * Records what HttpClient2 reports. onLengthKnown gives the length of this response and the
     * size of the whole resource, and onBytesRead gives the running count. Setting pause makes
     * shouldPause ask the client to stop early.
     */
    private static class Listener implements HttpClientListener {
        boolean pause;
        long length, fullLength, bytesRead;

        public void onLengthKnown(HttpClient2 client, long length, long fullLength) {
            this.length = length;
            this.fullLength = fullLength;
        }

        public void onContentType(HttpClient2 client, String contentType) {
        }

        public void onData(HttpClient2 client, byte[] buffer, int length) {
        }

        public void onBytesRead(HttpClient2 client, long bytesRead) {
            this.bytesRead = bytesRead;
        }

        public boolean shouldPause() {
            return pause;
        }
    }

    /**
     * Runs one synchronous download and returns the listener holding its numbers. With pause set
     * to true, the first test shows that some bytes are still written before the client stops.
     */
    private static Listener get(String url, File file, boolean pause) throws IOException {
        Listener listener = new Listener();
        listener.pause = pause;
        HttpClient2 client = new HttpClient2();
        client.setUrl(url);
        client.setListener(listener);
        client.setOutputFile(file);
        client.execute();
        return listener;
    }

    @Test
    public void pausedDownloadResumesWithRangeAndA200RewritesTheFile() throws Exception {
        File file = new File(tmp.getRoot(), "video.mp4");

        get(base + "/media", file, true);
        // The first request carries no Range; the paused run leaves this partial file.
        long partial = file.length();
        assertTrue(partial > 0 && partial < BODY.length);

        // The second run finds the existing file and asks for the rest, starting at the file's
        // length.
        Listener resumed = get(base + "/media", file, false);
        assertEquals(Arrays.asList("/media null", "/media bytes=" + partial + "-"), requests);
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        // length counts only this response (20000 minus the partial size), while fullLength is the
        // whole 20000.
        assertEquals(BODY.length - partial, resumed.length);
        assertEquals(BODY.length, resumed.fullLength);
        assertEquals(BODY.length - partial, resumed.bytesRead);

        // a server that ignores the Range answers 200 with everything: the old bytes are replaced
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        get(base + "/whole", file, false);
        // Three bytes on disk make the client ask for bytes=3-. The 200 reply carries everything,
        // so the file is rewritten from the start instead of appended to.
        assertEquals("/whole bytes=3-", requests.get(2));
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void followsRedirectsButNotForeverNorWithoutLocation() throws Exception {
        File file = new File(tmp.getRoot(), "video.mp4");
        get(base + "/moved", file, false);
        // The 302 is followed to /media, which gets no Range because the output file did not exist
        // yet.
        assertEquals(Arrays.asList("/moved null", "/media null"), requests);
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));

        requests.clear();
        File other = new File(tmp.getRoot(), "other.mp4");
        try {
            get(base + "/loop", other, false);
            fail("endless redirects must stop");
        } catch (IllegalStateException expected) {
        }
        // The client gives up with IllegalStateException after 10 requests to /loop.
        assertEquals(10, requests.size());

        get(base + "/nowhere", other, false);
        // A redirect without a Location ends without an exception and without creating the output
        // file.
        assertFalse(other.exists());

        // a Location that is only a path is taken against the address asked
        get(base + "/relative", other, false);
        // Location "/media" is resolved against base, so the same body arrives.
        assertArrayEquals(BODY, Files.readAllBytes(other.toPath()));
    }

    @Test
    public void postSendsItsParamsAsAForm() throws Exception {
        File reply = new File(tmp.getRoot(), "reply.txt");
        // LinkedHashMap keeps a before b, which fixes the order of the encoded body.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", "1");
        params.put("b", "x y");
        HttpClient2 client = new HttpClient2();
        client.setUrl(base + "/form");
        client.setPost(true);
        client.setParams(params);
        client.setOutputFile(reply);
        client.execute();
        // Form encoding joins the pairs with & and writes the space in "x y" as +; /form echoes
        // the body back into reply.
        assertEquals("a=1&b=x+y", new String(Files.readAllBytes(reply.toPath()), "UTF-8"));
    }
}
