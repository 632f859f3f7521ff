/*
 * Shows one channel's uploaded videos, its playlists or a playlist's videos in a grid, chosen by
 * the list type given to newInstance. onActivityCreated reads the arguments, picks the cache
 * suffix and empty text, and starts CacheLoadTask, which shows the cached items and then calls
 * loadVideos for the first page. Fetch tasks, the scroll listener and the click listener read and
 * write the package-private fields directly, so videos, loading and lastPageCount are state shared
 * among them. The fragment tracks one VideoFetchTask at a time, and starting another or pausing
 * cancels the tracked one.
 */
package com.elbeto.musictubedownloader;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.elbeto.data.DataUtils;
import com.elbeto.data.ImageOptions;
import com.elbeto.data.VideoListType;
import com.elbeto.feed.VideoFeedAdapter;
import com.elbeto.musictube_free.R;
import com.elbeto.support.actionbar_pulltorefresh.OnRefreshListener;
import com.elbeto.support.actionbar_pulltorefresh.PullToRefreshAttacher;
import com.elbeto.support.actionbar_pulltorefresh.PullToRefreshLayout;
import com.elbeto.support.actionbar_pulltorefresh.provider.AbsListViewProvider;
import com.elbeto.ui.GridHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fragment that displays videos or playlists.
 **/
public class ChannelVideosFragment extends BaseFragment implements OnRefreshListener {

    private GridView gridView;
    /**
     * The tracked fetch, replaced by each loadVideos call and cancelled and cleared in onPause.
     */
    private VideoFetchTask loadTask;
    private DisplayImageOptions imageOptions;
    /**
     * Replaced by DataUtils.getGridColumnCount in onActivityCreated() and again on configuration changes.
     */
    private int columnCount = 1;

    TextView indicator;
    PullToRefreshLayout pullLayout;

    VideoListType listType;
    String fragmentId;
    String fragmentName;
    String emptyText;
    String cacheSuffix;

    VideoFeedAdapter adapter;

    /**
     * Item count of the last non-empty page; ScrollPagingListener only pages further when it
     * equals the page size of 20.
     */
    int lastPageCount = 0;
    /**
     * Set true when a VideoFetchTask is constructed and false when it finishes or is cancelled, so
     * scrolling does not start a second page load while one runs.
     */
    boolean loading = false;

    /**
     * Backing list shared with the adapter and the tasks; VideoFetchTask appends to it, or clears
     * it first on a refresh.
     */
    List<Map<String, Object>> videos = new ArrayList<Map<String, Object>>();

    /**
     * Arguments are stored under "list_type", "fragment_id" and "fragment_name" and read back in
     * onActivityCreated().
     */
    public static ChannelVideosFragment newInstance(VideoListType listType, String fragmentId, String fragmentName) {
        ChannelVideosFragment fragment = new ChannelVideosFragment();

        Bundle extraData = new Bundle();
        extraData.putSerializable("list_type", listType);
        extraData.putString("fragment_id", fragmentId);
        extraData.putString("fragment_name", fragmentName);

        fragment.setArguments(extraData);

        return fragment;
    }

    public GridView getGridView() {
        return gridView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = getActivity().getLayoutInflater().inflate(R.layout.list_layout, container, false);

        pullLayout = (PullToRefreshLayout) root.findViewById(R.id.ptr_video_pull);

        gridView = (GridView) root.findViewById(R.id.gridview);

        // For empty/no results indicator
        indicator = (TextView) root.findViewById(R.id.video_layout_indicator);

        // imageOptions and listType are set in onActivityCreated() and are null until it has run.
        adapter = new VideoFeedAdapter(getBaseActivity(), videos, getBaseActivity().imageLoader, imageOptions, listType);
        gridView.setAdapter(adapter);

        PullToRefreshAttacher.attach(getActivity()).clearHeaders()
                .addViewProvider(GridView.class, new AbsListViewProvider()).setListener(this).attachTo(pullLayout);

        gridView.setOnScrollListener(new ScrollPagingListener(this));
        gridView.setOnItemClickListener(itemClickListener);

        GridHelper.attach(getBaseActivity(), gridView);

        return root;
    }

    @Override
    public void onRefreshStarted(View view) {
        // Pull-to-refresh restarts from index 1 and clears the list, which also rewrites the cache
        // once results arrive.
        loadVideos(true, new String[] { fragmentId, String.valueOf(1) });
    }

    /**
     * Cancels any running fetch and starts a new one with the given channel id and start index.
     **/
    public void loadVideos(boolean clearList, String... params) {
        if (loadTask != null) {
            // Cancelling makes AsyncTask deliver onCancelled instead of onPostExecute, so a stale
            // page is not merged into the list.
            loadTask.cancel(true);
        }
        loadTask = new VideoFetchTask(this, clearList);
        // The thread pool executor keeps this fetch from queuing behind other AsyncTasks on the
        // default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        columnCount = DataUtils.getGridColumnCount(getActivity());

        fragmentId = getArguments().getString("fragment_id");
        fragmentName = getArguments().getString("fragment_name");
        listType = (VideoListType) getArguments().getSerializable("list_type");
        // Each of the three handled list types sets both the cache key suffix used by
        // CacheLoadTask and VideoFetchTask and the text shown when nothing loads.
        switch (listType) {
        case CHANNEL_UPLOADED_VIDEOS:
            cacheSuffix = "_uploaded_videos";
            emptyText = getString(R.string.no_videos);
            break;
        case CHANNEL_PLAYLISTS:
            emptyText = getString(R.string.no_playlists);
            cacheSuffix = "_channels_playlists";
            break;
        case PLAYLIST_VIDEOS:
            emptyText = getString(R.string.no_videos);
            cacheSuffix = "_playlists_videos";
            break;
        }

        imageOptions = ImageOptions.videoOptions();

        // The cached list is shown first, then CacheLoadTask starts a fresh fetch from index 1. It
        // starts here, once fragmentId and cacheSuffix (its cache key) are set.
        new CacheLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onResume() {
        super.onResume();

        GridHelper.resume(gridView);
    }

    @Override
    public void onPause() {
        GridHelper.pause(gridView);
        super.onPause();

        // The pending fetch is cancelled on pause, so its results are discarded; its onCancelled
        // resets the refresh spinner and the loading flag.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Change the number of columns based on device orientation.
        columnCount = DataUtils.getGridColumnCount(getActivity());
        gridView.setNumColumns(columnCount);
    }

    /**
     * Created at field initialisation, so it exists before onCreateView assigns it to the grid.
     */
    private AdapterView.OnItemClickListener itemClickListener = new VideoItemClickListener(this);
}
