/*
 * Routes a chosen download menu item to the DownloadAdapter or its DownloadService, using the
 * video map, position and task captured by the DownloadFeedClickListener that created it. Pause
 * and resume also show a toast naming the video.
 */
package com.elbeto.feed;

import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.elbeto.musictube_free.R;

import java.util.Objects;

class DownloadFeedMenuListener implements PopupMenu.OnMenuItemClickListener {

    final DownloadFeedClickListener parent;

    DownloadFeedMenuListener(DownloadFeedClickListener parent) {
        this.parent = parent;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.video_feed_share:
                parent.adapter.shareVideo(parent.video);
                break;
            case R.id.video_feed_bgplay:
                // true is passed to playInBackground here, while VideoFeedMenuListener passes
                // false for the same action.
                parent.adapter.playInBackground(parent.position, true);
                break;
            case R.id.video_feed_export:
                parent.adapter.onExportRequested(parent.video);
                break;
            case R.id.video_feed_delete:
                parent.adapter.removeCachedVideo(parent.position, parent.video);
                break;
            case R.id.video_feed_pause:
                // DownloadFeedClickListener inflates the pause menu only for a non-null task that
                // is running or queued.
                parent.adapter.downloadService.pauseTask(parent.task.uuid);
                // A missing video_title, which getView tolerates, shows as empty. The title is
                // wrapped in double quotes inside the message.
                Toast.makeText(parent.adapter.context, parent.adapter.context.getString(R.string.download_paused_v2,
                        "\"" + Objects.toString(parent.video.get("video_title"), "") + "\""), Toast.LENGTH_SHORT).show();
            break;
            case R.id.video_feed_resume:
                // Mirrors the pause case: the resume menu is inflated only for a non-null task
                // whose status is neither complete, running nor queued, and the toast wraps the
                // title the same way.
                parent.adapter.downloadService.resumeTask(parent.task.uuid);
                Toast.makeText(parent.adapter.context, parent.adapter.context.getString(R.string.download_resumed_v2,
                        "\"" + Objects.toString(parent.video.get("video_title"), "") + "\""), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        // Every item, handled or not, reports the click as consumed.
        return true;
    }

}
