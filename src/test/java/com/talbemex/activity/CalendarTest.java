/*
 * Exercises the calendar screens under Robolectric against the test server: the month, day and
 * week views, the detail screens of events, tasks and phone calls, and the add and edit forms.
 * Shared helpers build dates, start activities and then let the server answer, walk the view tree
 * for views with a given id, pick options-menu items and follow the intent an activity started
 * into the next screen; the push tests reuse them. Each test runs in UTC with a logged-in session,
 * and most check both what the screen shows and what the server store holds afterwards. The
 * recurrence tests add repeating events and check which month cells show an event marker.
 */
package com.talbemex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrilin.orchid.beans.CalendarEvent;
import com.galrilin.orchid.business.EventBal;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.talbemex.testsupport.Screens;
import com.talbemex.testsupport.Sessions;
import com.talbemex.testsupport.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** Calendar screens, started behind the dashboard's licence gate with a logged-in session. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarTest {

	@Before
	public void signIn() {
		// A UTC default zone keeps the midnights from day() and the server's dates on the same day
		// boundaries.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Sessions.loginAnn();
	}

	/**
	 * Builds local midnight of the day in the default zone; month is one-based here, so month 5
	 * becomes Calendar month 4, which is May.
	 */
	static Date day(int year, int month, int day) {
		return new GregorianCalendar(year, month - 1, day).getTime();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() runs create, start and resume, so the screen has already sent its requests
		// before the server is idled.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Drains the test server so that loads started during setup have finished before the
		// caller asserts.
		TestServer.idle();
		return activity;
	}

	static <T extends Activity> T open(Class<T> type, String key, java.io.Serializable value) {
		return open(type, new Intent().putExtra(key, value));
	}

	/** Views under root with the id, in layout order. */
	static List<View> all(View root, int id, List<View> out) {
		// Depth-first with the parent before its children, so matches come out in layout order;
		// one list is passed down and filled through the recursion.
		if (root.getId() == id) {
			out.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				all(((ViewGroup) root).getChildAt(i), id, out);
			}
		}
		return out;
	}

	/** The month cell showing the date. */
	static View cell(Activity month, Date date) {
		for (View b : all(month.getWindow().getDecorView(), R.id.calendarMonthViewButton, new ArrayList<View>())) {
			// Month buttons carry their Date as their tag, and equals needs the exact instant, so
			// the date must be a midnight such as day() builds.
			if (date.equals(b.getTag())) {
				// Returns the button's parent, the cell that also holds the indicator views.
				return (View) b.getParent();
			}
		}
		// Fails when the date is not on the visible month grid.
		throw new AssertionError("no cell " + date);
	}

	static boolean shown(View cell, int id) {
		// If the cell has no view with this id, findViewById returns null and the visibility call
		// throws.
		return cell.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void syncFillsMonthAndDayViews() {
		CalendarMonthViewActivity month = open(CalendarMonthViewActivity.class, "selectedDate", day(2012, 5, 1));
		assertEquals("May 2012", ((TextView) month.findViewById(R.id.calendarViewTitle)).getText().toString());
		// An event on one day and a task on the next each mark their cell with the matching
		// indicator.
		assertTrue(shown(cell(month, day(2012, 5, 2)), R.id.calendarMonthViewCellEventsIndicator));
		assertTrue(shown(cell(month, day(2012, 5, 3)), R.id.calendarMonthViewCellTaskIndicator));
		// Going back a month starts new loads, so the server is idled before the cells are
		// checked.
		month.findViewById(R.id.calendarViewPrevious).performClick();
		TestServer.idle();
		assertTrue(shown(cell(month, day(2012, 4, 12)), R.id.calendarMonthViewCellPhoneCallsIndicator));
		assertTrue(shown(cell(month, day(2012, 4, 25)), R.id.calendarMonthViewCellTaskIndicator));

		// Clicking a day starts the day view; that intent is replayed through open to build the
		// screen.
		cell(month, day(2012, 4, 12)).findViewById(R.id.calendarMonthViewButton).performClick();
		CalendarDayViewActivity dayView = open(CalendarDayViewActivity.class,
				shadowOf(month).getNextStartedActivity());
		List<View> items = all(dayView.getWindow().getDecorView(), R.id.eventName, new ArrayList<View>());
		assertEquals(1, items.size());
		assertEquals("Follow-up on start-up defect", ((TextView) items.get(0)).getText().toString());
		Screens.png(dayView, "calendar-day");

		// The week view is reached through an options-menu choice on the day view.
		menu(dayView, R.id.weekViewItem);
		CalendarWeekViewActivity week = open(CalendarWeekViewActivity.class, shadowOf(dayView).getNextStartedActivity());
		List<String> cells = new ArrayList<String>();
		for (View b : all(week.getWindow().getDecorView(), R.id.calendarWeekViewCellButton, new ArrayList<View>())) {
			// Week cells are buttons whose text is the item's title.
			cells.add(((TextView) b).getText().toString());
		}
		assertTrue(cells.contains("Follow-up on start-up defect"));
		Screens.png(week, "calendar-week");
	}

	/** Chooses the options-menu item with the id, as the user would. */
	static void menu(Activity activity, int id) {
		// The off-screen menu is filled by the activity's own onCreateOptionsMenu, and the item
		// looked up by id is handed to onOptionsItemSelected; an id the activity never added
		// reaches the handler as null.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(id));
	}

	/** Opens the day view of the date and the detail of its first item. */
	static Activity detailOf(Date date) {
		CalendarDayViewActivity dayView = open(CalendarDayViewActivity.class, "selectedDate", date);
		// Clicks the first item name in layout order; the day must hold at least one item, or
		// get(0) throws.
		all(dayView.getWindow().getDecorView(), R.id.eventName, new ArrayList<View>()).get(0).performClick();
		Intent next = shadowOf(dayView).getNextStartedActivity();
		try {
			// Loads the started class by name from the intent, so one helper opens event, task or
			// phone-call detail screens alike.
			return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static Map<String, String> onServer(String table, String id) {
		// Scans the table's records one by one; returns null when no record has the id, so callers
		// that chain get() then fail with a NullPointerException.
		for (Map<String, String> r : TestServer.store().records(table)) {
			if (id.equals(r.get("id"))) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void detailsOfEachKind() {
		// Each of these days holds one item of a different kind, and detailOf opens the matching
		// detail screen for it.
		Activity event = detailOf(day(2012, 5, 2));
		assertTrue(event instanceof CalendarEventDetailActivity);
		assertEquals("Kick-off meeting with Initech", text(event, R.id.eventDetailsVal));
		assertEquals("Initech, Austin", text(event, R.id.locationVal));
		// The event shows two attendee rows under the first attendees layout.
		assertEquals(2, ((ViewGroup) event.findViewById(R.id.attendeesLayoutFirst)).getChildCount());
		Activity task = detailOf(day(2012, 5, 3));
		assertTrue(task instanceof TaskDetailActivity);
		assertEquals("Send Acme renewal terms", text(task, R.id.taskDetailsVal));
		Activity call = detailOf(day(2012, 4, 12));
		assertTrue(call instanceof PhoneCallDetailActivity);
		assertEquals("650-555-0111", text(call, R.id.phoneVal));
	}

	@Test
	public void cancelledEventKeepsItsAttendees() {
		Activity event = detailOf(day(2012, 5, 2));
		// Menu item 11 on the event detail starts the editor.
		menu(event, 11);
		CalendarAddEditEventActivity edit = open(CalendarAddEditEventActivity.class, shadowOf(event).getNextStartedActivity());
		((Spinner) edit.findViewById(R.id.attendingStatusVal)).setSelection(2, false); // Confirmed, Tentative, Canceled
		edit.findViewById(R.id.saveBtn).performClick();
		TestServer.idle();
		assertEquals("_canceled", onServer("event", "701").get("status")); // as GoogleCalendarPushTask reads it
		// Cancelling must keep the attendee list that is stored with the event.
		assertTrue(onServer("event", "701").get("attendeeList").contains("304/_noResponse/_optional"));
	}

	@Test
	public void addEventAndEditTaskReachTheServer() {
		CalendarMonthViewActivity month = open(CalendarMonthViewActivity.class, "selectedDate", day(2012, 5, 1));
		// Menu item 12 on the month view opens an empty event form.
		menu(month, 12);
		CalendarAddEditEventActivity add = open(CalendarAddEditEventActivity.class,
				shadowOf(month).getNextStartedActivity());
		((TextView) add.findViewById(R.id.eventDetailsVal)).setText("Lunch with Acme");
		add.findViewById(R.id.saveBtn).performClick();
		TestServer.idle();
		// Saving shows a confirmation toast and closes the form.
		assertEquals("Event saved successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		boolean found = false;
		for (Map<String, String> r : TestServer.store().records("event")) {
			// Only the title was filled in, and the new event is expected to start on the day the
			// month view had selected.
			found |= "Lunch with Acme".equals(r.get("title")) && r.get("startDate").startsWith("2012-05-01");
		}
		assertTrue(found);

		// Opens the task detail straight from the local database copy of task 711, which the sync
		// in an earlier screen stored.
		Activity task = open(TaskDetailActivity.class, "object",
				ApplicationStateData.getInstance().getDbAdapter().getTask("711"));
		menu(task, 11);
		CalendarAddEditTask edit = open(CalendarAddEditTask.class, shadowOf(task).getNextStartedActivity());
		((TextView) edit.findViewById(R.id.taskTitleVal)).setText("Send Initech proposal");
		edit.findViewById(R.id.saveBtn).performClick();
		TestServer.idle();
		assertEquals("Send Initech proposal", onServer("task", "711").get("title"));
		// The contact list is expected back as it was stored, untouched by the title edit.
		assertEquals("304/103", onServer("task", "711").get("contactList"));
	}

	@Test
	public void emptyTaskTitleIsRefused() {
		open(CalendarMonthViewActivity.class, "selectedDate", day(2012, 5, 1));
		CalendarAddEditTask task = open(CalendarAddEditTask.class, "requestType", "addTask");
		task.findViewById(R.id.saveBtn).performClick();
		// A blank title is refused with a toast before anything is saved.
		assertEquals("Please fill all fields first", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void oneChangeOfPriorityAsksBeforeDiscarding() {
		open(CalendarMonthViewActivity.class, "selectedDate", day(2012, 5, 1));
		CalendarAddEditTask task = open(CalendarAddEditTask.class, "requestType", "addTask");
		((Spinner) task.findViewById(R.id.priorityVal)).setSelection(2, false);
		TestServer.idle();
		// Back then leaves the form open to ask before discarding, rather than finishing it.
		task.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(task.isFinishing());
	}

	@Test
	public void monthlyOnTheLastFridayRepeatsInTheMonthView() throws Exception {
		CalendarEvent e = new CalendarEvent();
		e.setTitle("Board call");
		e.setTimedEvent(true);
		// Starts at 09:00 on a last Friday; the end is one hour later and the series runs to the
		// year's end.
		e.setStartDate(new Date(day(2012, 1, 27).getTime() + 9 * 3600000));
		e.setEndDate(new Date(e.getStartDate().getTime() + 3600000));
		e.setSeriesStartDate(e.getStartDate());
		e.setEndByDate(day(2012, 12, 31));
		e.setFrequency("_month");
		e.setRecurrenceDow("_friday");
		e.setRecurrenceDowim("_last");
		// Sends the event through the business layer directly, so the month view opened below
		// fetches it from the server.
		EventBal.pushEvent(ApplicationStateData.getInstance().getLogin(), e, "addCalendarEvent");

		CalendarMonthViewActivity month = open(CalendarMonthViewActivity.class, "selectedDate", day(2012, 5, 1));
		// Only the last Friday of the month shows the marker; the Friday a week earlier does not.
		assertTrue(shown(cell(month, day(2012, 5, 25)), R.id.calendarMonthViewCellEventsIndicator));
		assertFalse(shown(cell(month, day(2012, 5, 18)), R.id.calendarMonthViewCellEventsIndicator));
		month.findViewById(R.id.calendarViewPrevious).performClick();
		TestServer.idle();
		// The previous month's last Friday shows the marker too.
		assertTrue(shown(cell(month, day(2012, 4, 27)), R.id.calendarMonthViewCellEventsIndicator));
	}

	@Test
	public void weeklyOnMondayAndWednesdayShowsOnBoth() {
		// Switches to a second session whose data holds a weekly series on Mondays and Wednesdays;
		// the Tuesday between them stays unmarked.
		Sessions.loginBob();
		CalendarMonthViewActivity month = open(CalendarMonthViewActivity.class, "selectedDate", day(2012, 5, 1));
		assertTrue(shown(cell(month, day(2012, 5, 14)), R.id.calendarMonthViewCellEventsIndicator));
		assertFalse(shown(cell(month, day(2012, 5, 15)), R.id.calendarMonthViewCellEventsIndicator));
		assertTrue(shown(cell(month, day(2012, 5, 16)), R.id.calendarMonthViewCellEventsIndicator));
	}
}
