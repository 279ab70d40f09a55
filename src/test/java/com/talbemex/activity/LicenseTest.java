package com.talbemex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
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

	private static final int[] KEY_FIELDS = {R.id.licenseKeyFirst, R.id.licenseKeySecond, R.id.licenseKeyThird, R.id.licenseKeyFourth};

	static String latestDialogText() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	static void activate(String... keyParts) {
		LicenseActivationActivity a = Robolectric.buildActivity(LicenseActivationActivity.class).setup().get();
		((EditText) a.findViewById(R.id.licenseDomain)).setText("example.com");
		for (int i = 0; i < 4; i++) {
			((EditText) a.findViewById(KEY_FIELDS[i])).setText(keyParts[i]);
		}
		a.findViewById(R.id.licenseKeyOk).performClick();
		TestServer.idle();
	}

	@Test
	public void malformedKeyShowsTheMessage() {
		Sessions.loginBob();
		activate("ABCD", "EFGH", "IJ1L", "MNOP");
		assertEquals("Invalid license key specified.", latestDialogText());
	}

	@Test
	public void wellFormedKeyIsRefusedAndGatedPlacesStayLocked() {
		Sessions.loginBob();
		activate("ABCD", "EFGH", "IJKL", "MNOP");
		assertEquals("Licence validation is not available", latestDialogText());
		assertNotEquals(1, ApplicationStateData.getInstance().getReminderInterval());
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		dashboard.findViewById(R.id.calendar).performClick();
		assertEquals(LicenseActivationActivity.class.getName(),
				shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registrationListsOptionsAndEndsUnpaid() {
		Sessions.loginBob();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", InAppBillingService.class.getName()), new InAppBillingService());
		LicenseRegistrationActivity screen = Robolectric.buildActivity(LicenseRegistrationActivity.class).setup().get();
		TestServer.idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.licenseRegistrationNormalPanel).getVisibility());
		screen.findViewById(R.id.licenseTypeButton).performClick();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(7, options.getListView().getAdapter().getCount());
		shadowOf(options).clickOnItem(5);
		assertEquals("5 users, 1 year - $ 499.0", ((TextView) screen.findViewById(R.id.licenseTypeButton)).getText().toString());
		((EditText) screen.findViewById(R.id.licenseDomain)).setText("example.com");
		screen.findViewById(R.id.licenseKeyOk).performClick();
		TestServer.idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.licenseRegistrationNormalPanel).getVisibility());
		assertTrue(ApplicationStateData.getInstance().getFeatureHelper().getLicensesForLogin(null).isEmpty());
		assertNotEquals(1, ApplicationStateData.getInstance().getReminderInterval());
	}

	@Test
	public void pendingUnpaidPurchaseIsCancelledByTheService() {
		Sessions.loginBob();
		BillingDbAdapter db = ApplicationStateData.getInstance().getFeatureHelper();
		db.savePendingPurchaseResponse(new PendingPurchaseResponse("orchid.cards.100", "CANCELED", "GPA.1", 1000L,
				"BCBundleRegistration|77|CARD-77|1|TSTDRV1001|" + Sessions.BOB));
		ServiceController<BillingResponseProcessorService> service =
				Robolectric.buildService(BillingResponseProcessorService.class).create().startCommand(0, 1);
		new PurchaseResponseProcessor(service.get()).run();
		service.destroy();
		assertTrue(db.getPendingPurchaseResponses().isEmpty());
		assertTrue(TestServer.store().log("cancellation").toString().contains("registrationId=77"));
		ShadowNotificationManager notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
		assertEquals("Billing request failed.", String.valueOf(notifications.getAllNotifications().get(0).extras.getCharSequence("android.text")));
	}

	@Test
	public void pendingPurchasedRowGrantsNothingWithoutPayment() {
		Sessions.loginBob();
		BillingDbAdapter db = ApplicationStateData.getInstance().getFeatureHelper();
		db.savePendingPurchaseResponse(new PendingPurchaseResponse("orchid.cards.100", "PURCHASED", "GPA.2", 2000L,
				"BCBundleRegistration|78|CARD-78|1|TSTDRV1001|" + Sessions.BOB));
		new PurchaseResponseProcessor(RuntimeEnvironment.getApplication()).run();
		assertEquals(1, db.getPendingPurchaseResponses().size());
		assertEquals(-1, TestServer.store().bundleBalance(Sessions.BOB));
	}
}
