/*
 * Opens the per-collection popup menu when a row's option button is tapped, enabling or disabling
 * items before showing it. The chosen item is handled by CollectionFeedMenuListener, which reads
 * this object's adapter, playlist and position fields.
 */
package com.elbeto.feed;

import android.view.View;
import android.widget.PopupMenu;

import com.elbeto.musictube_free.R;
import com.elbeto.musictubedownloader.PlaylistCollections;

import java.util.Map;

class CollectionFeedClickListener implements View.OnClickListener {

    final CollectionAdapter adapter;
    final Map playlist;
    final int position;

    CollectionFeedClickListener(CollectionAdapter adapter, Map playlist, int position) {
        this.adapter = adapter;
        this.playlist = playlist;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        PopupMenu popupMenu = new PopupMenu(adapter.context, view);
        popupMenu.inflate(R.menu.collection_feed_menu);
        // The collection whose id is default_collection_id can be neither renamed nor deleted.
        if (playlist.get("playlist_id").toString().equals("default_collection_id")) {
            popupMenu.getMenu().findItem(R.id.playlist_feed_rename).setEnabled(false);
            popupMenu.getMenu().findItem(R.id.playlist_feed_delete).setEnabled(false);
        } else {
            popupMenu.getMenu().findItem(R.id.playlist_feed_rename).setEnabled(true);
            popupMenu.getMenu().findItem(R.id.playlist_feed_delete).setEnabled(true);
        }
        // Background play is offered only when the stored collection currently has videos, looked
        // up at tap time rather than when the row was drawn.
        if (PlaylistCollections.getCollectionVideos(playlist.get("playlist_id").toString()).isEmpty()) {
            popupMenu.getMenu().findItem(R.id.playlist_feed_bgplay).setEnabled(false);
        } else {
            popupMenu.getMenu().findItem(R.id.playlist_feed_bgplay).setEnabled(true);
        }
        popupMenu.setOnMenuItemClickListener(new CollectionFeedMenuListener(this));
        popupMenu.show();
    }

}
