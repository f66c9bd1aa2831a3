package com.dravitro.mobile.util;

import android.util.Log;

import com.dravitro.mobile.enums.LogLevel;

/**
 * Gate in front of android.util.Log. A higher getLevel() value means more verbose output. A
 * message is written only when the current level's value is at least the value of the message's
 * own level.
 */
public class LibraryLog {
	/**
	 * Defaults to ERROR. At this level e and ex always pass their check.
	 */
	private static LogLevel logLevel = LogLevel.ERROR;

	/**
	 * Returns the logging level.
	 *   
	 * @return Log level
	 */
	public static LogLevel getLogLevel() {
		return logLevel;
	}

	/**
	 * Sets the log level. Logging messages with a log level less
	 * severe than the specified log level are not logged. 
	 * 
	 * @param logLevel The log level to set
	 */
	public static void setLogLevel(LogLevel logLevel) {
		LibraryLog.logLevel = logLevel;
	}

	/**
	 * Logs an informational message.
	 * 
	 * @param tag A string to tag the message with.
	 * @param message The message to log.
	 */
	public static void i(String tag, String message) {
		if (logLevel.getLevel() >= LogLevel.INFO.getLevel()) {
			Log.i(tag, message);
		}
	}

	/**
	 * Logs a diagnostic message useful to debug the library.
	 * 
	 * @param tag A string to tag the message with.
	 * @param message The message to log.
	 */
	public static void d(String tag, String message) {
		if (logLevel.getLevel() >= LogLevel.DEBUG.getLevel()) {
			Log.d(tag, message);
		}
	}

	/**
	 * Logs a warning message.
	 * 
	 * @param tag A string to tag the message with.
	 * @param message The message to log.
	 */
	public static void w(String tag, String message) {
		if (logLevel.getLevel() >= LogLevel.WARNING.getLevel()) {
			Log.w(tag, message);
		}
	}

	/**
	 * Logs an error message.
	 * 
	 * @param tag A string to tag the message with.
	 * @param message The message to log.
	 */
	public static void e(String tag, String message) {
		if (logLevel.getLevel() >= LogLevel.ERROR.getLevel()) {
			Log.e(tag, message);
		}
	}
	
	/**
	 * Logs an exception including its call stack.
	 * 
	 * @param tag A string to tag the message with.
	 * @param throwable The exception
	 */
	public static void ex(String tag, Throwable throwable) {
		if (logLevel.getLevel() >= LogLevel.ERROR.getLevel()) {
			// getStackTraceString turns the throwable and its causes into one string, so the trace
			// goes out as a single error entry.
			Log.e(tag, android.util.Log.getStackTraceString(throwable));
		}
	}
}
