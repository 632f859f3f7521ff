/*
 * Maps one kind of upload to its endpoint; implementations build the URL at call time.
 */
package com.instabug.library.network;

/**
 * Where one kind of attachment is posted, as multipart parts "file" and "bugID".
 */
public interface UploadTarget {

    String getUrl(int method);
}
