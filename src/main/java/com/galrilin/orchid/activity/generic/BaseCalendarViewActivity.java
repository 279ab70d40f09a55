/*
 * Base activity that shows calendar data for one date at a time. It lets the user page between
 * dates, open add forms, switch among day, week and month views, and sync with the server. The
 * shown date lives in the calendar field, which step, the menu and new intents change. loadData
 * copies that date into a LoadTask, which calls the subclass's fetchData off the UI thread and
 * passes the result to showData; showData drops it if the date has moved since. CalendarSyncTask
 * fills the local database from the server and then calls loadData. Subclasses supply the step
 * unit, the view, the title and the data.
 */
package com.galrilin.orchid.activity.generic;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrilin.orchid.beans.CalendarEvent;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.PhoneCall;
import com.galrilin.orchid.beans.Task;
import com.galrilin.orchid.business.EventBal;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.entity.DataType;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.serialization.parsedBean.EventsParsedBean;
import com.galrilin.orchid.serialization.parsedBean.PhoneCallsParsedBean;
import com.galrilin.orchid.serialization.parsedBean.TasksParsedBean;
import com.galrilin.orchid.task.BaseTask;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.ApplicationStateUtility;
import com.talbemex.activity.CalendarAddEditEventActivity;
import com.talbemex.activity.CalendarAddEditPhoneCall;
import com.talbemex.activity.CalendarAddEditTask;
import com.talbemex.activity.CalendarDayViewActivity;
import com.talbemex.activity.CalendarMonthViewActivity;
import com.talbemex.activity.CalendarWeekViewActivity;
import com.talbemex.activity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Date-paged host of the calendar day, week and month views. The shown date comes from the
 * "selectedDate" extra (today without it) and moves one getDefaultStep() unit per step. Each
 * date's data is read by fetchData in the background and then drawn by createView.
 * 
 * The calendar items are downloaded from the server into the local database the first time a
 * login opens the calendar, and again when Sync is chosen from the menu.
 * 
 * @param <T>
 *            The kind of data the view draws
 */
public abstract class BaseCalendarViewActivity<T> extends MasterActivity {

	/** Flag of the login that is set once the local calendar holds the server's items */
	private static final String SYNC_FLAG = "local_calendar_items";

	/**
	 * Ids of the items added in code. handleOptionsItem tells them apart from the inflated
	 * calendar_menu ids in one switch, so none may equal those ids.
	 */
	private static final int NEW_EVENT_ITEM = 12;
	private static final int NEW_TASK_ITEM = 13;
	private static final int NEW_PHONE_CALL_ITEM = 14;
	private static final int SYNC_ITEM = 15;

	/** The shown date, always at the start of its day */
	private final Calendar calendar = Calendar.getInstance();

	/**
	 * Holds only the current date's view; showData swaps its single child.
	 */
	private ViewGroup container;
	private TextView titleText;
	private TextView subtitleText;
	/**
	 * Last view returned by createView, null until the first load is shown. onSessionResumed
	 * treats null as nothing shown yet.
	 */
	private View currentView;

	public BaseCalendarViewActivity(boolean showsNavigation) {
		super(showsNavigation);
	}

	/**
	 * Builds the view for the date from the data fetchData returned for it.
	 * 
	 * @param previousView
	 *            The view built for the last date shown, null at first
	 */
	protected abstract View createView(Calendar cal, Object data, View previousView);

	protected abstract String formatTitle(Calendar cal);

	/**
	 * @return The Calendar field one step moves the date by
	 */
	protected abstract int getDefaultStep();

	@Override
	protected abstract String getTopBarTitle();

	/**
	 * Reads the data shown for the date; called on a background thread.
	 */
	public abstract Object fetchData(Calendar cal);

	protected boolean isDayViewEnabled() {
		return true;
	}

	protected boolean isWeekViewEnabled() {
		return true;
	}

	protected boolean isMonthViewEnabled() {
		return true;
	}

	/**
	 * @return The line shown under the title, or null for none
	 */
	protected String getSubtitle(Calendar cal) {
		return null;
	}

	@Override
	public void onSessionReady(Bundle savedInstanceState) {
		// The views must be looked up right after setContentView and before any load, since
		// showData writes into them.
		setContentView(R.layout.calendar_view_layout);
		container = (ViewGroup) findViewById(R.id.calendarViewContainer);
		titleText = (TextView) findViewById(R.id.calendarViewTitle);
		subtitleText = (TextView) findViewById(R.id.calendarViewSubtitle);

		findViewById(R.id.calendarViewPrevious).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				step(-1);
			}
		});
		findViewById(R.id.calendarViewNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				step(1);
			}
		});

		// The date is read before any load so the first fetch uses the requested day.
		readSelectedDate(getIntent());

		// The full download runs only while this login's flag is unset. A sync that fails before
		// setting it leaves it unset, so the next open tries again.
		if (!getDbAdapter().hasSynced(appState.getLogin(), SYNC_FLAG)) {
			new CalendarSyncTask(this).start();
		}
	}

	/**
	 * Loads the view the first time and again whenever calendar data changed since it was loaded.
	 */
	@Override
	public void onSessionResumed() {
		boolean changed = appState.hasEventChanged(this, DataType.CALENDAR, null);
		if (currentView == null || changed) {
			loadData();
		}
	}

	@Override
	protected void onNewIntentHook(Intent intent) {
		// setIntent makes later getIntent calls return this intent rather than the one the
		// activity started with.
		setIntent(intent);
		// Without a selectedDate extra the date already shown is kept, only reset to midnight.
		readSelectedDate(intent);
		loadData();
	}

	private void readSelectedDate(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null && extras.containsKey("selectedDate")) {
			// The extra must hold a java.util.Date; any other Serializable fails this cast with
			// ClassCastException.
			calendar.setTime((Date) extras.getSerializable("selectedDate"));
		}
		// The views count whole days from this date, so the time of day is dropped.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	private void step(int amount) {
		// Calendar.add carries into larger fields and clamps the day. For example, with
		// Calendar.MONTH one step back from 15 January gives 15 December of the year before, and
		// one step forward from 31 January gives the last day of February.
		calendar.add(getDefaultStep(), amount);
		loadData();
	}

	/**
	 * Fetches the data of the shown date in the background and shows it when done.
	 */
	protected final void loadData() {
		// The task gets a copy because steps change calendar in place. The date being fetched and
		// the date showData compares must not move with it.
		Calendar date = Calendar.getInstance();
		date.setTime(calendar.getTime());
		new LoadTask(this, date).start();
	}

	private void showData(Calendar date, Object data) {
		// A step taken while loading makes this result stale; the later load shows its own.
		if (date.getTimeInMillis() != calendar.getTimeInMillis()) {
			return;
		}
		// createView may return previousView to reuse it. The container is rebuilt only when it
		// returns a different object.
		View view = createView(date, data, currentView);
		if (view != currentView) {
			container.removeAllViews();
			container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			currentView = view;
		}
		titleText.setText(formatTitle(date));
		String subtitle = getSubtitle(date);
		subtitleText.setText(subtitle);
		// A null subtitle hides the line entirely instead of leaving an empty gap.
		subtitleText.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Super's items come first, then these four, then the inflated view switches.
		super.onCreateOptionsMenu(menu);
		menu.add(0, NEW_EVENT_ITEM, Menu.NONE, "New Event");
		menu.add(0, NEW_TASK_ITEM, Menu.NONE, "New Task");
		menu.add(0, NEW_PHONE_CALL_ITEM, Menu.NONE, "New Phone Call");
		menu.add(0, SYNC_ITEM, Menu.NONE, "Sync");

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.calendar_menu, menu);
		// The current view's own item is left out.
		menu.findItem(R.id.dayViewItem).setVisible(isDayViewEnabled());
		menu.findItem(R.id.weekViewItem).setVisible(isWeekViewEnabled());
		menu.findItem(R.id.monthViewItem).setVisible(isMonthViewEnabled());
		return true;
	}

	/**
	 * Declared final, so subclasses cannot add cases. Any id not matched here reaches
	 * MasterActivity through default.
	 */
	@Override
	public final boolean handleOptionsItem(MenuItem item) {
		switch (item.getItemId()) {
		case NEW_EVENT_ITEM:
			openAddForm(CalendarAddEditEventActivity.class, "addCalendarEvent");
			break;
		case NEW_TASK_ITEM:
			openAddForm(CalendarAddEditTask.class, "addTask");
			break;
		case NEW_PHONE_CALL_ITEM:
			openAddForm(CalendarAddEditPhoneCall.class, "addPhoneCall");
			break;
		case SYNC_ITEM:
			new CalendarSyncTask(this).start();
			break;
		case R.id.dayViewItem:
			// Each view switch passes the shown date, so the other view opens on the same day.
			ApplicationStateUtility.launchActivityWithExtra(this, CalendarDayViewActivity.class, "selectedDate",
					calendar.getTime());
			break;
		case R.id.weekViewItem:
			ApplicationStateUtility.launchActivityWithExtra(this, CalendarWeekViewActivity.class, "selectedDate",
					calendar.getTime());
			break;
		case R.id.monthViewItem:
			ApplicationStateUtility.launchActivityWithExtra(this, CalendarMonthViewActivity.class, "selectedDate",
					calendar.getTime());
			break;
		default:
			return super.handleOptionsItem(item);
		}
		return true;
	}

	/**
	 * Opens an add form for the shown date; requestType is the server action the form saves with.
	 */
	private void openAddForm(Class<?> form, String requestType) {
		Map<String, Serializable> extras = new HashMap<String, Serializable>();
		extras.put("requestType", requestType);
		// The date sent is the shown day at midnight, as readSelectedDate left it.
		extras.put("selectedDate", calendar.getTime());
		ApplicationStateUtility.launchActivityWithExtras(this, form, extras);
	}

	/**
	 * Runs fetchData for one date in the background, then hands the data to the view.
	 */
	private static final class LoadTask extends BaseTask<BaseCalendarViewActivity<?>> {
		/**
		 * Own copy of the date this load is for; showData compares it with the current date.
		 */
		private final Calendar date;
		/**
		 * Written in doTask and read in onSuccess. It stays null if the activity was gone, and
		 * null data shows nothing.
		 */
		private Object data;

		LoadTask(BaseCalendarViewActivity<?> activity, Calendar date) {
			super(activity, true, false);
			this.date = date;
		}

		@Override
		protected TaskResult doTask(Map<String, Object> params) throws ServiceException {
			BaseCalendarViewActivity<?> activity = getContext();
			if (activity != null) {
				// fetchData runs on the background thread, so implementations must not touch
				// views.
				data = activity.fetchData(date);
			}
			// Always reports success; nothing here marks a fetch as failed.
			return new TaskResult(true);
		}

		@Override
		protected void onSuccess(TaskResult result) {
			BaseCalendarViewActivity<?> activity = getContext();
			// When the activity is gone or fetchData returned null, the view already shown stays
			// unchanged.
			if (activity != null && data != null) {
				activity.showData(date, data);
			}
		}
	}

	/**
	 * Downloads every page of the login's events, tasks and phone calls into the local calendar,
	 * removing the local items the server no longer has.
	 */
	private static final class CalendarSyncTask extends NetworkTask<BaseCalendarViewActivity<?>> {

		CalendarSyncTask(BaseCalendarViewActivity<?> activity) {
			super(activity, false, "Synchronizing calendar ...");
		}

		@Override
		protected TaskResult runInBackground(Map<String, Object> params) throws ServiceException,
				ConnectionException {
			Login login = ApplicationStateData.getInstance().getLogin();
			DBAdapter db = ApplicationStateData.getInstance().getDbAdapter();

			// Internal ids of every item received, used afterwards to delete the local items the
			// server did not send.
			List<String> ids = new ArrayList<String>();
			EventsParsedBean events = null;
			int page = 1;
			do {
				// The first page is requested with no search id. Each later page sends the search
				// id returned with the page before it.
				events = EventBal.getEvents(login, page, events == null ? null : events.getSearchId());
				for (CalendarEvent event : events.getCalendarEventList()) {
					db.saveCalendarEvent(login, event, false);
					ids.add(event.getInternalId());
				}
			} while (++page <= Integer.parseInt(events.getPages()));
			// Runs only after every page has arrived, so an item seen on any page is kept.
			db.deleteCalendarEventsNotIn(login, ids);
			// The count comes from the last page fetched.
			db.setCalendarEventsCount(events.getCount(), login);

			// A fresh list, so event ids do not take part in the task delete.
			ids = new ArrayList<String>();
			TasksParsedBean tasks = null;
			page = 1;
			do {
				tasks = EventBal.getTasks(login, page, tasks == null ? null : tasks.getSearchId());
				for (Task task : tasks.getTaskList()) {
					db.saveTask(login, task, false);
					ids.add(task.getInternalId());
				}
			} while (++page <= Integer.parseInt(tasks.getPages()));
			db.deleteTasksExcept(login, ids);

			// Fresh list again for phone calls; the three kinds are matched and deleted
			// separately.
			ids = new ArrayList<String>();
			PhoneCallsParsedBean phoneCalls = null;
			page = 1;
			do {
				phoneCalls = EventBal.getPhoneCalls(login, page, phoneCalls == null ? null : phoneCalls.getSearchId());
				for (PhoneCall phoneCall : phoneCalls.getPhoneCallList()) {
					db.savePhoneCall(login, phoneCall, false);
					ids.add(phoneCall.getInternalId());
				}
			} while (++page <= Integer.parseInt(phoneCalls.getPages()));
			db.deletePhoneCallsExcept(login, ids);

			AppLog.info("CalendarSyncTask", "Calendar synchronized for " + login.getUserName());
			// Set only after all three kinds are stored. An exception earlier leaves the flag
			// unset, so onSessionReady syncs again on the next open.
			db.setHasSynced(login, SYNC_FLAG);
			// Marks calendar data as changed in the shared state; onSessionResumed asks the shared
			// state about calendar changes.
			ApplicationStateData.getInstance().recordEventTime(DataType.CALENDAR);
			return new TaskResult(true);
		}

		@Override
		protected void onDelivered(TaskResult result) {
			BaseCalendarViewActivity<?> activity = getContext();
			if (activity != null) {
				// Redraws the shown date from the data just stored.
				activity.loadData();
			}
		}
	}
}
