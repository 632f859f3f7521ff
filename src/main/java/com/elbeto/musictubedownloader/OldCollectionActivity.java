/*
 * Shows a grid of videos from the default collection, with a menu to create a playlist and to pick
 * one of four sort orders. Items live in collections, which the grid adapter is built on and which
 * sortCollections rewrites in place, so the adapter is notified after each menu sort. Each resume
 * starts a DefaultCollectionLoadTask while loading is false. Tapping an item plays the whole list
 * from that position. The chosen order is kept in sortType, saved through saveSortType, and used
 * to disable the matching sort menu entry.
 */
package com.elbeto.musictubedownloader;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class OldCollectionActivity extends BaseActivity {
    TextView indicatorView;
    GridView gridView;
    PlaylistVideoAdapter adapter;
    /**
     * The adapter is built with this list, and the code here only changes it in place through
     * clear and addAll, never by reassigning it.
     */
    List<Map<String, Object>> collections = new ArrayList<>();

    private int columnCount = 1;

    /**
     * Starts at the playlist default, decides which sort menu entry is disabled, and is saved
     * whenever a sort is picked from the menu.
     */
    SortOrder sortType = SortDefaults.defaultPlaylistSortOrder;
    /**
     * onResume starts a load only while this is false.
     */
    boolean loading = false;

    /**
     * Compares the string form of each item's video_title with String.compareTo, so ordering is
     * case-sensitive by character code: "Zoo" sorts before "apple" because 'Z' is 90 and 'a' is
     * 97.
     */
    public Comparator<Map<String, Object>> titleComparator = new Comparator<
            Map<String, Object>>() {
        public int compareByTitle(final Map<String, Object> a, final Map<String, Object> b) {
            return a.get("video_title").toString().compareTo(b.get
                    ("video_title").toString());
        }

        @Override
        public int compare(final Map<String, Object> a, final Map<String, Object> b) {
            return compareByTitle(a, b);
        }
    };

    /**
     * Builds the new order in a copy, then overwrites collections with it. The two alphabetical
     * orders sort the current items by title, and the reverse one then flips the result. The two
     * chronological orders discard the current items and take the default collection's videos in
     * the order PlaylistCollections.getCollectionVideos returns them. If that is null or empty,
     * the copy of the current items stays.
     */
    void sortCollections(SortOrder sortOrder) {
        List<Map<String, Object>> sorted = new ArrayList<>(collections);
        switch (sortOrder) {
            case Alphabetical:
                Collections.sort(sorted, titleComparator);
                break;
            case ReverseAlphabetical:
                Collections.sort(sorted, titleComparator);
                Collections.reverse(sorted);
                break;
            case Chronological:
                List<Map<String, Object>> timeSorted = PlaylistCollections.getCollectionVideos
                        ("default_collection_id");
                if (timeSorted != null && !timeSorted.isEmpty()) {
                    sorted.clear();
                    sorted.addAll(timeSorted);
                    timeSorted.clear();
                }
                break;
            case ReverseChronological:
                List<Map<String, Object>> reverseSorted = PlaylistCollections.getCollectionVideos
                        ("default_collection_id");
                if (reverseSorted != null && !reverseSorted.isEmpty()) {
                    sorted.clear();
                    sorted.addAll(reverseSorted);
                    reverseSorted.clear();
                }
                // This runs even when the fetch gave nothing, and in that case the current items
                // are simply put in reverse.
                Collections.reverse(sorted);
                break;

        }
        // set global list
        collections.clear();
        collections.addAll(sorted);
    }

    @Override
    protected void onServiceBound() { }

    @Override
    protected void onServiceUnbound() { }

    @Override
    public void refreshContent() {
        // Mirrors the stored purchase flag through saveIapStatus; only a true flag unlocks the
        // grid, and a false one makes no grid call here.
        if (getNamedPreferences().getBoolean(userPurchasedKey, false)) {
            saveIapStatus(true);
            GridHelper.unlock(gridView);
        } else {
            saveIapStatus(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The grid's column count is recomputed for the new configuration and applied directly.
        columnCount = DataUtils.getGridColumnCount(this);
        gridView.setNumColumns(columnCount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playlist_collection);
        setupActionBar(true);
        getActionBar().setTitle(getString(R.string.collection_activity));
        getActionBar().setSubtitle(getString(R.string.app_name));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        indicatorView = (TextView) findViewById(R.id.collection_p_indicator);



        gridView = (GridView) findViewById(R.id.collection_p_gridview);
        // adapter and collections
        adapter = new PlaylistVideoAdapter(this, collections, imageLoader, ImageOptions.videoOptions(),
                "default_collection_id", getString(R.string.default_collection));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole current list is converted to bundles on every tap and position indexes
                // into it, so playback follows the list's present order.
                VideoPlayerLauncher.startPlaybackAnimated(OldCollectionActivity.this, DataUtils.mapListToBundles
                        (collections), position, false, true);
            }
        });

        // This GridHelper setup is paired with GridHelper.resume in onResume and GridHelper.detach
        // in onDestroy.
        GridHelper.attach(this, gridView);
    }

    @Override
    public void onDestroy() {
        GridHelper.detach(gridView);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_new_playlist:
                showPlaylistDialog(null, new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(Map<String, Object> selected) {
                        if (PlaylistCollections.getCollectionCount() ==
                                1) {
                            // first collection created, reopen the collection screen
                            Intent intent = new Intent(OldCollectionActivity.this, CollectionActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
                            // CollectionActivity, the zero transitions suppress animation, and
                            // finish removes this screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finish();

                        }
                    }
                }, null);
                break;
            // All four sort options take the same steps in this order: set sortType, reorder
            // collections in place, notify the adapter so the grid redraws, invalidate the menu so
            // onPrepareOptionsMenu disables the new choice, then persist it with saveSortType.
            case R.id.action_sort_al:
                sortType = SortOrder.Alphabetical;
                sortCollections(sortType);
                adapter.notifyDataSetChanged();
                invalidateOptionsMenu();
                saveSortType(sortType);
                break;
            case R.id.action_sort_re_al:
                sortType = SortOrder.ReverseAlphabetical;
                sortCollections(sortType);
                adapter.notifyDataSetChanged();
                invalidateOptionsMenu();
                saveSortType(sortType);
                break;
            case R.id.action_sort_time:
                sortType = SortOrder.Chronological;
                sortCollections(sortType);
                adapter.notifyDataSetChanged();
                invalidateOptionsMenu();
                saveSortType(sortType);
                break;
            case R.id.action_sort_re_time:
                sortType = SortOrder.ReverseChronological;
                sortCollections(sortType);
                adapter.notifyDataSetChanged();
                invalidateOptionsMenu();
                saveSortType(sortType);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.collection_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Submenu positions 0 to 3 are matched to Alphabetical, ReverseAlphabetical, Chronological
        // and ReverseChronological, so the menu resource must keep that order. The current sort's
        // entry is disabled and the rest are enabled; for example, ReverseChronological disables
        // only item 3.
        MenuItem subMenuItem = menu.findItem(R.id.action_sort);
        SubMenu subMenu = subMenuItem.getSubMenu();
        switch (sortType) {
            case Alphabetical:
                subMenu.getItem(0).setEnabled(false);
                subMenu.getItem(1).setEnabled(true);
                subMenu.getItem(2).setEnabled(true);
                subMenu.getItem(3).setEnabled(true);
                break;
            case ReverseAlphabetical:
                subMenu.getItem(0).setEnabled(true);
                subMenu.getItem(1).setEnabled(false);
                subMenu.getItem(2).setEnabled(true);
                subMenu.getItem(3).setEnabled(true);
                break;
            case Chronological:
                subMenu.getItem(0).setEnabled(true);
                subMenu.getItem(1).setEnabled(true);
                subMenu.getItem(2).setEnabled(false);
                subMenu.getItem(3).setEnabled(true);
                break;
            case ReverseChronological:
                subMenu.getItem(0).setEnabled(true);
                subMenu.getItem(1).setEnabled(true);
                subMenu.getItem(2).setEnabled(true);
                subMenu.getItem(3).setEnabled(false);
                break;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        GridHelper.resume(gridView);
        // A load starts on every resume while loading is false. THREAD_POOL_EXECUTOR lets it
        // run in parallel rather than queue behind other AsyncTasks.
        if (!loading) {
            new DefaultCollectionLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
