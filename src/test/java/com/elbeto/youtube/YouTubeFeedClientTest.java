/*
 * Exercises YouTubeFeedClient's paged queries against the site server: channel uploads, channel
 * playlists, one playlist's videos, most popular and search. Results are read through VideoInfo
 * and PlaylistInfo into value maps. Paging takes a one-based start index and a page size. With
 * acoustichall's 25 uploads, start 1 size 20 gives 20 entries and start 21 gives the remaining 5.
 * An unknown channel gives null, while a search with no hits gives an empty array.
 */
package com.elbeto.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.elbeto.data.DataUtils;
import com.elbeto.parser.PlaylistInfo;
import com.elbeto.parser.VideoInfo;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stub.VideoSite;
import stub.VideoSiteServer;

@RunWith(RobolectricTestRunner.class)
public class YouTubeFeedClientTest {

    private static VideoSiteServer site;

    @BeforeClass
    public static void startSite() throws Exception {
        site = VideoSite.start();
    }

    @AfterClass
    public static void stopSite() {
        site.stop();
    }

    private static Map<String, Object> video(JSONArray entries, int index) throws Exception {
        // Reads one entry of a result array into the value map VideoInfo builds.
        return new VideoInfo(entries.getJSONObject(index)).getValues();
    }

    @Test
    public void channelUploadsArePagedAndReadIntoVideoMaps() throws Exception {
        JSONArray first = YouTubeFeedClient.getUploads(1, 20, "acoustichall");
        assertEquals(20, first.length());
        Map<String, Object> video = video(first, 0);
        assertEquals("ah001", video.get("video_id"));
        assertEquals("Acoustic Hall", video.get("video_author"));
        // Duration comes as an hours:minutes:seconds string, and the view count as a string too.
        assertEquals("00:02:37", video.get("video_duration"));
        assertEquals("1037", video.get("video_view_count"));
        assertNotNull(DataUtils.mapToVideoBundle(video));
        // Start 21 is the twenty-first entry, so this page holds the last 5 of 25.
        assertEquals(5, YouTubeFeedClient.getUploads(21, 20, "acoustichall").length());
    }

    @Test
    public void channelPlaylistsAndOnePlaylistsVideos() throws Exception {
        Map<String, Object> playlist = new PlaylistInfo(YouTubeFeedClient.getUserPlaylists(1, 20, "acoustichall")
                .getJSONObject(0)).getValues();
        assertEquals("PLah-live", playlist.get("playlist_id"));
        assertEquals("Live at the Hall", playlist.get("playlist_title"));
        // Unlike the string values in video maps, the count hint is an Integer.
        assertEquals(5, playlist.get("playlist_count_hint"));

        JSONArray videos = YouTubeFeedClient.getPlaylist(1, 20, "PLah-live");
        assertEquals(5, videos.length());
        assertEquals("ah005", video(videos, 4).get("video_id"));
    }

    @Test
    public void mostPopularComesMostViewedFirst() throws Exception {
        JSONArray popular = YouTubeFeedClient.getMostPopularMusic(1, 20);
        assertEquals(20, popular.length());
        // Entries are ordered by view count, highest first.
        assertEquals("Neon Nights Remix", video(popular, 0).get("video_title"));
        assertEquals("Midnight Drive", video(popular, 1).get("video_title"));
    }

    @Test
    public void searchPagesThroughResultsAndFindsNothingForAnUnknownQuery() throws Exception {
        assertEquals(20, YouTubeFeedClient.searchVideos(1, 20, "session").length());
        assertEquals(5, YouTubeFeedClient.searchVideos(21, 20, "session").length());
        assertEquals("Neon Nights Remix", video(YouTubeFeedClient.searchVideos(1, 20, "neon nights"), 0).get("video_title"));
        // A search with no hits gives an empty array rather than null.
        assertEquals(0, YouTubeFeedClient.searchVideos(1, 20, "no such song").length());
    }

    @Test
    public void anUnknownChannelGivesNull() {
        // An unknown channel gives null rather than an empty array.
        assertNull(YouTubeFeedClient.getUploads(1, 20, "nobody"));
    }
}
