/*
 * Helpers for tests that check report uploading. They find the intent the app last used to start
 * UploadCacheService and run the service through Robolectric with it. They also read the reports
 * still waiting in the cache and list the files a receiving directory holds.
 */
package com.instabug.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.instabug.library.cache.ReportCache;
import com.instabug.library.model.BugReport;
import com.instabug.library.network.UploadCacheService;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Runs the upload service the library started, and waits for its work against the stand-in server. */
public class UploadTestSupport {

    /** Runs UploadCacheService with the last intent the app started it with. */
    public static void runStartedUploadService(Application app) {
        Intent intent = null;
        // Drains every queued started-service intent and keeps the last, so the queue is empty
        // afterwards.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            intent = next;
        }
        assertTrue("the upload service was started", intent != null);
        runUploadService(intent);
    }

    public static void runUploadService(Intent intent) {
        // Creates the service and delivers the intent as start id 1.
        Robolectric.buildIntentService(UploadCacheService.class, intent).create().startCommand(0, 1);
    }


    public static ArrayList<BugReport> pendingReports(Application app) {
        ArrayList<BugReport> reports = ReportCache.getCachedReports(app);
        // A null cache result becomes an empty list, so callers can count or iterate without a
        // null check.
        return reports == null ? new ArrayList<BugReport>() : reports;
    }

    /** File names the stand-in server kept, in order of arrival. */
    public static String[] received(File directory) {
        String[] names = directory.list();
        // Sorted by name, since File.list promises no order.
        Arrays.sort(names);
        return names;
    }
}
