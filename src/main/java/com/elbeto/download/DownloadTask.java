/*
 * Downloads one DownloadItem on a worker thread: resolves the media URL, streams it to the
 * download directory through an HttpClient2 with itself as listener, and reports the result to the
 * service. Pausing is detected by polling the task status and thread interruption after each
 * chunk. A ProgressHistory sits in the service's progressByUrl map only while the transfer runs.
 */
package com.elbeto.download;

import com.elbeto.youtube.VideoUrlResolver;

import java.io.File;

/**************************************************************
 * Represents an in progress file download operation. This object
 * also handles getting the appropriate URL links to download from. 
 **************************************************************/
public class DownloadTask implements HttpClientListener, Runnable {

    public final DownloadService service;
    public final DownloadItem task;
    private int callCount;

    public DownloadTask(DownloadService service, DownloadItem task) {
        this.service = service;
        this.task = task;
    }

    private void updateFilePath() {
        task.filePath = service.downloadDirectory + File.separatorChar
                + task.fileName;
    }

    /**
     * Called every time part of the download is completed.
     */
    @Override
    public void onBytesRead(HttpClient2 client, long bytesRead) {
        if (callCount++ % 30 != 0 && bytesRead == task.totalBytes) {
        }
        // Forwards this response's running byte count to the service on every chunk.
        service.scheduleNextAttempt(task, bytesRead);
    }

    @Override
    public void onLengthKnown(HttpClient2 client, long length,
            long totalLength) {
        // For a resumed 206 reply this is the full size parsed from Content-Range, not the
        // remaining part.
        task.totalBytes = totalLength;
    }

    @Override
    public boolean shouldPause() {
        // Polled after every chunk; setting Paused, or the service's end interrupting this worker,
        // ends the read loop early.
        return task.status == TaskStatus.Paused || Thread.currentThread().isInterrupted();
    }

    @Override
    public void onData(HttpClient2 client, byte[] buffer, int size) {
        // Yes, we ignored this, the parameter is here just for your
        // convenience.
    }

    @Override
    public void onContentType(HttpClient2 client, String contentType) {

    }

    @Override
    public void run() {
        try {
            task.startTime = System.currentTimeMillis();
            String contentUrl = VideoUrlResolver.getVideoUrl(task.fileName,
                    service.isHdVideoEnabled());
            // A null result fails without a message; a reason= prefix fails with the text after
            // it.
            if (contentUrl == null) {
                service.setTaskStatus(task, TaskStatus.DownloadError);
                return;
            }
            if (contentUrl.startsWith("reason=")) {
                task.errorMessage = contentUrl.replace("reason=", "");
                service.setTaskStatus(task, TaskStatus.DownloadError);
                return;
            }
            HttpClient2 httpClient = new HttpClient2();

            httpClient.setUrl(contentUrl);
            httpClient.setListener(this);
            httpClient.setPost(false);

            updateFilePath();
            File downloadedFile = new File(task.filePath);

            httpClient.setOutputFile(downloadedFile);

            // Bytes already on disk; HttpClient2 sees the same length and requests only the rest.
            task.savedBytes = downloadedFile.length();
            service.progressByUrl.put(task.uuid, new ProgressHistory(task));
            httpClient.execute();
            
            // execute returns normally both at end of stream and after a pause break, so this
            // check separates Paused from Complete.
            if (shouldPause()) {
                service.setTaskStatus(task, TaskStatus.Paused);
            } else {
                service.setTaskStatus(task, TaskStatus.DownloadComplete);
            }
            
        } catch (Exception e) {
            service.setTaskStatus(task, TaskStatus.DownloadError);
            task.errorMessage = e.toString();
        } finally {
            // Runs after the early returns too, so every run sets endTime, wakes the service and
            // drops its progress entry.
            task.endTime = System.currentTimeMillis();
            service.wakeUp();
            service.progressByUrl.remove(task.uuid);
        }
    }

}
