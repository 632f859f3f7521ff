/*
 * Screenshot files go to the base URL plus /bugs/screenshots; the method argument does not change
 * the URL.
 */
package com.instabug.library.network;

import com.instabug.library.Instabug;

public class ScreenshotUploadTarget implements UploadTarget {

    @Override
    public String getUrl(int method) {
        return Instabug.getInstance().getReportBaseUrl() + "/bugs/screenshots";
    }
}
