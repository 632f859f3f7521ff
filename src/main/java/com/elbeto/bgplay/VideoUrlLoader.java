/*
 * Resolves a playable URL for one playlist entry off the main thread, from CacheStore when cached
 * or from VideoUrlResolver otherwise. Back on the main thread it passes the URL to the service's
 * playSource, or moves on to the next entry when resolving fails.
 */
package com.elbeto.bgplay;

import android.os.AsyncTask;
import android.os.Bundle;

import com.elbeto.json.CacheStore;
import com.elbeto.youtube.VideoUrlResolver;

class VideoUrlLoader extends AsyncTask<String, String, String> {

    final BackgroundPlaying service;
    private Bundle bundle;

    VideoUrlLoader(BackgroundPlaying service, Bundle bundle) {
        this.service = service;
        this.bundle = bundle;
    }

    @Override
    protected String doInBackground(String... params) {

        // update notification to show current video title
        service.setNotificationText(bundle.getString("video_title"));

        String url;

        String id = bundle.getString("video_id");
        // Any exception from either source counts as unresolved and yields null.
        try {
            if (CacheStore.isCached(id)) {
                url = CacheStore.getCachedUrl(id);
            } else {
                url = VideoUrlResolver.getVideoUrl(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
            url = null;
        }
        return url;
    }

    @Override
    protected void onPostExecute(String mediaUrl) {
        handleResult(mediaUrl);
    }

    protected void handleResult(String mediaUrl) {
        super.onPostExecute(mediaUrl);

        // A null result and a result starting with "reason=" are both failures. nextBundle also
        // moves the service's index, and a new loader tries that entry, wrapping at the end of the
        // list.
        if (mediaUrl == null) {
            Bundle nextBundle = service.nextBundle();
            if (nextBundle != null)
                new VideoUrlLoader(service, nextBundle).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (mediaUrl.startsWith("reason=")) {
            Bundle nextBundle = service.nextBundle();
            if (nextBundle != null)
                new VideoUrlLoader(service, nextBundle).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            service.playSource(mediaUrl, bundle);
        }
    }
}
