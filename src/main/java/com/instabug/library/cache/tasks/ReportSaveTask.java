/*
 * Runs ReportCache.saveReport off the main thread; callers such as submit override onPostExecute
 * to act on the Boolean on the main thread.
 */
package com.instabug.library.cache.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.instabug.library.cache.ReportCache;
import com.instabug.library.model.BugReport;

/**
 * Saves a report's current state in the cache; the result tells whether it was written.
 */
public class ReportSaveTask extends AsyncTask<BugReport, Void, Boolean> {

    private final Context context;

    public ReportSaveTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(BugReport... reports) {
        // Only reports[0] is saved; any further arguments are ignored.
        return ReportCache.saveReport(context, reports[0]);
    }
}
