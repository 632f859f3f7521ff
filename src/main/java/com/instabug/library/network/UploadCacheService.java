/*
 * Uploads bug reports cached on the device when a network is available, running on the
 * IntentService worker thread. Each report has up to three parts: the details, a screenshot and a
 * logs file, each tracked by a state where 1 means uploaded. The details are posted first because
 * the server's returned id is sent as bugID with each attachment. Reports that already hold an id
 * go straight to their pending attachments. After each part succeeds, the report is saved with its
 * new state and deleted from the cache once its uploaded-parts count equals getPartsCount. Failed
 * requests only log the error body, so the part stays at state 0 for a later run.
 */
package com.instabug.library.network;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.instabug.library.cache.ReportCache;
import com.instabug.library.cache.tasks.ReportSaveTask;
import com.instabug.library.cache.tasks.ReportRemoveTask;
import com.instabug.library.model.BugReport;
import com.instabug.library.device.DeviceUtils;
import com.instabug.library.device.Logger;
import com.instabug.library.network.http.HttpStackFactory;
import com.instabug.library.network.http.MultipartRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

public class UploadCacheService extends IntentService {

    public UploadCacheService() {
        // The string passed to super names the worker thread.
        super("worker");
    }

    /**
     * Removal happens only when the uploaded count equals the total exactly.
     */
    private synchronized void removeIfComplete(final BugReport report) {
        if (report.getUploadedPartsCount() == report.getPartsCount()) {
            removeReport(report);
        }
    }

    private void uploadReport(final BugReport report, final RequestQueue requestQueue) {
        ReportRequestParams params = new ReportRequestParams();
        params.setDetails(report.getDetails());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, params.getUrl(Request.Method.POST), params.getBody(), new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Logger.logDebug("Instabug UploadCacheService"  , Thread.currentThread().toString());
                    // The returned id is stored on the report and sent as bugID with each
                    // attachment; a non-numeric id leaves getBugId() unchanged, but attachments still
                    // go out with the raw string.
                    final String bugId = response.getString("id");
                    // Saving state 1 with the report ensures a later run sends only the
                    // attachments and does not post the details again.
                    report.setBugState(1);
                    try {
                        report.setBugId(Long.parseLong(bugId));
                    } catch (Exception e) {
                    }
                    report.markPartUploaded();
                    // The save runs asynchronously, and removeIfComplete is checked only after
                    // this save has finished.
                    new ReportSaveTask(UploadCacheService.this) {
                        @Override
                        protected void onPostExecute(Boolean saved) {
                                super.onPostExecute(saved);
                                removeIfComplete(report);
                            }
                    }.execute(report);

                    // Attachments are queued only once the details have succeeded, and they share
                    // the same request queue.
                    if (report.getScreenshotPath() != null) {
                        ScreenshotUploadTarget screenshotTarget = new ScreenshotUploadTarget();
                        uploadAttachment(report, bugId, new File(report.getScreenshotPath()), screenshotTarget, requestQueue);
                    }

                    if (report.getLogsPath() != null) {
                        LogsUploadTarget logsTarget = new LogsUploadTarget();
                        uploadAttachment(report, bugId, new File(report.getLogsPath()), logsTarget, requestQueue);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null for failures such as timeouts or a lost connection, so
                // only server replies get their body logged.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    Logger.logDebug("Instabug API Error" , new String(error.networkResponse.data));
                }
            }
        });

        // The timeout is 60 seconds with one retry; the backoff multiplier of 1.0 gives the retry
        // the same 60 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    private void uploadCachedReports(ArrayList<BugReport> reportCache) {
        // A fresh queue is built for each batch, using the HTTP stack returned by
        // HttpStackFactory.
        final RequestQueue requestQueue = Volley.newRequestQueue(UploadCacheService.this, HttpStackFactory.createHttpStack(UploadCacheService.this));

        Logger.logDebug("Instabug UploadCacheService"  , "Found " + reportCache.size() + " reports in cache");

        // A state of 1 means done in an earlier run; counting it here lets removeIfComplete reach
        // the total with only the remaining parts. With bug and logs done and the screenshot
        // pending, the count starts at 2 of 3.
        for (BugReport report : reportCache) {
            if (report.getBugState() == 1) {
                report.markPartUploaded();
            }
            if (report.getLogsState() == 1) {
                report.markPartUploaded();
            }
            if (report.getScreenshotState() == 1) {
                report.markPartUploaded();
            }

            Logger.logDebug("Instabug UploadCacheService"  , report.toString());

            // State 0 means the details were never accepted, so no server id exists yet and the
            // attachments must wait for it.
            if (report.getBugState() == 0) {
                uploadReport(report, requestQueue);
            }
            else {
                // A part with no file path is never sent.
                if (report.getLogsState() == 0 && report.getLogsPath() != null) {
                    LogsUploadTarget logsTarget = new LogsUploadTarget();
                    uploadAttachment(report, Long.toString(report.getBugId()), new File(report.getLogsPath()), logsTarget, requestQueue);
                }

                if (report.getScreenshotState() == 0 && report.getScreenshotPath() != null) {
                    ScreenshotUploadTarget screenshotTarget = new ScreenshotUploadTarget();
                    uploadAttachment(report, Long.toString(report.getBugId()), new File(report.getScreenshotPath()), screenshotTarget, requestQueue);
                }
            }
        }
    }

    private void removeReport( final BugReport report) {
        new ReportRemoveTask(UploadCacheService.this).execute(report);
    }


    public void uploadAttachment( final BugReport report, final String bugId, File file, final UploadTarget target,  RequestQueue requestQueue) {
        MultipartRequest request = new MultipartRequest(Request.Method.POST, target.getUrl(Request.Method.POST), null, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Logger.logDebug("Instabug API Response" , response.toString(2));
                    // The class of the target decides which state flag is set to 1.
                    if (target instanceof ScreenshotUploadTarget) {
                        report.setScreenshotState(1);
                    }
                    else if (target instanceof LogsUploadTarget) {
                        report.setLogsState(1);
                    }
                    report.markPartUploaded();
                    new ReportSaveTask(UploadCacheService.this){
                        @Override
                        protected void onPostExecute(Boolean saved) {
                            super.onPostExecute(saved);
                            removeIfComplete(report);
                        }
                    }.execute(report);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    Logger.logDebug("Instabug API Error"  , new String(error.networkResponse.data));
                }
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // The file goes in a multipart field named "file", next to a "bugID" string part.
        request.addFile("file", file);
        request.addStringPart("bugID", bugId);
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Logger.logDebug("Instabug UploadCacheService"  , intent.toString());

        // Without a network nothing is read, so the cached reports wait for a later intent.
        if (DeviceUtils.isNetworkAvailable(UploadCacheService.this)) {
            ArrayList<BugReport> reportCache = ReportCache.getCachedReports(UploadCacheService.this);
            if (reportCache != null) {
                uploadCachedReports(reportCache);
            }
        }
    }
}
