/*
 * Holds the process-wide analytics state and forwards page views and events to an
 * AnalyticsTracker2 backend. initialize must run before anything is sent, because canTrack drops
 * every call until a context and an account id are stored. Screens report when they start and
 * stop, so a counter knows when none is running. When the counter reaches zero the session flag is
 * cleared, and the next permitted tracking call starts a fresh session first. All shared state
 * changes go through synchronized methods on the single instance.
 */
package com.galrilin.orchid.utilities.tracking;

import android.app.Activity;
import android.content.Context;

import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.utilities.AppLog;

/**
 * Tracking entry point for the screens, one per process. The settings are read once from the
 * app's resources (ga_api_key, ga_dispatchPeriod, ga_debug, ga_dryRun, ga_anonymizeIp); nothing
 * is tracked without an account id or while the user does not permit analytics. A session starts
 * with the first tracked call after the screens were all stopped. Page views and events go to the
 * analytics library through AnalyticsTracker2.
 */
public final class AnalyticsTracker {
	private static final String logTag = "AnalyticsTracker";

	/**
	 * Seconds between dispatches when the resources set none.
	 */
	private static final int DEFAULT_DISPATCH_PERIOD = 60;

	/**
	 * Created lazily under the class lock. Every caller shares this one instance and its counters.
	 */
	private static AnalyticsTracker instance;

	private final AnalyticsTracker2 tracker;
	private Context context;
	private String accountId;
	private int dispatchPeriod;
	/**
	 * Screens started and not yet stopped; the session ends when it drops to 0.
	 */
	private int activeActivities = 0;
	private boolean sessionStarted = false;

	private AnalyticsTracker(AnalyticsTracker2 tracker) {
		this.tracker = tracker;
	}

	public static synchronized AnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new AnalyticsTracker(new GoogleAnalyticsTracker());
		}
		return instance;
	}

	/**
	 * Re-reads the user's analytics permission, so tracking follows a changed choice at once.
	 */
	public static void refreshSettings() {
		// Updates the shared ApplicationStateData, which canTrack consults on every call. Nothing
		// stored in this tracker changes.
		ApplicationStateData.getInstance().initAnalytics();
		AppLog.info(logTag, "Analytics permitted: "
				+ ApplicationStateData.getInstance().getAnalyticsEnabled());
	}

	/**
	 * Reads the settings on the first call; later calls do nothing.
	 */
	public synchronized void initialize(Context context) {
		// The stored context doubles as the initialised flag, so a later caller with a different
		// context is ignored.
		if (this.context != null) {
			return;
		}
		// Only the application context is kept, so the singleton holds no reference to the calling
		// screen.
		this.context = context.getApplicationContext();
		ConfigReader config = new ResourceConfigReader(this.context);
		accountId = config.getString("ga_api_key");
		// DEFAULT_DISPATCH_PERIOD is passed to the reader as the fallback value.
		dispatchPeriod = config.getInt("ga_dispatchPeriod", DEFAULT_DISPATCH_PERIOD);
		tracker.setDebug(config.getBoolean("ga_debug"));
		tracker.setDryRun(config.getBoolean("ga_dryRun"));
		tracker.setAnonymizeIp(config.getBoolean("ga_anonymizeIp"));
		if (accountId == null) {
			AppLog.info(logTag, "No ga_api_key resource, analytics tracking is off");
		}
	}

	public synchronized void activityStarted() {
		activeActivities++;
	}

	public synchronized void activityStopped() {
		// The guard keeps the count from going below zero. For example, two starts and three stops
		// end at 0, not -1.
		if (activeActivities > 0) {
			activeActivities--;
		}
		if (activeActivities == 0) {
			// Only the flag is reset. The next call that passes canTrack sees it false and starts
			// a new session.
			sessionStarted = false;
		}
	}

	/**
	 * Tracks the screen as a page view named after its class, e.g. "/DashboardActivity".
	 */
	public synchronized void trackActivity(Activity activity) {
		if (canTrack()) {
			tracker.trackPageView("/" + screenName(activity));
		}
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		if (canTrack()) {
			tracker.trackEvent(category, action, label, value);
		}
	}

	/**
	 * Tracks an action on a screen: the screen's class is the category and the screen's flag
	 * (showsNavigation, or licenseRequired on list screens) the label.
	 */
	public void trackEvent(Activity activity, boolean screenFlag, String action, int value) {
		// The flag is sent as text, so true becomes the label "true".
		trackEvent(screenName(activity), action, String.valueOf(screenFlag), value);
	}

	public void trackEvent(Activity activity, String action) {
		// Events without a flag carry a null label and a value of 1.
		trackEvent(screenName(activity), action, null, 1);
	}

	/**
	 * Tracks a menu item chosen on a screen; value is 0 when the item was blocked for want of a
	 * license and 1 when it was carried out.
	 */
	public void trackMenuSelection(Activity activity, boolean requiresLicense, String item,
			int value) {
		// The action is prefixed, so choosing "Sync" gives the action "Menu: Sync".
		trackEvent(screenName(activity), "Menu: " + item, String.valueOf(requiresLicense), value);
	}

	/**
	 * Whether tracking is on; starts the session first when none is running.
	 */
	private boolean canTrack() {
		ApplicationStateData appState = ApplicationStateData.getInstance();
		// These checks run on every call, so a withdrawn permission stops tracking at once, even
		// in the middle of a session.
		if (context == null || accountId == null || appState == null
				|| !appState.getAnalyticsEnabled()) {
			return false;
		}
		if (!sessionStarted) {
			// Starting the session here means one opens only when something is actually about to
			// be sent.
			tracker.startSession(accountId, dispatchPeriod, context);
			sessionStarted = true;
		}
		return true;
	}

	private static String screenName(Activity activity) {
		// getSimpleName drops the package, so com.x.DashboardActivity gives DashboardActivity.
		return activity.getClass().getSimpleName();
	}
}
