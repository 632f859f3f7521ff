/*
 * Kinds of video list: channel uploads, channel playlists, playlist videos.
 */
package com.elbeto.data;

public enum VideoListType {
	CHANNEL_UPLOADED_VIDEOS, CHANNEL_PLAYLISTS, PLAYLIST_VIDEOS
}
