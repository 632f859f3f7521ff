/*
 * Routes a chosen item from a collection video's menu to PlaylistVideoAdapter: share, remove from
 * this collection using the adapter's playlist id and title, or background play with false as the
 * second argument, where DownloadFeedMenuListener passes true.
 */
package com.elbeto.feed;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.elbeto.musictube_free.R;

class VideoFeedMenuListener implements PopupMenu.OnMenuItemClickListener {

    final VideoFeedClickListener parent;

    VideoFeedMenuListener(VideoFeedClickListener parent) {
        this.parent = parent;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.video_feed_share:
                parent.adapter.shareVideo(parent.video);
                break;
            case R.id.video_feed_remove:
                parent.adapter.removeDownloadedVideo(parent.position, parent.video, parent.adapter.playlistId,
                        parent.adapter.playlistTitle);
                break;
            case R.id.video_feed_bgplay:
                parent.adapter.playInBackground(parent.position, false);
                break;
            default:
                break;
        }
        // All items report the click as consumed.
        return true;
    }

}
