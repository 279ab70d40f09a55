/*
 * Tests of the dashboard reached after login: its tiles and navigation bar, the options menu and
 * drawer buttons, role change, logout, the syncs it starts and error reporting. dashboard() logs a
 * user in, takes the intent the login started, builds the dashboard from it, lets TestServer
 * finish, and then clears the queue of started activities. After that, next() sees only the
 * screens started by the test's own clicks. next() pops one started intent per call and returns
 * null when none remain, so tests check both the order in which screens start and that nothing
 * extra started.
 */
package com.talbemex.activity;

import static com.talbemex.testsupport.Ui.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;

import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.utilities.AppLog;
import com.talbemex.testsupport.Screens;
import com.talbemex.testsupport.Sessions;
import com.talbemex.testsupport.TestServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardActivityTest {

	/**
	 * Collects the intents started by every activity in the application, not just the dashboard.
	 */
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
	private ActivityController<DashboardActivity> controller;

	/** Logs in (Ann has three roles, Bob one) and opens the dashboard the login screen asked for. */
	private DashboardActivity dashboard(boolean ann) {
		Login login = ann ? Sessions.loginAnn() : Sessions.loginBob();
		assertNotNull(login);
		// getNextStartedActivity removes the intent, so this is the one the login screen started.
		Intent opened = app.getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), opened.getComponent().getClassName());
		controller = Robolectric.buildActivity(DashboardActivity.class, opened).setup();
		TestServer.idle();
		// Cleared so that login-time starts never reach next().
		app.clearNextStartedActivities();
		return controller.get();
	}

	private String next() {
		Intent i = app.getNextStartedActivity();
		// Returns null on an empty queue, which lets assertNull(next()) prove that nothing more
		// was started.
		return i == null ? null : i.getComponent().getClassName();
	}

	private void menu(DashboardActivity a, String title) {
		// RoboMenu is filled by the activity's own onCreateOptionsMenu, and the item is then found
		// by its visible title. The idle lets any server work the item starts complete.
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onOptionsItemSelected(menu.findMenuItem(title));
		TestServer.idle();
	}

	@Test
	public void loginShowsTilesAndNavigation() {
		DashboardActivity a = dashboard(false);
		ViewGroup bar = (ViewGroup) a.findViewById(R.id.navigationBar);
		assertEquals(12, bar.getChildCount());
		Screens.png(a, "dashboard");
		a.findViewById(R.id.contact).performClick();
		// The first use of a tile starts HelpActivity first and the tile's list second, so both
		// are popped in that order.
		assertEquals(HelpActivity.class.getName(), next());
		assertEquals(LocalContactListActivity.class.getName(), next());
		// Child 1 of the navigation bar opens the prospect list.
		bar.getChildAt(1).performClick();
		assertEquals(ProspectListActivity.class.getName(), next());
	}

	@Test
	public void listScreenShowsNavigationWithItsModuleMarked() {
		dashboard(false).findViewById(R.id.contact).performClick();
		// Skips the help screen's intent so the next one is the contact list's.
		app.getNextStartedActivity();
		LocalContactListActivity list = Robolectric.buildActivity(LocalContactListActivity.class, app.getNextStartedActivity()).setup().get();
		TestServer.idle();
		ViewGroup bar = (ViewGroup) list.findViewById(R.id.navigationBar);
		assertEquals(12, bar.getChildCount());
		// On the contact list, child 3 of the bar is marked as selected and child 0 is not.
		assertTrue(bar.getChildAt(3).isSelected() && !bar.getChildAt(0).isSelected());
	}

	@Test
	public void menuAndDrawerOpenTheirScreens() {
		DashboardActivity a = dashboard(false);
		menu(a, "Preferences");
		assertEquals(HelpActivity.class.getName(), next());
		assertEquals(PreferenceActivity.class.getName(), next());
		a.findViewById(R.id.shareAppBtn).performClick();
		assertEquals(ShareAppActivity.class.getName(), next());
		a.findViewById(R.id.surveyFormBtn).performClick();
		assertEquals(SurveyFormActivity.class.getName(), next());
		// The market intent only resolves once a matching ResolveInfo is registered. Without it,
		// the rate button would have no activity to start.
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + a.getPackageName()));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store";
		store.activityInfo.name = "Store";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(market, store);
		a.findViewById(R.id.rateAppBtn).performClick();
		// The started intent must carry the same market URI that was built from the package name.
		assertEquals(market.getData(), app.getNextStartedActivity().getData());
	}

	@Test
	public void changeRoleSwitchesTheLoginsRole() {
		DashboardActivity a = dashboard(true);
		menu(a, "Change Role");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select a Role", shadowOf(dialog).getTitle().toString());
		// item 0 is the current-role header; the last item is Orchid Labs Ltd. - Sales Rep
		shadowOf(dialog).clickOnItem(dialog.getListView().getCount() - 1);
		TestServer.idle();
		// Both the account and the role id change after the last role in the dialog is chosen.
		assertEquals("TSTDRV2002", ApplicationStateData.getInstance().getLogin().getAccount());
		assertEquals("1014", ApplicationStateData.getInstance().getLogin().getUserRoleInternalId());
	}

	@Test
	public void logoutClearsKeptLoginAndOpensLogin() {
		// The final argument asks for the login to be kept, so the database holds a kept login
		// before logout.
		Sessions.login(Sessions.BOB, Sessions.BOB_PASSWORD, null, true);
		assertNotNull(db().getKeepSignedInLogin());
		controller = Robolectric.buildActivity(DashboardActivity.class, app.getNextStartedActivity()).setup();
		app.clearNextStartedActivities();
		menu(controller.get(), "Logout");
		assertNull(ApplicationStateData.getInstance().getLogin());
		assertNull(db().getKeepSignedInLogin());
		// The intent that logout started is taken and handed to the dashboard as a new intent.
		// Only after that is a LoginActivity start expected.
		controller.newIntent(app.getNextStartedActivity());
		assertEquals(LoginActivity.class.getName(), next());
	}

	@Test
	public void customFieldsAndCountriesLandInTheDatabase() {
		dashboard(false);
		Login login = ApplicationStateData.getInstance().getLogin();
		DBAdapter db = db();
		// Both sync switches must be on after the dashboard's first run, and the synced data is
		// read back for the same role and user.
		assertTrue(db.isCustomFieldSyncEnabled(login) && db.isCountryListSyncEnabled(login));
		assertEquals(5, db.getCustomFields(login.getUserRoleInternalId(), login.getUserId().toString()).size());
		assertEquals("Canada", db.getCountries().get(0).getCountryName());
	}

	@Test
	public void loggedErrorReachesTheServer() throws InterruptedException {
		dashboard(false);
		// The error report is sent in the background. The loop polls every 100 ms, up to 200 times
		// (about 20 s), and keeps the entry whose error is "boom". If none ever arrives, report
		// stays null and the assertion below throws.
		AppLog.errorWithError("DashboardTest", "failed", new IllegalStateException("boom"));
		Map<String, String> report = null;
		for (int i = 0; i < 200 && report == null; i++) {
			Thread.sleep(100);
			for (Map<String, String> r : TestServer.store().log("errorReport")) {
				report = "boom".equals(r.get("error")) ? r : report;
			}
		}
		assertEquals("IllegalStateException", report.get("exceptionName"));
		assertEquals("DashboardTest", report.get("tag"));
		// The report carries the role id of the logged-in user.
		assertEquals("1014", report.get("role"));
	}

	// ---- rules ----

	@Test
	public void licenceGatedTilesStayLockedUnlicensed() {
		DashboardActivity a = dashboard(false);
		// Calendar and time tracking both send an unlicensed user to licence activation. The final
		// null proves that no other screen started.
		a.findViewById(R.id.calendar).performClick();
		assertEquals(LicenseActivationActivity.class.getName(), next());
		a.findViewById(R.id.timeTrack).performClick();
		assertEquals(LicenseActivationActivity.class.getName(), next());
		assertNull(next());
	}

	@Test
	public void helpOverlayOnlyOnFirstTileUseAndNoRoleChoiceWithOneRole() {
		DashboardActivity a = dashboard(false);
		a.findViewById(R.id.customer).performClick();
		assertEquals(HelpActivity.class.getName(), next());
		// Building the help screen stands in for having seen it. After that, the next tile opens
		// its list directly, with no help screen first.
		Robolectric.buildActivity(HelpActivity.class).setup();
		app.clearNextStartedActivities();
		a.findViewById(R.id.lead).performClick();
		assertEquals(LeadListActivity.class.getName(), next());
		assertNull(next());
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		// Bob has a single role, so the menu has no "Change Role" item.
		assertNull(menu.findMenuItem("Change Role"));
	}
}
