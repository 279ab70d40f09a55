/*
 * Android Application subclass that serves as the app-wide store of runtime state. onCreate
 * publishes the instance through the static getInstance, so every caller depends on the
 * application having been created first; getInstance returns null before that. State lives in two
 * places: in-memory fields and HashMaps that are lost when the process ends, and the default
 * SharedPreferences, written with a synchronous commit. The class also records event times per
 * data type so screens can ask whether data changed since they last looked. It counts running
 * processes against a limit of four and keeps the rate-the-app state as an enum ordinal in
 * preferences.
 */
package com.galrilin.orchid.dataholder;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;

import com.galrilin.orchid.beans.Case;
import com.galrilin.orchid.beans.Contact;
import com.galrilin.orchid.beans.ContactCompany;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.LocalLicense;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.Opportunity;
import com.galrilin.orchid.beans.Quote;
import com.galrilin.orchid.database.BillingDbAdapter;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.entity.DataType;
import com.galrilin.orchid.task.BaseTask;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DialogHelper;

import java.util.HashMap;
import java.util.List;

/**
 * Singleton class to store application related data.
 */
public final class ApplicationStateData extends Application {
	/**
	 * Enumeration to hold different application rating states.
	 */
	public enum RateAppState {
		/**
		 * setRateAppState stores the ordinal of these constants and getRateAppState indexes
		 * values() with it, so reordering or inserting constants changes the meaning of values
		 * already stored on a device.
		 */
		NEVER_ASKED, REMIND_ME_LATER, DONT_ASK_AGAIN, ALREADY_RATED
	}

	/**
	 * Singleton instance.
	 */
	private static ApplicationStateData instance;

	/**
	 * Application tag.
	 */
	private final String tag = this.getClass().toString();

	/**
	 * Currently logged in user.
	 */
	private Login login = null;

	/**
	 * Page index.
	 */
	private int pageIndex = -1;

	/**
	 * Last result count.
	 */
	private int lastResultCount = -1;

	/**
	 * Fetch id, currently unused.
	 */
	private Integer fetchId = null;

	/**
	 * Search id.
	 */
	private String searchId;

	/**
	 * Session id.
	 */
	private String sessionId;

	/**
	 * User key.
	 */
	private String userKey;

	/**
	 * Last search key.
	 */
	private String lastSearchKey;

	/**
	 * Selected customer.
	 */
	private Customer customer;

	/**
	 * Selected record name.
	 */
	private String selectedRecordName;

	/**
	 * Pending count.
	 */
	private int pendingCount;

	/**
	 * Pending state, currently unused.
	 */
	private String pendingState = null;

	/**
	 * Reminder interval for rating the app.
	 */
	private int reminderInterval = 3;

	/**
	 * Application debug/release mode.
	 */
	private boolean debugEnabled = false;

	/**
	 * Analytics enabled indicator.
	 */
	private boolean analyticsEnabled = false;

	/**
	 * Hash map to hold application state values.
	 */
	private HashMap<String, Object> stateValues = new HashMap<String, Object>();

	/**
	 * Hash map to keep track of boolean flags set to record application state.
	 */
	private HashMap<String, Boolean> flags = new HashMap<String, Boolean>();

	/**
	 * Hash map to keep track of one time flags.
	 */
	private HashMap<String, Boolean> oneTimeFlags = new HashMap<String, Boolean>();

	/**
	 * Hash map to save array adapters.
	 */
	private HashMap<String, ArrayAdapter<?>> adapters = new HashMap<String, ArrayAdapter<?>>();

	/**
	 * Hash map to save dialog providers.
	 */
	private HashMap<String, BaseTask<? extends Context>> dialogProviders = new HashMap<String, BaseTask<? extends Context>>();

	/**
	 * Hash map to save cached strings.
	 */
	private HashMap<String, String> cachedStrings = new HashMap<String, String>();

	/**
	 * Hash map to save temporary strings.
	 */
	private HashMap<String, String> tempStrings = new HashMap<String, String>();

	/**
	 * Hash map to save contacts.
	 */
	private HashMap<String, Contact> contacts = new HashMap<String, Contact>();

	/**
	 * Hash map to save temporary extras.
	 */
	private HashMap<String, String> extraStrings = new HashMap<String, String>();

	/**
	 * Hash map to save customers.
	 */
	private HashMap<String, Customer> customers = new HashMap<String, Customer>();

	/**
	 * Hash map to save cases.
	 */
	private HashMap<String, Case> cases = new HashMap<String, Case>();

	/**
	 * Hash map to save opportunities.
	 */
	private HashMap<String, Opportunity> opportunities = new HashMap<String, Opportunity>();

	/**
	 * Hash map to save quotes.
	 */
	private HashMap<String, Quote> quotes = new HashMap<String, Quote>();

	/**
	 * Hash map to save lists.
	 */
	private HashMap<String, List<?>> lists = new HashMap<String, List<?>>();

	/**
	 * Hash map to save the latest event time per data type.
	 */
	private HashMap<DataType, Long> eventTimes = new HashMap<DataType, Long>();

	/**
	 * Hash map to save last time view event time.
	 */
	private HashMap<String, Long> eventLastTimes = new HashMap<String, Long>();

	/**
	 * List of contact companies.
	 */
	private List<ContactCompany> contactCompanies = null;

	/**
	 * Number of running process.
	 */
	private int runningProcessCount = 0;

	/**
	 * Local store of licenses, currently unused.
	 */
	private HashMap<Long, LocalLicense> licenses = new HashMap<Long, LocalLicense>();

	/**
	 * Instance getter method, returns only instance.
	 * 
	 * @return AppStateData instance
	 */
	public static ApplicationStateData getInstance() {
		// Returns the static field assigned only in onCreate, so any call made before the
		// application is created gets null.
		return instance;
	}

	/**
	 * Set selected record name.
	 * 
	 * @param selectedRecordName
	 *            Record name to set
	 */
	public void setSelectedRecordName(final String selectedRecordName) {
		this.selectedRecordName = selectedRecordName;
	}

	/**
	 * Sets flag in current application state for provided key.
	 * 
	 * @param key
	 *            Key to be used for setting flag
	 */
	public void setFlagTrue(final String key) {
		flags.put(key, true);
	}

	/**
	 * Sets flag in current application state for provided key.
	 * 
	 * @param key
	 *            Key to be used for setting flag
	 */
	public void setFlagFalse(final String key) {
		flags.put(key, false);
	}

	/**
	 * Returns current application flag of provided key.
	 * 
	 * @param key
	 *            Key of flag to be retrieved
	 * @return Flag value
	 */
	public boolean getFlag(final String key) {
		// A key that was never set reads as false, so a missing key and setFlagFalse cannot be
		// told apart.
		return flags.containsKey(key) ? flags.get(key) : false;
	}

	/**
	 * Sets one time flag for the specified key.
	 * 
	 * @param key
	 *            Key of the one time flag
	 */
	public void setOneTimeFlag(final String key) {
		oneTimeFlags.put(key, true);
	}

	/**
	 * Clears one time flag for the specified key.
	 * 
	 * @param key
	 *            Key of the one time flag
	 */
	@SuppressWarnings("unused")
	public void clearOneTimeFlag(final String key) {
		oneTimeFlags.put(key, false);
	}

	/**
	 * Returns value of one time flag if present.
	 * 
	 * @param key
	 *            Key of the one time flag to check
	 * @return Flag exists and is set
	 */
	public boolean isOneTimeFlagSet(final String key) {
		// clearOneTimeFlag stores false instead of removing the key, and a missing key also reads
		// as false, so both cases return the same result.
		return oneTimeFlags.containsKey(key) ? oneTimeFlags.get(key) : false;
	}

	/**
	 * Increments the number of running processes.
	 */
	public void incrementRunningProcesses() {
		// The counter has no bounds. Every increment must be matched by exactly one decrement;
		// otherwise the count stays raised and canStartProcess keeps returning false once the
		// count reaches 4.
		runningProcessCount++;

		AppLog.verbose("ApplicationStateData", "Another Process Started "
				+ runningProcessCount);
	}

	/**
	 * Decrements the number of running processes.
	 */
	public void decrementRunningProcesses() {
		runningProcessCount--;

		AppLog.verbose("ApplicationStateData", "Another Process Closed "
				+ runningProcessCount);
	}

	/**
	 * Returns whether a process can be started or not based on running process
	 * count.
	 * 
	 * @return Can start process or not
	 */
	public boolean canStartProcess() {
		AppLog.verbose("ApplicationStateData", "Number of Process Running "
				+ runningProcessCount);

		// A new process may start while fewer than four are running: a count of 3 gives true and a
		// count of 4 gives false.
		return runningProcessCount < 4;
	}

	/**
	 * Logs that application state is being dumped to bundle.
	 */
	public void dumpStateToBundle() {
		AppLog.info(this.getClass().toString(),
				"Dumping application state data to bundle");
	}

	/**
	 * Logs that application state is being restored from bundle.
	 */
	public void restoreStateFromBundle() {
		AppLog.info(this.getClass().toString(),
				"Restoring application state data from bundle");
	}

	/**
	 * Method to clear temporary string which is not used anymore.
	 * 
	 * @param key
	 *            Key to clear
	 */
	public void removeTempString(final String key) {
		tempStrings.remove(key);
	}

	/**
	 * Method to remove cached string.
	 * 
	 * @param key
	 *            Key to remove
	 */
	public void removeCachedString(final String key) {
		cachedStrings.remove(key);
	}

	/**
	 * Removes dialog provider specified by key.
	 * 
	 * @param key
	 *            Dialog provider id
	 */
	public void removeDialogProvider(final String key) {
		dialogProviders.remove(key);
	}

	/**
	 * Records the current time as the latest event time for the data type.
	 * 
	 * @param type
	 *            Type of data to make notifications for
	 */
	public void recordEventTime(final DataType type) {
		// Stores the current wall-clock milliseconds for this data type; hasEventChanged compares
		// a view's last look against this value.
		eventTimes.put(type, System.currentTimeMillis());
	}

	/**
	 * Returns event key consisting of type, data type and extra information.
	 * 
	 * @param type
	 *            Type of events to be compared
	 * @param dataType
	 *            Data type to be compared
	 * @param extra
	 *            Extra information to build key
	 * @return Key to be used for events
	 */
	private static String buildEventKey(final Class<?> type,
			final DataType dataType, final String extra) {
		// Combines the caller's class, the data type and the extra into one key. A null extra is
		// treated as empty text, so a null extra and an empty extra share a key.
		return (type.toString() + " - " + dataType + " - "
				+ (extra == null ? "" : extra)).intern();
	}

	/**
	 * Records when a view updates data of a specific type and extra.
	 * 
	 * @param object
	 *            Activity/View for which to record
	 * @param type
	 *            Type of event being recorded
	 * @param extra
	 *            Extra information attached to the event
	 */
	public void recordEventTimeFor(final Object object, final DataType type,
			final String extra) {
		// The key uses the runtime class, not the object, so every instance of the same Activity
		// or View class shares one timestamp for a given type and extra.
		final Class<?> clazz = object.getClass();

		eventLastTimes.put(buildEventKey(clazz, type, extra), System
				.currentTimeMillis());
	}

	/**
	 * Checks whether an event is not registered or new events came after the
	 * last posting for specified object, type and extra field.
	 * 
	 * @param object
	 *            Activity/View for which to record
	 * @param type
	 *            Type of event being recorded
	 * @param extra
	 *            Extra information attached to the event
	 * @return Has event changed
	 */
	public boolean hasEventChanged(final Object object, final DataType type,
			final String extra) {
		// Reading also records: the current time is stored for the key before returning. Two calls
		// in a row therefore return false the second time unless recordEventTime ran for the type
		// in between.
		boolean hasChanged;
		final Class<?> clazz = object.getClass();

		final String eventKey = buildEventKey(clazz, type, extra);

		// A key never seen before always counts as changed, so a screen's first look reports new
		// data.
		if (!eventLastTimes.containsKey(eventKey)) {
			hasChanged = true;
		} else {
			// If the key has been seen but no event was ever recorded for the type, nothing has
			// changed.
			if (!eventTimes.containsKey(type)) {
				hasChanged = false;
			} else {
				// Changed only when the last look is older than the latest event: a look at 1000
				// and an event at 1500 give true, and a look at 2000 gives false.
				hasChanged = eventLastTimes.get(eventKey) < eventTimes
						.get(type);
			}
		}

		// Record that this event was get now
		eventLastTimes.put(eventKey, System.currentTimeMillis());

		return hasChanged;
	}

	/**
	 * Sets value for the key in cache.
	 * 
	 * @param key
	 *            Key
	 * @param value
	 *            Value
	 */
	public void putCachedString(final String key, final String value) {
		cachedStrings.put(key, value);
	}

	/**
	 * Gets value from cache of the specified key.
	 * 
	 * @param key
	 *            Key
	 * @return String
	 */
	public String getCachedString(final String key) {
		return cachedStrings.get(key);
	}

	/**
	 * Returns custom set of strings for this feature.
	 * 
	 * @return Hash map of cached strings
	 */
	public HashMap<String, String> getCachedStrings() {
		// Returns the backing map itself, not a copy, so callers that read or change it work on
		// the same entries that putCachedString and getCachedString use.
		return cachedStrings;
	}

	/*
	 * Returns pref manager editor for user custom preferences.
	 * @return SharedPreferences.Editor
	 */
	/**
	 * Method to simplify process of getting preference manager editor for
	 * getting shared preferences.
	 * 
	 * @return PreferenceManager editor
	 */
	private SharedPreferences.Editor getPrefsEditor() {
		// Each call obtains a new editor from the default shared preferences; changes take effect
		// only when that editor is committed.
		return PreferenceManager.getDefaultSharedPreferences(this).edit();
	}

	/**
	 * Returns application version name.
	 * 
	 * @return App version name, or empty string if unavailable
	 */
	public String getVersionName() {
		// Returns the empty string when the package lookup failed or the package reports no
		// version name, so callers never receive null.
		String versionName = "";

		final PackageInfo packageInfo = getAppPackageInfo();

		if (packageInfo != null && packageInfo.versionName != null) {
			versionName = packageInfo.versionName;
		}

		return versionName;
	}

	/**
	 * Reads the analytics permission from the database adapter. On any exception the error is
	 * logged and analyticsEnabled keeps its previous value, which is false when the method is
	 * first called from onCreate.
	 */
	public void initAnalytics() {
		try {
			final DBAdapter adapter = DBAdapter.getInstance(this);

			analyticsEnabled = adapter.isAnalyticsPermitted();
		} catch (Exception ex) {
			AppLog.errorWithError(tag,
					"Error occured while getting Google Analytics Enabled status",
					ex);
		}
	}

	private PackageInfo getAppPackageInfo() {
		PackageInfo result = null;

		try {
			// Flags of 0 request no extra package details. Looking up the app's own package name
			// fails only with NameNotFoundException, which is logged, and then null is returned.
			result = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException ex) {
			AppLog.errorWithError(tag, "Error occured", ex);
		}

		return result;
	}

	/*
	 * Returns boolean value for provided key from preferences manager.
	 * @param key @return boolean
	 */
	/**
	 * Returns boolean value for specified key from shared preferences, if
	 * nothing is found false is returned.
	 * 
	 * @param key
	 *            Key for the value
	 * @return Boolean
	 */
	public boolean getPrefBoolean(final String key) {
		// Returns false for a missing key, so a stored false and an absent entry look the same to
		// callers.
		return PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean(key, false);
	}

	/**
	 * Returns integer value for specified key from shared preferences, if
	 * nothing is found the default value is returned.
	 * 
	 * @param key
	 *            Key for the value
	 * @param defaultValue
	 *            Default value to return if it is not found
	 * @return Integer
	 */
	public int getPrefInt(final String key, int defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(this).getInt(
				key, defaultValue);
	}

	/*
	 * Returns string value for provided key from preferences manager.
	 * @param key @return String
	 */
	/**
	 * Returns string value for specified key from shared preferences, if
	 * nothing is found the default value is returned.
	 * 
	 * @param key
	 *            Key for the value
	 * @param defaultValue
	 *            Default value to return if not found
	 * @return String
	 */
	public String getPrefString(final String key, final String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(this)
				.getString(key, defaultValue);
	}

	/*
	 * Returns long value for provided key from preferences manager.
	 * @param key @return long
	 */
	/**
	 * Returns long value for specified key from shared preferences, if nothing
	 * is found 0 is returned.
	 * 
	 * @param key
	 *            Key for the value
	 * @return Long
	 */
	public long getPrefLong(final String key) {
		// Returns 0 for a missing key; incrementAppRunCount relies on this so that its first call
		// stores 1.
		return PreferenceManager.getDefaultSharedPreferences(this).getLong(
				key, 0L);
	}

	/**
	 * Puts boolean value into the preference manager associated with key.
	 * 
	 * @param key
	 *            Key of the value
	 * @param value
	 *            Value to be stored
	 */
	public void putPrefBoolean(final String key, final boolean value) {
		final SharedPreferences.Editor ed = getPrefsEditor();
		ed.putBoolean(key, value);
		// commit writes synchronously on the calling thread before returning; its boolean result
		// is not checked here or in the other put methods.
		ed.commit();
	}

	/*
	 * Puts integer value into the preference manager associated with key.
	 * @param key Key of the value @param value Value to be stored
	 */
	/**
	 * Puts integer value into the preference manager associated with key.
	 * 
	 * @param key
	 *            Key of the value
	 * @param value
	 *            Value to be stored
	 */
	public void putPrefInt(final String key, final int value) {
		final SharedPreferences.Editor ed = getPrefsEditor();
		ed.putInt(key, value);
		ed.commit();
	}

	/**
	 * Stores string value into the preference manager associated with key.
	 * 
	 * @param key
	 *            Key of the value
	 * @param value
	 *            Value to be stored
	 */
	public void putPrefString(final String key, final String value) {
		final SharedPreferences.Editor ed = getPrefsEditor();
		ed.putString(key, value);
		ed.commit();
	}

	/**
	 * Store long value into preference manager.
	 * 
	 * @param key
	 *            Key to be used for the value
	 * @param value
	 *            Value to be stored
	 */
	private void putLongPref(final String key, final long value) {
		final SharedPreferences.Editor ed = getPrefsEditor();
		ed.putLong(key, value);
		ed.commit();
	}

	/**
	 * Removes the preference pointed to by key.
	 * 
	 * @param key
	 *            Key of value to clear
	 */
	public void removePref(final String key) {
		// Removes and commits in one chain; removing a key that is absent leaves the preferences
		// unchanged.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.remove(key).commit();
	}

	/**
	 * Returns list enumerated by the key.
	 * 
	 * @param key
	 *            Key of the list to be returned
	 * @return List<T> to return
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> getList(final String key) {
		// The cast is unchecked because of type erasure: asking for the wrong T fails with
		// ClassCastException only where an element is used, not here. A missing key returns null.
		return (List<T>) lists.get(key);
	}

	/**
	 * Puts list against the key in hash map.
	 * 
	 * @param key
	 *            Key to store the list in hash map
	 * @param list
	 *            List to be stored
	 */
	public <T> void putList(final String key, final List<T> list) {
		lists.put(key, list);
	}

	/**
	 * Removes list enumerated by the key.
	 * 
	 * @param key
	 *            Key of the list to be returned
	 * @return List<T> to return
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> removeList(final String key) {
		// Returns the list that was stored, or null when the key is absent, and removes the entry
		// in both cases.
		final List<T> result = (List<T>) lists.get(key);

		lists.remove(key);

		return result;
	}

	/**
	 * Returns Contact corresponding to key.
	 * 
	 * @param key
	 *            Key to contact object
	 * @return Contact object
	 */
	public Contact getContact(final String key) {
		return contacts.get(key);
	}

	/**
	 * Saves provided contact against key in memory.
	 * 
	 * @param key
	 *            Key of the contact in memory
	 * @param contact
	 *            Contact object to save
	 */
	public void putContact(final String key, final Contact contact) {
		contacts.put(key, contact);
	}

	/**
	 * Saves provided customer object against key in memory.
	 * 
	 * @param key
	 *            Key of the customer in memory
	 * @param customer
	 *            Customer object to be saved
	 */
	public void putCustomer(final String key, final Customer customer) {
		customers.put(key, customer);
	}

	/**
	 * Adds an adapter to the hash map of adapters.
	 * 
	 * @param key
	 *            Key to associate adapter with
	 * @param adapter
	 *            Adapter to be added
	 */
	public void putAdapter(final String key, final ArrayAdapter<?> adapter) {
		adapters.put(key, adapter);
	}

	/**
	 * Saves search id.
	 * 
	 * @param searchId
	 *            Search id
	 */
	public void setSearchId(final String searchId) {
		this.searchId = searchId;
	}

	/**
	 * Saves search key.
	 * 
	 * @param lastSearchKey
	 *            Last search key
	 */
	public void setLastSearchKey(final String lastSearchKey) {
		this.lastSearchKey = lastSearchKey;
	}

	public void putExtra(final String key, final String extraInfo) {
		extraStrings.put(key, extraInfo);
	}

	public void setSessionId(final String sessionId) {
		this.sessionId = sessionId;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public void setLogin(final Login login) {
		this.login = login;
	}

	public void setCustomer(final Customer customer) {
		this.customer = customer;
	}

	public void setContactCompanies(List<ContactCompany> results) {
		contactCompanies = results;
	}

	public void setPageIndex(final int index) {
		pageIndex = index;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setLastResultCount(final int lastResultCount) {
		this.lastResultCount = lastResultCount;
	}

	public int getLastResultCount() {
		return lastResultCount;
	}

	public void putTempString(final String key, final String string) {
		tempStrings.put(key, string);
	}

	public void putQuote(final String key, final Quote quote) {
		quotes.put(key, quote);
	}

	public void putOpportunity(final String key,
			final Opportunity opportunity) {
		opportunities.put(key, opportunity);
	}

	public void putCase(final String key, final Case case1) {
		cases.put(key, case1);
	}

	public void putStateValue(final String key, final Object value) {
		stateValues.put(key, value);
	}

	public Object getStateValue(final String key) {
		return stateValues.get(key);
	}

	public void putDialogProvider(final String key,
			final BaseTask<? extends Context> dialog) {
		dialogProviders.put(key, dialog);
	}

	public BaseTask<? extends Context> getDialogProvider(final String key) {
		return dialogProviders.get(key);
	}

	public ArrayAdapter<?> getAdapter(final String key) {
		return adapters.get(key);
	}

	public String getSearchId() {
		return searchId;
	}

	public String getLastSearchKey() {
		return lastSearchKey;
	}

	public String getExtra(final String key) {
		return extraStrings.get(key);
	}

	public String getTempString(final String key) {
		return tempStrings.get(key);
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getUserKey() {
		return userKey;
	}

	public Login getLogin() {
		return login;
	}

	public Customer getCustomer() {
		return customer;
	}

	public String getSelectedRecordName() {
		return selectedRecordName;
	}

	public List<ContactCompany> getContactCompanies() {
		return contactCompanies;
	}

	public Customer getCustomerById(String customerId) {
		return customers.get(customerId);
	}

	public Opportunity getOpportunityById(String customerId) {
		return opportunities.get(customerId);
	}

	public Quote getQuoteById(String customerId) {
		return quotes.get(customerId);
	}

	public int getPendingCount() {
		return pendingCount;
	}

	public void setPendingCount(int pendingCount) {
		this.pendingCount = pendingCount;
	}

	public void setReminderInterval(int interval) {
		reminderInterval = interval;
	}

	public int getReminderInterval() {
		return reminderInterval;
	}

	public void setDebugEnabled(boolean debugEnabled) {
		this.debugEnabled = debugEnabled;
	}

	public boolean getAnalyticsEnabled() {
		return analyticsEnabled;
	}

	public DBAdapter getDbAdapter() {
		// Each call delegates to DBAdapter.getInstance with this application as the context; no
		// adapter is held in a field here.
		return DBAdapter.getInstance(this);
	}

	public BillingDbAdapter getFeatureHelper() {
		return BillingDbAdapter.getInstance(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		AppLog.info(tag, "Application Context Created");

		// Publishes the singleton; getInstance returns null until this line runs, and
		// initAnalytics runs only after it.
		instance = this;

		initAnalytics();
	}

	public void setRateAppState(final RateAppState appState) {
		// Stores the ordinal, so the stored number depends on the declaration order of
		// RateAppState.
		putPrefInt("rateAppState", appState.ordinal());
		putLongPref("", getPrefLong("appRunCount"));
	}

	public void incrementAppRunCount() {
		// A missing run count reads as 0, so the first call stores 1; the write goes through the
		// same object that onCreate published.
		final long appRunCount = getPrefLong("appRunCount");
		long newAppRunCount = appRunCount + 1;
		instance.putLongPref("appRunCount", newAppRunCount);
		AppLog.debug("RateApp",
				"----------- increment run count -----------" + newAppRunCount);
	}

	public RateAppState getRateAppState() {
		RateAppState stateValue = RateAppState.NEVER_ASKED;

		// -1 means no state has been stored and maps to NEVER_ASKED. Otherwise the stored ordinal
		// indexes values(): 2 gives DONT_ASK_AGAIN, and a number beyond the last constant throws
		// ArrayIndexOutOfBoundsException.
		final int result = getPrefInt("rateAppState", -1);

		if (result >= 0) {
			stateValue = RateAppState.values()[result];
		}

		return stateValue;
	}

	@SuppressWarnings("unused")
	public void rateApp(final Activity activity) {
		// Builds a market URI from this package name. FLAG_ACTIVITY_NEW_TASK is needed because
		// startActivity is called on the Application context, not on an Activity.
		final Intent marketIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id="
						+ instance.getPackageName()));

		marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Asks the package manager whether any activity can handle the intent; with none, an alert
		// is shown on the given activity instead of starting it.
		int size = instance.getPackageManager().queryIntentActivities(
				marketIntent, 0).size();

		if (size > 0) {
			startActivity(marketIntent);
		} else {
			DialogHelper.showAlert(activity,
					"There is no application to rate the app");
		}
	}
}
