/*
 * Covers side features under a logged-in session: sharing the app by mail, the survey, the
 * rate-the-app dialog, tracking a customer's location on a map, and phone-call notices. Each test
 * drives real screens under Robolectric with native graphics and lets queued work finish through
 * TestServer.idle(). It then reads outcomes from the server's logged mail and survey entries,
 * dialogs, toasts and ApplicationStateData. Failure paths compare log sizes before and after to
 * show that nothing was sent.
 */
package com.talbemex.activity;

import static com.talbemex.testsupport.Ui.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.galrilin.orchid.beans.ContactCompany;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.utilities.DialogHelper;
import com.google.android.maps.MapView;
import com.talbemex.testsupport.Screens;
import com.talbemex.testsupport.Sessions;
import com.talbemex.testsupport.TestServer;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Share the app, survey, rate the app, track location, phone-call notices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareSurveyLocationTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Every test needs a login, so this runs before each one and fails at once if the login is
	 * refused.
	 */
	@Before
	public void logIn() {
		assertNotNull(Sessions.loginBob());
	}

	/**
	 * Builds the activity from the given intent, null allowed, and lets its queued start-up work
	 * finish before returning it.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		TestServer.idle();
		return activity;
	}

	/**
	 * Asks the adapter for a fresh view of the row and clicks that view, which fires the row's own
	 * click handler and not the list's item listener.
	 */
	private static void tick(ListView list, int row) {
		list.getAdapter().getView(row, null, list).performClick();
	}

	/** The phone's contacts with an e-mail address. */
	public static final class PhoneContacts extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Every query returns the same single contact row with a name column and an e-mail column,
		 * whatever its arguments.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { Email.DISPLAY_NAME, Email.DATA });
			c.addRow(new Object[] { "Dan Brown", "dan@example.org" });
			return c;
		}
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void shareMailGoesToAPhoneContactAndAnEmployee() {
		// Registers PhoneContacts under the contacts authority so that the picker's phone list
		// reads from it.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		ShareAppActivity share = open(ShareAppActivity.class, null);
		Screens.png(share, "share");
		((EditText) share.findViewById(R.id.recipientsText)).setText("zed.kowalski@example.com");
		share.findViewById(R.id.addRecipientsBtn).performClick();
		// Robolectric records the picker request instead of running it, so the picker is built
		// from that intent and its result is handed back by hand.
		Intent pick = shadowOf(share).getNextStartedActivityForResult().intent;
		AddRecepientsActivity picker = open(AddRecepientsActivity.class, pick);
		tick((ListView) picker.findViewById(R.id.phoneEmailAddressesList), 0);
		picker.findViewById(R.id.nsContactsBtn).performClick();
		TestServer.idle();
		tick((ListView) picker.findViewById(R.id.NSemailAddressesList), 1); // Ann, Carol
		picker.findViewById(R.id.addBtn).performClick();
		// Deliver the picker's result intent to the share screen as RESULT_OK, as the system would
		// once the picker finished.
		shadowOf(share).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		share.findViewById(R.id.sendBtn).performClick();
		TestServer.idle();
		List<Map<String, String>> mails = TestServer.store().log("mail");
		Map<String, String> mail = mails.get(mails.size() - 1);
		// Recipients are joined with commas in the order they were added: the typed address, then
		// the phone contact from row 0, then the employee ticked at row 1.
		assertEquals("zed.kowalski@example.com,dan@example.org,carol@example.com", mail.get("to"));
		assertEquals("Bob Jones", mail.get("displayName"));
		assertTrue(mail.get("message").contains("id=com.talbemex.activity"));
		assertTrue(share.isFinishing());
	}

	@Test
	public void shareWithoutRecipientShowsMessage() {
		// The mail log size before the click; it must be unchanged afterwards.
		int sent = TestServer.store().log("mail").size();
		ShareAppActivity share = open(ShareAppActivity.class, null);
		share.findViewById(R.id.sendBtn).performClick();
		TestServer.idle();
		assertEquals("Please add at least one recipient.", message());
		assertEquals(sent, TestServer.store().log("mail").size());
	}

	private static SurveyFormActivity survey() {
		return open(SurveyFormActivity.class, null);
	}

	@Test
	public void surveyPostsTickedQuestionsAndText() {
		SurveyFormActivity form = survey();
		ViewGroup questions = (ViewGroup) form.findViewById(R.id.innerSurveyCheckboxLayout);
		// Tick the first and third questions; the posted result lists them 1-based, so child 0
		// gives 1 and child 2 gives 3, joined as "1,3".
		questions.getChildAt(0).findViewById(R.id.checkbox).performClick();
		questions.getChildAt(2).findViewById(R.id.checkbox).performClick();
		((EditText) form.findViewById(R.id.otherText)).setText("Offline maps");
		form.findViewById(R.id.submitBtn).performClick();
		TestServer.idle();
		List<Map<String, String>> answers = TestServer.store().log("survey");
		Map<String, String> answer = answers.get(answers.size() - 1);
		assertEquals("1,3", answer.get("result"));
		assertEquals("Offline maps", answer.get("other"));
		assertEquals("submitted", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
	}

	@Test
	public void emptySurveyIsNotSent() {
		int sent = TestServer.store().log("survey").size();
		survey().findViewById(R.id.submitBtn).performClick();
		TestServer.idle();
		assertEquals("Please fill the form before submitting.", message());
		assertEquals(sent, TestServer.store().log("survey").size());
	}

	@Test
	public void surveyWithoutServerShowsErrorInsteadOfCrashing() {
		SurveyFormActivity form = survey();
		((EditText) form.findViewById(R.id.otherText)).setText("Dark theme");
		// Point the server property at port 1 on the loopback address so the request cannot
		// connect, and restore the old value in finally so later tests reach TestServer.
		String server = System.getProperty("orchid.server");
		System.setProperty("orchid.server", "http://127.0.0.1:1");
		try {
			form.findViewById(R.id.submitBtn).performClick();
			TestServer.idle();
		} finally {
			System.setProperty("orchid.server", server);
		}
		assertEquals("Connection with Server Dropped. Please try again later.", message());
		// The form stays open after the failure.
		assertFalse(form.isFinishing());
	}

	/**
	 * Registers a store activity for this package's market intent so that the rate button has
	 * something to open.
	 */
	private void marketApp() {
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store";
		store.activityInfo.name = "Store";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
	}

	/**
	 * Raises the run counter in ApplicationStateData by count; the rate dialog decides from this
	 * counter.
	 */
	private static void runs(int count) {
		for (int i = 0; i < count; i++) {
			ApplicationStateData.getInstance().incrementAppRunCount();
		}
	}

	@Test
	public void rateDialogOnFifthRunOpensTheStore() {
		marketApp();
		// Five runs make the rate dialog show when the dashboard opens.
		runs(5);
		open(DashboardActivity.class, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btnRate).performClick();
		// Drain started intents until the ACTION_VIEW one, skipping any others the dashboard
		// launched; the loop ends on null if there is none.
		Intent started;
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (started != null && !Intent.ACTION_VIEW.equals(started.getAction()));
		assertEquals("market://details?id=com.talbemex.activity", started.getDataString());
		assertEquals(ApplicationStateData.RateAppState.ALREADY_RATED, ApplicationStateData.getInstance().getRateAppState());
	}

	@Test
	public void remindLaterAsksAgainFifteenRunsLater() {
		// A bare Activity hosts the dialog, so only DialogHelper's run counting is tested.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		runs(5);
		DialogHelper.showRateDialog(activity);
		// Remind me later at run 5 holds the dialog back: at run 19, 14 runs on, it stays hidden,
		// and at run 20 it shows again.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRemindMeLater).performClick();
		runs(14);
		DialogHelper.showRateDialog(activity);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		runs(1);
		DialogHelper.showRateDialog(activity);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rateWithoutStoreAppSaysSo() {
		DashboardActivity dashboard = open(DashboardActivity.class, null);
		dashboard.findViewById(R.id.rateAppBtn).performClick();
		// Without marketApp() nothing handles the market intent, so the button shows this message.
		assertEquals("There is no application to rate the app", message());
	}

	@Test
	public void trackLocationShowsTheAddressOfTheCustomerThere() {
		ContactCompany company = new ContactCompany();
		company.setName("Acme Corp");
		company.setIsPerson("false");
		company.setAddress("2955 Campus Drive");
		// The company reaches the detail screen as the "customer" extra, and its address is what
		// the map later reports.
		CompanyDetailActivity detail = open(CompanyDetailActivity.class, new Intent().putExtra("customer", company));
		RoboMenu menu = new RoboMenu(detail);
		// The options menu is built on a RoboMenu and Track Location is selected directly, since
		// no real menu is shown.
		detail.onCreateOptionsMenu(menu);
		detail.onOptionsItemSelected(menu.findMenuItem("Track Location"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		TrackLocationActivity map = open(TrackLocationActivity.class, shadowOf(detail).getNextStartedActivity());
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(37.5563);
		here.setLongitude(-122.2887);
		// The network fix becomes the map centre; in micro-degrees 37.5563 × 1,000,000 = 37556300.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		TestServer.idle();
		MapView mapView = (MapView) map.findViewById(R.id.mapView);
		assertEquals(37556300, mapView.getMapCenter().getLatitudeE6());
		long t = SystemClock.uptimeMillis();
		// An ACTION_UP 4 pixels above the map's centre acts as the tap, and the toast it yields
		// must carry the customer's address with city and postal code.
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, mapView.getWidth() / 2f, mapView.getHeight() / 2f - 4, 0));
		String shown = ShadowToast.getTextOfLatestToast();
		assertTrue(shown, shown.startsWith("Address:\n[2955 Campus Drive, San Mateo, "));
		assertTrue(shown, shown.contains("94403"));
		Screens.png(map, "track_location");
	}

	private void phoneState(String state, String number, String action) {
		Intent intent = new Intent(action);
		intent.putExtra(TelephonyManager.EXTRA_STATE, state);
		intent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		app.sendBroadcast(intent);
		TestServer.idle();
	}

	@Test
	public void ringingInternationalNumberShowsOneToast() {
		// An IDLE broadcast first puts the call watcher in a known state before the ring.
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null, TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		// The ring is signalled through the telephony call state, with its number, and through the
		// broadcast; together they must yield exactly one toast.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "+442079460000");
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, null, TelephonyManager.ACTION_PHONE_STATE_CHANGED); // the ring's broadcast
		assertEquals("International Call - Ringing (+442079460000)", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void dialingLocalNumberShowsToast() {
		// The outgoing-call broadcast carries the number and the off-hook change passes none, so
		// the toast must show the number from the broadcast.
		phoneState(null, "6505550101", Intent.ACTION_NEW_OUTGOING_CALL);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		assertEquals("Local Call - Dialing (6505550101)", ShadowToast.getTextOfLatestToast());
	}
}
