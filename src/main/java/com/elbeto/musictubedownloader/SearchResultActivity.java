/*
 * Runs a video search for the query from an ACTION_SEARCH intent and shows the results in a paged
 * grid with pull-to-refresh. startSearch cancels any running SearchResultLoadTask and starts a new
 * one, passing clear, the query and a start position as a string. The first page loads in
 * onCreate, and pull-to-refresh reloads from position 1. Scrolling to the bottom asks for the next
 * page when lastLoadCount is 20 and loading is false. Two special query strings instead save a
 * network-quality setting and close the screen.
 */
package com.elbeto.musictubedownloader;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.elbeto.data.DataUtils;
import com.elbeto.data.ImageOptions;
import com.elbeto.musictube_free.R;
import com.elbeto.support.actionbar_pulltorefresh.OnRefreshListener;
import com.elbeto.support.actionbar_pulltorefresh.PullToRefreshAttacher;
import com.elbeto.support.actionbar_pulltorefresh.PullToRefreshLayout;
import com.elbeto.support.actionbar_pulltorefresh.provider.AbsListViewProvider;
import com.elbeto.ui.GridHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchResultActivity extends BaseActivity
        implements OnRefreshListener {
    TextView emptyIndicator;
    PullToRefreshLayout pullToRefresh;
    com.elbeto.feed.VideoFeedAdapter adapter;

    private GridView resultsGrid;
    private DisplayImageOptions imageOptions;

    String query = "";
    String noResultsMessage;
    private SearchResultLoadTask searchTask;
    // page load count
    int lastLoadCount = 0;
    // loading flag
    boolean loading = false;
    /**
     * Backs the adapter and the click handler, and its size plus one is the start position of the
     * next page.
     */
    List<Map<String, Object>> results = new ArrayList<>();

    private int columnCount = 1;

    @Override
    protected void onServiceBound() { }

    @Override
    public void onRefreshStarted(View view) {
        startSearch(true, query, String.valueOf(1));
    }

    public void startSearch(boolean clear, String... strings) {
        // Any running search is cancelled with interruption before a new one starts, so a refresh
        // or a page request supersedes it; the strings reach the task as query, then start
        // position.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        searchTask = new SearchResultLoadTask(this, clear);
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strings);
    }
    @Override
    protected void onServiceUnbound() { }

    @Override
    public void refreshContent() {
        if (getNamedPreferences().getBoolean(userPurchasedKey, false)) {
            saveIapStatus(true);
            GridHelper.unlock(resultsGrid);
        } else {
            saveIapStatus(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        columnCount = DataUtils.getGridColumnCount(this);
        resultsGrid.setNumColumns(columnCount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // query stays empty unless the launch intent's action is ACTION_SEARCH.
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            query = getIntent().getStringExtra(SearchManager.QUERY);
        }
        Log.d(className, "search query: " + query);

        setContentView(R.layout.activity_search_result);
        setupActionBar(true);

        pullToRefresh = (PullToRefreshLayout) findViewById(R.id.ptr_video_pull);
        resultsGrid = (GridView) findViewById(R.id.gridview);
        emptyIndicator = (TextView) findViewById(R.id.video_layout_indicator);
        noResultsMessage = getString(R.string.no_search_results);
        imageOptions = ImageOptions.videoOptions();
        getActionBar().setTitle(query);
        getActionBar().setSubtitle(getString(R.string.search_hint));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // if query = $NetworkIsCrap#, low quality; query = $NetworkIsFine#, regular quality
        if (query.equals("$NetworkIsCrap#")) {
            saveNetworkCondition(true);
            Toast.makeText(this, "Now you watch the worst quality videos", Toast.LENGTH_SHORT)
                    .show();
            // finish does not stop onCreate, so the grid is still set up and a search for the
            // special string still starts before the screen closes.
            finish();
        } else if (query.equals("$NetworkIsFine#")) {
            saveNetworkCondition(false);
            Toast.makeText(this, "Now you watch regular quality videos", Toast.LENGTH_SHORT)
                    .show();
            finish();
        }

        adapter = new com.elbeto.feed.VideoFeedAdapter(this, results, imageLoader, imageOptions);

        resultsGrid.setAdapter(adapter);

        // GridView is registered with AbsListViewProvider so that a pull on the grid calls
        // onRefreshStarted.
        PullToRefreshAttacher.attach(this).clearHeaders()
                .addViewProvider(GridView.class, new AbsListViewProvider())
                .setListener(this).attachTo(pullToRefresh);

        resultsGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                    totalItemCount) {
                // The bottom is reached when the first visible index plus the visible count covers
                // the total, for example 14 + 6 >= 20. A last load of exactly 20 counts as a full
                // page that may have more, and after 20 results the next request starts at 21.
                if ((firstVisibleItem + visibleItemCount >= totalItemCount) && !loading &&
                        lastLoadCount == 20) {
                    // reach bottom, start loading more
                    startSearch(false, query, String.valueOf(results.size() + 1));
                }
            }
        });
        resultsGrid.setOnItemClickListener(itemClickListener);

        GridHelper.attach(this, resultsGrid);

        // The first page loads from position 1 with clear set, as pull-to-refresh does.
        startSearch(true, query, String.valueOf(1));
    }

    @Override
    public void onDestroy() {
        GridHelper.detach(resultsGrid);
        super.onDestroy();
        // Any running search is cancelled and its reference dropped when the screen is destroyed.
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView
            .OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions at or beyond results.size() start no playback.
            if (position < results.size()) {
                VideoPlayerLauncher.startPlaybackAnimated(SearchResultActivity.this,
                        DataUtils.mapListToBundles(results), position, false, true);
            }
        }

    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        GridHelper.resume(resultsGrid);
    }
}
