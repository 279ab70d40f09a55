/*
 * Implements AnalyticsTracker2 by forwarding each call to the shared tracker of the Google
 * Analytics library. Every method wraps its call in a try block, so an Exception from the library
 * is logged here instead of reaching the caller. Callers therefore get no signal that tracking
 * failed.
 */
package com.galrilin.orchid.utilities.tracking;

import android.content.Context;

import com.galrilin.orchid.utilities.AppLog;

public final class GoogleAnalyticsTracker implements AnalyticsTracker2 {
	/**
	 * Holds the runtime class's toString text, such as "class
	 * com.galrilin.orchid.utilities.tracking.GoogleAnalyticsTracker", and is used as the log tag.
	 */
	private final String logTag = this.getClass().toString();
	/**
	 * Fetched once per wrapper from the library's getInstance, so all wrappers forward to whatever
	 * instance that returns.
	 */
	private com.google.android.apps.analytics.GoogleAnalyticsTracker tracker =
			com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();

	/**
	 * Logs twice: a short warning, and a verbose entry that carries the exception for its stack
	 * trace.
	 */
	private void logTrackingFailure(Exception e) {
		AppLog.warning(logTag, "Google Analytics Tracking Failed");
		AppLog.verboseWithError(logTag, "Google Analytics Tracking Failed", e);
	}

	@Override
	public void setDispatchPeriod(int dispatchPeriod) {
		try {
			tracker.setDispatchPeriod(dispatchPeriod);
		} catch (Exception e) {
			logTrackingFailure(e);
		}
	}

	@Override
	public void trackPageView(String page) {
		try {
			tracker.trackPageView(page);
		} catch (Exception e) {
			logTrackingFailure(e);
		}
	}

	@Override
	public void startSession(String accountId, int dispatchPeriod,
			Context context) {
		try {
			// The library's method is named startNewSession; the arguments pass through unchanged.
			tracker.startNewSession(accountId, dispatchPeriod, context);
		} catch (Exception e) {
			logTrackingFailure(e);
		}
	}

	@Override
	public void trackEvent(String category, String action, String label,
			int value) {
		try {
			tracker.trackEvent(category, action, label, value);
		} catch (Exception e) {
			logTrackingFailure(e);
		}
	}

	@Override
	public void setAnonymizeIp(boolean anonymizeIp) {
		try {
			tracker.setAnonymizeIp(anonymizeIp);
		} catch (Exception e) {
			logTrackingFailure(e);
		}
	}

	@Override
	public void setDebug(boolean isDebug) {
		try {
			tracker.setDebug(isDebug);
		} catch (Exception e) {
			logTrackingFailure(e);
		}
	}

	@Override
	public void setDryRun(boolean isDryRun) {
		try {
			tracker.setDryRun(isDryRun);
		} catch (Exception e) {
			logTrackingFailure(e);
		}
	}
}
