/*
 * Decodes one image file on a background thread and hands the full-size bitmap to onPostExecute,
 * or null for a missing or unreadable file.
 */
package com.instabug.library.cache.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/**
 * Loads the snapshot image from the given path; null when it cannot be decoded.
 */
public class SnapshotLoadTask extends AsyncTask<String, Void, Bitmap> {

    @Override
    protected Bitmap doInBackground(String... paths) {
        return BitmapFactory.decodeFile(paths[0]);
    }
}
