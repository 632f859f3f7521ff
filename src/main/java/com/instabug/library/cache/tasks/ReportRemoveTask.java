/*
 * Removes one report from the cache on an AsyncTask thread and yields whether the rewritten cache
 * was saved.
 */
package com.instabug.library.cache.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.instabug.library.cache.ReportCache;
import com.instabug.library.model.BugReport;

/**
 * Runs once every part of a report is uploaded: the report is taken out of the cache and stops
 * being pending.
 */
public class ReportRemoveTask extends AsyncTask<BugReport, Void, Boolean> {

    private final Context context;

    public ReportRemoveTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(BugReport... reports) {
        // Only the first report passed to execute is handled; calling execute with none throws
        // ArrayIndexOutOfBoundsException.
        return ReportCache.removeReport(context, reports[0]);
    }
}
