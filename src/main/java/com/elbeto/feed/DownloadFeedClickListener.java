/*
 * Opens the popup menu for a download row, choosing one of three menu resources from the task
 * state captured when the row was drawn; DownloadFeedMenuListener handles the selection using this
 * object's fields.
 */
package com.elbeto.feed;

import android.view.View;
import android.widget.PopupMenu;

import com.elbeto.download.DownloadItem;
import com.elbeto.download.TaskStatus;
import com.elbeto.musictube_free.R;

import java.util.Map;

class DownloadFeedClickListener implements View.OnClickListener {

    final DownloadAdapter adapter;
    final DownloadItem task;
    final int position;
    final Map video;

    DownloadFeedClickListener(DownloadAdapter adapter, DownloadItem task, int position, Map video) {
        this.adapter = adapter;
        this.task = task;
        this.position = position;
        this.video = video;
    }

    @Override
    public void onClick(View view) {
        PopupMenu popupMenu = new PopupMenu(adapter.context, view);
        // No task and a completed task share the complete menu; running or queued tasks get the
        // pause menu; every other status gets the resume menu.
        if (task == null || task.status == TaskStatus.DownloadComplete) {
            popupMenu.inflate(R.menu.download_feed_menu_complete);
        } else if (task.status == TaskStatus.Running || task.status == TaskStatus.Queued) {
            popupMenu.inflate(R.menu.download_feed_menu_pause);
        } else {
            popupMenu.inflate(R.menu.download_feed_menu_resume);
        }
        popupMenu.setOnMenuItemClickListener(new DownloadFeedMenuListener(this));
        popupMenu.show();
    }

}
