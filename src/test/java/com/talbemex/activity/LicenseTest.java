/*
 * Tests of licence activation, the paid registration flow and the processing of pending purchases,
 * all against TestServer. activate builds the activation screen, fills in the domain and the four
 * key parts in order, submits and idles, and the tests then check the message shown and that no
 * licence took effect. The purchase test stores a pending response directly and runs the processor
 * against a started service, then checks the database, the server's cancellation log and the
 * notification.
 */
package com.talbemex.activity;

import static com.talbemex.testsupport.Ui.installPlayBilling;
import static com.talbemex.testsupport.Ui.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrilin.orchid.beans.PendingPurchaseResponse;
import com.galrilin.orchid.database.BillingDbAdapter;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.service.BillingResponseProcessorService;
import com.galrilin.orchid.service.PurchaseResponseProcessor;
import com.talbemex.testsupport.Sessions;
import com.talbemex.testsupport.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

	/**
	 * Same order as the key parts passed to activate.
	 */
	private static final int[] KEY_FIELDS = {R.id.licenseKeyFirst, R.id.licenseKeySecond, R.id.licenseKeyThird, R.id.licenseKeyFourth};

	private static void activate(String... keyParts) {
		LicenseActivationActivity a = Robolectric.buildActivity(LicenseActivationActivity.class).setup().get();
		((EditText) a.findViewById(R.id.licenseDomain)).setText("example.com");
		// Reads four parts, so fewer than four arguments would throw.
		for (int i = 0; i < 4; i++) {
			((EditText) a.findViewById(KEY_FIELDS[i])).setText(keyParts[i]);
		}
		a.findViewById(R.id.licenseKeyOk).performClick();
		TestServer.idle();
	}

	@Test
	public void malformedKeyShowsTheMessage() {
		Sessions.loginBob();
		// Differs from the next test's key only in the third part, and that difference is enough
		// to fail the format check.
		activate("ABCD", "EFGH", "IJ1L", "MNOP");
		assertEquals("Invalid license key specified.", message());
	}

	@Test
	public void wellFormedKeyIsRefusedAndGatedPlacesStayLocked() {
		Sessions.loginBob();
		activate("ABCD", "EFGH", "IJKL", "MNOP");
		assertEquals("Licence validation is not available", message());
		// After a refused key, the reminder interval must not have been set to 1.
		assertNotEquals(1, ApplicationStateData.getInstance().getReminderInterval());
	}

	@Test
	public void registrationListsOptionsAndEndsUnpaid() {
		Sessions.loginBob();
		// Billing is installed before the registration screen is built, since the screen's panel
		// and options are checked right after it opens.
		installPlayBilling();
		LicenseRegistrationActivity screen = Robolectric.buildActivity(LicenseRegistrationActivity.class).setup().get();
		TestServer.idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.licenseRegistrationNormalPanel).getVisibility());
		screen.findViewById(R.id.licenseTypeButton).performClick();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(7, options.getListView().getAdapter().getCount());
		// Option 5 of the seven becomes the button's label, with the user count, term and price.
		shadowOf(options).clickOnItem(5);
		assertEquals("5 users, 1 year - $ 499.0", ((TextView) screen.findViewById(R.id.licenseTypeButton)).getText().toString());
		((EditText) screen.findViewById(R.id.licenseDomain)).setText("example.com");
		screen.findViewById(R.id.licenseKeyOk).performClick();
		TestServer.idle();
		assertEquals("Billing request failed.", message());
		// The failed billing request must still send a cancellation carrying a registration id to
		// the server.
		assertNotNull(TestServer.store().log("cancellation").get(0).get("registrationId"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.licenseRegistrationNormalPanel).getVisibility());
		// No licence is recorded, and the reminder interval is left unchanged.
		assertTrue(ApplicationStateData.getInstance().getFeatureHelper().getLicensesForLogin(null).isEmpty());
		assertNotEquals(1, ApplicationStateData.getInstance().getReminderInterval());
	}

	@Test
	public void pendingUnpaidPurchaseIsCancelledByTheService() {
		Sessions.loginBob();
		BillingDbAdapter db = ApplicationStateData.getInstance().getFeatureHelper();
		// A stored "CANCELED" response for Bob. The 77 in its payload is what the cancellation log
		// is searched for below.
		db.savePendingPurchaseResponse(new PendingPurchaseResponse("orchid.cards.100", "CANCELED", "GPA.1", 1000L,
				"BCBundleRegistration|77|CARD-77|1|TSTDRV1001|" + Sessions.BOB));
		ServiceController<BillingResponseProcessorService> service =
				Robolectric.buildService(BillingResponseProcessorService.class).create().startCommand(0, 1);
		// run is called directly, so the processing finishes on the test thread before the checks.
		new PurchaseResponseProcessor(service.get()).run();
		service.destroy();
		// Processing removes the pending response from the database.
		assertTrue(db.getPendingPurchaseResponses().isEmpty());
		assertTrue(TestServer.store().log("cancellation").toString().contains("registrationId=77"));
		ShadowNotificationManager notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
		// The notification text is read from the "android.text" extra, where Notification stores
		// its body text.
		assertEquals("Billing request failed.", String.valueOf(notifications.getAllNotifications().get(0).extras.getCharSequence("android.text")));
	}
}
