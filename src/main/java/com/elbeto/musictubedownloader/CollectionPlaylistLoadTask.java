/*
 * Loads the videos of one playlist for CollectionPlaylistActivity and shows them. doInBackground
 * copies the videos into activity.items and sorts them by the saved order away from the main
 * thread. onPostExecute then shows either the list or the empty text. The activity's loading flag
 * is raised when the load starts and lowered when it finishes or is cancelled.
 */
package com.elbeto.musictubedownloader;

import android.os.AsyncTask;
import android.view.View;

import com.elbeto.musictube_free.R;

import java.util.List;
import java.util.Map;

class CollectionPlaylistLoadTask extends AsyncTask<Void, Integer, Boolean> {

    CollectionPlaylistLoadTask(CollectionPlaylistActivity activity) {
        super();
        this.activity = activity;
    }

    final CollectionPlaylistActivity activity;

    @Override
    protected Boolean doInBackground(Void... params) {
        return loadCollections(params);
    }

    /**
     * Runs on the worker thread but sets activity.loading and activity.items directly.
     */
    protected Boolean loadCollections(Void... params) {
        activity.loading = true;

        // The videos of the playlist this screen shows, the last added first.
        List<Map<String, Object>> cache = PlaylistCollections.getCollectionVideos(activity.playlistId);

        // ret stays false for a null or empty cache. Items are then left as they were, and
        // showCollections shows the empty text.
        Boolean ret = false;
        if (cache != null && !cache.isEmpty()) {
            activity.items.clear();
            activity.items.addAll(cache);
            // addAll has already copied the entries into items, so emptying cache now leaves items
            // intact; in the other order items would be empty.
            cache.clear();

            // The saved sort order is read again on every load and stored on the activity before
            // sorting, so the list follows the last choice.
            activity.sortType = activity.loadSortType();
            activity.sortItems(activity.sortType);
            ret = true;
        }

        return ret;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // Clears the flag so that another load can start.
        activity.loading = false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showCollections(result);
    }

    protected void showCollections(Boolean result) {
        super.onPostExecute(result);

        activity.loading = false;

        // A false result or empty items shows the no_download text in place of the list.
        if (result != null) {
            if (result && !activity.items.isEmpty()) {
                activity.listView.setVisibility(View.VISIBLE);
                activity.emptyIndicator.setVisibility(View.GONE);
                activity.adapter.setItems(activity.items);
            }
            else {
                activity.emptyIndicator.setText(activity.getString(R.string.no_download));
                activity.listView.setVisibility(View.GONE);
                activity.emptyIndicator.setVisibility(View.VISIBLE);
            }
        }
    }
}
