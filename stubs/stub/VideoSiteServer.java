package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the video site, which can't be reached here. It answers, from its own catalogue
 * file (stubs/videosite-catalogue.json: channels with their videos and playlists), the feed URLs
 * that YouTubeFeedClient builds, get_video_info, the media bytes (with Range requests) and
 * thumbnails (plain placeholder images). Point the app at it with the system property
 * videosite.url=http://127.0.0.1:PORT.
 *
 * Run: java -cp target/classes:... stub.VideoSiteServer [port] [catalogue]
 */
public class VideoSiteServer {

    static final Map<Integer, String> FORMAT_SIZES = new HashMap<Integer, String>();

    static {
        FORMAT_SIZES.put(37, "1920x1080/9/0/115");
        FORMAT_SIZES.put(22, "1280x720/9/0/115");
        FORMAT_SIZES.put(18, "640x360/9/0/115");
        FORMAT_SIZES.put(17, "176x144/99/1/0");
        FORMAT_SIZES.put(13, "176x144/0/0/0");
    }

    private final HttpServer server;
    private final Map<String, JsonObject> channels = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> videos = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> playlists = new LinkedHashMap<String, JsonObject>();
    private final Map<String, String> authors = new HashMap<String, String>();
    /** Each request it got, as "GET /path?query" plus " Range: ..." when one was sent. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Milliseconds to wait before each 8 KB of media (0: none), so that a download can be paused midway. */
    public volatile int mediaChunkDelayMs;

    public VideoSiteServer(int port, File catalogue) throws IOException {
        Reader reader = Files.newBufferedReader(catalogue.toPath(), StandardCharsets.UTF_8);
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        reader.close();
        for (JsonElement c : root.getAsJsonArray("channels")) {
            JsonObject channel = c.getAsJsonObject();
            String name = channel.get("name").getAsString();
            channels.put(channel.get("id").getAsString(), channel);
            for (JsonElement v : channel.getAsJsonArray("videos")) {
                videos.put(v.getAsJsonObject().get("id").getAsString(), v.getAsJsonObject());
                authors.put(v.getAsJsonObject().get("id").getAsString(), name);
            }
            for (JsonElement p : channel.getAsJsonArray("playlists")) {
                playlists.put(p.getAsJsonObject().get("id").getAsString(), p.getAsJsonObject());
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (range == null ? "" : " Range: " + range));
        String[] parts = path.split("/");
        try {
            // Any region segment in the path gives the same list, every catalogue video by falling
            // viewCount, while the site's standard feeds are built per region.
            if (path.startsWith("/feeds/api/standardfeeds/") && path.endsWith("/most_popular_Music")) {
                List<JsonObject> all = new ArrayList<JsonObject>(videos.values());
                all.sort((a, b) -> Long.compare(b.get("viewCount").getAsLong(), a.get("viewCount").getAsLong()));
                sendFeed(exchange, videoEntries(all), query);
            } else if (path.startsWith("/feeds/api/users/") && parts.length == 6 && channels.containsKey(parts[4])) {
                JsonObject channel = channels.get(parts[4]);
                List<JsonObject> entries = new ArrayList<JsonObject>();
                if (parts[5].equals("uploads")) {
                    entries = videoEntries(objects(channel.getAsJsonArray("videos")));
                } else {
                    for (JsonObject playlist : objects(channel.getAsJsonArray("playlists"))) {
                        entries.add(playlistEntry(playlist));
                    }
                }
                sendFeed(exchange, entries, query);
            } else if (path.startsWith("/feeds/api/playlists/") && playlists.containsKey(parts[4])) {
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonElement id : playlists.get(parts[4]).getAsJsonArray("videos")) {
                    list.add(videos.get(id.getAsString()));
                }
                sendFeed(exchange, videoEntries(list), query);
            } else if (path.equals("/feeds/api/videos")) {
                String q = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonObject video : videos.values()) {
                    String text = (video.get("title").getAsString() + " " + authors.get(video.get("id").getAsString()))
                            .toLowerCase(Locale.ROOT);
                    if (!q.isEmpty() && text.contains(q)) {
                        found.add(video);
                    }
                }
                sendFeed(exchange, videoEntries(found), query);
            } else if (path.equals("/get_video_info")) {
                send(exchange, 200, "application/x-www-form-urlencoded", videoInfo(query.get("video_id")).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/videoplayback") && videos.containsKey(query.get("id"))) {
                sendMedia(exchange, mediaBytes(query.get("id"), Integer.parseInt(query.get("itag"))), range);
            } else if (path.startsWith("/vi/")) {
                // Every thumbnail is a 32 by 18 PNG sent as image/png, even under the
                // mqdefault.jpg path, where the site serves a 320 by 180 JPEG.
                send(exchange, 200, "image/png", thumbnail(parts[2]));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private List<JsonObject> videoEntries(List<JsonObject> list) {
        List<JsonObject> entries = new ArrayList<JsonObject>();
        for (JsonObject video : list) {
            String id = video.get("id").getAsString();
            JsonObject entry = new JsonObject();
            for (String key : new String[] {"id", "title", "duration", "published", "viewCount", "likes", "dislikes"}) {
                entry.add(key, video.get(key));
            }
            entry.addProperty("author", authors.get(id));
            entry.addProperty("thumbnail", baseUrl() + "/vi/" + id + "/mqdefault.jpg");
            entry.addProperty("link", baseUrl() + "/watch?v=" + id);
            entries.add(entry);
        }
        return entries;
    }

    private JsonObject playlistEntry(JsonObject playlist) {
        JsonArray ids = playlist.getAsJsonArray("videos");
        JsonObject entry = new JsonObject();
        entry.add("playlistId", playlist.get("id"));
        entry.add("title", playlist.get("title"));
        entry.add("summary", playlist.get("summary"));
        entry.addProperty("countHint", ids.size());
        entry.addProperty("thumbnail", baseUrl() + "/vi/" + (ids.size() > 0 ? ids.get(0).getAsString() : "none") + "/mqdefault.jpg");
        return entry;
    }

    /**
     * One page of the feed: start-index is one-based, max-results the page size.
     */
    private void sendFeed(HttpExchange exchange, List<JsonObject> entries, Map<String, String> query) throws IOException {
        // Only start-index, max-results and, for search, q are read. Any page size is served here,
        // while the site's feed API capped max-results at 50 and also honoured orderby and other
        // parameters.
        int start = Integer.parseInt(query.getOrDefault("start-index", "1"));
        int max = Integer.parseInt(query.getOrDefault("max-results", "25"));
        JsonArray page = new JsonArray();
        for (int i = start - 1; i >= 0 && i < entries.size() && page.size() < max; i++) {
            page.add(entries.get(i));
        }
        JsonObject feed = new JsonObject();
        feed.add("entry", page);
        JsonObject root = new JsonObject();
        root.add("feed", feed);
        send(exchange, 200, "application/json", root.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Form-encoded: fmt_list and url_encoded_fmt_stream_map in the same order, or status=fail with
     * a reason for a video that can't play (or isn't known).
     */
    String videoInfo(String id) {
        JsonObject video = videos.get(id);
        if (video == null || video.has("reason")) {
            String reason = video == null ? "This video does not exist." : video.get("reason").getAsString();
            return "status=fail&errorcode=150&reason=" + encode(reason);
        }
        List<String> formats = new ArrayList<String>();
        List<String> streams = new ArrayList<String>();
        for (JsonElement f : video.getAsJsonArray("formats")) {
            int itag = f.getAsInt();
            formats.add(itag + "/" + FORMAT_SIZES.get(itag));
            // Each stream entry holds only itag, url and type, and the reply carries no other
            // fields; the site's stream map entries also had quality and more keys, and its reply
            // also held title, length and other fields.
            streams.add("itag=" + itag + "&url=" + encode(baseUrl() + "/videoplayback?id=" + id + "&itag=" + itag)
                    + "&type=" + encode("video/mp4"));
        }
        return "status=ok&fmt_list=" + encode(String.join(",", formats))
                + "&url_encoded_fmt_stream_map=" + encode(String.join(",", streams));
    }

    /**
     * The media of one video in one format: bytes made from the id and the format, so that each
     * stream has its own content and length.
     */
    public static byte[] mediaBytes(String id, int itag) {
        // The bytes are pseudo-random, not a playable MP4, although they are served as video/mp4.
        byte[] bytes = new byte[100000 + itag * 1000];
        int seed = (id + "/" + itag).hashCode();
        for (int i = 0; i < bytes.length; i++) {
            seed = seed * 1103515245 + 12345;
            bytes[i] = (byte) (seed >>> 24);
        }
        return bytes;
    }

    /**
     * "Range: bytes=N-" or "bytes=N-M" gives 206 with Content-Range; no Range gives the whole body.
     */
    private void sendMedia(HttpExchange exchange, byte[] media, String range) throws IOException {
        if (range == null || !range.startsWith("bytes=")) {
            send(exchange, 200, "video/mp4", media, mediaChunkDelayMs);
            return;
        }
        String[] bounds = range.substring("bytes=".length()).split("-", -1);
        int from = Integer.parseInt(bounds[0]);
        int to = bounds[1].isEmpty() ? media.length - 1 : Math.min(Integer.parseInt(bounds[1]), media.length - 1);
        if (from >= media.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + media.length);
            send(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + media.length);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(media, from, part, 0, part.length);
        send(exchange, 206, "video/mp4", part, mediaChunkDelayMs);
    }

    /**
     * A plain placeholder: one solid colour per video id.
     */
    private static byte[] thumbnail(String id) throws IOException {
        BufferedImage image = new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((id.hashCode() & 0xff) / 255f, 0.6f, 0.7f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        send(exchange, status, type, body, 0);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, int chunkDelayMs) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            for (int i = 0; i < body.length; i += 8192) {
                if (chunkDelayMs > 0) {
                    try {
                        Thread.sleep(chunkDelayMs);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                out.write(body, i, Math.min(8192, body.length - i));
                out.flush();
            }
            out.close();
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File catalogue = new File(args.length > 1 ? args[1] : "stubs/videosite-catalogue.json");
        VideoSiteServer server = new VideoSiteServer(port, catalogue);
        System.out.println("video-site stand-in at " + server.baseUrl());
    }
}
