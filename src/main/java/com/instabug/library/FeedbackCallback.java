/*
 * Receives the outcome of a submitted report; the shown sender passes a null message on success
 * and a short reason on failure.
 */
package com.instabug.library;

/**
 * Told once a report has been handed over: success is true when it was kept for sending.
 */
public interface FeedbackCallback {

    void onFeedbackSent(boolean success, String message);
}
