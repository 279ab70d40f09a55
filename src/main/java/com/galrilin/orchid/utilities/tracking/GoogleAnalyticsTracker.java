package com.galrilin.orchid.utilities.tracking;

import android.content.Context;

import com.galrilin.orchid.utilities.AppLog;
import com.google.android.apps.analytics.h;

/**
 * Wraps the library tracker so a tracking failure is logged and never propagates to the caller.
 */
public final class GoogleAnalyticsTracker implements AnalyticsTracker2 {
	private final String logTag = this.getClass().toString();
	/**
	 * Single library-provided instance obtained once per wrapper; every method delegates to it.
	 */
	private h tracker = h.a();

	/**
	 * Logs a short warning and a verbose entry carrying the exception, so details appear only at
	 * verbose level.
	 */
	private void logTrackingFailure(Exception e) {
		AppLog.warning(logTag, "Google Analytics Tracking Failed");
		AppLog.verboseWithError(logTag, "Google Analytics Tracking Failed", e);
	}

	@Override
	public void setDispatchPeriod(int dispatchPeriod) {
		try {
			tracker.a(dispatchPeriod); // dispatch period
		} catch (Exception e) {
			logTrackingFailure(e);
		}
	}

	@Override
	public void trackPageView(String page) {
		try {
			tracker.a(page);
		} catch (Exception e) {
			logTrackingFailure(e);
		}
	}

	@Override
	public void startSession(String accountId, int dispatchPeriod,
			Context context) {
		try {
			// Any exception here is swallowed, so a failed session start leaves later calls
			// delegating to an unstarted tracker.
			tracker.a(accountId, dispatchPeriod, context);
		} catch (Exception e) {
			logTrackingFailure(e);
		}
	}

	@Override
	public void trackEvent(String category, String action, String label,
			int value) {
		try {
			tracker.a(category, action, label, value);
		} catch (Exception e) {
			logTrackingFailure(e);
		}
	}

	@Override
	public void setAnonymizeIp(boolean anonymizeIp) {
		try {
			tracker.a(anonymizeIp);
		} catch (Exception e) {
			logTrackingFailure(e);
		}
	}

	@Override
	public void setDebug(boolean isDebug) {
		try {
			tracker.b(isDebug);
		} catch (Exception e) {
			logTrackingFailure(e);
		}
	}

	@Override
	public void setDryRun(boolean isDryRun) {
		try {
			tracker.c(isDryRun);
		} catch (Exception e) {
			logTrackingFailure(e);
		}
	}
}
