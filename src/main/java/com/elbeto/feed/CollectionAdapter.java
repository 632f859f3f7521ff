/*
 * List adapter for playlist collections: each row shows a cover, title and video-count hint taken
 * from a map, and an option button opens a popup menu whose choices come back here as rename,
 * remove or background-play calls. Rows read the items list inherited from BaseVideoAdapter, which
 * removePlaylist and PlaylistRenameCallback change before calling notifyDataSetChanged. Removing
 * the last stored collection notifies the OnFinishedListener. Background play either starts
 * PlaybackController directly or first shows a dialog whose buttons are BgPlayPositiveListener and
 * BgPlayNegativeListener.
 */
package com.elbeto.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elbeto.bgplay.PlaybackController;
import com.elbeto.musictube_free.R;
import com.elbeto.musictubedownloader.BaseActivity;
import com.elbeto.musictubedownloader.OnFinishedListener;
import com.elbeto.musictubedownloader.PlaylistCollections;
import com.elbeto.support.dialog.CustomAlertDialogBuilder;

import java.util.List;
import java.util.Map;

public class CollectionAdapter extends BaseVideoAdapter {

    /**
     * Called from removePlaylist once PlaylistCollections reports no collections left.
     */
    private OnFinishedListener listener;

    public CollectionAdapter(Context context, List<Map<String, Object>> items,
                             ImageLoader imageLoader, DisplayImageOptions options, OnFinishedListener listener) {
        this.context = context;
        this.items = items;
        this.imageLoader = imageLoader;
        this.options = options;
        this.listener = listener;
        // The other fields assigned above belong to BaseVideoAdapter; getView depends on the
        // inflater set here.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only acts when the context is a BaseActivity, since the dialog is shown through it;
     * otherwise the call does nothing. The position is kept by PlaylistRenameCallback so the new
     * title can be written into items at that index.
     */
    void renamePlaylist(Map<String, Object> playlist, int position) {
        if (context instanceof BaseActivity) {
            // A row without a usable playlist_id can't be renamed, so a generic error toast is
            // shown instead.
            if (! playlist.containsKey("playlist_id") || playlist.get("playlist_id") == null) {
                Toast.makeText(context, context.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                return;
            }
            ((BaseActivity) context).showPlaylistDialog(playlist.get("playlist_id").toString().trim(),
                    null, new PlaylistRenameCallback(this, position));
        }
    }

    /**
     * The row is removed from items and redrawn first, then the stored playlist is deleted, and
     * only then is the stored count checked. List.remove(Object) drops the first element equal to
     * this map.
     */
    final void removePlaylist(Map<String, Object> playlist) {
        items.remove(playlist);
        notifyDataSetChanged();
        // A map without an id still leaves the list but deletes nothing from storage.
        if (playlist.containsKey("playlist_id") && playlist.get("playlist_id") != null) {
            PlaylistCollections.deletePlaylist(playlist.get("playlist_id").toString());
        }
        // Uses the stored count rather than items.size(), so it reflects PlaylistCollections after
        // the deletion above.
        if (PlaylistCollections.getCollectionCount() == 0) {
            listener.onFinished();
        }
    }

    /**
     * Without a playlist_id there is nothing to play, so an error toast is shown.
     */
    final void startBackgroundPlay(Map<String, Object> playlist) {
        if (! playlist.containsKey("playlist_id") || playlist.get("playlist_id") == null) {
            Toast.makeText(context, context.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
            return;
        }
        String playlistId = playlist.get("playlist_id").toString();
        // With no playback running, the collection plays from index 0 with the same remaining
        // arguments BgPlayPositiveListener uses.
        if (! PlaybackController.isRunning(context)) {
            PlaybackController.start(context, PlaylistCollections.getCollectionVideos(playlistId),
                    0, -1, "", false);
        } else {
            // Playback is already running, so the user chooses: the positive button restarts
            // playback with this collection, the negative one hands its videos to insertVideos.
            CustomAlertDialogBuilder dialog = new CustomAlertDialogBuilder(context);
            dialog.setTitleText(context.getString(R.string.bgplay_option_title));
            dialog.setTitleColor("#ff4444");
            dialog.setDividerColor("#ff4444");
            dialog.setMessageText(context.getString(R.string.bgplay_option_msg));
            dialog.setPositiveButton(context.getString(R.string.bgplay_positive_title),
                    new BgPlayPositiveListener(this, playlistId));
            dialog.setNegativeButton(context.getString(R.string.bgplay_negative_title),
                    new BgPlayNegativeListener(this, playlistId));
            CustomAlertDialogBuilder.showDialog(dialog);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holder pattern: a new row is inflated and its child views cached in a
        // CollectionViewHolder stored as the tag; a recycled convertView reuses that tag, so every
        // field below is reset on each call.
        Map<String, Object> playlist = items.get(position);
        CollectionViewHolder holder;
        if (convertView == null) {
            holder = new CollectionViewHolder(this);
            convertView = inflater.inflate(R.layout.collection_cell_layout, null);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.playlist_layout);
            holder.picture = (ImageView) convertView.findViewById(R.id.playlist_pic);
            holder.title = (TextView) convertView.findViewById(R.id.playlist_title);
            holder.count = (TextView) convertView.findViewById(R.id.playlist_count);
            holder.summary = (TextView) convertView.findViewById(R.id.playlist_summary);
            holder.optionButton = (ImageView) convertView.findViewById(R.id.playlist_option);
            convertView.setTag(holder);
        }
        else {
            holder = (CollectionViewHolder) convertView.getTag();
        }

        // Each key falls back to a default when absent or null, so a recycled row doesn't keep the
        // previous row's picture, title or count.
        if (playlist.containsKey("playlist_pic") && playlist.get("playlist_pic") != null) {
            imageLoader.displayImage(playlist.get("playlist_pic").toString(), holder.picture, options);
        }
        else {
            holder.picture.setImageResource(R.drawable.video_bg);
        }
        if (playlist.containsKey("playlist_title") && playlist.get("playlist_title") != null) {
            holder.title.setText(playlist.get("playlist_title").toString());
        }
        else {
            holder.title.setText("");
        }
        if (playlist.containsKey("playlist_count_hint") && playlist.get("playlist_count_hint") != null) {
            holder.count.setText(playlist.get("playlist_count_hint").toString());
        }
        else {
            holder.count.setText(" ");
        }
        // The summary reuses playlist_count_hint, formatted through the playlist_videos_v2 string
        // resource.
        if (playlist.containsKey("playlist_count_hint") && playlist.get("playlist_count_hint") != null) {
            holder.summary.setText(context.getString(R.string.playlist_videos_v2,
                    playlist.get("playlist_count_hint").toString()));
        }
        else {
            holder.summary.setText("");
        }

        // A new listener is bound on every call so the button carries this row's current map and
        // position even after recycling.
        holder.optionButton.setOnClickListener(new CollectionFeedClickListener(this, playlist, position));

        return convertView;
    }

}
