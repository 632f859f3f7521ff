/*
 * Pairs a DownloadItem with two 32-entry ring buffers of timestamps and byte counts; recordSample
 * appends one of each, so the two buffers advance in step.
 */
package com.elbeto.download;

/*********************************************************************************
 * Stores time and byte samples taken while downloading a particular file. *
 *********************************************************************************/
public class ProgressHistory {
    public final DownloadItem task;
    private LongRingBuffer timeSamples = new LongRingBuffer(32);
    private LongRingBuffer byteSamples = new LongRingBuffer(32);

    public ProgressHistory(DownloadItem task) {
        this.task = task;
    }

    public void recordSample(long bytesRead) {
        timeSamples.add(System.currentTimeMillis());
        byteSamples.add(bytesRead);
    }
}
