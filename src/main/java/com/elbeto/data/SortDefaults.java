/*
 * Video lists and playlist lists both default to Chronological order.
 */
package com.elbeto.data;

public class SortDefaults {

	public static final SortOrder defaultVideoSortOrder = SortOrder.Chronological;

	public static final SortOrder defaultPlaylistSortOrder = SortOrder.Chronological;

}
