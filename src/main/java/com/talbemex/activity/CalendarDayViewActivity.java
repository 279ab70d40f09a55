/*
 * Lays out one day of calendar items as 24 hour rows and places each item in the row of the hour
 * it starts in. Data comes from fetchData as a list of CalendarDBResult for the page's date.
 * createView labels and clears the rows, tints the current hour's row when the page shows today,
 * and then calls populateEvents. Tapping an item opens the detail screen that matches its type,
 * with the item's object passed as the "object" extra.
 */
package com.talbemex.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseCalendarViewActivity;
import com.galrilin.orchid.beans.CalendarDBResult;
import com.galrilin.orchid.beans.CalendarEvent;
import com.galrilin.orchid.beans.PhoneCall;
import com.galrilin.orchid.beans.Task;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.utilities.ApplicationStateUtility;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.TextHelper;
import com.galrilin.orchid.utilities.FocusHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarDayViewActivity extends BaseCalendarViewActivity
{
	public CalendarDayViewActivity() {
		super(false);
	}

	/**
	 * For each result it inflates an event box into its hour row, shows the indicator that matches
	 * its type, and wires the click. It also moves focus: an item whose hour equals the value from
	 * getPendingCount takes focus, and until such an item appears, focus goes to the earliest item
	 * placed so far.
	 */
	private void populateEvents(ViewGroup hoursLayout, final Calendar calendarDate, List<CalendarDBResult<?>> events)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(calendarDate.getTime());

		Button firstEventButton = null;
		Date firstEventDate = null;
		boolean sethour = false;


		for (final CalendarDBResult<?> calendarDBResult: events) {
			Calendar eventCalendar = Calendar.getInstance();
			eventCalendar.setTime(calendarDBResult.getDate());
			int hour = eventCalendar.get(Calendar.HOUR_OF_DAY);
			// The child index is the hour, so an item at 14:45 goes into child 14; a missing child
			// means the item is skipped.
			ViewGroup ll = (ViewGroup) hoursLayout.getChildAt(hour);
			if(ll != null) {
				ViewGroup rowLayout = (ViewGroup) ll.findViewById(R.id.calendarDayViewRowBody);
				ViewGroup eventTextView = (ViewGroup) getLayoutInflater().inflate(R.layout.calendar_day_view_event_box, rowLayout, false);

				final Button eventName = (Button) eventTextView.findViewById(R.id.eventName);
				ImageView tvEvents = (ImageView) eventTextView.findViewById(R.id.calendarDayViewCellEventsIndicator);
				ImageView tvTasks = (ImageView) eventTextView.findViewById(R.id.calendarDayViewCellTasksIndicator);
				ImageView tvPhoneCalls = (ImageView) eventTextView.findViewById(R.id.calendarDayViewCellPhoneCallsIndicator);

				// At most one indicator is shown, the one matching the type; any other type hides
				// all three.
				tvEvents.setVisibility(calendarDBResult.getType() == CalendarDBResult.CalendarItemType.EVENT ? View.VISIBLE : View.GONE);
				tvTasks.setVisibility(calendarDBResult.getType() == CalendarDBResult.CalendarItemType.TASK ? View.VISIBLE : View.GONE);
				tvPhoneCalls.setVisibility(calendarDBResult.getType() == CalendarDBResult.CalendarItemType.PHONE_CALL ? View.VISIBLE : View.GONE);

				// Only a strictly earlier date replaces the current earliest, so among items with
				// the same time the first in the list is kept.
				if (firstEventDate == null	|| firstEventDate.after(calendarDBResult.getDate())) {
					firstEventDate = calendarDBResult.getDate();
					firstEventButton = eventName;
				}
				eventName.setText(TextHelper.decodeHtmlEntities(calendarDBResult.getTitle()));
				eventName.setTag(calendarDBResult);
				eventName.setMaxLines(3);

				rowLayout.addView(eventTextView);
				eventName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						switch (calendarDBResult.getType()) {
							case EVENT:
								ApplicationStateUtility.launchActivityWithExtra(CalendarDayViewActivity.this, CalendarEventDetailActivity.class,
										"object", (CalendarEvent)calendarDBResult.getObject());
								break;
							case TASK:
								ApplicationStateUtility.launchActivityWithExtra(CalendarDayViewActivity.this, TaskDetailActivity.class,
										"object", (Task)calendarDBResult.getObject());
								break;
							case PHONE_CALL:
								ApplicationStateUtility.launchActivityWithExtra(CalendarDayViewActivity.this, PhoneCallDetailActivity.class,
										"object", (PhoneCall)calendarDBResult.getObject());
								break;
						}

						FocusHelper.requestFocusView(eventName);
					}
				});
				// Once a match sets sethour, later items no longer pull focus back to the earliest
				// button.
				if(hour == ApplicationStateData.getInstance().getPendingCount()) {
					sethour = true;
					AppLog.info(logTag, eventName.getText().toString());
					FocusHelper.requestFocusButton(eventName);
				}
				if(!sethour) {
					FocusHelper.requestFocusView(firstEventButton);
				}
			}
		}
	}

	@Override
	protected View createView(Calendar calendar, Object dataSource, View dateView)
	{
		boolean layoutAdded;
		// The list is the one fetchData returned for this page.
		List<CalendarDBResult<?>> eventList = (List<CalendarDBResult<?>>)dataSource;

		ViewGroup dayViewsView = (ViewGroup) getLayoutInflater().inflate(R.layout.calendar_day_view_layout, null);
		ViewGroup hoursLayout = (ViewGroup) dayViewsView.findViewById(R.id.calendarDayViewRowsLayout);
		dayViewsView.findViewById(R.id.calendarDayViewScrollView);

		// hour labels only need to be filled the first time
		layoutAdded = hoursLayout.getTag() != null;

		// Rows are indexed 0 to 23, and every row body is emptied so items from an earlier render
		// do not remain.
		for(int i = 0; i < 24; i++) {
			ViewGroup ll = (ViewGroup) hoursLayout.getChildAt(i);

			if(layoutAdded == false) {
				String[] hourAmPm = DateUtils.getHourAndAmPm(i);
				TextView hour = (TextView) ll.findViewById(R.id.calendarDayViewHour);
				hour.setText(hourAmPm[0]);

				TextView amPm = (TextView) ll.findViewById(R.id.calendarDayViewAmPm);
				amPm.setText(hourAmPm[1]);
			}

			ViewGroup rowBody = (ViewGroup) ll.findViewById(R.id.calendarDayViewRowBody);
			rowBody.removeAllViews();
		}

		// The page counts as today when the ISO date strings of the page and of now are equal, and
		// only then is the current hour's row tinted.
		String source = DateUtils.formatIsoDate(calendar.getTime());
		String current = DateUtils.formatIsoDate(new Date());

		if(source.equals(current)) {
			int currentHour = DateUtils.getCurrentHour();
			ViewGroup ll = (ViewGroup) hoursLayout.getChildAt(currentHour);
			ll.setBackgroundColor(getResources().getColor(R.color.calendar_current_hour_color));
		}

		populateEvents(hoursLayout, calendar, eventList);
		// Marks the rows layout as labelled, which the getTag check above reads.
		hoursLayout.setTag(true);
		return dayViewsView;
	}

	@Override
	protected String formatTitle(Calendar calendar)
	{
		return DateUtils.formatWeekdayDayMonthYear(calendar.getTime());
	}

	@Override
	protected boolean isDayViewEnabled()
	{
		return false;
	}

	@Override
	protected int getDefaultStep()
	{
		return Calendar.DAY_OF_MONTH;
	}
	
	@Override
	protected String getTopBarTitle()
	{
		return "Calendar Day View";
	}

	@Override
	public Object fetchData(Calendar calendar) {
		// Loads the calendar results for the logged-in user on the page's date.
		return getDbAdapter().getCalendarResults(appState.getLogin(), calendar.getTime());
	}
}
