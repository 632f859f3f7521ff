/*
 * Copies a playlist JSON entry into a map under the playlist_ keys. A missing required field
 * throws JSONException, so no partly filled PlaylistInfo is created.
 */
package com.elbeto.parser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One playlist entry of a feed: {"playlistId", "title", "summary", "countHint", "thumbnail"}.
 */
public class PlaylistInfo {

	private final Map<String, Object> values = new HashMap<String, Object>();

	public PlaylistInfo(JSONObject entry) throws JSONException {
		values.put("playlist_id", entry.getString("playlistId"));
		values.put("playlist_title", entry.getString("title"));
		values.put("playlist_pic", entry.getString("thumbnail"));
		values.put("playlist_count_hint", entry.getInt("countHint"));
		// summary is the only field read with optString, so its absence does not throw.
		values.put("playlist_summary", entry.optString("summary"));
	}

	public Map<String, Object> getValues() {
		return values;
	}
}
