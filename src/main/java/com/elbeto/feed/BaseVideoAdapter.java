/*
 * Backs list screens whose rows are string-keyed maps: a subclass sets context, items,
 * imageLoader, options and inflater and draws the rows, while this class answers count, item and
 * id from items and holds the row actions. The actions read "video_id" and "video_title" from a
 * row map. The remove actions change the list it was given in place and then refresh the view, so
 * callers see the row gone from their own list too.
 */
package com.elbeto.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.elbeto.bgplay.PlaybackController;
import com.elbeto.data.DataUtils;
import com.elbeto.download.DownloadItem;
import com.elbeto.download.DownloadService;
import com.elbeto.json.CacheStore;
import com.elbeto.musictube_free.R;
import com.elbeto.musictubedownloader.BaseActivity;
import com.elbeto.musictubedownloader.PlaylistCollections;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The base of the lists of videos and playlists: the rows are maps, and the row actions (share,
 * background play, remove) are shared here.
 */
public abstract class BaseVideoAdapter extends BaseAdapter {

    /**
     * removeCachedVideo casts this to BaseActivity to reach downloadService, so that path needs an
     * activity context.
     */
    Context context;
    List<Map<String, Object>> items;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    LayoutInflater inflater;

    /**
     * Keeps the caller's list object itself, so later changes the caller makes show up after the
     * next refresh.
     */
    public void setItems(List<Map<String, Object>> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an id moves to another row after a removal.
        return position;
    }

    /**
     * Offers a short link to the video to the apps that take text, as VideoPlayer does.
     */
    void shareVideo(Map video) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, String.valueOf(video.get("video_title")));
        // String concatenation turns a missing id into the text null after the prefix.
        intent.putExtra(Intent.EXTRA_TEXT, "http://youtu.be/" + video.get("video_id"));
        context.startActivity(Intent.createChooser(intent, context.getResources().getText(R.string.share_to)));
    }

    /**
     * Plays the list in the background from this position; while playback runs, the videos from
     * this position on are queued instead.
     */
    void playInBackground(int position, boolean offline) {
        // With a player running, the rows become bundles and only the tail from position onward is
        // queued. For example, 10 rows and position 3 queue rows 3 to 9.
        if (PlaybackController.isRunning(context)) {
            ArrayList<Bundle> bundles = DataUtils.mapListToBundles(items);
            // subList is a view, so it is copied into a new ArrayList before it is handed over.
            PlaybackController.insertVideos(context, new ArrayList<Bundle>(bundles.subList(position, bundles.size())));
        } else {
            // With no player running, a new session starts over the whole list at position, and
            // offline is passed through.
            PlaybackController.start(context, items, position, -1, "", offline);
        }
    }

    /**
     * Takes the video out of its playlist and out of this list.
     */
    void removeDownloadedVideo(int position, Map video, String playlistId, String playlistTitle) {
        // The collection is changed before the row is dropped, so position must still index this
        // video in items.
        PlaylistCollections.removeVideoFromCollection(context, video, playlistId, playlistTitle);
        items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Takes a download out of the list: its task, its file and its entry in
     * download_video_cache_map.
     */
    void removeCachedVideo(int position, Map video) {
        String videoId = video.get("video_id").toString();
        DownloadService service = ((BaseActivity) context).downloadService;
        // A task for this id is removed from the service only when one exists; finding none is not
        // an error.
        DownloadItem task = service.findTask(videoId);
        if (task != null) {
            service.removeTask(task);
        }
        // The file is named by the bare video id in downloadPath, as CacheStore.isCached looks for
        // it. The result of delete is ignored, so a missing file raises no error.
        new File(CacheStore.downloadPath, videoId).delete();
        List<Map<String, Object>> cache = CacheStore.getList("download_video_cache_map");
        // Every entry with this id is dropped, not just the first, and then the whole list is
        // written back.
        for (Iterator<Map<String, Object>> it = cache.iterator(); it.hasNext();) {
            if (videoId.equals(String.valueOf(it.next().get("video_id")))) {
                it.remove();
            }
        }
        CacheStore.putList("download_video_cache_map", cache);
        // The row goes only after the file and the cache entry are gone.
        items.remove(position);
        notifyDataSetChanged();
    }
}
