package com.galrilin.orchid.activity.generic;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galrilin.orchid.database.BillingDbAdapter;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.ApplicationStateUtility;
import com.galrilin.orchid.utilities.NavigationBar;
import com.galrilin.orchid.utilities.tracking.AnalyticsTracker;
import com.galrilin.orchid.widgets.DateTimeDialog;
import com.talbemex.activity.LicenseActivationActivity;
import com.talbemex.activity.LoginActivity;
import com.talbemex.activity.MainActivity;
import com.talbemex.activity.R;

import java.io.Serializable;
import java.util.Calendar;

@SuppressWarnings("deprecation")
public abstract class MasterActivity extends Activity implements Resumable {

	private BillingDbAdapter appSettings;

	// Dialog management - these are assigned in the dialog callbacks only
	private Dialog activeDialog;
	/**
	 * Identifier of currently active dialog
	 */
	private int dialogId;

	/**
	 * Pending arguments for use with dialog
	 */
	private Bundle pendingArgs;

	/** This is obtained from {@link #getClass()} */
	protected final String logTag = getClass().toString();

	/** The application state data */
	public ApplicationStateData appState = ApplicationStateData.getInstance();

	/** This flag is set when {@link #onResume()} is called */
	private boolean resumed = false;

	private boolean finished = false;

	/** Whether the navigation layout is being used for this class or not */
	public boolean showsNavigation = false;

	/** The persisted current tab */
	protected int currentTab = -1;

	/** The persisted current screen */
	protected int currentScreen = -1;

	// Resource management
	private DBAdapter dbAdapter;
	private ViewGroup contentRoot = null;

	/**
	 * Creates the activity
	 * 
	 * @param showsNavigation
	 *            Whether the screen shows the navigation or not
	 */
	protected MasterActivity(boolean showsNavigation) {
		super();
		this.showsNavigation = showsNavigation;
	}

	private void clearBackgrounds(View v) {
		if (v != null) {
			try {
				// Leaf views fail this cast. The exception is swallowed on purpose, which stops
				// the recursion at leaves while still clearing their own backgrounds below.
				ViewGroup v2 = (ViewGroup) v;
				for (int i = 0, count = v2.getChildCount(); i < count; i++)
					clearBackgrounds(v2.getChildAt(i));
			} catch (Exception e) {
			}
			try {
				v.setBackgroundDrawable(null);
				if (v instanceof ImageView) {
					((ImageView) v).setImageDrawable(null);
					((ImageView) v).setBackgroundDrawable(null);
				}
			} catch (Exception ee) {
				AppLog.verboseWithError(getClass().getSimpleName(), "Error occured", ee);
			}
		}
	}

	/**
	 * Information regarding whether this activity is foreground
	 * 
	 * @return Whether the activity is resumed or not
	 */
	@Override
	public final boolean isInForeground() {
		// This is true only between onResume and onPause, and only when the resume was not skipped
		// after finish().
		return resumed;
	}

	/**
	 * This method is called from {@link #onCreate(Bundle)} once a login is
	 * present
	 * 
	 * @param savedInstanceState
	 *            Data which was contained in bundle for {@link #onCreate(Bundle)}
	 */
	public void onSessionReady(Bundle savedInstanceState) {

	}

	/**
	 * This method is called from {@link #onResume()} once a login is present
	 */
	public void onSessionResumed() {
	}

	/**
	 * Called when a date and time is picked in the date time dialog shown
	 * without a field ID
	 * 
	 * @param ex
	 *            The extra data passed to {@link Activity#showDialog(int, Bundle)}
	 */
	protected void onDateTimeChosen(int year, int month, int day, int hr, int m, Bundle ex) {

	}

	/**
	 * Called when a date is picked in the date picker shown without a field ID
	 * 
	 * @param ex
	 *            The extra data passed to {@link Activity#showDialog(int, Bundle)}
	 */
	protected void onDateChosen(int year, int month, int day, Bundle ex) {

	}

	/**
	 * Called when a date is picked in the date picker shown for a field
	 * 
	 * @param s
	 *            The field ID the picker was shown for
	 */
	protected void onDateChosen(int year, int month, int day, Serializable s) {

	}

	/**
	 * Called when a time is picked in the time picker shown without a field ID
	 * 
	 * @param s
	 *            The extra data passed to {@link Activity#showDialog(int, Bundle)}
	 */
	protected void onTimeChosen(int hr, int min, Bundle s) {
	}

	/**
	 * Called when a time is picked in the time picker shown for a field
	 * 
	 * @param s
	 *            The field ID the picker was shown for
	 */
	protected void onTimeChosen(int hr, int min, Serializable s) {
	}

	/**
	 * Creates the time, date and date time picker dialogs, other dialogs are
	 * left to the default implementation
	 * 
	 * @param id
	 *            The dialog ID as supplied to {@link #showDialog(int, Bundle)}
	 * @param ex
	 *            The extra data as supplied to {@link #showDialog(int, Bundle)}
	 * @return The dialog to display
	 */
	@Override
	protected Dialog onCreateDialog(final int id, final Bundle ex) {
		Dialog dialog = null;
		{

			Calendar cal = Calendar.getInstance();
			// Rounds the default up to the next full hour, for example 14:25 plus 35 minutes gives
			// 15:00, and 14:00 plus 60 gives 15:00. Near midnight this also moves the default date
			// to the next day.
			cal.add(Calendar.MINUTE, 60 - cal.get(Calendar.MINUTE));
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int min = cal.get(Calendar.MINUTE);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			// Only ids 101 (time), 102 (date) and 103 (date and time) are built here. Any other
			// id, or a null dialog, falls through to the default implementation below.
			if (id == 103 || id == 101 || id == 102) {
				// Each key overrides its default only when present, so callers can supply any
				// subset of year, month, day, hour and minute.
				if (ex != null) {
					if (ex.containsKey("year"))
						year = ex.getInt("year", year);
					if (ex.containsKey("month"))
						month = ex.getInt("month", month);
					if (ex.containsKey("day"))
						day = ex.getInt("day", day);

					if (ex.containsKey("hour"))
						hour = ex.getInt("hour", hour);
					if (ex.containsKey("minute"))
						min = ex.getInt("minute", min);
				}
				switch (id) {
				case 101:
					AppLog.verbose(getClass().toString(), "Creating time picker dialog with default value : "
							+ hour + ":" + min);
					dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

						// The listener reads pendingArgs at the time the user picks, not the ex
						// captured at creation. The dialog is created once per id and reused, so
						// the arguments must come from the most recent showDialog call.
						@Override
						public final void onTimeSet(TimePicker view, int hr, int min) {
							// Uses the arguments of the latest showDialog call
							if (pendingArgs.containsKey("FIELD_ID"))
								onTimeChosen(hr, min, pendingArgs.getSerializable("FIELD_ID"));
							else
								onTimeChosen(hr, min, pendingArgs);
						}
					}, hour, min, false);
					break;
				case 102:
					AppLog.verbose(getClass().toString(), "Creating date picker dialog with default value : "
							+ year + "-" + month + "-" + day);
					dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

						@Override
						public final void onDateSet(DatePicker view, int year, int month, int day) {
							if (pendingArgs.containsKey("FIELD_ID"))
								onDateChosen(year, month, day, pendingArgs.getSerializable("FIELD_ID"));
							else
								onDateChosen(year, month, day, pendingArgs);
						}
					}, year, month, day);
					break;
				case 103:
					AppLog.verbose(getClass().toString(), "Creating date picker dialog with default value : "
							+ year + "-" + month + "-" + day);
					dialog = new DateTimeDialog(this, new DateTimeDialog.OnDateTimeSetListener() {
						@Override
						public final void onDateTimeSet(int year, int month, int day, int hour, int minute) {
							// A date and time pick only reaches onDateTimeChosen when no FIELD_ID
							// is present.
							if (pendingArgs.containsKey("FIELD_ID"))
								pendingArgs.getSerializable("FIELD_ID");
							else
								onDateTimeChosen(year, month, day, hour, minute, pendingArgs);
						}
					});
					break;
				default:
					dialog = null;
					break;
				}
				if (dialog != null) {
					dialogId = id;
					activeDialog = dialog;
					// Stored so the listeners above can route the result by FIELD_ID.
					// onPrepareDialog overwrites it on every later show.
					pendingArgs = ex;
					return dialog;
				}
			}
		}
		// Unhandled ids are still recorded as the active dialog, even when the default
		// implementation returns null.
		dialogId = id;
		activeDialog = super.onCreateDialog(id, ex);
		return activeDialog;
	}

	/**
	 * Shows the time picker dialog with the default time
	 * 
	 * @param fieldId
	 *            The field ID to use to identify the time
	 */
	protected final void showTimePicker(Serializable fieldId) {
		// -1 means no value is stored, so the picker opens at the rounded-up next hour.
		showTimePicker(fieldId, -1, -1);
	}

	/**
	 * Shows the time picker dialog to pick any time
	 * 
	 * @param fieldId
	 *            The field ID to use to identify the time
	 * @param defHr
	 *            The default hour value
	 * @param defMin
	 *            The default minute value
	 */
	protected final void showTimePicker(Serializable fieldId, final int defHr, final int defMin) {
		Bundle ex = new Bundle();
		// Negative values are left out of the bundle so the computed default applies. Minute 0 and
		// hour 0 are valid and kept.
		if (defHr >= 0)
			ex.putInt("hour", defHr);
		if (defMin >= 0)
			ex.putInt("minute", defMin);
		ex.putSerializable("FIELD_ID", fieldId);
		showDialog(101, ex);
	}

	/**
	 * Shows the date picker dialog to pick a date
	 * 
	 * @param fieldId
	 *            The field ID to use to identify the date
	 * @param defYear
	 *            The default year value
	 * @param defMonth
	 *            The default month value
	 * @param defDay
	 *            The default day value
	 */
	protected final void showDatePicker(Serializable fieldId, int defYear, int defMonth, int defDay) {
		Bundle ex = new Bundle();
		// Year and day use > 0 because 0 is not a real year or day of month. Month uses >= 0
		// because Calendar months are 0-based, so 0 is January.
		if (defYear > 0)
			ex.putInt("year", defYear);
		if (defMonth >= 0)
			ex.putInt("month", defMonth);
		if (defDay > 0)
			ex.putInt("day", defDay);
		ex.putSerializable("FIELD_ID", fieldId);
		showDialog(102, ex);
	}

	/**
	 * Handles the selected options menu item. By default it calls
	 * super.onOptionsItemSelected with the passed item. The return value is
	 * returned from {@link #onOptionsItemSelected(MenuItem)}
	 * 
	 * @param item
	 *            The value of menu item which has been selected
	 * @return Whether the item was handled
	 */
	public boolean handleOptionsItem(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * This is a generic hooks method which is called from {@link #onPause()}
	 */
	protected void onPauseHook() {
	}

	protected void onNewIntentHook(Intent intent) {
	}

	/**
	 * Shows the date picker dialog with the default date
	 * 
	 * @param contactField
	 *            The field ID to use to identify the date
	 */
	protected final void showDatePicker(Serializable contactField) {
		// Every -1 is treated as unset, so the current date (or the next day after 23:00) is used.
		showDatePicker(contactField, -1, -1, -1);
	}

	/**
	 * Handles any user-customized actions which are performed when an option
	 * menu item is selected. It is called before
	 * {@link #handleOptionsItem(MenuItem)}; its return value is not used
	 * 
	 * @param item
	 *            The item which has been clicked
	 * @return Whether the item was handled
	 */
	public boolean handleMenuItem(MenuItem item) {
		return false;
	}

	@Override
	public void finish() {
		finished = true;
		super.finish();
	}

	protected String getTopBarTitle() {
		return null;
	}

	/**
	 * Fetched lazily from the application state and cached for the life of the activity.
	 */
	public final DBAdapter getDbAdapter() {
		if (dbAdapter == null) {
			dbAdapter = appState.getDbAdapter();
		}
		return dbAdapter;
	}

	public final BillingDbAdapter getAppSettings() {
		if (appSettings == null) {
			appSettings = appState.getFeatureHelper();
		}
		return appSettings;
	}

	protected final void openLicenseActivation() {
		ApplicationStateUtility.launchActivity(this, LicenseActivationActivity.class);
	}

	/**
	 * Needs a login in the application state, otherwise the profile lookup receives null.
	 */
	protected final boolean isUserAllowed() {
		return getDbAdapter().isFirstNavigationLaunch(ApplicationStateData.getInstance().getLogin());
	}

	/**
	 * Called by the system when the device configuration changes while the
	 * activity is running.
	 * 
	 * @param newConfig
	 *            The new device configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.info(getClass().toString(), "Master on create");
		// State is restored before the login check so that currentTab and currentScreen are set
		// before subclasses run in onSessionReady. On a fresh start they are taken from the shared
		// application state instead.
		if (savedInstanceState != null)
			onRestoreInstanceState(savedInstanceState);
		else {
			currentTab = appState.getPageIndex();
			currentScreen = appState.getLastResultCount();
		}
		// Without a login the application is relaunched and onSessionReady is never called.
		// Subclasses must therefore not assume their views exist in that case.
		if (appState.getLogin() == null) {
			AppLog.info(getClass().toString(), "Not logged in, re-launching application");
			ApplicationStateUtility.launchAndCloseAbove(this, MainActivity.class);
		} else {
			AnalyticsTracker.getInstance().initialize((Context) this);
			onSessionReady(savedInstanceState);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			// This finds a view only if onSessionReady already called setContentView. It must stay
			// after that call.
			TextView topBarText = (TextView) findViewById(R.id.topBarText);
			if (topBarText != null) {
				String title = getTopBarTitle();
				if (title != null)
					topBarText.setText(title);
			}
			NavigationBar.buildNavigation(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy to drop drawable references from the whole view tree so
		// bitmaps can be reclaimed.
		clearBackgrounds(contentRoot);
		contentRoot = null;
		System.gc();
	}

	/**
	 * This method handles when a new intent is delivered to this activity
	 * 
	 * @param intent
	 *            The new intent
	 */
	@Override
	protected final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AppLog.info(getClass().toString(), "Master on new intent");
		// A logout request finishes this activity and opens the login screen, so onNewIntentHook
		// is not called.
		if (intent.getBooleanExtra("logout", false)) {
			// An upper activity is issuing a logout, so finish and move to
			// the login screen
			finish();
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			onNewIntentHook(intent);
		}
	}

	/**
	 * Final implementation of {@link #onOptionsItemSelected(MenuItem)} method.
	 * It calls the {@link #handleMenuItem(MenuItem)} method, then
	 * {@link #handleOptionsItem(MenuItem)} whose return value is returned, and
	 * tracks the selected item
	 * 
	 * @param item
	 *            The item which was selected
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = handleMenuItem(item);
		handled = handleOptionsItem(item);
		// Each selection is reported as one event, named by the item title.
		AnalyticsTracker.getInstance().trackEvent(this, false, item.getTitle().toString(), 1);
		return handled;
	}

	@Override
	protected final void onPause() {
		super.onPause();
		// Cleared before the hook so isInForeground already reports false inside onPauseHook.
		resumed = false;
		onPauseHook();
	}

	/**
	 * Updates the time, date and date time picker dialogs with the supplied
	 * or default values before they are shown
	 * 
	 * @param id
	 *            The dialog ID as supplied to {@link Activity#showDialog(int, Bundle)}
	 * @param dialog
	 *            The dialog to be updated
	 * @param ex
	 *            The extra data as supplied to {@link Activity#showDialog(int, Bundle)}
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle ex) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, 60 - cal.get(Calendar.MINUTE));
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int min = cal.get(Calendar.MINUTE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		switch (id) {
		case 101:
			// Here getInt falls back to the computed default for missing keys, which matches the
			// containsKey checks in onCreateDialog.
			if (ex != null) {
				hour = ex.getInt("hour", hour);
				min = ex.getInt("minute", min);
			}
			AppLog.verbose(getClass().toString(), "Creating time picker dialog with default value : " + hour
					+ ":" + min);
			((TimePickerDialog) dialog).updateTime(hour, min);
			break;
		case 102:
			if (ex != null) {
				year = ex.getInt("year", year);
				month = ex.getInt("month", month);
				day = ex.getInt("day", day);
			}
			AppLog.verbose(getClass().toString(), "Creating date picker dialog with default value : " + year
					+ "-" + month + "-" + day);
			((DatePickerDialog) dialog).updateDate(year, month, day);
			break;
		case 103:
			if (ex != null) {
				year = ex.getInt("year", year);
				month = ex.getInt("month", month);
				day = ex.getInt("day", day);
				hour = ex.getInt("hour", hour);
				min = ex.getInt("minute", min);
			}
			AppLog.verbose(getClass().toString(), "Creating date picker dialog with default value : " + year
					+ "-" + month + "-" + day);
			((DateTimeDialog) dialog).setDateTime(year, month, day, hour, min);
			break;
		}
		// Recorded on every show, because a reused dialog skips onCreateDialog.
		dialogId = id;
		activeDialog = dialog;
		pendingArgs = ex;
		super.onPrepareDialog(id, dialog, ex);
	}

	/**
	 * This method restores the values of the previous state of current activity
	 * from the supplied bundle.
	 * 
	 * @param savedInstanceState
	 *            The previous state of the activity to be restored
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Missing keys read as 0, not -1. A bundle without them therefore selects tab 0 and screen
		// 0.
		currentTab = savedInstanceState.getInt("currentTab");
		currentScreen = savedInstanceState.getInt("currentScreen");
		appState.restoreStateFromBundle();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// finish() sets this flag, so a resume that arrives after finishing skips the login check,
		// the navigation rebuild and tracking.
		if (!finished) {
			AppLog.info(getClass().toString(), "Master on resume");
			resumed = true;
			// -1 means no value was persisted, and the shared state is then left alone.
			if (currentTab != -1)
				appState.setPageIndex(currentTab);
			if (currentScreen != -1)
				appState.setLastResultCount(currentScreen);
			// The login is checked again on every resume because the shared state may have lost it
			// while the activity was in the background.
			if (appState.getLogin() == null) {
				AppLog.info(getClass().toString(), "Not logged in, re-launching application");
				ApplicationStateUtility.launchAndCloseAbove(this, MainActivity.class);
			} else {
				onSessionResumed();
				NavigationBar.buildNavigation(this);
				AnalyticsTracker.getInstance().trackActivity(this);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The values are written before super so they appear in the saved bundle that is logged
		// below, and so onRestoreInstanceState can read them back.
		outState.putInt("currentTab", currentTab);
		outState.putInt("currentScreen", currentScreen);
		appState.dumpStateToBundle();
		super.onSaveInstanceState(outState);
		AppLog.info(getClass().toString(), "Saved instance state : " + outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.getInstance().activityStarted();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsTracker.getInstance().activityStopped();
	}

	@Override
	public void setContentView(int layoutResId) {
		// The layout root must be a ViewGroup. Inflating with a null parent means the root's own
		// layout parameters are not applied.
		setContentView((ViewGroup) LayoutInflater.from(this).inflate(layoutResId, null));
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		// The root is kept only so onDestroy can clear its drawables. A non-ViewGroup root cannot
		// be stored here.
		contentRoot = (ViewGroup) view;
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		contentRoot = (ViewGroup) view;
	}
}
