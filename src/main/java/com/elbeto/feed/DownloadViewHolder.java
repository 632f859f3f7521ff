/*
 * Caches the child views of one download row, including the progress bar, so
 * DownloadAdapter.getView can refill a recycled row without looking them up again.
 */
package com.elbeto.feed;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

class DownloadViewHolder {

    public RelativeLayout layout;
    public TextView title;
    public TextView duration;
    public TextView author;
    public ImageView picture;
    public ImageView optionButton;
    public ProgressBar progressBar;
    final DownloadAdapter adapter;

    DownloadViewHolder(DownloadAdapter adapter) {
        this.adapter = adapter;
    }
}
