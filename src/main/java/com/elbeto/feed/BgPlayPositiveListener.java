/*
 * Dialog button handler used when background playback is already running: it starts
 * PlaybackController afresh with the collection's videos, using the same arguments
 * CollectionAdapter.startBackgroundPlay passes when nothing is playing.
 */
package com.elbeto.feed;

import android.content.DialogInterface;

import com.elbeto.bgplay.PlaybackController;
import com.elbeto.musictubedownloader.PlaylistCollections;

class BgPlayPositiveListener implements DialogInterface.OnClickListener {

    final CollectionAdapter adapter;
    final String playlistId;

    BgPlayPositiveListener(CollectionAdapter adapter, String playlistId) {
        this.adapter = adapter;
        this.playlistId = playlistId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PlaybackController.start(adapter.context, PlaylistCollections.getCollectionVideos(playlistId),
                0, -1, "", false);
    }

}
