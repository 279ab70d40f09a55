/*
 * Robolectric tests that screen views and events reach the test server's analytics log, with Bob
 * logged in before each test. dispatchedUntil advances the server clock past the dispatch period
 * and then polls the log until the expected last page appears. pages reduces each hit to its page
 * or event, which keeps the assertions short. The second test checks that a screen opened while
 * tracking is declined leaves no view.
 */
package com.talbemex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.CheckBox;

import com.talbemex.testsupport.Sessions;
import com.talbemex.testsupport.TestServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Usage tracking: screen views reach the analytics host (the server replacement) each dispatch period. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@Before
	public void login() {
		assertNotNull(Sessions.loginBob());
	}

	/** Lets the default dispatch period (60 s) pass; returns the hits received up to and including the view of page last. */
	private static List<Map<String, String>> dispatchedUntil(String last) throws InterruptedException {
		TestServer.idleFor(60_000);
		List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
		// Polls at most 100 times with 50 ms between tries, about 5 seconds in all. On timeout it
		// returns whatever has been logged, so the assertion shows the partial list.
		for (int i = 0; i < 100 && (hits.isEmpty() || !last.equals(hits.get(hits.size() - 1).get("utmp"))); i++) {
			Thread.sleep(50);
			hits = TestServer.store().log("analytics");
		}
		return hits;
	}

	/** Page of each page view, event of each event. */
	private static List<String> pages(List<Map<String, String>> hits) {
		List<String> pages = new ArrayList<String>();
		for (Map<String, String> hit : hits) {
			// Page views carry utmp; events carry utme instead.
			pages.add(hit.containsKey("utmp") ? hit.get("utmp") : hit.get("utme"));
		}
		return pages;
	}

	@Test
	public void screenViewReachesTheServer() throws InterruptedException {
		Robolectric.buildActivity(DashboardActivity.class).setup();
		List<Map<String, String>> hits = dispatchedUntil("/DashboardActivity");
		assertEquals(List.of("/DashboardActivity"), pages(hits));
		// The first hit carries the tracking account id under utmac.
		assertEquals("UA-00000000-1", hits.get(0).get("utmac"));
	}

	/** Declined on What's new (its own view came first): preferences open untracked; permitted again there, saving and the dashboard are tracked. */
	@Test
	public void noScreenViewsWhileTheUserDeclines() throws InterruptedException {
		WhatsNewHelpActivity w = Robolectric.buildActivity(WhatsNewHelpActivity.class).setup().get();
		((CheckBox) w.findViewById(R.id.simpleCheckBox)).setChecked(false);
		// Unticking the box and pressing OK declines tracking after What's new has already logged
		// its own view.
		w.findViewById(R.id.okBtn).performClick();
		PreferenceActivity p = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		((CheckBox) p.findViewById(R.id.analyticsPermission)).setChecked(true);
		p.findViewById(R.id.submit).performClick();
		Robolectric.buildActivity(DashboardActivity.class).setup();
		// PreferenceActivity is missing from the list because it opened while tracking was
		// declined. The save event and the dashboard view follow once tracking is permitted again.
		assertEquals(List.of("/WhatsNewHelpActivity", "5(PreferenceActivity*Save Preferences*false)(1)", "/DashboardActivity"), pages(dispatchedUntil("/DashboardActivity")));
	}
}
