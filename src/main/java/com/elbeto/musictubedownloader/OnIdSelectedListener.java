package com.elbeto.musictubedownloader;

/**
 * Callback that receives a single id as a string.
 */
public interface OnIdSelectedListener {
    void onIdSelected(String id);
}
