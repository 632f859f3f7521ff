/*
 * Mirrors the service's task list in the notification bar. Each onTaskUpdated call rebuilds one
 * ongoing summary notification, keyed by this object's hashCode, from counts of running, queued
 * and paused tasks, or cancels it when none is running. Completed or failed tasks also get a
 * dismissible notification keyed by their uuid's hash, kept apart from the summary. All of them
 * open MainActivity.
 */
package com.elbeto.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elbeto.musictube_free.R;
import com.elbeto.musictubedownloader.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**********************************************
 * Handles updating the status notifications. *
 **********************************************/
public class DownloadNotifier {

    private final DownloadService service;
    private final NotificationManager notificationManager;

    public DownloadNotifier(DownloadService service) {
        this.service = service;
        notificationManager = (NotificationManager) service
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Gets list of tasks with taskStatus.
     */
    private List<DownloadItem> tasksWithStatus(
            TaskStatus taskStatus) {
        // Scans service.getTasks() afresh on every call.
        List<DownloadItem> list = new ArrayList<DownloadItem>();
        for (DownloadItem task : service.getTasks()) {
            if (task.status == taskStatus) {
                list.add(task);
            }
        }
        return list;
    }

    private void updateNotification() {
        Notification.Builder status = new Notification.Builder(
                service);
        List<DownloadItem> runningTasks = tasksWithStatus(TaskStatus.Running);
        if (runningTasks.isEmpty()) {
            // Nothing is running, so the summary posted earlier under the same id is removed.
            notificationManager.cancel(hashCode());
        } else {
            List<DownloadItem> pausedTasks = tasksWithStatus(TaskStatus.Paused);
            List<DownloadItem> queuedTasks = tasksWithStatus(TaskStatus.Queued);
            
            // Counts go into the format as strings, in the order running, queued, paused.
            String hint = service.getString(
                    R.string.download_notification_hint_v2, "" + runningTasks.size(), "" + queuedTasks.size(), "" + pausedTasks.size());
            String ticker = "";
            if (runningTasks.size() > 0) {
                DownloadItem runningTask = null;
                for (DownloadItem task : runningTasks) {
                    // Uses the first running task with a progress entry and a known size; a task
                    // still resolving its URL has neither.
                    if (service.getProgress(task.uuid) != null && task.totalBytes > 0) {
                        runningTask = task;
                        break;
                    }
                }
                if (runningTask != null) {
                    ticker = runningTask.title;
                    // getProgress is 0 to 100, truncated to int for a bar with max 100, e.g. 37.9
                    // shows as 37.
                    status.setProgress(100, (int)runningTask.getProgress(), false);
                } else {
                    // No task qualified: show an indeterminate bar, a generic title and no counts.
                    ticker = service.getString(R.string.download_notification_processing);
                    hint = "";
                    status.setProgress(0, 0, true);
                }
                status.setAutoCancel(false);
                // Ongoing, so the summary cannot be swiped away while downloads run.
                status.setOngoing(true);                
            }
            PendingIntent pendingIntent = createContentIntent();
            status.setContentIntent(pendingIntent);
            Notification notification = status
                    .setContentTitle(ticker)
                    .setContentText(hint)
                    .setSmallIcon(R.drawable.ic_notification).build();

            notificationManager.notify(hashCode(), notification);
        }
    }

    private PendingIntent createContentIntent() {
        Intent intent = new Intent(service, MainActivity.class);
        intent.putExtra("open_app_to_download", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // whose extras are refreshed on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    private void showCompleteNotification(DownloadItem task) {
        Notification.Builder status = new Notification.Builder(
                service);
        String hint = service
                .getString(R.string.download_notification_complete);
        status.setAutoCancel(true);
        status.setOngoing(false);
        status.setContentIntent(createContentIntent());
        Notification notification = status.setContentTitle(hint).setContentText(task.title)
                .setSmallIcon(R.drawable.ic_notification).build();

        // Keyed by the uuid's hash, so each task keeps its own entry, which a later complete or
        // fail of the same task replaces; uuid must be set.
        notificationManager.notify(task.uuid.hashCode(), notification);
    }

    private void showFailNotification(DownloadItem task) {
        Notification.Builder status = new Notification.Builder(
                service);
        String hint = service.getString(R.string.download_notification_fail);
        status.setAutoCancel(true);
        status.setOngoing(false);
        status.setContentIntent(createContentIntent());
        Notification notification = status.setContentTitle(hint).setContentText(task.title)
                .setSmallIcon(R.drawable.ic_notification).build();

        notificationManager.notify(task.uuid.hashCode(), notification);
    }

    /**
     * Refreshes the summary first, then adds a per-task notification only when the task has just
     * completed or failed; a null task refreshes the summary alone.
     */
    public void onTaskUpdated(DownloadItem task) {
        updateNotification();
        if (task != null) {
            if (task.status == TaskStatus.DownloadComplete) {
                showCompleteNotification(task);
            }
            if (task.status == TaskStatus.DownloadError) {
                showFailNotification(task);
            }
        }
    }

}
