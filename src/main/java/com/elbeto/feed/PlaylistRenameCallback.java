/*
 * Receives the title chosen in the playlist dialog, writes it into the collection map at the
 * stored row position and redraws the list; PlaylistCollections is not touched here.
 */
package com.elbeto.feed;

import com.elbeto.musictubedownloader.OnTitleSelectedListener;

class PlaylistRenameCallback implements OnTitleSelectedListener {

    final CollectionAdapter adapter;
    final int position;

    PlaylistRenameCallback(CollectionAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onTitleSelected(String playlistTitle) {
        adapter.items.get(position).put("playlist_title", playlistTitle);
        adapter.notifyDataSetChanged();
    }

}
