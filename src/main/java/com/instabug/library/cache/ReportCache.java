/*
 * Keeps every pending report as one JSON array in files/instabug_reports.json, rewritten whole on
 * each change. Save and remove both read the full list, drop any entry with the same local id and
 * write the rest back, save first appending the new copy, so a report appears at most once and an
 * updated one moves to the end. Every public method is synchronized on the class, which keeps the
 * read-modify-write of the save task, the remove task and the crash handler from interleaving.
 */
package com.instabug.library.cache;

import android.content.Context;

import com.instabug.library.device.Logger;
import com.instabug.library.model.BugReport;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The reports kept until every part of them is uploaded, as a JSON array in the app's files.
 */
public class ReportCache {

    private static final String CACHE_FILE = "instabug_reports.json";

    /**
     * Returns null when nothing has been cached yet.
     */
    public static synchronized ArrayList<BugReport> getCachedReports(Context context) {
        // A missing file means nothing has ever been saved; callers get null there rather than an
        // empty list.
        File file = new File(context.getFilesDir(), CACHE_FILE);
        if (!file.exists()) {
            return null;
        }
        ArrayList<BugReport> reports = new ArrayList<BugReport>();
        try {
            // On a read or parse error the reports read so far are returned; a bad entry midway
            // ends the loop at that entry.
            JSONArray array = new JSONArray(FileUtils.readFileToString(file, "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                reports.add(BugReport.fromJson(array.getJSONObject(i)));
            }
        } catch (IOException e) {
            Logger.logError("Instabug", "Cannot read the report cache: " + e.getMessage());
        } catch (JSONException e) {
            Logger.logError("Instabug", "Cannot read the report cache: " + e.getMessage());
        }
        return reports;
    }

    /**
     * Stores the report, replacing the kept copy with the same local id.
     */
    public static synchronized boolean saveReport(Context context, BugReport report) {
        // Example: with [A, B] kept, saving a new copy of A writes [B, A'].
        ArrayList<BugReport> reports = withoutReport(context, report);
        reports.add(report);
        return write(context, reports);
    }

    public static synchronized boolean removeReport(Context context, BugReport report) {
        // Removing an id that is not kept still rewrites the file, and creates a file holding an
        // empty array when none existed.
        return write(context, withoutReport(context, report));
    }

    private static ArrayList<BugReport> withoutReport(Context context, BugReport report) {
        ArrayList<BugReport> reports = getCachedReports(context);
        ArrayList<BugReport> others = new ArrayList<BugReport>();
        if (reports != null) {
            for (BugReport cached : reports) {
                // Matching by local id string, not by object, lets a report read back through
                // fromJson match its in-memory copy.
                if (!cached.getLocalId().equals(report.getLocalId())) {
                    others.add(cached);
                }
            }
        }
        return others;
    }

    private static boolean write(Context context, ArrayList<BugReport> reports) {
        try {
            JSONArray array = new JSONArray();
            for (BugReport report : reports) {
                array.put(report.toJson());
            }
            FileUtils.writeStringToFile(new File(context.getFilesDir(), CACHE_FILE), array.toString(), "UTF-8");
            return true;
        } catch (IOException e) {
            Logger.logError("Instabug", "Cannot write the report cache: " + e.getMessage());
        } catch (JSONException e) {
            Logger.logError("Instabug", "Cannot write the report cache: " + e.getMessage());
        }
        // Both failure kinds end here; callers see only false.
        return false;
    }
}
