/*
 * Opens a tapped grid item: a video starts playback of the whole loaded list at that position, and
 * a playlist opens PlaylistVideosActivity for that playlist.
 */
package com.elbeto.musictubedownloader;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elbeto.data.DataUtils;

class VideoItemClickListener implements AdapterView.OnItemClickListener {

    VideoItemClickListener(ChannelVideosFragment fragment) {

        this.fragment = fragment;
    }

    final ChannelVideosFragment fragment;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps at positions beyond the loaded list are ignored.
        if (position < fragment.videos.size()) {
            switch (fragment.listType) {
            case CHANNEL_UPLOADED_VIDEOS:
            case PLAYLIST_VIDEOS:
                // The full list is passed, converted to bundles, together with the tapped
                // position.
                VideoPlayerLauncher.startPlaybackAnimated(fragment.getBaseActivity(), DataUtils.mapListToBundles(fragment.videos),
                        position, false, true);
                break;
            case CHANNEL_PLAYLISTS:
                Intent playlistIntent = new Intent(fragment.getBaseActivity(), PlaylistVideosActivity.class);
                playlistIntent.putExtra("playlist_id", fragment.videos.get(position).get("playlist_id")
                        .toString());
                playlistIntent.putExtra("playlist_title", fragment.videos.get(position)
                        .get("playlist_title").toString());
                playlistIntent.putExtra("playlist_channel_name", fragment.fragmentName);
                // If a PlaylistVideosActivity is already in the task, this flag closes the
                // activities above it and delivers the intent there instead of stacking a new one.
                playlistIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                fragment.getBaseActivity().startActivity(playlistIntent);
                break;
            }
        }
    }
}
