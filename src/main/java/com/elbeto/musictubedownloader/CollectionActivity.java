/*
 * Shows all collections in a grid and lets the user reorder them, create a playlist or open one.
 * collections is the single list the CollectionAdapter draws; sortCollections rewrites it in
 * place, and every change is followed by notifyDataSetChanged. Each resume starts a
 * CollectionLoadTask unless loading is set, and refreshContent copies the purchase flag from
 * iap_store into iap_status and unlocks the grid when it is set. GridHelper is attached in
 * onCreate, resumed in onResume and detached in onDestroy.
 */
package com.elbeto.musictubedownloader;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elbeto.data.ImageOptions;
import com.elbeto.data.SortDefaults;
import com.elbeto.data.SortOrder;
import com.elbeto.feed.CollectionAdapter;
import com.elbeto.musictube_free.R;
import com.elbeto.ui.GridHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Grid of the collections: the default one and the playlists, sortable four ways as
 * OldCollectionActivity is, under the same "collection_sort_type" preference. The default
 * collection opens in OldCollectionActivity, a playlist in CollectionPlaylistActivity.
 */
public class CollectionActivity extends BaseActivity {
    /**
     * The grid: CollectionLoadTask shows it once there are collections to list.
     */
    View indicatorView;
    GridView gridView;
    CollectionAdapter adapter;
    List<Map<String, Object>> collections = new ArrayList<>();

    /**
     * Starts from SortDefaults, not from loadSortType; applySort stores each new choice.
     */
    SortOrder sortType = SortDefaults.defaultPlaylistSortOrder;
    /**
     * While this is true, onResume starts no new CollectionLoadTask.
     */
    boolean loading = false;

    private final Comparator<Map<String, Object>> titleComparator = new Comparator<Map<String, Object>>() {
        @Override
        public int compare(Map<String, Object> a, Map<String, Object> b) {
            // String.compareTo is case-sensitive, so capitals sort first. For example, "Zed" comes
            // before "abc" because 'Z' (90) is less than 'a' (97).
            return a.get("playlist_title").toString().compareTo(b.get("playlist_title").toString());
        }
    };

    /**
     * The chronological order is the stored one: the default collection, then the playlists in
     * the order they were made.
     */
    void sortCollections(SortOrder sortOrder) {
        // The sort runs on a copy, and the result is written back into the same collections object
        // the adapter holds; assigning a new list to the field would leave the adapter drawing the
        // old one.
        List<Map<String, Object>> sorted = new ArrayList<>(collections);
        switch (sortOrder) {
            case Alphabetical:
                Collections.sort(sorted, titleComparator);
                break;
            case ReverseAlphabetical:
                Collections.sort(sorted, titleComparator);
                // Reverse alphabetical is the ascending sort turned around, so a, b, c becomes c,
                // b, a.
                Collections.reverse(sorted);
                break;
            case Chronological:
                // The chronological cases reload the list from PlaylistCollections instead of
                // sorting the list in memory.
                sorted = PlaylistCollections.getCollections(this);
                break;
            case ReverseChronological:
                sorted = PlaylistCollections.getCollections(this);
                Collections.reverse(sorted);
                break;
        }
        collections.clear();
        collections.addAll(sorted);
    }

    @Override
    protected void onServiceBound() { }

    @Override
    protected void onServiceUnbound() { }

    @Override
    public void refreshContent() {
        // Runs on every resume: the flag is copied into iap_status each time, and the grid is
        // unlocked only when the flag is true.
        if (getNamedPreferences().getBoolean(userPurchasedKey, false)) {
            saveIapStatus(true);
            GridHelper.unlock(gridView);
        } else {
            saveIapStatus(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_collection);
        setupActionBar(true);
        getActionBar().setTitle(getString(R.string.collection_activity));
        getActionBar().setSubtitle(getString(R.string.app_name));
        gridView = (GridView) findViewById(R.id.collection_gridview);
        // The grid doubles as the indicator view.
        indicatorView = gridView;
        adapter = new CollectionAdapter(this, collections, imageLoader, ImageOptions.videoOptions(), new OnFinishedListener() {
            @Override
            public void onFinished() {
                // The last playlist is gone: the default collection's screen takes this one's place.
                Intent intent = new Intent(CollectionActivity.this, OldCollectionActivity.class);
                // CLEAR_TOP drops whatever sits above an existing OldCollectionActivity, and with
                // no animation and finish the swap looks like a single screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> playlist = collections.get(position);
                String playlistId = playlist.get("playlist_id").toString();
                // The default collection is recognised by its id, default_collection_id, and opens
                // its own screen with no extras.
                if (playlistId.equals("default_collection_id")) {
                    startActivity(new Intent(CollectionActivity.this, OldCollectionActivity.class));
                } else {
                    Intent intent = new Intent(CollectionActivity.this, CollectionPlaylistActivity.class);
                    intent.putExtra("playlist_id", playlistId);
                    intent.putExtra("playlist_title", playlist.get("playlist_title").toString());
                    startActivity(intent);
                }
            }
        });

        GridHelper.attach(this, gridView);
    }

    @Override
    public void onDestroy() {
        GridHelper.detach(gridView);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.collection_menu, menu);
        return true;
    }

    private void applySort(SortOrder sortOrder) {
        // The order matters: set the field, sort and redraw, rebuild the menu so
        // onPrepareOptionsMenu disables the new choice, then store it.
        sortType = sortOrder;
        sortCollections(sortType);
        adapter.notifyDataSetChanged();
        invalidateOptionsMenu();
        saveSortType(sortType);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_new_playlist:
                showPlaylistDialog(null, new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(Map<String, Object> created) {
                        // The new playlist is appended and the list re-sorted, so it lands where
                        // the current order puts it.
                        collections.add(created);
                        sortCollections(sortType);
                        adapter.notifyDataSetChanged();
                    }
                }, null);
                return true;
            case R.id.action_sort_al:
                applySort(SortOrder.Alphabetical);
                return true;
            case R.id.action_sort_re_al:
                applySort(SortOrder.ReverseAlphabetical);
                return true;
            case R.id.action_sort_time:
                applySort(SortOrder.Chronological);
                return true;
            case R.id.action_sort_re_time:
                applySort(SortOrder.ReverseChronological);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The sort items follow SortOrder's order; the current one is disabled.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SubMenu subMenu = menu.findItem(R.id.action_sort).getSubMenu();
        for (int i = 0; i < subMenu.size(); i++) {
            // The item whose index equals sortType's ordinal is disabled; for example, ordinal 0
            // disables the first sort item.
            subMenu.getItem(i).setEnabled(i != sortType.ordinal());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        GridHelper.resume(gridView);
        // Skips starting a second load while one is marked as running.
        if (!loading) {
            new CollectionLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
