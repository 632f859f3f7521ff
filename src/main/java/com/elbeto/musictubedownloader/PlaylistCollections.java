/*
 * Stores user playlists, called collections here, in CacheStore. One list under a fixed key holds
 * a summary map for each playlist, and each playlist's videos are kept under their own key from
 * getCollectionCacheKey. The default collection is not in the summary list; it is built on demand
 * from the videos stored under collection_cache. Adding or removing a video rewrites that
 * playlist's video list, and updatePlaylistCount then adjusts the count hint and picture in the
 * summary. Methods that change data read a whole list, change it and write it back with putList.
 */
package com.elbeto.musictubedownloader;

import android.content.Context;
import android.widget.Toast;

import com.elbeto.data.module.PlaylistEntry;
import com.elbeto.json.CacheStore;
import com.elbeto.musictube_free.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaylistCollections {

    public static int getCollectionCount() {
        // Counts only user playlists, since the default collection is not stored in this list.
        return CacheStore.getList("new_collections_really_are_playlists").size();
    }

    private static String getVideoPicUrl(Map<String, Object> item) {
        // Returns an empty string when the video map has no picture or a null one.
        return item.containsKey("video_pic") && item.get("video_pic") != null ? item.get("video_pic").toString() : "";
    }

    /**
     * Get all playlist collections, starting with the default one.
     **/
    public static List<Map<String, Object>> getCollections(Context context) {
        List<Map<String, Object>> cache = CacheStore.getList("new_collections_really_are_playlists");
        // The default entry is built fresh on each call, so its count and picture reflect the
        // videos stored at that moment.
        cache.add(0, createDefaultCollection(context));
        return cache;
    }

    /**
     * Get all playlist collections, each marked with whether it contains this video.
     **/
    public static List<PlaylistEntry> getCollectionItems(Context context, String itemId) {
        List<PlaylistEntry> ret = new ArrayList<PlaylistEntry>();

        // The default entry comes first and each stored playlist follows in stored order; each is
        // checked with a separate lookup of its video list.
        ret.add(new PlaylistEntry("default_collection_id", context.getString(R.string.default_collection), containsVideo(itemId,
                "default_collection_id")));

        for (Map<String, Object> map : CacheStore.getList("new_collections_really_are_playlists")) {
            String title = map.get("playlist_title").toString();
            String id = map.get("playlist_id").toString();

            ret.add(new PlaylistEntry(id, title, containsVideo(itemId, id)));
        }

        return ret;
    }

    /**
     * Get videos from the playlist represented by this id
     **/
    public static List<Map<String, Object>> getCollectionVideos(String id) {
        String key = getCollectionCacheKey(id);
        List<Map<String, Object>> cache = CacheStore.getList(key);
        return cache;
    }

    public static Map<String, Object> createPlaylist(String id, String title, String desc) {
        List<Map<String, Object>> cache = CacheStore.getList("new_collections_really_are_playlists");

        // A new playlist starts with a count hint of 0 and an empty picture.
        Map<String, Object> newItem = buildPlaylistMap(id, title, 0, "", desc);
        // Appended at the end, so the stored order is the creation order.
        cache.add(newItem);

        CacheStore.putList("new_collections_really_are_playlists", cache);

        return newItem;
    }

    /**
     * Adds this video to the top of the given collection.
     **/
    public static void addVideoToCollection(Context context, Map<String, Object> video, String playlistId, String playlistTitle) {
        String listId = getCollectionCacheKey(playlistId);

        List<Map<String, Object>> cache = CacheStore.getList(listId);
        // An absent or empty list starts a new one holding just this video; otherwise the video
        // goes to index 0. In both cases the count rises by one and the playlist picture becomes
        // this video's picture. No duplicate check is made here.
        if (cache == null || cache.isEmpty()) {
            cache = new ArrayList<Map<String, Object>>();
            cache.add(video);
            // For the default collection no summary entry matches its id, so updatePlaylistCount
            // changes nothing.
            updatePlaylistCount(playlistId, 1, getVideoPicUrl(video));
            CacheStore.putList(listId, cache);
        }
        else {
            cache.add(0, video);
            updatePlaylistCount(playlistId, 1, getVideoPicUrl(video));
            CacheStore.putList(listId, cache);
        }

        Toast.makeText(context, context.getString(R.string.add_collection_v3, playlistTitle), Toast.LENGTH_SHORT).show();
    }

    /**
     * Updates playlists playlist_count_hint
     **/
    public static void updatePlaylistCount(String playlistId, int incrementBy, String collectionPic) {
        boolean changed = false;

        List<Map<String, Object>> cache = CacheStore.getList("new_collections_really_are_playlists");

        // Linear search by playlist_id; only the first match is updated.
        for (int ii = 0; ii < cache.size(); ii++) {
            Map<String, Object> map = cache.get(ii);

            String id = map.get("playlist_id").toString();

            if (id.equals(playlistId)) {
                map = cache.get(ii);

                // Example: a hint of 0 with incrementBy -1 gives -1, which is raised to 0.
                int count = Integer.parseInt(map.get("playlist_count_hint").toString());
                count += incrementBy;
                if (count < 0) {
                    count = 0;
                }
                map.put("playlist_count_hint", count);
                // A null picture leaves playlist_pic unchanged, while an empty string sets it to
                // empty.
                if (collectionPic != null) {
                    map.put("playlist_pic", collectionPic);
                }
                changed = true;
                break;
            }
        }

        // The list is written back only when a matching playlist was found.
        if (changed) {
            CacheStore.putList("new_collections_really_are_playlists", cache);
        }
    }

    /**
     * Updates playlists given fields
     **/
    public static void updatePlaylist(String playlistId, String title, int count, String pic, String desc) {
        boolean changed = false;

        List<Map<String, Object>> cache = CacheStore.getList("new_collections_really_are_playlists");

        for (int ii = 0; ii < cache.size(); ii++) {
            Map<String, Object> map = cache.get(ii);

            String id = map.get("playlist_id").toString();

            if (id.equals(playlistId)) {
                changed = true;
                map = cache.get(ii);
                if (title != null) {
                    map.put("playlist_title", title);
                }
                // A negative count, or null for any text field, leaves that field as it was.
                if (count > -1) {
                    map.put("playlist_count_hint", count);
                }
                if (desc != null) {
                    map.put("playlist_summary", desc);
                }
                if (pic != null) {
                    map.put("playlist_pic", pic);
                }
                break;
            }
        }

        if (changed) {
            CacheStore.putList("new_collections_really_are_playlists", cache);
        }
    }

    /**
     * Returns whether this video is in the collection with this id.
     **/
    public static boolean containsVideo(String videoId, String playlistId) {
        List<Map<String, Object>> cache = CacheStore.getList(getCollectionCacheKey(playlistId));
        // A missing or empty video list means the video is not there.
        if (cache != null && !cache.isEmpty()) {
            return containsVideoId(videoId, cache);
        }

        return false;
    }

    private static boolean containsVideoId(String videoId, List<Map<String, Object>> cache) {
        boolean ret = false;

        // Scans the whole list, even after a match, comparing video_id strings exactly.
        for (int ii = 0, size = cache.size(); ii < size; ii++) {
            Map<String, Object> video = cache.get(ii);

            String id = video.get("video_id").toString();

            if (id.equals(videoId)) {
                ret = true;
            }
        }

        return ret;
    }

    public static Map<String, Object> createDefaultCollection(Context context) {
        List<Map<String, Object>> collection = CacheStore.getList("collection_cache");
        String pic = "";
        // The default collection's picture is the first stored video's picture, and its count is
        // the number of stored videos.
        if (!collection.isEmpty() && collection.get(0).containsKey("video_pic") && collection.get(0).get("video_pic") != null) {
            pic = collection.get(0).get("video_pic").toString();
        }
        // Example: three videos in collection_cache give a count hint of 3.
        return buildPlaylistMap("default_collection_id", context.getString(R.string.default_collection), collection.size(), pic, "");
    }

    private static Map<String, Object> buildPlaylistMap(String id, String title, int count, String pic, String desc) {
        Map<String, Object> ret = new HashMap<String, Object>();

        ret.put("playlist_id", id);
        ret.put("playlist_title", title);
        ret.put("playlist_count_hint", count);
        ret.put("playlist_pic", pic);
        ret.put("playlist_summary", desc);
        return ret;
    }

    /**
     * Removes the video from the given collection.
     **/
    public static void removeVideoFromCollection(Context context, Map<String, Object> video, String playlistId, String playlistTitle) {
        String listId = getCollectionCacheKey(playlistId);

        List<Map<String, Object>> cache = CacheStore.getList(listId);
        if (cache != null && !cache.isEmpty()) {
            String videoId = video.get("video_id").toString();
            boolean removed = false;

            for (int ii = 0; ii < cache.size(); ii++) {
                Map<String, Object> map = cache.get(ii);

                // Stored ids are trimmed before comparing, but the given video's id is not.
                String id = map.get("video_id").toString().trim();

                if (id.equals(videoId)) {
                    // Only the first matching entry is removed, since the loop stops right after
                    // it.
                    cache.remove(ii);
                    removed = true;
                    break;
                }
            }

            // Nothing changes, and no toast shows, when no stored entry matched.
            if (removed) {
                // After a removal the playlist picture becomes the new first video's picture, or
                // an empty string when no videos remain.
                updatePlaylistCount(playlistId, -1, !cache.isEmpty() ? getVideoPicUrl(cache.get(0)) : "");
                CacheStore.putList(listId, cache);

                Toast.makeText(context, context.getString(R.string.remove_collection_v3, playlistTitle), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void deletePlaylist(String playlistId) {
        List<Map<String, Object>> cache = CacheStore.getList("new_collections_really_are_playlists");

        int pos = -1;
        for (int ii = 0; ii < cache.size(); ii++) {
            Map<String, Object> map = cache.get(ii);

            String id = map.get("playlist_id").toString();

            if (id.equals(playlistId)) {
                pos = ii;
                break;
            }
        }

        // pos stays -1 when no playlist has that id, and then nothing is removed or written.
        if (pos < cache.size() && pos != -1) {
            // The playlist's video list is removed from the store before its summary entry is
            // dropped from the list.
            CacheStore.remove(getCollectionCacheKey(cache.get(pos).get("playlist_id").toString()));
            cache.remove(pos);

            CacheStore.putList("new_collections_really_are_playlists", cache);
        }
    }

    private static String getCollectionCacheKey(String playlistId) {
        // Example: default_collection_id maps to collection_cache, and an id of abc maps to
        // collection_p_abc.
        if (playlistId.equals("default_collection_id")) {
            playlistId = "collection_cache";
        }
        else {
            playlistId = "collection_p_" + playlistId;
        }
        return playlistId;
    }
}
