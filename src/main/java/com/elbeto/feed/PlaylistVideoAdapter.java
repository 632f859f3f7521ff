/*
 * Adapter listing the videos of one saved collection: each row fills picture, title, duration,
 * author and a formatted view count from a video map, and its option button gets a
 * VideoFeedClickListener. The playlist id and title held here are read by VideoFeedMenuListener
 * when a video is removed from the collection.
 */
package com.elbeto.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elbeto.data.DataUtils;
import com.elbeto.musictube_free.R;

import java.util.List;
import java.util.Map;

public class PlaylistVideoAdapter extends BaseVideoAdapter {

    /**
     * Package-visible so VideoFeedMenuListener can pass both to removeDownloadedVideo.
     */
    String playlistId;
    String playlistTitle;

    public PlaylistVideoAdapter(Context context, List<Map<String, Object>> items, ImageLoader imageLoader,
                                DisplayImageOptions options, String playlistId, String playlistTitle) {
        this.context = context;
        this.items = items;
        this.imageLoader = imageLoader;
        this.options = options;

        this.playlistId = playlistId;
        this.playlistTitle = playlistTitle;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> video = items.get(position);
        VideoViewHolder holder;

        // Holder pattern as in the other adapters: a fresh row caches its views in a
        // VideoViewHolder tag and a recycled row reuses it, so every field below is set on each
        // call.
        if (convertView == null) {
            holder = new VideoViewHolder(this);
            convertView = inflater.inflate(R.layout.collection_playlist_cell_layout, null);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.video_layout);
            holder.picture = (ImageView) convertView.findViewById(R.id.video_pic);
            holder.duration = (TextView) convertView.findViewById(R.id.video_duration);
            holder.optionButton = (ImageView) convertView.findViewById(R.id.video_option);
            holder.title = (TextView) convertView.findViewById(R.id.video_title);
            holder.author = (TextView) convertView.findViewById(R.id.video_author);
            holder.viewCount = (TextView) convertView.findViewById(R.id.video_view_count);
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }

        // Each field checks only containsKey; an absent key falls back to the placeholder image,
        // empty text or 0:00.
        if (video.containsKey("video_pic")) {
            imageLoader.displayImage(video.get("video_pic").toString(), holder.picture, options);
        } else {
            holder.picture.setImageResource(R.drawable.video_bg);
        }
        if (video.containsKey("video_title")) {
            holder.title.setText(video.get("video_title").toString());
        } else {
            holder.title.setText("");
        }
        if (video.containsKey("video_duration")) {
            holder.duration.setText(video.get("video_duration").toString());
        } else {
            holder.duration.setText("0:00");
        }
        if (video.containsKey("video_author")) {
            holder.author.setText(video.get("video_author").toString());
        } else {
            holder.author.setText("");
        }
        // The count string goes through DataUtils.addThousandSeparators and then into the
        // video_views_v2 string resource.
        if (video.containsKey("video_view_count")) {
            holder.viewCount.setText(context.getString(R.string.video_views_v2, DataUtils.addThousandSeparators
                    (video.get("video_view_count").toString())));
        } else {
            holder.viewCount.setText("");
        }

        // Rebound on each call so the button carries this row's map and position after recycling.
        holder.optionButton.setOnClickListener(new VideoFeedClickListener(this, video, position));

        return convertView;
    }

}
