/*
 * Fetches one page for the fragment's list type on a background thread and merges it into the
 * fragment on the main thread. The constructor sets the loading flag and shows the refresh spinner
 * at once, and onVideosFetched or onCancelled resets both. A null or empty result keeps the
 * current list; otherwise each item is parsed into a map, and a refresh replaces the list and
 * rewrites its cache.
 */
package com.elbeto.musictubedownloader;

import android.os.AsyncTask;
import android.view.View;

import com.elbeto.json.CacheStore;
import com.elbeto.youtube.YouTubeFeedClient;
import com.elbeto.parser.PlaylistInfo;
import com.elbeto.parser.VideoInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a page of videos or playlists and adds them to the fragment's list.
 **/
class VideoFetchTask extends AsyncTask<String, Void, JSONArray> {

    VideoFetchTask(ChannelVideosFragment fragment, boolean clearList) {
        super();

        this.refresh = clearList;
        this.fragment = fragment;

        // This runs in the constructor, on the creating thread, so loading is already true before
        // the task is executed.
        this.fragment.loading = true;
        this.fragment.pullLayout.setRefreshing(true);
    }

    final ChannelVideosFragment fragment;

    /**
     * True for reloads from index 1: the list is cleared before new items are added, and the
     * result is saved to the cache.
     */
    private boolean refresh = false;

    @Override
    protected JSONArray doInBackground(String... params) {
        return fetchVideos(params);
    }

    protected JSONArray fetchVideos(String... params) {
        // params holds the channel or playlist id and a 1-based start index, both as strings; each
        // request asks for 20 items.
        String channelId = params[0];
        int pageIndex = Integer.parseInt(params[1]);

        JSONArray jsonArray = null;
        switch (fragment.listType) {
        case CHANNEL_UPLOADED_VIDEOS:
            // The id Music_Popular selects a separate feed call instead of a channel's uploads.
            if (channelId.equals("Music_Popular")) {
                jsonArray = YouTubeFeedClient.getMostPopularMusic(pageIndex, 20);
            }
            else {
                jsonArray = YouTubeFeedClient.getUploads(pageIndex, 20, channelId);
            }
            break;
        case CHANNEL_PLAYLISTS:
            if (channelId.equals("Music_Popular")) {
                // For playlists, Music_Popular is replaced by a fixed channel id before the
                // request.
                channelId = "UC-9-kyTW8ZkZNDHQJ6FgpwQ";
            }
            jsonArray = YouTubeFeedClient.getUserPlaylists(pageIndex, 20, channelId);
            break;
        case PLAYLIST_VIDEOS:
            jsonArray = YouTubeFeedClient.getPlaylist(pageIndex, 20, channelId);
            break;
        }

        return jsonArray;
    }

    @Override
    public void onPostExecute(JSONArray jsonArray) {
        onVideosFetched(jsonArray);
    }

    public void onVideosFetched(JSONArray jsonArray) {
        super.onPostExecute(jsonArray);

        // Add items to adapter. Save to current cache if asked
        if (jsonArray == null) {
            fragment.pullLayout.setRefreshComplete();
            fragment.indicator.setText(fragment.emptyText);
            fragment.loading = false;
            // The empty text only appears when nothing has been loaded, so a failed later page
            // keeps the earlier items on screen.
            if (fragment.videos.isEmpty()) {
                fragment.indicator.setVisibility(View.VISIBLE);
            }
        }
        else if (jsonArray.length() == 0) {
            fragment.pullLayout.setRefreshComplete();
            fragment.indicator.setText(fragment.emptyText);
            if (fragment.videos.isEmpty()) {
                fragment.indicator.setVisibility(View.VISIBLE);
            }
            fragment.loading = false;
        }
        else {
            fragment.indicator.setVisibility(View.INVISIBLE);
            // Only non-empty pages set lastPageCount, so a page shorter than 20 stops scroll
            // paging until a refresh brings a full one.
            fragment.lastPageCount = jsonArray.length();
            if (refresh) {
                // Clearing waits until a non-empty page arrives, so a failed refresh keeps the old
                // list.
                fragment.videos.clear();
            }

            switch (fragment.listType) {
            case CHANNEL_UPLOADED_VIDEOS:
            case PLAYLIST_VIDEOS:
                ArrayList<VideoInfo> infoList = new ArrayList<VideoInfo>();
                // A parse error ends the loop, but the items parsed before it are still added.
                try {
                    for (int ii = 0, size = jsonArray.length(); ii < size; ii++) {
                        JSONObject obj = jsonArray.getJSONObject(ii);
                        VideoInfo info = new VideoInfo(obj);
                        infoList.add(info);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    fragment.loading = false;
                }

                for (VideoInfo info : infoList) {
                    fragment.videos.add(info.getValues());
                }

                infoList.clear();
                break;
            case CHANNEL_PLAYLISTS:
                ArrayList<PlaylistInfo> playlistList = new ArrayList<PlaylistInfo>();
                try {
                    for (int ii = 0, size = jsonArray.length(); ii < size; ii++) {
                        JSONObject obj = jsonArray.getJSONObject(ii);
                        PlaylistInfo info = new PlaylistInfo(obj);
                        playlistList.add(info);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    fragment.loading = false;
                }

                for (PlaylistInfo info : playlistList) {
                    fragment.videos.add(info.getValues());
                }

                playlistList.clear();
                break;
            }

            fragment.adapter.setItems(fragment.videos);

            if (refresh) {
                // Only refreshes write the cache, under the same key CacheLoadTask reads, so the
                // cache holds the most recent first page.
                CacheStore.putList(fragment.fragmentId + fragment.cacheSuffix, fragment.videos);
            }

            fragment.pullLayout.setRefreshComplete();
            fragment.loading = false;
        }
    }

    @Override
    protected void onCancelled() {
        // Runs instead of onPostExecute after a cancel, so the list is untouched but the spinner
        // and the loading flag are reset.
        fragment.pullLayout.setRefreshComplete();
        fragment.loading = false;
    }
}
