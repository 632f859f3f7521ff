/*
 * Loads the saved download list into DownloadActivity's items off the main thread, sorted by the
 * stored sort type, then shows either the list or a no-downloads message. The background step
 * returns true only when the cache had entries.
 */
package com.elbeto.musictubedownloader;

import android.os.AsyncTask;
import android.view.View;

import com.elbeto.data.ImageOptions;
import com.elbeto.feed.DownloadAdapter;
import com.elbeto.json.CacheStore;
import com.elbeto.musictube_free.R;

import java.util.List;
import java.util.Map;

class DownloadLoadTask extends AsyncTask<Void, Integer, Boolean> {

    DownloadLoadTask(DownloadActivity activity) {
        super();
        this.activity = activity;
    }

    final DownloadActivity activity;

    @Override
    protected Boolean doInBackground(Void... params) {
        return loadDownloads(params);
    }

    protected Boolean loadDownloads(Void... params) {
        Boolean ret = false;

        List<Map<String, Object>> cache = CacheStore.getList("download_video_cache_map");

        if (cache != null && !cache.isEmpty()) {
            // Entries are appended to the activity's existing items, and the returned cache list
            // is cleared once they are copied.
            activity.items.addAll(cache);
            cache.clear();

            // Sorting happens here, on the background thread, so the items are already in order
            // when the adapter is created or refreshed.
            activity.sortType = activity.loadSortType();
            activity.sortItems(activity.sortType);
            ret = true;
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showDownloads(result);
    }

    protected void showDownloads(Boolean result) {
        super.onPostExecute(result);

        if (result != null) {
            // False means the cache was null or empty, so the list is hidden and the empty message
            // is shown.
            if (!result) {
                activity.emptyIndicator.setText(activity.getString(R.string.no_download));
                activity.listView.setVisibility(View.GONE);
                activity.emptyIndicator.setVisibility(View.VISIBLE);
            }
            else {
                if (!activity.items.isEmpty()) {
                    activity.listView.setVisibility(View.VISIBLE);
                    activity.emptyIndicator.setVisibility(View.GONE);

                    // The adapter is built on the first successful load and only notified on later
                    // ones, since it wraps the same items list.
                    if (activity.adapter == null) {
                        activity.adapter = new DownloadAdapter(activity, activity.items, activity.imageLoader, ImageOptions.videoOptions(),
                                activity.downloadService);
                        activity.listView.setAdapter(activity.adapter);
                    }
                    else {
                        activity.adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
