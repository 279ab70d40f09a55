/*
 * Defines an analytics backend: start a session with an account id, dispatch period and Android
 * context, record page views and events, and set anonymized-IP, debug and dry-run flags.
 */
package com.galrilin.orchid.utilities.tracking;

import android.content.Context;

public interface AnalyticsTracker2 {

	public void setDispatchPeriod(int dispatchPeriod);

	public void trackPageView(String page);

	public void startSession(String accountId, int dispatchPeriod,
			Context context);

	public void trackEvent(String category, String action, String label,
			int value);

	public void setAnonymizeIp(boolean anonymizeIp);

	public void setDebug(boolean isDebug);

	public void setDryRun(boolean isDryRun);

}
