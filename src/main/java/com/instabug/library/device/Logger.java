package com.instabug.library.device;

import android.util.Log;

/**
 * <p>
 * Custom logger.
 * </p>
 */
public final class Logger {
	/**
	 * Volatile so a disable() on one thread is seen by others.
	 */
	private static volatile boolean enabled = true;

	/**
	 * <p>
	 * Clears the flag; messages are printed only while it is set.
	 * </p>
	 */
	public static void disable() {
		enabled = false;
	}

	/**
	 * Uses an empty tag.
	 */
	private static void log(int priority, Throwable exception, String message) {
		printLog(priority, exception, "", message);
	}

	/**
	 * With an exception, its stack trace is appended to the message, and the exception's own
	 * message is used when none is given.
	 */
	private static void printLog(int priority, Throwable exception, String tag, String message) {
		if (enabled) {
			if (exception != null) {
				if (message == null)
					message = exception.getMessage();
				message = String.format("%1$s\n%2$s", message, Log.getStackTraceString(exception));
			}
			Log.println(priority, tag, message);
		}
	}

	/**
	 * <p>
	 * Prints message in info.
	 * </p>
	 * 
	 * @param message
	 */
	public static void logInfo(String message) {
		log(Log.INFO, null, message);
	}

	/**
	 * <p>
	 * Prints message in debug.
	 * </p>
	 * 
	 * @param tag
	 * @param message
	 */
	public static void logDebug(String tag, String message) {
		printLog(Log.DEBUG, null, tag, message);
	}

	/**
	 * <p>
	 * Prints message in error.
	 * </p>
	 * 
	 * @param message
	 */
	public static void logError(String message) {
		log(Log.ERROR, null, message);
	}

	/**
	 * <p>
	 * Prints message in error.
	 * </p>
	 * 
	 * @param tag
	 * @param message
	 */
	public static void logError(String tag, String message) {
		printLog(Log.ERROR, null, tag, message);
	}
}
