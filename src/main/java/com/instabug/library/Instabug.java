/*
 * Holds the process-wide singleton that the rest of the library reads for its server URL and its
 * resource-driven texts and switches. initialize fills the singleton, puts a CrashHandler in front
 * of the previous default handler and starts the upload service. sendFeedback and sendBugReport
 * build a details JSON, write the log buffer (and for bugs a PNG) into files/instabug, and submit
 * saves the report on a background task, then restarts the upload service. Crashes go through
 * reportCrash, which saves on the crashing thread and then forwards to the earlier handler. Every
 * instance method needs initialize to have run, since the context and the resolver are null before
 * it.
 */
package com.instabug.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;

import com.instabug.library.cache.ReportCache;
import com.instabug.library.cache.tasks.ReportSaveTask;
import com.instabug.library.device.LogBuffer;
import com.instabug.library.device.Logger;
import com.instabug.library.device.ResourceIdResolver;
import com.instabug.library.device.RootDetector;
import com.instabug.library.device.StorageInfo;
import com.instabug.library.device.crash.CrashHandler;
import com.instabug.library.dialog.AnimatedDialog;
import com.instabug.library.model.BugReport;
import com.instabug.library.network.UploadCacheService;
import com.instabug.library.prefs.PreferencesProvider;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The library's entry point. The host app calls initialize once with its Context and the base URL
 * of the report server; texts and switches come from the library's resources (res/values/instabug.xml),
 * which the host may override by name.
 */
public class Instabug {

    /**
     * Created once and then reconfigured on every later initialize call.
     */
    private static Instabug instance;

    /**
     * Application context set by initialize; null before it.
     */
    private Context context;
    private ResourceIdResolver resourceResolver;
    private String reportBaseUrl;
    /**
     * The default handler found before the CrashHandler went in; it stays null when none was set,
     * and reportCrash forwards to it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Also sends the reports kept from an earlier run, and makes uncaught exceptions into crash
     * reports before they reach the handler that was in place.
     */
    public static synchronized void initialize(Context context, String reportBaseUrl) {
        if (instance == null) {
            instance = new Instabug();
        }
        // Keeping the application context means an Activity passed in is never held by the static
        // instance.
        instance.context = context.getApplicationContext();
        instance.resourceResolver = new ResourceIdResolver(instance.context);
        instance.reportBaseUrl = reportBaseUrl;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // On a second initialize the CrashHandler is already in place; without this check it would
        // be stored as defaultHandler and reportCrash would hand each crash back to itself.
        if (!(current instanceof CrashHandler)) {
            instance.defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        }
        instance.context.startService(new Intent(instance.context, UploadCacheService.class));
    }

    /** Null until initialize has run. */
    public static Instabug getInstance() {
        return instance;
    }

    public String getReportBaseUrl() {
        return reportBaseUrl;
    }

    public boolean isEnabled() {
        return getBoolean("ib_enabled");
    }

    public boolean isEmailFieldEnabled() {
        return getBoolean("ib_email_field_enabled");
    }

    public boolean isCommentRequired() {
        return getBoolean("ib_comment_required");
    }

    public boolean isEmailRequired() {
        return getBoolean("ib_email_required");
    }

    public String getEmailHint() {
        return getString("ib_email_hint");
    }

    public String getCommentHint() {
        return getString("ib_comment_hint");
    }

    public String getCommentRequiredMessage() {
        return getString("ib_comment_required_message");
    }

    public String getInvalidEmailMessage() {
        return getString("ib_invalid_email_message");
    }

    public String getAnnotationTitle() {
        return getString("ib_annotation_title");
    }

    public String getSendingMessage() {
        return getString("ib_sending_message");
    }

    /** The email given with the last report sent, or null. */
    public String getUserEmail() {
        // Written by submit with the trimmed email; reportCrash reuses it so that crash reports
        // carry the last address given.
        return PreferencesProvider.getPreferences(context).getString("ib_user_email", null);
    }

    /** The prompt shown the first time the annotation screen opens. */
    public void showFirstRunPrompt(Activity activity) {
        // The frames drawable and the text string are looked up by name each time the prompt is
        // shown.
        new AnimatedDialog(activity, resourceResolver.getResourceId("ib_first_run_frames", "drawable"),
                resourceResolver.getResourceId("ib_first_run_text", "string")).show();
    }

    /** The view as drawn on screen, e.g. the snapshot with the strokes over it. */
    public Bitmap getAnnotatedBitmap(View view) {
        // The bitmap takes the view's current width and height; a view not yet laid out has 0, and
        // createBitmap throws IllegalArgumentException for that.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // draw runs the whole view's drawing, including any onDraw overlay, onto the bitmap's
        // canvas.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void sendFeedback(String message, String email, FeedbackCallback callback) {
        // Feedback has no screenshot path, so with a written log file the report counts two parts.
        submit(new BugReport(buildDetails("feedback", message, email), null, writeLogs()), email, callback);
    }

    /** Sends the image as the report's screenshot. */
    public void sendBugReport(Bitmap bitmap, String message, String email, FeedbackCallback callback) {
        // The PNG is written on the calling thread; when the write fails the path is null and the
        // report is sent without a screenshot.
        submit(new BugReport(buildDetails("bug", message, email), writeScreenshot(bitmap), writeLogs()), email, callback);
    }

    /** Records a tap in the log that goes with the next report. */
    public void reportTouchedView(View view) {
        // Example: a Button whose id has the entry name send_button logs "tap
        // android.widget.Button send_button"; an id with no entry name falls back to "#" followed
        // by the number, and a null view logs "tap nothing".
        String target = "nothing";
        if (view != null) {
            target = view.getClass().getName();
            if (view.getId() != View.NO_ID) {
                try {
                    target += " " + view.getResources().getResourceEntryName(view.getId());
                } catch (Resources.NotFoundException e) {
                    target += " #" + view.getId();
                }
            }
        }
        LogBuffer.addLine("tap " + target);
    }

    /**
     * Keeps the crash as a report, sent on the next start, then hands the exception on.
     */
    public void reportCrash(String crashJson, Thread thread, Throwable ex) {
        // The message is the throwable's toString and the email is the last one saved.
        JSONObject details = buildDetails("crash", ex.toString(), getUserEmail());
        try {
            // A crashJson that does not parse only leaves out the crash key; the report is still
            // kept.
            details.put("crash", new JSONObject(crashJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Saved synchronously rather than through ReportSaveTask, so the report is on disk before
        // the exception is passed on.
        ReportCache.saveReport(context, new BugReport(details, null, writeLogs()));
        // With no earlier handler the exception goes no further.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /** Keeps the report, then starts the service that uploads the kept reports. */
    private void submit(BugReport report, String email, final FeedbackCallback callback) {
        // A blank or whitespace-only email never replaces the remembered one; the stored value is
        // trimmed, while the report's details keep the email as given.
        if (email != null && email.trim().length() > 0) {
            PreferencesProvider.getPreferences(context).edit().putString("ib_user_email", email.trim()).apply();
        }
        // doInBackground runs the save off the main thread; onPostExecute below runs on the main
        // thread afterwards.
        new ReportSaveTask(context) {
            @Override
            protected void onPostExecute(Boolean saved) {
                super.onPostExecute(saved);
                // Started even when the save failed, so the other kept reports still get uploaded.
                context.startService(new Intent(context, UploadCacheService.class));
                callback.onFeedbackSent(saved, saved ? null : "The report could not be kept");
            }
        }.execute(report);
    }

    /**
     * org.json's put with a null value removes the key, so a null message or email leaves that key
     * out; a JSONException stops filling at the failing key and the partial object is still
     * returned.
     */
    private JSONObject buildDetails(String type, String message, String email) {
        JSONObject details = new JSONObject();
        try {
            details.put("type", type);
            details.put("message", message);
            details.put("email", email);
            // Milliseconds since the epoch.
            details.put("createdAt", System.currentTimeMillis());
            details.put("app", context.getPackageName());
            JSONObject device = new JSONObject();
            device.put("model", Build.MODEL);
            device.put("osVersion", Build.VERSION.RELEASE);
            // The root check runs again for every report.
            device.put("rooted", new RootDetector().isDeviceCompromised());
            device.put("internalFreeSpace", StorageInfo.getInternalFreeSpace());
            device.put("externalFreeSpace", StorageInfo.getExternalFreeSpace());
            details.put("device", device);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return details;
    }

    private File newReportFile(String prefix, String suffix) {
        // mkdirs does nothing when the folder already exists; names take the form prefix, current
        // milliseconds, suffix, such as logs_<millis>.txt.
        File dir = new File(context.getFilesDir(), "instabug");
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + suffix);
    }

    /** The path of the log file, or null when it cannot be written. */
    private String writeLogs() {
        File file = newReportFile("logs_", ".txt");
        try {
            // Writes the buffer's current text; the buffer itself is not cleared here.
            FileUtils.writeStringToFile(file, LogBuffer.getLog(), "UTF-8");
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.logError("Instabug", "Cannot write the logs: " + e.getMessage());
            return null;
        }
    }

    /** The path of the PNG, or null when it cannot be written. */
    private String writeScreenshot(Bitmap bitmap) {
        File file = newReportFile("bug_", ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.logError("Instabug", "Cannot write the screenshot: " + e.getMessage());
            return null;
        }
    }

    /**
     * Names are resolved to ids on every call, not cached.
     */
    private String getString(String name) {
        return context.getString(resourceResolver.getResourceId(name, "string"));
    }

    private boolean getBoolean(String name) {
        return context.getResources().getBoolean(resourceResolver.getResourceId(name, "bool"));
    }
}
