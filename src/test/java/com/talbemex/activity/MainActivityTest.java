/*
 * Checks the start-up path through MainActivity. On a first start it launches
 * BillingResponseProcessorService and then, once 3000 ms of queued work have run, LoginActivity.
 * With a kept login it goes straight to DashboardActivity and restores that login, role included,
 * into ApplicationStateData.
 */
package com.talbemex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.service.BillingResponseProcessorService;
import com.talbemex.testsupport.Sessions;
import com.talbemex.testsupport.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	@Test
	public void firstStartStartsBillingServiceThenLogin() {
		TestServer.start();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(BillingResponseProcessorService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		// Let 3000 ms of queued work run so that the hand-over after the splash takes place.
		TestServer.idleFor(3000);
		assertEquals(LoginActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void keptLoginGoesToDashboardWithItsRole() {
		// Log in with the last argument true so that a login is kept, then clear the in-memory
		// login and the dashboard start it caused, so what follows can only come from
		// MainActivity.
		Sessions.login(Sessions.ANN, Sessions.ANN_PASSWORD, "Orchid Labs Ltd. - Sales Rep", true);
		ApplicationStateData.getInstance().setLogin(null);
		app.clearNextStartedActivities();
		Robolectric.buildActivity(MainActivity.class).setup();
		TestServer.idleFor(3000);
		Intent next = app.getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("TSTDRV2002", ApplicationStateData.getInstance().getLogin().getAccount());
		assertEquals("1014", ApplicationStateData.getInstance().getLogin().getUserRoleInternalId());
	}
}
