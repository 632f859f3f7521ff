package com.instabug.library.device;

import java.text.SimpleDateFormat;

public class LogBuffer {
	private static LogBuffer instance;

	private StringBuilder buffer;
	private final SimpleDateFormat timestampFormat = new SimpleDateFormat("MM-dd HH:MM:SS.sss");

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
}
