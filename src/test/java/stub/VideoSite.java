/*
 * Starts a VideoSiteServer on a system-chosen port, with the catalogue path read relative to the
 * working directory, and sets YouTubeFeedClient's site property to the server's URL.
 */
package stub;

import com.elbeto.youtube.YouTubeFeedClient;

import java.io.File;
import java.io.IOException;

/**
 * Starts the video-site stand-in on a free port and points the app at it.
 */
public final class VideoSite {

    public static VideoSiteServer start() throws IOException {
        VideoSiteServer server = new VideoSiteServer(0, new File("stubs/videosite-catalogue.json"));
        System.setProperty(YouTubeFeedClient.SITE_URL_PROPERTY, server.baseUrl());
        return server;
    }
}
