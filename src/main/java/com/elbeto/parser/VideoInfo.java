/*
 * Copies one video's JSON fields into a map under video_ keys, turning counts into strings and the
 * duration into display text. A missing or mistyped field throws JSONException, so no partial map
 * is kept.
 */
package com.elbeto.parser;

import com.elbeto.data.DataUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One video entry of a feed: {"id", "title", "author", "duration" (seconds), "published",
 * "viewCount", "likes", "dislikes", "thumbnail", "link"}.
 */
public class VideoInfo {

	private final Map<String, Object> values = new HashMap<String, Object>();

	public VideoInfo(JSONObject entry) throws JSONException {
		values.put("video_id", entry.getString("id"));
		values.put("video_title", entry.getString("title"));
		values.put("video_website_url", entry.getString("link"));
		// The duration arrives in seconds but formatDuration takes milliseconds, so 215 becomes
		// 215000 before formatting.
		values.put("video_duration", DataUtils.formatDuration(entry.getLong("duration") * 1000));
		values.put("video_pic", entry.getString("thumbnail"));
		values.put("video_author", entry.getString("author"));
		values.put("video_published_time", entry.getString("published"));
		// Counts are read as long and stored as decimal strings; for example 1234567 becomes
		// "1234567".
		values.put("video_view_count", String.valueOf(entry.getLong("viewCount")));
		values.put("video_likes_num", String.valueOf(entry.getLong("likes")));
		values.put("video_dislikes_num", String.valueOf(entry.getLong("dislikes")));
	}

	/**
	 * The ten video_* keys that DataUtils.mapToVideoBundle needs.
	 */
	public Map<String, Object> getValues() {
		return values;
	}
}
