/*
 * Binder returned to bound clients so they can reach the DownloadService instance it wraps.
 */
package com.elbeto.download;

import android.os.Binder;

public class DownloadBinder extends Binder {

    final DownloadService service;

    public DownloadBinder(DownloadService service) {
        this.service = service;
    }

    public DownloadService getService() {
        return service;
    }

}
