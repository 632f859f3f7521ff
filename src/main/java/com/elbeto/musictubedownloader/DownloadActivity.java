/*
 * Lists the download entries and plays a tapped entry from the downloaded files. Loading waits
 * until BaseActivity has bound downloadService. onServiceBound then registers this activity as a
 * listener and starts DownloadLoadTask for it. Each status, history or task change reported by the
 * service only redraws the rows through the adapter; items is not reloaded.
 */
package com.elbeto.musictubedownloader;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbeto.data.DataUtils;
import com.elbeto.data.SortOrder;
import com.elbeto.download.DownloadItem;
import com.elbeto.download.DownloadServiceListener;
import com.elbeto.download.ProgressHistory;
import com.elbeto.download.TaskStatus;
import com.elbeto.feed.DownloadAdapter;
import com.elbeto.musictube_free.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The downloads: the entries of download_video_cache_map, each with the progress of its task. The
 * list loads once DownloadService is bound and follows the service's progress while it is bound.
 */
public class DownloadActivity extends BaseActivity implements DownloadServiceListener {

    ListView listView;
    TextView emptyIndicator;
    DownloadAdapter adapter;
    /**
     * The click listener turns this whole list into bundles, so the clicked position indexes
     * straight into items.
     */
    List<Map<String, Object>> items = new ArrayList<>();
    SortOrder sortType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        listView = (ListView) findViewById(R.id.download_listview);
        emptyIndicator = (TextView) findViewById(R.id.download_indicator);
        // The player gets the whole list together with the tapped position, not the tapped entry
        // alone.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The downloaded files are played: the player's offline mode.
                VideoPlayerLauncher.startPlaybackAnimated(DownloadActivity.this,
                        DataUtils.mapListToBundles(items), position, true, true);
            }
        });
    }

    /**
     * Sorts items in place. Chronological is the order they are kept in, newest first, as
     * VideoPlayer.downloadVideo puts each new entry at the front.
     */
    void sortItems(SortOrder sortOrder) {
        DataUtils.sortVideos(items, sortOrder);
    }

    @Override
    protected void onServiceBound() {
        downloadService.addListener(this);
        // THREAD_POOL_EXECUTOR runs the load in parallel, so it does not wait behind other
        // AsyncTasks on the default serial executor.
        new DownloadLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onServiceUnbound() {
    }

    @Override
    protected void onDestroy() {
        // BaseActivity clears downloadService before onServiceUnbound, so the listener goes here.
        if (downloadService != null) {
            downloadService.removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void refreshContent() {
    }

    /**
     * Redraws the rows from the adapter's current data. Nothing happens until adapter has been
     * assigned, so service events that arrive before then change nothing.
     */
    private void refreshRows() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStatusChanged(DownloadItem task, TaskStatus newStatus) {
        refreshRows();
    }

    @Override
    public void onHistoryChanged(List<ProgressHistory> history) {
        refreshRows();
    }

    @Override
    public void onTasksChanged(List<DownloadItem> tasks) {
        refreshRows();
    }
}
