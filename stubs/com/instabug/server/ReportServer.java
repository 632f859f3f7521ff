/*
 * Each request is read in full and handled under the instance's lock, so report ids and the
 * numbers in kept file names count up one at a time and start again at 1 whenever a new server is
 * made.
 */
package com.instabug.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the bug-report server, which cannot be reached from here. It serves HTTPS on
 * 127.0.0.1 with the key pair in stubs/reportserver.p12; the app trusts its certificate through
 * res/raw/instabugserver. POST {base}/bugs takes a report's JSON and answers {"id": n};
 * POST {base}/bugs/screenshots and {base}/bugs/logs take the multipart parts "file" and "bugID".
 * What arrives is kept in a directory, numbered in order of arrival: 001-report-1.json,
 * 002-screenshots-1-bug_....png, 003-logs-1-logs_....txt, ...
 *
 * Run from the project directory, after mvn compile:
 *   java -cp target/classes com.instabug.server.ReportServer [port [directory]]
 * (defaults 8443 and target/report-server); the library's report base is then
 * https://127.0.0.1:8443.
 */
public class ReportServer {

    private static final String KEYSTORE = "stubs/reportserver.p12";
    private static final String PASSWORD = "<keystore-password>";
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern DISPOSITION = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

    private final HttpsServer server;
    private final File directory;
    private int received;
    private int lastId;
    private int failingUploads;

    public ReportServer(int port, File directory) throws Exception {
        this.directory = directory;
        directory.mkdirs();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The next n attachments are answered 503, as by a server that is down. */
    public synchronized void failUploads(int n) {
        failingUploads = n;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        String kind = path.substring(path.lastIndexOf('/') + 1);
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "{\"error\": \"POST only\"}");
        } else if (path.endsWith("/bugs")) {
            lastId++;
            keep("report-" + lastId + ".json", body);
            reply(exchange, 200, "{\"id\": " + lastId + "}");
        } else if (path.endsWith("/bugs/screenshots") || path.endsWith("/bugs/logs")) {
            if (failingUploads > 0) {
                failingUploads--;
                reply(exchange, 503, "{\"error\": \"unavailable\"}");
                return;
            }
            Map<String, String[]> parts = parseMultipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            String[] file = parts.get("file");
            keep(kind + "-" + parts.get("bugID")[1] + "-" + file[0], file[1].getBytes(StandardCharsets.ISO_8859_1));
            reply(exchange, 200, "{\"ok\": true}");
        } else {
            reply(exchange, 404, "{\"error\": \"not found\"}");
        }
    }

    private void keep(String name, byte[] data) throws IOException {
        received++;
        Files.write(new File(directory, String.format("%03d-%s", received, name)).toPath(), data);
    }

    /** Part name -> {file name or null, content as ISO-8859-1 text}. */
    private static Map<String, String[]> parseMultipart(String contentType, byte[] body) {
        Matcher boundary = BOUNDARY.matcher(contentType);
        boundary.find();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String[]> parts = new HashMap<>();
        for (String part : text.split("--" + Pattern.quote(boundary.group(1)))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            Matcher disposition = DISPOSITION.matcher(part.substring(0, headersEnd));
            if (disposition.find()) {
                String content = part.substring(headersEnd + 4, part.length() - 2);
                parts.put(disposition.group(1), new String[] {disposition.group(2), content});
            }
        }
        return parts;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, data.length);
        exchange.getResponseBody().write(data);
        exchange.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File directory = new File(args.length > 1 ? args[1] : "target/report-server");
        ReportServer server = new ReportServer(port, directory);
        System.out.println("Report server on https://127.0.0.1:" + server.getPort() + ", keeping what it gets in " + directory);
    }
}
