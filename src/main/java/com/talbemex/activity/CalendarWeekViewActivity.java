/*
 * Builds a week grid of 24 hour rows by seven day columns and marks each hour cell with indicators
 * for the events, tasks and phone calls that start in it. fetchData loads every item in the week
 * range from updateHeader, and createView inflates a new layout and passes the list to
 * populateWeekCells. That method places each item by its hour of day and day of week and stacks
 * several items in one cell as a count. Tapping a filled cell stores the hour in
 * ApplicationStateData and opens the day view for that item's date.
 */
package com.talbemex.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseCalendarViewActivity;
import com.galrilin.orchid.beans.CalendarDBResult;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.utilities.ApplicationStateUtility;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.FocusHelper;
import com.galrilin.orchid.utilities.TextHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarWeekViewActivity extends BaseCalendarViewActivity {

	public CalendarWeekViewActivity() {
		super(false);
	}

	/**
	 * Fills hoursLayout in place and returns it. Hour row i holds the hour labels and its children
	 * 1 to 7 hold the Sunday-to-Saturday cells.
	 */
	private ViewGroup populateWeekCells(final ViewGroup hoursLayout, ViewGroup daysBarLayout, Calendar cal,
			List<CalendarDBResult<?>> eventList) {
		boolean isInflated = false;
		if (hoursLayout.getTag() != null) {
			isInflated = true;
		}

		for (int i = 0; i < 24; i++) {
			ViewGroup hourLayout = (ViewGroup) hoursLayout.getChildAt(i);

			if (!isInflated) {
				String[] hr = DateUtils.getHourAndAmPm(i);
				TextView hourLabel = (TextView) hourLayout.findViewById(R.id.calendarWeekViewHour);
				hourLabel.setText(hr[0]);
				TextView amPmLabel = (TextView) hourLayout.findViewById(R.id.calendarWeekViewAmPm);
				amPmLabel.setText(hr[1]);
			}

			// Child 0 of each hour row holds the labels and is skipped. The seven day cells have
			// their button text cleared so the counting below starts from empty.
			for (int j = 1; j <= 7; j++) {
				ViewGroup dateLayout = (ViewGroup) hourLayout.getChildAt(j);
				if (dateLayout != null) {
					Button button = (Button) dateLayout.findViewById(R.id.calendarWeekViewCellButton);
					if (button != null) {
						button.setText("");
					}
				}
			}
		}

		if (cal.get(Calendar.WEEK_OF_YEAR) == Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)) {
			// Only the week number is compared. Date.getDay gives 0 for Sunday, and the +1 maps
			// Sunday to child 1 of the days bar.
			TextView tv = (TextView) daysBarLayout.getChildAt(Calendar.getInstance().getTime().getDay() + 1);
			tv.setTextColor(getResources().getColor(R.color.calendar_current_date));
		}

		// The leading newline puts the count on its own line. The same string is stripped later to
		// parse the count back.
		String eventLabel = new StringBuilder().append('\n')
				.append(getResources().getString(R.string.calendar_event_text)).toString();

		for (CalendarDBResult<?> ev : eventList) {
			Calendar evCal = Calendar.getInstance();
			evCal.setTime(ev.getDate());
			int hour = evCal.get(Calendar.HOUR_OF_DAY);
			int dow = evCal.get(Calendar.DAY_OF_WEEK);

			// HOUR_OF_DAY (0 to 23) picks the row and DAY_OF_WEEK (Sunday is 1) picks the column,
			// matching the 1-to-7 day cells.
			LinearLayout hoursRow = (LinearLayout) hoursLayout.getChildAt(hour);
			RelativeLayout dateRelLayout = null;
			if (hoursRow != null) {
				dateRelLayout = (RelativeLayout) hoursRow.getChildAt(dow);
			}

			Button dButton = null;

			if (dateRelLayout != null) {
				Date preDate = (Date) dateRelLayout.getTag();
				ImageView eventsIndicator = (ImageView) dateRelLayout
						.findViewById(R.id.calendarWeekViewCellEventsIndicator);
				ImageView taskIndicator = (ImageView) dateRelLayout
						.findViewById(R.id.calendarWeekViewCellTaskIndicator);
				ImageView phoneCallsIndicator = (ImageView) dateRelLayout
						.findViewById(R.id.calendarWeekViewCellPhoneCallsIndicator);

				// The indicators are hidden only when the cell has no stored date or a different
				// calendar date. Later items on the same day then add indicators without clearing
				// earlier ones.
				if (null == preDate
						|| !DateUtils.formatSlashDate(preDate).equals(DateUtils.formatSlashDate(evCal.getTime()))) {
					eventsIndicator.setVisibility(View.GONE);
					taskIndicator.setVisibility(View.GONE);
					phoneCallsIndicator.setVisibility(View.GONE);
				}

				dateRelLayout.setTag(evCal.getTime());
				if (ev.getType() == CalendarDBResult.CalendarItemType.EVENT) {
					eventsIndicator.setVisibility(View.VISIBLE);
				}
				if (ev.getType() == CalendarDBResult.CalendarItemType.TASK) {
					taskIndicator.setVisibility(View.VISIBLE);
				}
				if (ev.getType() == CalendarDBResult.CalendarItemType.PHONE_CALL) {
					phoneCallsIndicator.setVisibility(View.VISIBLE);
				}
				dButton = (Button) dateRelLayout.findViewById(R.id.calendarWeekViewCellButton);
			}

			if (dButton != null) {
				// The first item shows its title. The second finds a title that fails to parse and
				// keeps evCount at 2, giving "2" plus the label. The third strips the label from
				// "2…", parses 2 and writes 3.
				final String eventTitle = dButton.getText().toString();
				if (!eventTitle.equals("")) {
					int evCount = 2;
					try {
						evCount = Integer.parseInt(eventTitle.replace(eventLabel, "")) + 1;
					} catch (Exception e) {
					}
					dButton.setText(new StringBuilder().append(evCount).append(eventLabel));
				} else {
					dButton.setText(TextHelper.decodeHtmlEntities(ev.getTitle()));
				}

				final int tmp_hour = hour;
				// The tag is overwritten by each item, so the button opens the date of the last
				// item placed in that cell.
				dButton.setTag(evCal.getTime());
				dButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (view.getTag() != null && view.getTag() instanceof Date) {
							Date date = (Date) view.getTag();

							// The tapped cell's hour is stored through setPendingCount before the
							// day view opens.
							ApplicationStateData.getInstance().setPendingCount(tmp_hour);
							ApplicationStateUtility.launchActivityWithExtra(CalendarWeekViewActivity.this,
									CalendarDayViewActivity.class, "selectedDate", date);
						}
					}
				});
				FocusHelper.requestFocusButton(dButton);
			}

		}
		// Marks the hour labels as written so a later call on this layout skips them.
		hoursLayout.setTag(true);
		return hoursLayout;
	}

	/**
	 * Returns the week's start (first day 00:00:00) and end (six days later 23:59:59), used for
	 * both the subtitle and the query range. Milliseconds are cleared at the start and filled at the end.
	 */
	private static Date[] updateHeader(Calendar cal) {
		Date[] ret = new Date[2];
		Calendar tmpCal = Calendar.getInstance();
		tmpCal.setTime(cal.getTime());
		// Steps back DAY_OF_WEEK − 1 days to Sunday. For a Thursday (5), that goes back 4 days.
		tmpCal.add(Calendar.DAY_OF_WEEK, -tmpCal.get(Calendar.DAY_OF_WEEK) + 1);

		tmpCal.set(Calendar.HOUR_OF_DAY, 0);
		tmpCal.set(Calendar.MINUTE, 0);
		tmpCal.set(Calendar.SECOND, 0);
		tmpCal.set(Calendar.MILLISECOND, 0);
		ret[0] = tmpCal.getTime();

		tmpCal.add(Calendar.DAY_OF_YEAR, 6);
		tmpCal.set(Calendar.HOUR_OF_DAY, 23);
		tmpCal.set(Calendar.MINUTE, 59);
		tmpCal.set(Calendar.SECOND, 59);
		tmpCal.set(Calendar.MILLISECOND, 999);
		ret[1] = tmpCal.getTime();

		return ret;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final View createView(Calendar cal, Object events, View unused) {

		List<CalendarDBResult<?>> eventList = (List<CalendarDBResult<?>>) events;

		ViewGroup vg = null;
		// A new layout is inflated on every call, and the previous view passed in is ignored.
		vg = (ViewGroup) getLayoutInflater().inflate(R.layout.calendar_week_view_layout, null);

		ViewGroup hoursLayout = (ViewGroup) vg.findViewById(R.id.calendarWeekViewRowsLayout);
		ViewGroup daysBarLayout = (ViewGroup) vg.findViewById(R.id.weekViewDaysBar);

		populateWeekCells(hoursLayout, daysBarLayout, cal, eventList);

		return vg;
	}

	@Override
	protected final boolean isWeekViewEnabled() {
		return false;
	}

	@Override
	protected final int getDefaultStep() {
		return 4;
	}

	@Override
	protected final String getTopBarTitle() {
		return "Calendar Week View";
	}

	@Override
	protected final String formatTitle(Calendar cal) {
		return DateUtils.formatWeekOfYear(cal.getTime());
	}

	@Override
	protected final String getSubtitle(Calendar cal) {
		Date dates[] = updateHeader(cal);
		return new StringBuilder().append(DateUtils.formatMonthDay(dates[0])).append(" - ")
				.append(DateUtils.formatMonthDay(dates[1])).toString();
	}

	@Override
	public final Object fetchData(Calendar cal) {
		// Uses the same Sunday-to-Saturday bounds as the subtitle, so the header and the queried
		// items cover the same week.
		Date[] dates = CalendarWeekViewActivity.updateHeader(cal);
		List<CalendarDBResult<?>> events = getDbAdapter().getCalendarResults(appState.getLogin(),
				dates[0], dates[1]);
		AppLog.info(this.getClass().toString(),
				"Got " + events.size() + " events for week : [" + dates[0] + " - " + dates[1] + "]");
		return events;
	}

}
