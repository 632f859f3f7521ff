package com.instabug.library.cache.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.instabug.library.cache.ReportCache;
import com.instabug.library.model.BugReport;

/**
 * Runs once every part of a report is uploaded: the report stops being pending.
 */
public class ReportPersistTask extends AsyncTask<BugReport, Void, Boolean> {

    private final Context context;

    public ReportPersistTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(BugReport... reports) {
        return ReportCache.removeReport(context, reports[0]);
    }
}
