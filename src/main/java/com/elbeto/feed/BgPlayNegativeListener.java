/*
 * Dialog button handler used when background playback is already running: it converts the chosen
 * collection's videos to bundles with DataUtils and passes them to PlaybackController.insertVideos
 * through the adapter's context, rather than starting a new playback.
 */
package com.elbeto.feed;

import android.content.DialogInterface;

import com.elbeto.bgplay.PlaybackController;
import com.elbeto.data.DataUtils;
import com.elbeto.musictubedownloader.PlaylistCollections;

class BgPlayNegativeListener implements DialogInterface.OnClickListener {

    final CollectionAdapter adapter;
    final String playlistId;

    BgPlayNegativeListener(CollectionAdapter adapter, String playlistId) {
        this.adapter = adapter;
        this.playlistId = playlistId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PlaybackController.insertVideos(adapter.context, DataUtils.mapListToBundles(PlaylistCollections.getCollectionVideos
                (playlistId)));
    }

}
