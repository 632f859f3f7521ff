/*
 * A drawer entry for a music channel, holding its id, display name and image URL. It is
 * Serializable and sorts by name regardless of letter case. Identity rests on the id alone:
 * indexOfChannel and isSameChannel compare ids, while compareTo compares names.
 */
package com.elbeto.data.module;

import android.content.Context;

import com.elbeto.musictube_free.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawerItem implements Serializable,Comparable {

	private String musicChannelId;
	private String musicChannelName;
	private String musicChannelImgUrl;

	public DrawerItem() {
		super();
	}

	/**
	 * Takes the name before the id, which is the reverse of the field order.
	 */
	public DrawerItem(String musicChannelName, String musicChannelId,
			String musicChannelImgUrl) {
		super();
		this.musicChannelId = musicChannelId;
		this.musicChannelName = musicChannelName;
		this.musicChannelImgUrl = musicChannelImgUrl;
	}

	/**
	 * Returns the first position whose id matches. When nothing matches it returns 0, which looks
	 * the same as a match at the head of the list.
	 */
	public static int indexOfChannel(List<DrawerItem> myChannels,
			DrawerItem selectedChannel) {
		int index = 0;
		for (int i = 0; i < myChannels.size(); i++) {
			DrawerItem channel = myChannels.get(i);
			if (selectedChannel.isSameChannel(channel)) {
				return i;
			}
		}
		return index;
	}

	/**
	 * Builds the fixed Music_Popular entry with a localized name and a fixed thumbnail URL.
	 */
	public static DrawerItem popularItem(Context context) {
		String channelName = context.getString(R.string.popular);
		String channelId = "Music_Popular";
		String channelImgUrl = "https://i1.ytimg.com/i/F0pVplsI8R5kcAqgtoRqoA/mq1.jpg";
		DrawerItem popular = new DrawerItem(channelName, channelId,
				channelImgUrl);
		return popular;
	}

	public boolean isSameChannel(DrawerItem channel) {
		return channel.getMusicChannelId().equals(getMusicChannelId());
	}

	public int compareChannelNames(DrawerItem other) {
		String name = getMusicChannelName();
		String otherName = other.getMusicChannelName();
		// Upper-casing uses the default locale, so under a Turkish locale 'i' becomes a dotted
		// capital and the ordering can shift.
		name = name.toUpperCase();
		otherName = otherName.toUpperCase();
		int result = name.compareTo(otherName);
		return result;
	}

	/**
	 * Returns a one-entry map with the channel name under music_channel_name.
	 */
	public Map<String, String> getFlurryEventMap() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("music_channel_name", musicChannelName);
		return parameters;
	}

	public String getMusicChannelId() {
		return musicChannelId;
	}

	public String getMusicChannelImgUrl() {
		return musicChannelImgUrl;
	}

	public String getMusicChannelName() {
		return musicChannelName;
	}

	public void setMusicChannelId(String musicChannelId) {
		this.musicChannelId = musicChannelId;
	}

	public void setMusicChannelImgUrl(String musicChannelImgUrl) {
		this.musicChannelImgUrl = musicChannelImgUrl;
	}

	public void setMusicChannelName(String musicChannelName) {
		this.musicChannelName = musicChannelName;
	}

	@Override
	public String toString() {
		return "drawer: " + musicChannelName;
	}

	@Override
	public int compareTo(Object another) {
		return compareChannelNames((DrawerItem) another);
	}
}
