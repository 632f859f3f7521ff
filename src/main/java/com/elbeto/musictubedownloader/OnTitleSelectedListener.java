/*
 * A one-method callback that is handed a title string.
 */
package com.elbeto.musictubedownloader;

/**
 * Callback that receives a title.
 */
public interface OnTitleSelectedListener {
    void onTitleSelected(String title);
}
