/*
 * Draws each feed row from the keys its map holds: a map with "playlist_id" becomes a playlist
 * row, and any other map becomes a video row. The constructors store what they are given and fetch
 * the layout inflater. getView inflates a layout only when no view is recycled, hides the row's
 * option button, loads the picture through the shared ImageLoader and fills the text fields from
 * the map.
 */
package com.elbeto.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbeto.data.DataUtils;
import com.elbeto.data.VideoListType;
import com.elbeto.musictube_free.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * Lists the videos of a feed (uploads, a playlist, search results) or a channel's playlists.
 * Each row is drawn by what it holds, since ChannelVideosFragment makes the adapter before it
 * knows its list type.
 */
public class VideoFeedAdapter extends BaseVideoAdapter {

    public VideoFeedAdapter(Context context, List<Map<String, Object>> items, ImageLoader imageLoader,
                            DisplayImageOptions options, VideoListType listType) {
        this.context = context;
        this.items = items;
        this.imageLoader = imageLoader;
        this.options = options;
        // The inflater comes from the context's system service, and getView uses it to build rows.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A list of videos, as search results are.
     */
    public VideoFeedAdapter(Context context, List<Map<String, Object>> items, ImageLoader imageLoader,
                            DisplayImageOptions options) {
        // Uses CHANNEL_UPLOADED_VIDEOS as the list type.
        this(context, items, imageLoader, options, VideoListType.CHANNEL_UPLOADED_VIDEOS);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> item = items.get(position);
        // The row kind is decided per item, so one list can hold both playlists and videos.
        boolean playlists = item.containsKey("playlist_id");
        // A recycled view is used as it is; a layout is chosen only when a new view is inflated.
        if (convertView == null) {
            convertView = inflater.inflate(playlists ? R.layout.collection_cell_layout
                    : R.layout.collection_playlist_cell_layout, null);
        }
        if (playlists) {
            // The option button is always hidden in this adapter, for both row kinds.
            convertView.findViewById(R.id.playlist_option).setVisibility(View.GONE);
            // String.valueOf turns a missing key into the text null, so every field is set even
            // when a map lacks it.
            imageLoader.displayImage(String.valueOf(item.get("playlist_pic")),
                    (ImageView) convertView.findViewById(R.id.playlist_pic), options);
            ((TextView) convertView.findViewById(R.id.playlist_title)).setText(String.valueOf(item.get("playlist_title")));
            ((TextView) convertView.findViewById(R.id.playlist_count)).setText(String.valueOf(item.get("playlist_count_hint")));
            ((TextView) convertView.findViewById(R.id.playlist_summary)).setText(String.valueOf(item.get("playlist_summary")));
        } else {
            // The video branch fills the video-named views in the same way as the playlist branch.
            convertView.findViewById(R.id.video_option).setVisibility(View.GONE);
            imageLoader.displayImage(String.valueOf(item.get("video_pic")),
                    (ImageView) convertView.findViewById(R.id.video_pic), options);
            ((TextView) convertView.findViewById(R.id.video_title)).setText(String.valueOf(item.get("video_title")));
            ((TextView) convertView.findViewById(R.id.video_duration)).setText(String.valueOf(item.get("video_duration")));
            ((TextView) convertView.findViewById(R.id.video_author)).setText(String.valueOf(item.get("video_author")));
            ((TextView) convertView.findViewById(R.id.video_view_count)).setText(context.getString(R.string.video_views_v2,
                    DataUtils.addThousandSeparators(String.valueOf(item.get("video_view_count")))));
        }
        return convertView;
    }
}
