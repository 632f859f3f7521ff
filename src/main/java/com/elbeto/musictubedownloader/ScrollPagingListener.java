/*
 * Starts loading the next page once the grid is scrolled to its end.
 */
package com.elbeto.musictubedownloader;

import android.widget.AbsListView;

class ScrollPagingListener implements AbsListView.OnScrollListener {

    ScrollPagingListener(ChannelVideosFragment fragment) {
        this.fragment = fragment;
    }

    final ChannelVideosFragment fragment;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Load the next page once the end is reached and the last page was full.
        if (firstVisibleItem + visibleItemCount >= totalItemCount && !fragment.loading
                && fragment.lastPageCount == 20) {
            // The next start index is one past the current item count; for example, 20 loaded
            // items request index 21, and the list is kept.
            fragment.loadVideos(false, new String[] { fragment.fragmentId, String.valueOf(fragment.videos.size() + 1) });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
