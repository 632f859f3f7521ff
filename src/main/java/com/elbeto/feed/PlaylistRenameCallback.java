package com.elbeto.feed;

import com.elbeto.musictubedownloader.OnIdSelectedListener;

/**
 * Receives the new title from the rename dialog. position is the row index captured when the menu
 * was opened.
 */
class PlaylistRenameCallback implements OnIdSelectedListener {

    final CollectionAdapter adapter;
    final int position;

    PlaylistRenameCallback(CollectionAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onIdSelected(String playlistTitle) {
        adapter.items.get(position).put("playlist_title", playlistTitle);
        adapter.notifyDataSetChanged();
    }

}
