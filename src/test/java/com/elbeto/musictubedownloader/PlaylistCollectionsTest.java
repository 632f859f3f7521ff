/*
 * Tests of the static PlaylistCollections store: the whole life of a user playlist, and the
 * default collection. video() builds a minimal map with an id and a picture. playlist() reads
 * getCollections, where index 0 is the default collection and user playlists follow, so "p1" is at
 * 1. The asserts show getCollectionCount counting user playlists only: it is 1 after one create,
 * and 0 while the default collection holds a video.
 */
package com.elbeto.musictubedownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlaylistCollectionsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Map<String, Object> video(String id) {
        Map<String, Object> video = new HashMap<String, Object>();
        video.put("video_id", id);
        // The picture is derived from the id, so the asserts can tell which video supplies the
        // playlist cover.
        video.put("video_pic", "pic-" + id);
        return video;
    }

    private static Map<String, Object> playlist(Context context, int index) {
        return PlaylistCollections.getCollections(context).get(index);
    }

    @Test
    public void playlistIsCreatedFilledRenamedEmptiedAndDeleted() {
        PlaylistCollections.createPlaylist("p1", "Road trip", "");
        assertEquals(1, PlaylistCollections.getCollectionCount());

        PlaylistCollections.addVideoToCollection(context, video("a"), "p1", "Road trip");
        PlaylistCollections.addVideoToCollection(context, video("b"), "p1", "Road trip");
        List<Map<String, Object>> videos = PlaylistCollections.getCollectionVideos("p1");
        // The newest video comes first: b, added after a, is at index 0 and supplies the cover
        // pic-b.
        assertEquals("b", videos.get(0).get("video_id"));
        assertEquals(2, playlist(context, 1).get("playlist_count_hint"));
        assertEquals("pic-b", playlist(context, 1).get("playlist_pic"));
        assertTrue(PlaylistCollections.containsVideo("a", "p1"));

        // With -1 and nulls, only the title changes here, and the count stays 2.
        PlaylistCollections.updatePlaylist("p1", "Night drive", -1, null, null);
        assertEquals("Night drive", playlist(context, 1).get("playlist_title"));
        assertEquals(2, playlist(context, 1).get("playlist_count_hint"));

        // Removing b makes the cover fall back to the remaining video a.
        PlaylistCollections.removeVideoFromCollection(context, video("b"), "p1", "Night drive");
        assertFalse(PlaylistCollections.containsVideo("b", "p1"));
        assertEquals(1, playlist(context, 1).get("playlist_count_hint"));
        assertEquals("pic-a", playlist(context, 1).get("playlist_pic"));

        PlaylistCollections.deletePlaylist("p1");
        assertEquals(0, PlaylistCollections.getCollectionCount());
        // Deleting the playlist also leaves no videos stored under its id.
        assertTrue(PlaylistCollections.getCollectionVideos("p1").isEmpty());
    }

    @Test
    public void defaultCollectionComesFirstAndCountsItsVideos() {
        // The default collection takes videos without createPlaylist.
        PlaylistCollections.addVideoToCollection(context, video("a"), "default_collection_id", "Favorites");

        Map<String, Object> first = playlist(context, 0);
        assertEquals("default_collection_id", first.get("playlist_id"));
        assertEquals(1, first.get("playlist_count_hint"));
        assertEquals("pic-a", first.get("playlist_pic"));
        assertEquals(0, PlaylistCollections.getCollectionCount());
        // The default collection is the first item for video "a" and is marked selected because it
        // holds that video.
        assertTrue(PlaylistCollections.getCollectionItems(context, "a").get(0).isSelected());
    }
}
