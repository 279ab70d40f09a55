/*
 * Shows the main tile screen once a session is ready. Each tile stores the chosen entity id in the
 * shared app state, starts that entity's list screen and may stack the help overlay on top. On
 * every session resume it starts background refreshes of custom fields and the country list when
 * their sync is not enabled for the login. Each task sets a named flag in the app state before its
 * work and clears it afterwards. Session setup also wires the tiles, registers with GCM and turns
 * stored pending business cards into notifications before offering the rate dialog, while the
 * options menu, sliding drawer and keys add preferences, role switching, logout, sharing, rating
 * and survey actions.
 */
package com.talbemex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.SlidingDrawer;

import com.galrilin.orchid.activity.generic.MasterActivity;
import com.galrilin.orchid.beans.BusinessCard;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.business.CountryService;
import com.galrilin.orchid.business.CustomFieldService;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.entity.EntityType;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.ApplicationStateUtility;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.tracking.AnalyticsTracker;
import com.google.android.gcm.GCMRegistrar;

import java.util.List;
import java.util.Map;

/**
 * Activity for displaying the dashboard.
 */
public class DashboardActivity extends MasterActivity implements OnClickListener {
	public DashboardActivity() {
		super(true);
	}

	/* Custom Fields refresh Task */
	final static class CustomFieldsRefreshTask
			extends NetworkTask<DashboardActivity> {
		/**
		 * Static nested task that reaches the activity only through getContext(); every hook
		 * checks for null, so a task whose activity is gone neither fetches nor touches the
		 * "custom_fields" flag.
		 */
		public CustomFieldsRefreshTask(final DashboardActivity a_context) {
			super(a_context, false, false, false);
		}

		@Override
		protected void onBeforeExecute() {
			// Raises the "custom_fields" flag before the background work starts, so code reading
			// the app state can see a fetch is under way.
			final DashboardActivity mContext = getContext();
			if (mContext != null) {
				mContext.appState.setFlagTrue("custom_fields");
			}
		}

		@Override
		protected TaskResult runInBackground(final Map<String, Object> options)
				throws ServiceException, ConnectionException {
			final DashboardActivity mContext = getContext();
			// The result is created as successful up front and returned unchanged, even when the
			// context is gone and nothing was fetched.
			final TaskResult res = new TaskResult(true);

			if (mContext != null) {
				// Fetches for the login held by the activity's own app state field.
				new CustomFieldService().fetchCustomFields(mContext.appState
						.getLogin());
			}
			return res;
		}

		@Override
		protected void onCleanup() {
			// Clears the "custom_fields" marker set in onBeforeExecute so the app state no longer reports
			// the task as running.
			final DashboardActivity mContext = getContext();
			if (mContext != null) {
				mContext.appState.setFlagFalse("custom_fields");
			}

		}
	}

	/* Country List refresh Task */
	final static class CountryListRefreshTask extends
			NetworkTask<DashboardActivity> {
		public CountryListRefreshTask(final DashboardActivity a_context) {
			super(a_context, false, false, false);
		}

		@Override
		protected void onBeforeExecute() {
			final DashboardActivity mContext = getContext();
			if (mContext != null) {
				// This "country_list" flag is the one onSessionResumed checks before starting
				// another load.
				mContext.appState.setFlagTrue("country_list");
			}
		}

		@Override
		protected TaskResult runInBackground(final Map<String, Object> options) {
			final DashboardActivity mContext = getContext();
			final TaskResult res = new TaskResult(true);

			if (mContext != null) {
				// Unlike the custom-field task, this reads the login from the ApplicationStateData
				// singleton rather than from the activity's app state field.
				new CountryService().loadCountries(ApplicationStateData.getInstance()
						.getLogin());
			}
			return res;
		}

		@Override
		protected void onCleanup() {
			final DashboardActivity mContext = getContext();
			if (mContext != null) {
				// Clearing the flag lets a later resume start another country load if country list
				// sync is still not enabled.
				mContext.appState.setFlagFalse("country_list");
			}

		}
	}

	@Override
	public void onSessionResumed() {
		AppLog.debug(logTag, "onResumeSub");
		/* Fetch custom fields */
		if (!getDbAdapter().isCustomFieldSyncEnabled(appState.getLogin())) {
			// Runs whenever custom field sync is not enabled for the current login.
			new CustomFieldsRefreshTask(this).start();
		}

		// The getFlag check keeps repeated resumes from starting a second country load while
		// one marked "country_list" is still running.
		if (!getDbAdapter().isCountryListSyncEnabled(appState.getLogin())
				&& !ApplicationStateData.getInstance().getFlag("country_list")) {

			AppLog.debug(logTag, "refreshing country list inside onResumeSub!!! ");
			new CountryListRefreshTask(this).start();

		}

		AppLog.info(this.getClass().toString(), "Dashboard on resume");

		// Without a login the user is sent to LoginActivity with the activities above it closed;
		// with one, a first launch for that login additionally opens WhatsNewHelpActivity.
		if (appState != null && appState.getLogin() != null) {
			if (getDbAdapter().isFirstLaunch(appState.getLogin())) {
				ApplicationStateUtility.launchActivity(this,
						WhatsNewHelpActivity.class);
			}
		} else {
			ApplicationStateUtility.launchAndCloseAbove(this,
					LoginActivity.class);
		}
	}

	/**
	 * Tiles and the drawer are looked up in onSessionReady and stay null until then.
	 */
	private ImageButton customerButton;
	private ImageButton prospectButton;
	private ImageButton leadButton;
	private ImageButton contactButton;
	private ImageButton casesButton;
	private ImageButton opportunityButton;
	private ImageButton quoteButton;
	private ImageButton calendarButton;
	private ImageButton businessCardButton;
	private SlidingDrawer slidingDrawer;
	private ImageButton timeTrackButton;

	/**
	 * Menu ids offset from Menu.FIRST (5, 6 and 7 above it); handleMenuItem switches on these
	 * exact values, so they must stay distinct.
	 */
	private static final int OPT_MORE = Menu.FIRST + 5;
	private static final int OPT_LOGOUT = Menu.FIRST + 6;
	private static final int OPT_SWITCH_ROLE = Menu.FIRST + 7;

	@Override
	public void onSessionReady(final Bundle savedInstanceState) {
		setContentView(R.layout.dashboard);

		// found views
		customerButton = (ImageButton) findViewById(R.id.customer);
		prospectButton = (ImageButton) findViewById(R.id.prospect);
		leadButton = (ImageButton) findViewById(R.id.lead);
		contactButton = (ImageButton) findViewById(R.id.contact);
		casesButton = (ImageButton) findViewById(R.id.cases);
		opportunityButton = (ImageButton) findViewById(R.id.opportunity);
		quoteButton = (ImageButton) findViewById(R.id.quote);
		calendarButton = (ImageButton) findViewById(R.id.calendar);
		businessCardButton = (ImageButton) findViewById(R.id.cardMunch);
		slidingDrawer = (SlidingDrawer) findViewById(R.id.drawer);
		timeTrackButton = (ImageButton) findViewById(R.id.timeTrack);

		// GCM
		GCMRegistrar.a(this);
		GCMRegistrar.b(this);
		// register is called only when getRegistrationId returns an empty string; any stored id is
		// just logged.
		final String regId = GCMRegistrar.getRegistrationId(this);
		if (regId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		} else {
			AppLog.debug("GCM", "Already registered");
		}

		// Every list tile follows the same steps: store the entity id as both page index and last
		// result count in the app state, start the list activity, then stack HelpActivity on top
		// when isUserAllowed() returns true. HelpActivity switches off the first-navigation flag
		// for the login once shown.
		customerButton.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				// set entity type.
				appState.setPageIndex(EntityType.CUSTOMERS.getId());
				appState.setLastResultCount(EntityType.CUSTOMERS.getId());

				final Intent intent = new Intent(DashboardActivity.this,
						CustomerListActivity.class);
				startActivity(intent);

				if (isUserAllowed()) {
					ApplicationStateUtility.launchActivity(
							DashboardActivity.this, HelpActivity.class);
				}

			}
		});

		prospectButton.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				// set entity type.
				appState.setPageIndex(EntityType.PROSPECTS.getId());
				appState.setLastResultCount(EntityType.PROSPECTS.getId());

				final Intent intent = new Intent(DashboardActivity.this,
						ProspectListActivity.class);
				startActivity(intent);

				if (isUserAllowed()) {
					ApplicationStateUtility.launchActivity(
							DashboardActivity.this, HelpActivity.class);
				}

			}
		});

		leadButton.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				// set entity type.
				appState.setPageIndex(EntityType.LEADS.getId());
				appState.setLastResultCount(EntityType.LEADS.getId());

				final Intent intent = new Intent(DashboardActivity.this,
						LeadListActivity.class);
				startActivity(intent);

				if (isUserAllowed()) {
					ApplicationStateUtility.launchActivity(
							DashboardActivity.this, HelpActivity.class);
				}

			}
		});

		contactButton.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				// set entity type.
				appState.setPageIndex(EntityType.CONTACTS.getId());
				appState.setLastResultCount(EntityType.CONTACTS.getId());

				final Intent intent = new Intent(DashboardActivity.this,
						LocalContactListActivity.class);
				startActivity(intent);

				if (isUserAllowed()) {
					ApplicationStateUtility.launchActivity(
							DashboardActivity.this, HelpActivity.class);
				}

			}
		});

		casesButton.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				// set entity type.
				appState.setPageIndex(EntityType.CASES.getId());
				appState.setLastResultCount(EntityType.CASES.getId());

				final Intent intent = new Intent(DashboardActivity.this,
						LocalCaseListActivity.class);
				startActivity(intent);

				if (isUserAllowed()) {
					ApplicationStateUtility.launchActivity(
							DashboardActivity.this, HelpActivity.class);
				}

			}
		});

		opportunityButton.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				// set entity type.
				appState.setPageIndex(EntityType.OPPORTUNITIES.getId());
				appState.setLastResultCount(EntityType.OPPORTUNITIES.getId());

				final Intent intent = new Intent(DashboardActivity.this,
						LocalOpportunityListActivity.class);
				startActivity(intent);

				if (isUserAllowed()) {
					ApplicationStateUtility.launchActivity(
							DashboardActivity.this, HelpActivity.class);
				}

			}
		});

		quoteButton.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				// set entity type.
				appState.setPageIndex(EntityType.QUOTES.getId());
				appState.setLastResultCount(EntityType.QUOTES.getId());

				final Intent intent = new Intent(DashboardActivity.this,
						LocalQuoteListActivity.class);
				startActivity(intent);

				if (isUserAllowed()) {
					ApplicationStateUtility.launchActivity(
							DashboardActivity.this, HelpActivity.class);
				}

			}
		});

		calendarButton.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {

				// Any reminder interval other than 1 diverts to LicenseActivationActivity and
				// skips the calendar entirely; only the value 1 opens the month view.
				if (appState.getReminderInterval() != 1) {

					ApplicationStateUtility.launchActivity(
							DashboardActivity.this,
							LicenseActivationActivity.class);
				} else {
					// set entity type.
					appState.setPageIndex(EntityType.CALENDAR.getId());
					appState.setLastResultCount(EntityType.CALENDAR.getId());

					final Intent intent = new Intent(DashboardActivity.this,
							CalendarMonthViewActivity.class);
					startActivity(intent);

					if (isUserAllowed()) {
						ApplicationStateUtility.launchActivity(
								DashboardActivity.this, HelpActivity.class);
					}
				}

			}
		});

		// Same flow as the list tiles; the business card screen is also where the notifications
		// raised below lead.
		businessCardButton.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				appState.setPageIndex(EntityType.BUSINESS_CARD.getId());
				appState.setLastResultCount(EntityType.BUSINESS_CARD.getId());

				final Intent intent = new Intent(DashboardActivity.this,
						BusinessCardsActivity.class);
				startActivity(intent);

				if (isUserAllowed()) {
					ApplicationStateUtility.launchActivity(
							DashboardActivity.this, HelpActivity.class);
				}
			}
		});

		timeTrackButton.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				// Same gate as the calendar tile: time tracking opens only when the reminder
				// interval is exactly 1, otherwise license activation is shown.
				if (appState.getReminderInterval() != 1) {

					ApplicationStateUtility.launchActivity(
							DashboardActivity.this,
							LicenseActivationActivity.class);
				} else {
					// set entity type.
					appState.setPageIndex(EntityType.TIME_TRACK.getId());
					appState.setLastResultCount(EntityType.TIME_TRACK.getId());

					final Intent intent = new Intent(DashboardActivity.this,
							MyTimeTrackListActivity.class);
					startActivity(intent);

					if (isUserAllowed()) {
						ApplicationStateUtility.launchActivity(
								DashboardActivity.this, HelpActivity.class);
					}

				}
			}
		});

		// Display notifications.
		final Login login = ApplicationStateData.getInstance().getLogin();
		// Reads the pending cards stored for the current login; GCMIntentService saves cards with
		// notification status "_pending" when they arrive for a user other than the one logged in.
		final List<BusinessCard> cards = getDbAdapter()
				.getPendingBusinessCards(login);
		final Intent intent = new Intent().setClass(this,
				BusinessCardsActivity.class);
		// With no pending cards nothing is shown. One card shows its own message, while two or
		// more share one notification with the generic multiple-card text, so a single
		// notification is raised in either case.
		if (cards.size() > 0) {
			final String title = getResources().getString(R.string.app_name);
			final String message = getResources().getString(
					R.string.notficationMultipleMessage);
			if (cards.size() == 1) {
				// Show a notification with details.
				DialogHelper.showNotification(this, title, cards.get(0)
						.getMessage(), true, intent);
				// Set the notification status in db as completed.
				final BusinessCard card = cards.get(0);
				// Marks the card "_completed" and saves it back through the shared db adapter, the
				// same status GCMIntentService assigns when it notifies the logged-in user
				// directly.
				card.setNotificationStatus("_completed");
				ApplicationStateData.getInstance().getDbAdapter()
						.saveBusinessCard(login, card);
			} else {
				// send a notification that multiple cards have arrived.
				DialogHelper.showNotification(this, title, message, true,
						intent);
				// Every card in the batch gets the completed status, not only the first one.
				for (BusinessCard card : cards) {
					card.setNotificationStatus("_completed");
					ApplicationStateData.getInstance().getDbAdapter()
							.saveBusinessCard(login, card);
				}
			}
		}
		// show rate dialog
		DialogHelper.showRateDialog(this);

	}

	@Override
	protected void onNewIntentHook(final Intent intent) {
		// An intent carrying a "closeAndLaunch" class extra relaunches that activity with
		// everything above it closed; intents without it are ignored.
		@SuppressWarnings("unchecked")
		final Class<Activity> killClass = (Class<Activity>) intent
				.getSerializableExtra("closeAndLaunch");
		if (intent != null && killClass != null) {
			ApplicationStateUtility.launchAndCloseAbove(this, killClass);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Menu
		menu.add(Menu.NONE, OPT_MORE, Menu.NONE, "Preferences").setIcon(
				R.drawable.menu_preferences);
		// "Change Role" is added only when the db adapter returns more than one role for the
		// logged-in user id; with one role or none it is omitted.
		if (appState
				.getDbAdapter()
				.getUserRoles(ApplicationStateData.getInstance().getLogin()
						.getUserId()).size() > 1) {
			menu.add(Menu.NONE, OPT_SWITCH_ROLE, Menu.NONE, "Change Role")
					.setIcon(R.drawable.menu_switchrole);
		}
		menu.add(Menu.NONE, OPT_LOGOUT, Menu.NONE, "Logout").setIcon(
				R.drawable.menu_logout);

		// Returning true lets the platform show the menu.
		return true;
	}

	@Override
	public boolean handleMenuItem(final MenuItem item) {
		switch (item.getItemId()) {
		case OPT_MORE: {
			final ApplicationStateData data = ApplicationStateData.getInstance();
			data.setPageIndex(EntityType.MORE.getId());
			// Preferences are marked with the MORE entity id and a fixed last result count of 1000
			// before the preference screen is brought to the front.
			data.setLastResultCount(1000);

			// bring preference activity to front.
			ApplicationStateUtility.bringToFront(this,
					PreferenceActivity.class);
			if (isUserAllowed()) {
				ApplicationStateUtility.launchActivity(this, HelpActivity.class);
			}

			return true;
		}

		case OPT_SWITCH_ROLE: {
			// Show role selection dialog.
			ApplicationStateUtility.showRoleSelectionDialog(this, appState
					.getLogin().getUserId().toString());
			return true;
		}
		case OPT_LOGOUT: {
			ApplicationStateUtility.logout(this);
			return true;
		}

		}

		// Item ids matching none of the cases fall through to the platform's
		// onOptionsItemSelected.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// While the drawer is open, any key, not only back, closes it and is consumed; otherwise
		// the key goes to the superclass.
		if (slidingDrawer.isOpened()) {
			slidingDrawer.toggle();
			return true;
		} else
			return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onClick(final View v) {
		// The drawer is closed before dispatching, so it also closes for ids that match none of
		// the cases.
		slidingDrawer.animateClose();
		switch (v.getId()) {
		case R.id.shareAppBtn: {
			ApplicationStateUtility.launchActivity(this, ShareAppActivity.class);
			break;
		}
		case R.id.rateAppBtn: {
			ApplicationStateData.getInstance().rateApp(this);
			break;
		}
		case R.id.surveyFormBtn: {
			ApplicationStateUtility.launchActivity(this, SurveyFormActivity.class);
			break;
		}
		}
	}

	@Override
	public boolean handleOptionsItem(final MenuItem item) {
		// Returns false for every item.
		return false;
	}

	@Override
	public void onBackPressed() {
		final String label = "Exit";
		// Runs the default back handling, then tracks the exit with the inherited showsNavigation
		// value and the label "Exit", and finishes the activity.
		super.onBackPressed();
		// [START] For tracking
		AnalyticsTracker.getInstance().trackEvent(this,
				showsNavigation, label, 1);
		// [END] For tracking
		finish();
	}
}
