package com.instabug.library.device;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogBuffer {
	private static LogBuffer instance;

	private StringBuilder buffer;
	private final SimpleDateFormat timestampFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

	private LogBuffer() {
		this.buffer = new StringBuilder();	
	}

	/**
	 * <p>
	 * Getting the log string.
	 * </p>
	 * 
	 * @return The log string.
	 */
	public static String getLog() {
		// Returns a new string with the buffer's current contents.
		return getInstance().getLogText();
	}
	
	/**
	 * Synchronized so concurrent first calls create a single shared instance.
	 */
	private static synchronized LogBuffer getInstance() {
		if (instance == null) {
			instance = new LogBuffer();
		}
		return instance;
	}

	public String getLogText() {
		return buffer.toString();
	}

	/**
	 * Appends a line that starts with the current time.
	 */
	public static void addLine(String line) {
		getInstance().appendLine(line);
	}

	private void appendLine(String line) {
		buffer.append(timestampFormat.format(new Date())).append(' ').append(line).append('\n');
	}
}
