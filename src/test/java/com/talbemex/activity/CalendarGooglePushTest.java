/*
 * Drives the calendar's push to Google Calendar end to end under Robolectric, with the test
 * server's calendar endpoint answering in Google's place. Each push goes through inBackground,
 * which moves the app's async tasks onto real threads, keeps the test server answering and picks
 * an account in the chooser until a toast reports the outcome. google() then reads the endpoint's
 * event list back as summary-at-start strings. The tests use it to compare what reached the
 * calendar after pushes from detail screens, after an edit saved with the push box ticked, and
 * after a full sync that follows a server-side delete. Every test starts in UTC with a logged-in
 * session and the month view open.
 */
package com.talbemex.activity;

import static com.talbemex.activity.CalendarTest.day;
import static com.talbemex.activity.CalendarTest.detailOf;
import static com.talbemex.activity.CalendarTest.menu;
import static com.talbemex.activity.CalendarTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrilin.orchid.googlecalendar.GoogleCalendarPushTask;
import com.google.gson.Gson;
import com.talbemex.testsupport.Sessions;
import com.talbemex.testsupport.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** Pushes to Google Calendar; the server replacement's calendar endpoint stands for Google's. */
@RunWith(RobolectricTestRunner.class)
public class CalendarGooglePushTest {

	/**
	 * Toast text that marks a push as finished; the tests pass it to inBackground as the
	 * completion condition.
	 */
	private static final String DONE = "Google Calendar push was successful";

	@Before
	public void signIn() {
		// Fixes the default zone so the midnights built by day() and the timed starts read back
		// from the endpoint, which end in Z, fall on the same days on every machine.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Sessions.loginAnn();
		open(CalendarMonthViewActivity.class, "selectedDate", day(2012, 5, 1));
	}

	/**
	 * Does the action with the app's tasks on background threads (the push blocks its thread while
	 * it waits for the account manager and the account chooser), until done; picks the first
	 * account when the chooser asks.
	 */
	static void inBackground(Runnable action, BooleanSupplier done) {
		// Clears earlier toasts so that a success toast left by a previous push cannot satisfy
		// done at once.
		ShadowToast.reset();
		ExecutorService threads = Executors.newCachedThreadPool();
		// Sends the app's async tasks to a real thread pool, so a task can block on the account
		// manager while this thread keeps polling and answering the chooser.
		ShadowPausedAsyncTask.overrideExecutor(threads);
		action.run();
		// Polls at most 300 times with a 50 ms sleep each round, about 15 seconds in all, before
		// giving up.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			// Lets the test server answer pending requests on every round.
			TestServer.idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Answers only the account chooser, by picking its first entry; any other dialog is
			// left alone.
			if (d != null && d.isShowing() && "Choose Account".equals(String.valueOf(shadowOf(d).getTitle()))) {
				shadowOf(d).clickOnItem(0);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Turns an interruption into a test failure rather than swallowing it.
				throw new AssertionError(e);
			}
		}
		// Restores synchronous execution before the pool is shut down, so async tasks started
		// later in the test are not handed to a stopped executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		threads.shutdown();
		// Fails the test when every round ran out without the expected toast appearing.
		assertTrue(done.getAsBoolean());
	}

	static BooleanSupplier toast(String text) {
		return () -> ShadowToast.showedToast(text);
	}

	static void pushFromDetail(java.util.Date date) {
		Activity detail = detailOf(date);
		// Chooses options-menu item 9 on the detail screen and counts the push as done only once
		// the success toast has shown.
		inBackground(() -> menu(detail, 9), toast(DONE));
	}

	/** Summary to start of each event in the calendar endpoint. */
	static List<String> google() throws Exception {
		// Reads the endpoint directly over HTTP from the server base URL held in the orchid.server
		// system property, without going through the app.
		URL url = new URL(System.getProperty("orchid.server") + "/calendar/v3/calendars/primary/events");
		try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
			List<String> out = new ArrayList<String>();
			// Parses the body as a generic map; items is a list of event maps, kept in response
			// order.
			for (Object item : (List<?>) new Gson().fromJson(in, Map.class).get("items")) {
				Map<?, ?> start = (Map<?, ?>) ((Map<?, ?>) item).get("start");
				// Timed events carry start.dateTime and all-day ones carry start.date; dateTime is
				// preferred, so an all-day entry prints only its day.
				out.add(((Map<?, ?>) item).get("summary") + " @ "
						+ (start.get("dateTime") != null ? start.get("dateTime") : start.get("date")));
			}
			return out;
		}
	}

	@Test
	public void pushEditAndDeleteReachGoogle() throws Exception {
		// Registers a Google account with a cached token for the calendar scope, so the push finds
		// both an account and a token without any sign-in screen.
		Account account = new Account("ann.smith@gmail.com", "com.google");
		AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
		shadowOf(am).addAccount(account);
		am.setAuthToken(account, "oauth2:https://www.googleapis.com/auth/calendar", "token-1");

		// Pushes three items from their detail screens; each call waits for its own success toast.
		pushFromDetail(day(2012, 5, 2));
		pushFromDetail(day(2012, 6, 29));
		pushFromDetail(day(2012, 4, 25));
		// The timed event keeps its UTC time, while the all-day event and the task show only a
		// day, and the task's summary gains a Task: prefix.
		assertEquals(List.of("Kick-off meeting with Initech @ 2012-05-02T09:00:00.000Z",
				"Quarterly review @ 2012-06-29", "Task: Prepare Initech proposal @ 2012-04-25"), google());

		Activity task = detailOf(day(2012, 4, 25));
		menu(task, 11);
		// Edits the task through its editor with the push box ticked, so saving also pushes.
		CalendarAddEditTask edit = open(CalendarAddEditTask.class, shadowOf(task).getNextStartedActivity());
		((TextView) edit.findViewById(R.id.taskTitleVal)).setText("Send Initech proposal");
		((CheckBox) edit.findViewById(R.id.pushToGoogle)).setChecked(true);
		inBackground(() -> edit.findViewById(R.id.saveBtn).performClick(), toast(DONE));
		// The edited task replaces its entry in place: it is still third in the list and the count
		// stays at three.
		assertEquals("Task: Send Initech proposal @ 2012-04-25", google().get(2));
		assertEquals(3, google().size());

		// Removes event 702 from the server store only; the assertions below expect no Quarterly
		// review entry once the sync has run.
		TestServer.store().remove("event", "702");
		CalendarMonthViewActivity month = open(CalendarMonthViewActivity.class, "selectedDate", day(2012, 5, 1));
		// Chooses month-view menu item 15, then lets the server answer before the push starts.
		menu(month, 15);
		TestServer.idle();
		// Starts the sync-wide push directly rather than through a menu, waiting for the same
		// success toast.
		inBackground(() -> GoogleCalendarPushTask.forSync(month, true, false), toast(DONE));
		List<String> online = google();
		assertTrue(online.contains("Kick-off meeting with Initech @ 2012-05-02T09:00:00.000Z"));
		assertTrue(online.contains("Task: Send Initech proposal @ 2012-04-25"));
		assertTrue(online.stream().noneMatch(s -> s.startsWith("Quarterly review")));
		// Four entries in all, so the sync added entries beyond the earlier pushes while it
		// dropped the deleted one.
		assertEquals(4, online.size());
	}

	@Test
	public void withoutAccountTheAppSaysSo() {
		Activity detail = detailOf(day(2012, 5, 2));
		// With no account registered, the push ends with a toast asking for one instead of the
		// success toast, and inBackground waits for that message.
		inBackground(() -> menu(detail, 9), toast("Please add an account for syncing in the Android Settings first."));
	}
}
