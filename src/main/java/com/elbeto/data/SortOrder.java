/*
 * List orderings; parse maps any unknown, differently cased or null name to Chronological.
 */
package com.elbeto.data;

public enum SortOrder {
	Alphabetical, ReverseAlphabetical, Chronological, ReverseChronological;

	public static SortOrder parse(String str) {
		try {
			return SortOrder.valueOf(str);
		} catch (Exception e) {
			return SortOrder.Chronological;
		}
	}
}
