/*
 * Immutable int wrapper that works as a map key, since equals compares values and hashCode returns
 * the value itself.
 */
package com.elbeto.parser;

/**
 * A stream format id (itag), read from an fmt_list entry such as "22/1280x720/9/0/115" or given as
 * an int. Two ids are equal when their values are.
 */
public class NumericId {

	private final int value;

	public NumericId(int value) {
		this.value = value;
	}

	/**
	 * Reads the number before the first '/'.
	 */
	public NumericId(String format) {
		// For "22/1280x720/9/0/115" split gives "22" first, so value is 22. A string with no '/'
		// is parsed whole, and a non-number throws NumberFormatException.
		this(Integer.parseInt(format.split("/")[0].trim()));
	}

	public int getValue() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof NumericId && ((NumericId) obj).value == value;
	}

	@Override
	public int hashCode() {
		return value;
	}
}
