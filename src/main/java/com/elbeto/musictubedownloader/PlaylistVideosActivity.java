/*
 * Shows the videos of one playlist whose id, title and channel name arrive as intent extras.
 * onCreate puts the title and channel name in the action bar and adds a ChannelVideosFragment for
 * that playlist to playlist_video_container. refreshContent mirrors the stored purchase flag
 * through saveIapStatus and, when it is true, unlocks that fragment's grid.
 */
package com.elbeto.musictubedownloader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.elbeto.data.VideoListType;
import com.elbeto.musictube_free.R;
import com.elbeto.ui.GridHelper;

import java.util.List;

public class PlaylistVideosActivity extends BaseActivity {
    private String playlistId;
    private String playlistTitle;
    private String playlistChannelName;

    @Override
    protected void onServiceBound() { }

    @Override
    protected void onServiceUnbound() { }

    @Override
    public void refreshContent() {
        if (getNamedPreferences().getBoolean(userPurchasedKey, false)) {
            saveIapStatus(true);
            // Only the fragment in playlist_video_container is checked. The singleton list may
            // hold null when none is attached, and the instanceof test passes over it.
            List<Fragment> fragmentList = java.util.Collections.singletonList(getSupportFragmentManager().findFragmentById(R.id.playlist_video_container));
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof ChannelVideosFragment) {
                    GridHelper.unlock(((ChannelVideosFragment) fragment).getGridView());
                }
            }
        } else {
            saveIapStatus(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playlist_video);
        setupActionBar(true);

        // The launching intent must carry extras, and a missing key leaves the matching string
        // null.
        Bundle extras = getIntent().getExtras() ;
        playlistId = extras.getString("playlist_id");
        playlistTitle = extras.getString("playlist_title");
        playlistChannelName = extras.getString("playlist_channel_name");

        getActionBar().setTitle(playlistTitle);
        getActionBar().setSubtitle(playlistChannelName);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The fragment is asked for PLAYLIST_VIDEOS of this playlist id.
        ChannelVideosFragment f = ChannelVideosFragment.newInstance(VideoListType.PLAYLIST_VIDEOS,
                playlistId, playlistTitle);
        getSupportFragmentManager().beginTransaction().add(R.id.playlist_video_container, f).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
