/*
 * Mutable record of one download's identity, byte counts, file location, status and timestamps;
 * once generateId sets uuid, hashing and equality follow it.
 */
package com.elbeto.download;

import java.util.UUID;

/**
 * Represents an item which can be downloaded.
 *
 */
public class DownloadItem {

    public String uuid;
    public long savedBytes;
    public long previousBytes;
    public long bytesRead;
    public long totalBytes = -1;
    public String filePath;
    public String fileName;
    public String title;
    public String errorMessage;
    public int retries;
    public TaskStatus status = TaskStatus.Undefined;

    public long addedTime;
    public long startTime;
    public long endTime;

    public DownloadItem() {
    }

    public DownloadItem(String fileName, String title) {
        this.fileName = fileName;
        this.title = title;
    }

    /**
     * Percentage from 0 to 100 once totalBytes is known, e.g. 250 of 1000 bytes gives 25.0; zero
     * or the initial -1 yields 0.
     */
    public double getProgress() {
        if (totalBytes <= 0)
            return 0;
        return 100.0 * bytesRead / totalBytes;
    }

    public void generateId() {
        uuid = UUID.randomUUID().toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Compares hash codes only, so items match when their uuid hashes match; before generateId
        // the identity hash is used.
        return obj instanceof DownloadItem
                && ((DownloadItem) obj).hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        if (uuid == null) {
            return super.hashCode();
        }
        return uuid.hashCode();
    }
}
