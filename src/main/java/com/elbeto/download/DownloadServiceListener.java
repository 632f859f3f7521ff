package com.elbeto.download;

import java.util.List;

/***************************************************************
 * Callback interface for responding to download service events.
 ***************************************************************/
public interface DownloadServiceListener {
    /**
     * Called when a task's status is changed.
     */
    void onStatusChanged(DownloadItem task, TaskStatus newStatus);

    /**
     * Called with the download progress history.
     */
    void onHistoryChanged(List<ProgressHistory> history);

    /**
     * Called with the task list.
     */
    void onTasksChanged(List<DownloadItem> tasks);
}
