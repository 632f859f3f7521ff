/*
 * Reads a fragment's cached list on a background thread, then, on the main thread, hands it to the
 * fragment's adapter and starts a fresh fetch from index 1 with the list cleared.
 */
package com.elbeto.musictubedownloader;

import android.os.AsyncTask;

import com.elbeto.json.CacheStore;

class CacheLoadTask extends AsyncTask<Void, Integer, Void> {

    CacheLoadTask(ChannelVideosFragment fragment) {

        this.fragment = fragment;
    }

    final ChannelVideosFragment fragment;

    @Override
    protected Void doInBackground(Void... params) {
        return loadFromCache(params);
    }

    protected Void loadFromCache(Void... params) {
        // The key is the channel id plus the list-type suffix, the same key VideoFetchTask writes
        // after a refresh.
        fragment.videos = CacheStore.getList(fragment.fragmentId + fragment.cacheSuffix);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        onCacheLoaded(result);
    }

    /**
     * Displays videos from cache and loads from API
     **/
    protected void onCacheLoaded(Void result) {
        super.onPostExecute(result);

        fragment.adapter.setItems(fragment.videos);
        fragment.loadVideos(true, new String[] { fragment.fragmentId, String.valueOf(1) });
    }
}
