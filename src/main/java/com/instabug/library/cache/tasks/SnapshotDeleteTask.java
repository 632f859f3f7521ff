/*
 * Deletes one file off the main thread and yields true only when the file existed and was removed.
 */
package com.instabug.library.cache.tasks;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the snapshot file once the annotation screen is done with it; a null path deletes
 * nothing.
 */
public class SnapshotDeleteTask extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... paths) {
        return paths[0] != null && new File(paths[0]).delete();
    }
}
