/*
 * Every level funnels into android.util.Log, each guarded by isEnabled against the fixed level.
 * Errors also pass through logError, the only path that can hand a throwable on to ErrorReporter.
 * String.valueOf turns a null message into the text "null" before it reaches Log.
 */
package com.galrilin.orchid.utilities;

import android.util.Log;

import com.galrilin.orchid.business.ErrorReporter;
import com.galrilin.orchid.dataholder.ApplicationStateData;

/**
 * Application logger. Every message goes to android.util.Log when its level is at or above the
 * current level; messages below it are dropped.
 */
public final class AppLog {

	/**
	 * Log levels, from the most verbose to the most severe.
	 */
	public enum LogLevel {
		VERBOSE, DEBUG, INFO, WARNING, ERROR
	};

	/**
	 * Fixed at VERBOSE, the lowest level, so every message passes; raising it drops all messages
	 * below the new level.
	 */
	private static final LogLevel level = LogLevel.VERBOSE;

	/**
	 * Service address the error reports go to.
	 */
	private static final String ERROR_REPORT_URL = "https://api.example/live_3_4/index.php?";

	private AppLog() {
	}

	private static boolean isEnabled(final LogLevel messageLevel) {
		// Compares enum order: e.g. WARNING (3) against VERBOSE (0) gives 3 >= 0, so the message
		// is logged.
		return messageLevel.compareTo(level) >= 0;
	}

	public static void verbose(final String tag, final String msg) {
		if (isEnabled(LogLevel.VERBOSE))
			Log.v(tag, String.valueOf(msg));
	}

	public static void verboseInt(final String tag, final int value) {
		if (isEnabled(LogLevel.VERBOSE))
			Log.v(tag, String.valueOf(value));
	}

	public static void verboseWithError(final String tag, final String msg, final Throwable error) {
		if (isEnabled(LogLevel.VERBOSE))
			Log.v(tag, String.valueOf(msg), error);
	}

	public static void debug(final String tag, final String msg) {
		if (isEnabled(LogLevel.DEBUG))
			Log.d(tag, String.valueOf(msg));
	}

	public static void info(final String tag, final String msg) {
		if (isEnabled(LogLevel.INFO))
			Log.i(tag, String.valueOf(msg));
	}

	public static void warning(final String tag, final String msg) {
		if (isEnabled(LogLevel.WARNING))
			Log.w(tag, String.valueOf(msg));
	}

	public static void warningWithError(final String tag, final String msg, final Throwable error) {
		if (isEnabled(LogLevel.WARNING))
			Log.w(tag, String.valueOf(msg), error);
	}

	public static void error(final String tag, final String msg) {
		// Never reported to the server, since there is no throwable.
		logError(tag, msg, null);
	}

	public static void errorWithError(final String tag, final String msg, final Throwable error) {
		logError(tag, msg, error);
	}

	/**
	 * The one place every error passes through; error may be null. An error with a throwable is
	 * handed on to the ErrorReporter, which sends it to the server once the application is up.
	 */
	private static void logError(final String tag, final String msg, final Throwable error) {
		if (!isEnabled(LogLevel.ERROR))
			return;
		if (error == null)
			Log.e(tag, String.valueOf(msg));
		else
			Log.e(tag, String.valueOf(msg), error);
		// When there is no application state yet, the error is only logged locally.
		final ApplicationStateData appState = ApplicationStateData.getInstance();
		// The level name sent is always ERROR, and the login comes from the current application
		// state.
		if (error != null && appState != null)
			ErrorReporter.reportError(ERROR_REPORT_URL, appState.getLogin(), tag, LogLevel.ERROR.name(), error);
	}
}
