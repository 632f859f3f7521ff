/*
 * Holds the details JSON sent as the body to the base URL plus /bugs; until setDetails is called
 * getBody returns null.
 */
package com.instabug.library.network;

import com.instabug.library.Instabug;

import org.json.JSONObject;

/**
 * The request that sends a report's details; the server answers with the report's id.
 */
public class ReportRequestParams {

    private JSONObject details;

    public void setDetails(JSONObject details) {
        this.details = details;
    }

    public String getUrl(int method) {
        // The method argument does not change the URL.
        return Instabug.getInstance().getReportBaseUrl() + "/bugs";
    }

    public JSONObject getBody() {
        return details;
    }
}
