/*
 * Robolectric tests for the business card feature against the in-process TestServer. They cover
 * uploads with no bundle, a valid bundle and an expired bundle, a failed bundle purchase, saving a
 * card locally, and push messages for finished cards. The shared helper `takePicture` drives the
 * camera screen, and `pushCard` feeds a push intent straight to the service. Most steps that reach
 * the server are followed by `TestServer.idle()`, so the queued work runs before the assertions
 * read the server store, the database or the last message shown.
 */
package com.talbemex.activity;

import static com.talbemex.testsupport.Ui.db;
import static com.talbemex.testsupport.Ui.installPlayBilling;
import static com.talbemex.testsupport.Ui.message;
import static com.talbemex.testsupport.Ui.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.ExifInterface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.talbemex.testsupport.Sessions;
import com.talbemex.testsupport.TestServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class BusinessCardsTest {

	/** Opens the camera screen, lets the device create the preview surface, and takes a picture. */
	private static TakePicActivity takePicture() {
		TakePicActivity pic = Robolectric.buildActivity(TakePicActivity.class).setup().get();
		FrameLayout frame = pic.findViewById(R.id.previewFrame);
		// The preview SurfaceView is taken as the last child of the frame, so anything added to
		// the frame after it would be picked up here instead.
		SurfaceView preview = (SurfaceView) frame.getChildAt(frame.getChildCount() - 1);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Robolectric never creates a real surface, so every registered callback is fired by hand;
		// the activity only gets its surface through these calls.
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		// 480 wide by 800 high is a portrait size, which the portrait test further down relies on
		// to expect ORIENTATION_NORMAL.
		holder.emitSurfaceChanged(PixelFormat.RGB_565, 480, 800);
		pic.findViewById(R.id.grabCardBtn).performClick();
		return pic;
	}

	@Test
	public void withoutBundleUploadAsksForOneAndPurchaseEndsUnpaid() {
		// Bob is given no bundle, so the upload must be refused with the buy-a-bundle message.
		Sessions.loginBob();
		TakePicActivity pic = takePicture();
		pic.findViewById(R.id.sendCardToServerBtn).performClick();
		TestServer.idle();
		assertEquals("Please buy business card bundle to use card grab feature", message());

		BusinessCardsActivity cards = Robolectric.buildActivity(BusinessCardsActivity.class).setup().get();
		cards.findViewById(R.id.btnPurchaseBundle).performClick();
		// The purchase screen is started for a result, so its intent is captured and used to build
		// that screen directly.
		Intent purchase = shadowOf(cards).getNextStartedActivityForResult().intent;
		// Billing is installed before the purchase screen is built, so the screen finds it when it
		// sets up.
		installPlayBilling();
		BusinessCardBundlePurchaseActivity screen = Robolectric.buildActivity(BusinessCardBundlePurchaseActivity.class, purchase).setup().get();
		TestServer.idle();
		screen.findViewById(R.id.btnBundleType).performClick();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		// The bundle dialog offers exactly two choices; picking item 0 labels the button with the
		// 100-card bundle.
		assertEquals(2, options.getListView().getAdapter().getCount());
		shadowOf(options).clickOnItem(0);
		assertEquals("100 business cards - $ 19.99", ((TextView) screen.findViewById(R.id.btnBundleType)).getText().toString());
		((EditText) screen.findViewById(R.id.editDomain)).setText("example.com");
		screen.findViewById(R.id.btnOK).performClick();
		TestServer.idle();
		// After the billing request fails, Bob's balance must read -1. One cancellation record
		// must also be logged, naming the card bundle and carrying a registration id.
		assertEquals("Billing request failed.", message());
		assertEquals(-1, TestServer.store().bundleBalance(Sessions.BOB));
		assertEquals("card bundle", TestServer.store().log("cancellation").get(0).get("what"));
		assertNotNull(TestServer.store().log("cancellation").get(0).get("registrationId"));
	}

	@Test
	public void withBundleThePictureIsUploaded() {
		// Five cards with an expiry far in the future, so the bundle is valid when the upload
		// runs.
		TestServer.store().grantBundle(Sessions.ANN, 5, "2099-12-31");
		Sessions.loginAnn();
		Robolectric.buildActivity(DashboardActivity.class).setup();
		TakePicActivity pic = takePicture();
		pic.findViewById(R.id.sendCardToServerBtn).performClick();
		TestServer.idle();
		assertEquals(Sessions.ANN, TestServer.store().log("businessCard").get(0).get("email"));
		// A single upload uses up one card, so the balance goes from 5 to 4, and the camera screen
		// closes afterwards.
		assertEquals(4, TestServer.store().bundleBalance(Sessions.ANN));
		assertTrue(pic.isFinishing());
	}

	@Test
	public void cardSavedInPortraitIsKeptAsPortrait() {
		Login ann = Sessions.loginAnn();
		takePicture().findViewById(R.id.saveBtn).performClick();
		assertEquals(ExifInterface.ORIENTATION_NORMAL, db().getBusinessCards(ann).get(0).getOrientation());
	}

	@Test
	public void expiredBundleBlocksTheUpload() {
		// The expiry date is already past, so the upload is refused even though cards remain. No
		// idle call is needed because the message is expected at once.
		TestServer.store().grantBundle(Sessions.ANN, 5, "2000-01-01");
		Sessions.loginAnn();
		takePicture().findViewById(R.id.sendCardToServerBtn).performClick();
		assertEquals("Business card bundle expired, Please buy business card bundle to use card grab feature", message());
	}

	/** The push message the server sends once a card of the user is read. */
	private static void pushCard(Login user) {
		// Every extra is sent as a string, as in a real push; user_id is taken from the given
		// login, so the card is addressed to that user.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("user_id", user.getUserId().toString())
				.putExtra("user_role_internal_id", "1014").putExtra("internal_id", "555").putExtra("success", "true")
				.putExtra("msg", "Your card Jane Roe is ready").putExtra("fullName", "Jane Roe")
				.putExtra("firstName", "Jane").putExtra("lastName", "Roe").putExtra("email", "jane@roe.example")
				.putExtra("country", "_unitedStates").putExtra("state", "WA");
		// The intent is handed straight to handleIntent, so it is processed at once on the test
		// thread.
		Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
	}

	private static List<Notification> notifications() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
	}

	private static String notificationText() {
		// String.valueOf turns a missing text into the string "null" rather than throwing, so such
		// a case fails the equality check with a readable value.
		return String.valueOf(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void cardPushedWhileSignedOutIsAnnouncedByTheDashboard() {
		Login bob = Sessions.loginBob();
		// Clearing the login in the app state makes the push arrive while nobody is signed in.
		ApplicationStateData.getInstance().setLogin(null);
		pushCard(bob);
		// While signed out, the push only stores the card and posts no notification.
		assertTrue(notifications().isEmpty());
		Sessions.loginBob();
		// Building the dashboard after login announces the stored card and empties the pending
		// list for that user.
		Robolectric.buildActivity(DashboardActivity.class).setup();
		assertEquals("Your card Jane Roe is ready", notificationText());
		assertTrue(db().getPendingBusinessCards(ApplicationStateData.getInstance().getLogin()).isEmpty());
	}

	@Test
	public void pushedCardIsNotifiedListedAndBecomesAContact() {
		Login bob = Sessions.loginBob();
		Robolectric.buildActivity(DashboardActivity.class).setup(); // syncs the countries and states
		TestServer.idle();
		pushCard(bob);
		assertEquals("Your card Jane Roe is ready", notificationText());
		// Tapping the notification must open the business card list.
		assertEquals(BusinessCardsActivity.class.getName(), shadowOf(notifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());

		BusinessCardsActivity cards = Robolectric.buildActivity(BusinessCardsActivity.class).setup().get();
		TestServer.idle();
		ListView list = cards.getListView();
		// The pushed card shows up as the only row; choosing item 1 of its dialog starts the
		// add-contact screen, which comes up with the pushed first name already filled in.
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent add = shadowOf(cards).getNextStartedActivity();
		ContactAddActivity contact = Robolectric.buildActivity(ContactAddActivity.class, add).setup().get();
		assertEquals("Jane", ((EditText) contact.findViewById(R.id.firstName)).getText().toString());
		TestServer.idle();
		contact.findViewById(R.id.submit).performClick();
		TestServer.idle();
		// The state sent in the push, WA, must reach the server's contact record, which works only
		// because the dashboard synced the states first.
		assertEquals("WA", record("contact", "email", "jane@roe.example").get("state"));
	}
}
