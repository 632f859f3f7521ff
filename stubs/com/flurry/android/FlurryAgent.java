package com.flurry.android;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Flurry's analytics agent, which is not served here: events go to the log instead
 * of an analytics server.
 */
public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i("FlurryAgent", eventId + " " + parameters);
    }

}
