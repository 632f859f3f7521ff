/*
 * Callback with no arguments, invoked when some work finishes.
 */
package com.elbeto.musictubedownloader;

public interface OnFinishedListener {
    void onFinished();
}
