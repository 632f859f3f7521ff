/*
 * Caches one collection-video row's views, including the view-count text, so
 * PlaylistVideoAdapter.getView can refill a recycled row without repeated lookups.
 */
package com.elbeto.feed;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class VideoViewHolder {

    public RelativeLayout layout;
    public TextView title;
    public TextView duration;
    public TextView author;
    public TextView viewCount;
    public ImageView picture;
    public ImageView optionButton;
    final PlaylistVideoAdapter adapter;

    VideoViewHolder(PlaylistVideoAdapter adapter) {
        this.adapter = adapter;
    }
}
