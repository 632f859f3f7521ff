/*
 * Shows one playlist's videos in a grid; the playlist is named by the "playlist_id" and
 * "playlist_title" extras. items is the shared list: PlaylistVideoAdapter draws it, sortItems
 * sorts it in place through DataUtils.sortVideos, and a tap turns it into bundles and starts
 * playback at that position. Each resume starts a CollectionPlaylistLoadTask unless loading is
 * set, and refreshContent syncs the purchase flag as CollectionActivity does.
 */
package com.elbeto.musictubedownloader;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.elbeto.data.DataUtils;
import com.elbeto.data.ImageOptions;
import com.elbeto.data.SortDefaults;
import com.elbeto.data.SortOrder;
import com.elbeto.feed.PlaylistVideoAdapter;
import com.elbeto.musictube_free.R;
import com.elbeto.ui.GridHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Grid of one playlist's videos (extras "playlist_id" and "playlist_title"), in the order chosen on
 * the collection screens ("collection_sort_type").
 */
public class CollectionPlaylistActivity extends BaseActivity {
    GridView listView;
    TextView emptyIndicator;
    PlaylistVideoAdapter adapter;
    List<Map<String, Object>> items = new ArrayList<>();

    /**
     * The sort order the videos are shown in.
     */
    SortOrder sortType = SortDefaults.defaultVideoSortOrder;
    /**
     * While this is true, onResume starts no new CollectionPlaylistLoadTask.
     */
    boolean loading = false;
    String playlistId;
    String playlistTitle;

    /**
     * Sorts items; the stored order (the last added first) is the chronological one.
     */
    void sortItems(SortOrder sortOrder) {
        DataUtils.sortVideos(items, sortOrder);
    }

    @Override
    protected void onServiceBound() { }

    @Override
    protected void onServiceUnbound() { }

    @Override
    public void refreshContent() {
        if (getNamedPreferences().getBoolean(userPurchasedKey, false)) {
            saveIapStatus(true);
            GridHelper.unlock(listView);
        } else {
            saveIapStatus(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before the adapter is built, since the adapter takes both; a missing
        // extra leaves the field null.
        playlistId = getIntent().getStringExtra("playlist_id");
        playlistTitle = getIntent().getStringExtra("playlist_title");

        setContentView(R.layout.activity_playlist_collection);
        setupActionBar(true);
        getActionBar().setTitle(playlistTitle);
        getActionBar().setSubtitle(getString(R.string.app_name));
        listView = (GridView) findViewById(R.id.collection_p_gridview);
        emptyIndicator = (TextView) findViewById(R.id.collection_p_indicator);
        // The adapter gets the same items object that sortItems and the tap handler use.
        adapter = new PlaylistVideoAdapter(this, items, imageLoader, ImageOptions.videoOptions(), playlistId, playlistTitle);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole list, not just the tapped video, is converted and handed over together
                // with the tapped position.
                VideoPlayerLauncher.startPlaybackAnimated(CollectionPlaylistActivity.this,
                        DataUtils.mapListToBundles(items), position, false, true);
            }
        });

        GridHelper.attach(this, listView);
    }

    @Override
    public void onDestroy() {
        GridHelper.detach(listView);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button in the action bar only closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        GridHelper.resume(listView);
        // Skips starting a second load while one is marked as running.
        if (!loading) {
            new CollectionPlaylistLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
