/*
 * Log files go to the base URL plus /bugs/logs whatever method is passed; initialize must have run
 * first.
 */
package com.instabug.library.network;

import com.instabug.library.Instabug;

public class LogsUploadTarget implements UploadTarget {

    @Override
    public String getUrl(int method) {
        return Instabug.getInstance().getReportBaseUrl() + "/bugs/logs";
    }
}
