/*
 * A playlist choice that holds an internal name, a display title and a selected flag.
 */
package com.elbeto.data.module;

import android.content.Context;

import com.elbeto.musictube_free.R;

import java.io.Serializable;

public class PlaylistEntry implements Serializable {

	private String name;

	private String title;

	/**
	 * The only field that can change after construction.
	 */
	private boolean selected;

	public PlaylistEntry() {
		super();
	}

	public PlaylistEntry(String name, String title, boolean selected) {
		super();
		this.name = name;
		this.title = title;
		this.selected = selected;
	}

	/**
	 * The entry offered for creating a playlist: its internal name is "new playlist", its title is
	 * the localized action text plus an ellipsis, and it starts unselected.
	 */
	public static PlaylistEntry createNewPlaylistEntry(Context context) {
		String name = "new playlist";
		String title = context.getString(R.string.action_new_playlist) + "...";
		boolean selected = false;

		return new PlaylistEntry(name, title, selected);
	}

	public String getName() {
		return name;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getTitle() {
		return title;
	}

	public boolean isSelected() {
		return selected;
	}

}
