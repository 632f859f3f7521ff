/*
 * Loads playlist collections for a CollectionActivity off the main thread and then updates its
 * views. doInBackground hands off to loadCollections, which replaces the activity's collections
 * with the stored ones and sorts them by the saved sort type, and onPostExecute hands off to
 * showResult. The activity's loading flag is set when the load begins and cleared on completion or
 * on cancellation.
 */
package com.elbeto.musictubedownloader;

import android.os.AsyncTask;
import android.view.View;

import java.util.List;
import java.util.Map;

class CollectionLoadTask extends AsyncTask<Void, Void, Boolean> {
    final CollectionActivity activity;

    CollectionLoadTask(CollectionActivity activity) {
        super();
        this.activity = activity;
    }

    protected Boolean loadCollections(Void... voids) {
        activity.loading = true;

        List<Map<String, Object>> localResults = PlaylistCollections.getCollections(activity);
        if (localResults != null && !localResults.isEmpty()) {
            activity.collections.clear();
            activity.collections.addAll(localResults);

            // The returned list is emptied once its items are in collections.
            localResults.clear();
            activity.sortType = activity.loadSortType();
            activity.sortCollections(activity.sortType);

            return true;
        } else {
            return false;
        }
    }

    protected void showResult(final Boolean ok) {
        super.onPostExecute(ok);

        activity.loading = false;

        // A null result changes no view, while false or an empty list hides the indicator.
        if (ok != null) {
            if (ok && !activity.collections.isEmpty()) {
                // restore visibility
                activity.indicatorView.setVisibility(View.VISIBLE);
                activity.adapter.setItems(activity.collections);
            } else {
                activity.indicatorView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return loadCollections(voids);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        activity.loading = false;
    }

    @Override
    protected void onPostExecute(final Boolean ok) {
        showResult(ok);
    }
}
