/*
 * Lets the user edit per-login sync and list settings, analytics consent and calendar sync
 * options, and triggers a background refresh of custom fields. onSessionReady builds the calendar
 * account and interval spinners from Google accounts and saved app preferences. onSessionResumed
 * loads the per-login values through the DBAdapter held in settings and wires the update and
 * submit buttons. Submitting first saves the calendar options and analytics consent, then
 * validates the maximum list size before storing the per-login values and closing.
 * CustomFieldsUpdateTask runs the fetch as a NetworkTask, raising the "custom_fields" flag in
 * onBeforeExecute and lowering it in onCleanup.
 */
package com.talbemex.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterActivity;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.business.CustomFieldService;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.entity.EntityType;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.service.BillingResponseProcessorService;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.ApplicationStateUtility;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.ConnectivityChecker;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.tracking.AnalyticsTracker;

import java.util.Map;

public class PreferenceActivity extends MasterActivity {

	/**
	 * Labels and intervalSeconds are parallel arrays: the spinner position indexes both, so index
	 * 3 shows "6 Hours" and stores 6*60*60 = 21600 seconds. They must keep the same length and
	 * order.
	 */
	static final String[] intervalLabels = new String[] { "15 Minutes",
			"30 Minutes", "1 Hour", "6 Hours", "12 Hours", "24 Hours" };
	static final int[] intervalSeconds = new int[] { 15 * 60, 30 * 60,
			60 * 60, 6 * 60 * 60, 12 * 60 * 60, 24 * 60 * 60 };

	/**
	 * Assigned in onSessionReady and read in onSessionResumed and the submit handler, so it must
	 * be set before either runs.
	 */
	private DBAdapter settings;

	private CheckBox autoStartCheckBox;
	private CheckBox analyticsCheckBox;
	private Button submitButton;
	private Button updateCustomFieldsButton;
	private EditText maxRecordsEdit;

	private CheckBox calendarAutoSyncCheckBox;
	private Spinner calendarAccountsSpinner;
	Spinner calendarIntervalSpinner;

	public PreferenceActivity() {
		super(false);
	}

	private void populateIntervalSpinner() {
		ArrayAdapter<String> intervalAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, intervalLabels);
		intervalAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		calendarIntervalSpinner.setAdapter(intervalAdapter);
		calendarIntervalSpinner.setPrompt("Select Interval");

		// 0 is returned when no interval is saved. Because 0 matches no table entry, no selection
		// is made and the spinner keeps its initial position; a stored value is selected only if
		// it equals a table entry exactly.
		int customIntervalSeconds = appState.getPrefInt("SyncCalendarInterval", 0);

		for (int i = 0; i < intervalSeconds.length; i++) {
			if (intervalSeconds[i] == customIntervalSeconds) {
				calendarIntervalSpinner.setSelection(i);
			}
		}
	}

	@Override
	public final void onSessionReady(final Bundle savedInstanceState) {
		setContentView(R.layout.preference);
		appState.setPageIndex(EntityType.MORE.getId());
		appState.setLastResultCount(1000);
		((TextView) findViewById(R.id.topBarText))
				.setText("Preferences");
		settings = getDbAdapter();
		autoStartCheckBox = (CheckBox) findViewById(R.id.autoStartSync);
		analyticsCheckBox = (CheckBox) findViewById(R.id.analyticsPermission);
		submitButton = (Button) findViewById(R.id.submit);
		updateCustomFieldsButton = (Button) findViewById(R.id.updateCustomFields);
		maxRecordsEdit = (EditText) findViewById(R.id.maxRecord);
		findViewById(R.id.aboutUs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				ApplicationStateUtility.launchActivity(PreferenceActivity.this, AboutUsActivity.class);
			}
		});

		boolean analyticsPermitted = getDbAdapter().isAnalyticsPermitted();
		analyticsCheckBox.setChecked(analyticsPermitted);

		this.calendarAutoSyncCheckBox = (CheckBox) this
				.findViewById(R.id.calendarAutoSyncEnabled);
		this.calendarAccountsSpinner = (Spinner) this
				.findViewById(R.id.calendarSyncAccounts);
		this.calendarIntervalSpinner = (Spinner) this
				.findViewById(R.id.calendarSyncInterval);

		// Only accounts of type "com.google" are offered; with none, a single placeholder label
		// fills the spinner and every calendar control is disabled.
		Account[] googleAccounts = AccountManager.get(this).getAccountsByType(
				"com.google");

		String[] accountNameList = null;
		if (googleAccounts.length > 0) {
			accountNameList = new String[googleAccounts.length];

			for (int i = 0; i < googleAccounts.length; i++) {
				accountNameList[i] = googleAccounts[i].name;
			}
		} else {
			accountNameList = new String[] { "No Account available" };
		}
		ArrayAdapter<String> calendarAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, accountNameList);
		calendarAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		calendarAccountsSpinner.setAdapter(calendarAdapter);
		calendarAccountsSpinner.setPrompt("Choose Account");
		String accountName;

		if (googleAccounts.length > 0) {
			// The saved name is matched ignoring case; if nothing matches, the spinner stays on
			// its first account.
			accountName = appState.getPrefString("SyncCalendarAccoutName", "")
					.trim();

			for (int i = 0; i < accountNameList.length; i++) {
				if (accountNameList[i].equalsIgnoreCase(accountName)) {
					calendarAccountsSpinner.setSelection(i);
				}
			}

		} else { // Disabling controls of calendar sync
			this.calendarAccountsSpinner.setEnabled(false);
			this.calendarAutoSyncCheckBox.setChecked(false);
			calendarAutoSyncCheckBox.setEnabled(false);
			this.calendarIntervalSpinner.setEnabled(false);
		}
		populateIntervalSpinner();

		// This runs after the no-account branch, so a saved true re-checks the box even while it
		// is disabled. saveCalendarSyncOptions still stores false in that case, because it also
		// requires the box to be enabled.
		if (this.appState
				.getPrefBoolean("SyncCalendarAutoSyncEnabled")) {
			calendarAutoSyncCheckBox.setChecked(true);
		} else {
			this.calendarAutoSyncCheckBox.setChecked(false);
			this.calendarIntervalSpinner.setEnabled(false);
		}
		// Keeps the interval spinner enabled only while the auto-sync box is checked.
		calendarAutoSyncCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							PreferenceActivity.this.calendarIntervalSpinner
									.setEnabled(true);
						} else {
							PreferenceActivity.this.calendarIntervalSpinner
									.setEnabled(false);
						}
					}
				});
	}

	@Override
	public final void onSessionResumed() {
		// auto-sync flag for the current login session.
		Login login = appState.getLogin();
		Boolean autoStartSync = settings.isAutoStartSyncEnabled(login);
		autoStartCheckBox.setChecked(autoStartSync);

		Login loginProperties = appState.getLogin();
		Integer maxRecordsVal = settings.getListThreshold(loginProperties);
		// A missing or zero threshold is shown as 1000.
		if (maxRecordsVal == null || maxRecordsVal == 0) {
			maxRecordsVal = 1000;
		}
		maxRecordsEdit.setText("" + maxRecordsVal);
		// Both click listeners are set on every resume, each replacing the one set before.
		updateCustomFieldsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Any reminder interval other than 1 sends the user to LicenseActivationActivity
				// and logs the event with value 0. Only value 1 goes on to the network check, logs
				// value 1 and starts the update task.
				if (appState.getReminderInterval() != 1) {
					ApplicationStateUtility.launchActivity(PreferenceActivity.this,
							LicenseActivationActivity.class);
					AnalyticsTracker.getInstance().trackEvent(
							PreferenceActivity.this,
							true,
							"Update Custom Fields",
							0);
				} else {
					if (!ConnectivityChecker.getInstance()
							.isNetworkAvailable(PreferenceActivity.this)) {
						DialogHelper.showAlert(PreferenceActivity.this,
								"No Network Available. Please Try Later.");
					} else {
						AnalyticsTracker.getInstance().trackEvent(
								PreferenceActivity.this,
								true,
								"Update Custom Fields",
								1);
						CustomFieldsUpdateTask task = new CustomFieldsUpdateTask(
								PreferenceActivity.this);
						task.start();
					}
				}
			}
		});

		submitButton.setEnabled(true);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Calendar options and analytics consent are saved before the list size is
				// validated, so they persist even when the size is rejected and the screen stays
				// open.
				saveCalendarSyncOptions();

				getDbAdapter().setAnalyticsPermitted(
						analyticsCheckBox.isChecked());
				AnalyticsTracker.refreshSettings();
				if (maxRecordsEdit.getText().toString().equals("")) {
					DialogHelper.showOkDialog(PreferenceActivity.this, "Error",
							"Please enter the maximum size of the list");
				} else {

					Integer maxRecords;
					try {
						AppLog.debug(
								"PreferenceActivity",
								"maxRecords="
										+ maxRecordsEdit.getText().toString());
						// A non-numeric entry throws here, shows an error and returns without
						// saving the per-login values.
						maxRecords = Integer.parseInt(maxRecordsEdit.getText()
								.toString());
					} catch (NumberFormatException e) {
						DialogHelper.showOkDialog(PreferenceActivity.this,
								"Error", "Only Integer values are allowed");

						return;
					}

					// The accepted range is 100 to 1500 inclusive: 2000 or 50 is refused, while
					// 500 is stored with the auto-start flag and the screen closes.
					if (maxRecords > 1500
							|| maxRecords < 100) {
						DialogHelper.showAlert(PreferenceActivity.this,
								"You cannot enter value greater than 1500 or less than 100");
					} else {
						settings.setAutoStartSync(appState.getLogin(),
								autoStartCheckBox.isChecked());
						settings.setListThreshold(appState.getLogin(), maxRecords);

						AnalyticsTracker.getInstance().trackEvent(PreferenceActivity.this,
								false, "Save Preferences", 1);
						DialogHelper.showToast(PreferenceActivity.this,
								"Your changes have been saved");
						finish();
					}
				}
			}

		});
	}

	public final void saveCalendarSyncOptions() {
		AppLog.info("PreferenceActivity", "onSaveCalendarSyncOptions");

		// Auto-sync is stored true only when the box is both checked and enabled.
		if (this.calendarAutoSyncCheckBox.isChecked()
				&& this.calendarAutoSyncCheckBox.isEnabled()) {

			appState.putPrefBoolean("SyncCalendarAutoSyncEnabled", true);

		} else {
			appState.putPrefBoolean("SyncCalendarAutoSyncEnabled", false);
		}
		// A disabled account spinner means no Google account was found, so an empty name is stored
		// instead of the placeholder label.
		if (this.calendarAccountsSpinner.isEnabled()) {

			String accountName = this.calendarAccountsSpinner.getSelectedItem()
					.toString();
			appState.putPrefString("SyncCalendarAccoutName",
					accountName);
		} else {
			appState.putPrefString("SyncCalendarAccoutName", "");
		}

		// getSelectedItemPosition returns -1 when nothing is selected, so this check keeps the
		// array index in range. A disabled spinner stores 0, which populateIntervalSpinner matches
		// to no entry.
		if (this.calendarIntervalSpinner.isEnabled()
				&& this.calendarIntervalSpinner.getSelectedItemPosition() >= 0) {

			int interval = PreferenceActivity.intervalSeconds[this.calendarIntervalSpinner
					.getSelectedItemPosition()];

			appState.putPrefInt("SyncCalendarInterval", interval);

		} else {
			appState.putPrefInt("SyncCalendarInterval", 0);
		}
		AppLog.info("PreferenceActivity", "Calendar Sync options saved");

		// The service is stopped and started again so it is restarted after the new values are
		// written.
		PreferenceActivity.this.stopService(new Intent(
				PreferenceActivity.this, BillingResponseProcessorService.class));
		PreferenceActivity.this.startService(new Intent(
				PreferenceActivity.this, BillingResponseProcessorService.class));

	}

	/**
	 * As a static nested class it holds no implicit reference to the activity and reaches it only
	 * through getContext, which each hook checks for null.
	 */
	static final class CustomFieldsUpdateTask extends
			NetworkTask<PreferenceActivity> {

		/**
		 * Instantiates a new customFields update task.
		 *
		 * @param context
		 *            the context
		 */
		public CustomFieldsUpdateTask(final PreferenceActivity context) {
			super(context, false,
				context.getResources().getString(R.string.textCustomFieldsUpdating));
		}
		
		@Override
		protected final void onBeforeExecute() {
			PreferenceActivity context = getContext();
			if (context != null) {
				context.appState.setFlagTrue("custom_fields");
			}
		}

		@Override
		protected final TaskResult runInBackground(final Map<String, Object> data)
				throws ServiceException, ConnectionException {
			PreferenceActivity context = getContext();
			// When the method returns the result is always successful, even if the context was
			// null and nothing was fetched. A ServiceException or ConnectionException from
			// fetchCustomFields leaves through the throws clause instead.
			TaskResult result = new TaskResult(true);
			if (context != null) {
				CustomFieldService cs = new CustomFieldService();
				cs.fetchCustomFields(context.appState.getLogin());
			}
			return result;
		}

		@Override
		protected final void onDelivered(TaskResult result) {
			PreferenceActivity context = getContext();
			if (context != null) {
				DialogHelper.showMessage(context, "Success",
						"Custom fields list updated successfully!");
			}
		}
		
		@Override
		protected final void onCleanup() {
			PreferenceActivity context = getContext();
			if (context != null) {
				// Lowers the flag raised in onBeforeExecute.
				context.appState.setFlagFalse("custom_fields");
			}
		}

	}

	/**
	 * Satisfies the base hook with no action on pause.
	 */
	@Override
	protected final void onPauseHook() {

	}

	/**
	 * Satisfies the base hook with no action when a new intent arrives.
	 */
	@Override
	protected final void onNewIntentHook(Intent intent) {

	}
}
