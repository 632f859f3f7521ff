/*
 * Shows the collection_playlist_feed_menu popup for one row's option button and hands the
 * selection to a VideoFeedMenuListener, which reads this object's adapter, video and position.
 */
package com.elbeto.feed;

import android.view.View;
import android.widget.PopupMenu;

import com.elbeto.musictube_free.R;

import java.util.Map;

/**
 * Opens the per-video menu for this row's video map.
 */
class VideoFeedClickListener implements View.OnClickListener {

    /**
     * Typed as PlaylistVideoAdapter so VideoFeedMenuListener can reach the playlist id and title
     * as well as the adapter's actions.
     */
    final PlaylistVideoAdapter adapter;
    final Map video;
    final int position;

    VideoFeedClickListener(PlaylistVideoAdapter adapter, Map video, int position) {
        this.adapter = adapter;
        this.video = video;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        PopupMenu popupMenu = new PopupMenu(adapter.context, view);
        popupMenu.inflate(R.menu.collection_playlist_feed_menu);
        popupMenu.setOnMenuItemClickListener(new VideoFeedMenuListener(this));
        popupMenu.show();
    }

}
