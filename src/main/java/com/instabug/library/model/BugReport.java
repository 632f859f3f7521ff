/*
 * The in-memory and stored form of one pending report: its details JSON, the paths of its optional
 * screenshot and log files, the upload state of each part and the server's id once known. toJson
 * and fromJson carry every field but the parts counter through ReportCache, so a report read back
 * keeps its local id and states. getPartsCount and the counter together let an uploader tell when
 * every part of a report is done.
 */
package com.instabug.library.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * A report and its attachments (screenshot and logs), with each part's state: 0 pending, 1
 * uploaded. The uploaded-parts count belongs to one upload run and is not stored.
 */
public class BugReport {

    /**
     * A random UUID set on creation; fromJson overwrites it with the stored one, so one report
     * keeps one id across every save.
     */
    private String localId;
    private JSONObject details;
    private String screenshotPath;
    private String logsPath;
    private int bugState;
    private int screenshotState;
    private int logsState;
    /**
     * Stays 0 until setBugId is called, and 0 is what toJson writes until then.
     */
    private long bugId;
    /**
     * Read and raised only under the object's lock.
     */
    private int uploadedPartsCount;

    public BugReport(JSONObject details, String screenshotPath, String logsPath) {
        this.localId = UUID.randomUUID().toString();
        this.details = details;
        this.screenshotPath = screenshotPath;
        this.logsPath = logsPath;
    }

    /** The key the report is kept under in the cache. */
    public String getLocalId() {
        return localId;
    }

    public JSONObject getDetails() {
        return details;
    }

    public String getScreenshotPath() {
        return screenshotPath;
    }

    public String getLogsPath() {
        return logsPath;
    }

    public int getBugState() {
        return bugState;
    }

    public void setBugState(int bugState) {
        this.bugState = bugState;
    }

    public int getScreenshotState() {
        return screenshotState;
    }

    public void setScreenshotState(int screenshotState) {
        this.screenshotState = screenshotState;
    }

    public int getLogsState() {
        return logsState;
    }

    public void setLogsState(int logsState) {
        this.logsState = logsState;
    }

    public long getBugId() {
        return bugId;
    }

    public void setBugId(long bugId) {
        this.bugId = bugId;
    }

    /** The report itself plus each attachment that has a path. */
    public int getPartsCount() {
        // Example: a feedback report with logs counts 2, a bug report with both files counts 3; an
        // attachment whose write failed has a null path and is not counted.
        return 1 + (screenshotPath != null ? 1 : 0) + (logsPath != null ? 1 : 0);
    }

    public synchronized int getUploadedPartsCount() {
        return uploadedPartsCount;
    }

    public synchronized void markPartUploaded() {
        // Incremented under the lock, so two uploads finishing together cannot lose a count.
        uploadedPartsCount++;
    }

    public synchronized JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("localId", localId);
        json.put("details", details);
        // putOpt skips a null value, so an absent attachment leaves no key at all.
        json.putOpt("screenshotPath", screenshotPath);
        json.putOpt("logsPath", logsPath);
        json.put("bugState", bugState);
        json.put("screenshotState", screenshotState);
        json.put("logsState", logsState);
        json.put("bugId", bugId);
        return json;
    }

    public static BugReport fromJson(JSONObject json) throws JSONException {
        BugReport report = new BugReport(json.getJSONObject("details"),
                json.optString("screenshotPath", null), json.optString("logsPath", null));
        // Replaces the fresh UUID the constructor just made.
        report.localId = json.getString("localId");
        // getInt throws JSONException when a state key is missing, which makes ReportCache stop
        // reading at that entry.
        report.bugState = json.getInt("bugState");
        report.screenshotState = json.getInt("screenshotState");
        report.logsState = json.getInt("logsState");
        report.bugId = json.getLong("bugId");
        return report;
    }

    @Override
    public String toString() {
        // Example: "BugReport <id> (bug 0, states 0/0/0, 0 of 3 parts uploaded)" for a new bug
        // report with both files.
        return "BugReport " + localId + " (bug " + bugId + ", states " + bugState + "/"
                + screenshotState + "/" + logsState + ", " + uploadedPartsCount + " of "
                + getPartsCount() + " parts uploaded)";
    }
}
