/*
 * Draws a six-row, seven-column month grid of dates and shows, for each day of the displayed
 * month, how many events, tasks and phone calls it holds. fetchData queries per-day counts for the
 * whole month, and createView then walks one Calendar cursor through the grid, reading each
 * in-month day's counts from that table by day-of-month and item type. Every date button is tagged
 * with its Date, and onClick opens the day view for the tapped date.
 */
package com.talbemex.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseCalendarViewActivity;
import com.galrilin.orchid.beans.CalendarDBResult;
import com.galrilin.orchid.utilities.ApplicationStateUtility;
import com.galrilin.orchid.utilities.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * The view data is the table returned by fetchData, with one row per day of the month (row 0 is
 * the 1st) and one column per CalendarItemType ordinal.
 */
public class CalendarMonthViewActivity extends BaseCalendarViewActivity<int[][]> implements View.OnClickListener {

	public CalendarMonthViewActivity() {
		super(false);
	}

	@Override
	protected final View createView(Calendar cal, Object events, View previousView) {
		ViewGroup vg = null;
		int currentMonth;
		int[][] data = (int[][]) events;

		// A reused view keeps its old state, so every cell below sets colour, visibility and text
		// in both branches rather than relying on layout defaults.
		if (null == previousView) {
			vg = (ViewGroup) getLayoutInflater().inflate(R.layout.calendar_month_view_layout, null);
		} else {
			vg = (ViewGroup) previousView;
		}

		currentMonth = cal.get(Calendar.MONTH);

		// Start the grid at the beginning of the week that holds the day before the 1st
		Calendar tmpCal = Calendar.getInstance();
		tmpCal.setTime(cal.getTime());
		tmpCal.set(Calendar.DAY_OF_MONTH, 1);
		tmpCal.add(Calendar.DAY_OF_MONTH, -1);
		// The grid starts on the Sunday on or before the day before the 1st, because DAY_OF_WEEK
		// is 1 for Sunday. If the 1st is a Wednesday, Tuesday (3) steps back 2 days, so the grid
		// starts 3 days before the 1st. If the 1st is a Sunday, the whole previous week is shown.
		tmpCal.add(Calendar.DAY_OF_WEEK, -tmpCal.get(Calendar.DAY_OF_WEEK) + 1);

		ViewGroup rowsLayout = (ViewGroup) vg.findViewById(R.id.calendarMonthViewRowsLayout);

		// The grid has 42 cells, starting at most 7 days before the 1st, so it always covers the
		// whole month.
		for (int row = 0; row < 6; row++) {
			ViewGroup rowLayout = (ViewGroup) rowsLayout.getChildAt(row);
			for (int column = 0; column < 7; column++) {
				View cell = rowLayout.getChildAt(column);

				int cellMonth = tmpCal.get(Calendar.MONTH);

				Button dateLabel = (Button) cell.findViewById(R.id.calendarMonthViewButton);
				ViewGroup eventsLayout = (ViewGroup) cell.findViewById(R.id.calendarMonthViewCellEventsLayout);
				ImageView eventsIndicator = (ImageView) cell.findViewById(R.id.calendarMonthViewCellEventsIndicator);
				ImageView taskIndicator = (ImageView) cell.findViewById(R.id.calendarMonthViewCellTaskIndicator);
				ImageView phoneCallsIndicator = (ImageView) cell
						.findViewById(R.id.calendarMonthViewCellPhoneCallsIndicator);
				TextView eventsIndicatorText = (TextView) cell
						.findViewById(R.id.calendarMonthViewCellEventsIndicatorText);
				TextView taskIndicatorText = (TextView) cell.findViewById(R.id.calendarMonthViewCellTaskIndicatorText);
				TextView phoneCallsIndicatorText = (TextView) cell
						.findViewById(R.id.calendarMonthViewCellPhoneCallsIndicatorText);

				// Comparing only the month is enough here, because the 42-day span cannot reach
				// the same month number in another year.
				if (cellMonth != currentMonth) {
					dateLabel.setTextColor(getResources().getColor(R.color.grey_original));
					eventsLayout.setVisibility(View.GONE);
				} else {
					// Days are indexed from 0, so the table needs a row for every day of the month
					// and a column for every item type.
					int eventsCount = data[tmpCal.get(Calendar.DAY_OF_MONTH) - 1][CalendarDBResult.CalendarItemType.EVENT
							.ordinal()];
					int phoneCallsCount = data[tmpCal.get(Calendar.DAY_OF_MONTH) - 1][CalendarDBResult.CalendarItemType.PHONE_CALL
							.ordinal()];
					int tasksCount = data[tmpCal.get(Calendar.DAY_OF_MONTH) - 1][CalendarDBResult.CalendarItemType.TASK
							.ordinal()];
					eventsLayout.setVisibility(View.VISIBLE);

					if (eventsCount > 0) {
						// The count text views are null-checked and skipped when absent, but the
						// indicator images are not, so the cell layout must contain them.
						if (eventsIndicatorText != null) {
							eventsIndicatorText.setText("" + eventsCount);
							eventsIndicatorText.setVisibility(View.VISIBLE);
						}
						eventsIndicator.setVisibility(View.VISIBLE);
					} else {
						if (eventsIndicatorText != null) {
							eventsIndicatorText.setVisibility(View.GONE);
						}
						eventsIndicator.setVisibility(View.GONE);
					}

					if (tasksCount > 0) {
						if (taskIndicatorText != null) {
							taskIndicatorText.setText("" + tasksCount);
							taskIndicatorText.setVisibility(View.VISIBLE);
						}
						taskIndicator.setVisibility(View.VISIBLE);
					} else {
						if (taskIndicatorText != null) {
							taskIndicatorText.setVisibility(View.GONE);
						}
						taskIndicator.setVisibility(View.GONE);
					}

					if (phoneCallsCount > 0) {
						if (phoneCallsIndicatorText != null) {
							phoneCallsIndicatorText.setText("" + phoneCallsCount);
							phoneCallsIndicatorText.setVisibility(View.VISIBLE);
						}
						phoneCallsIndicator.setVisibility(View.VISIBLE);
					} else {
						if (phoneCallsIndicatorText != null) {
							phoneCallsIndicatorText.setVisibility(View.GONE);
						}
						phoneCallsIndicator.setVisibility(View.GONE);
					}

					// The today colour is applied only inside the displayed month, because
					// out-of-month cells keep the grey set above.
					if (DateUtils.isToday(tmpCal.getTime())) {
						dateLabel.setTextColor(getResources().getColor(R.color.calendar_current_date));
					} else {
						dateLabel.setTextColor(getResources().getColor(R.color.calendar_normal_date));
					}
				}

				dateLabel.setText("" + tmpCal.get(Calendar.DAY_OF_MONTH));
				// Every cell is tagged and clickable, including greyed days from neighbouring
				// months, so tapping one opens that date.
				dateLabel.setTag(tmpCal.getTime());
				dateLabel.setOnClickListener(this);

				// The cursor is handed to rollToNextDay after each cell, so the next cell reads
				// its date from it.
				DateUtils.rollToNextDay(tmpCal);
			}
		}

		return vg;
	}

	@Override
	protected final boolean isMonthViewEnabled() {
		return false;
	}

	@Override
	protected final String formatTitle(Calendar cal) {
		return DateUtils.formatMonthYear(cal.getTime());
	}

	@Override
	protected final int getDefaultStep() {
		return Calendar.MONTH;
	}

	@Override
	protected final String getTopBarTitle() {
		return "Calendar Month View";
	}

	@Override
	public final Object fetchData(Calendar cal) {
		// The query spans the month's first to last day. Both bounds keep cal's time of day, and
		// the end then has 23 h 59 min 59 s added to it.
		int firstDayInt = cal.getActualMinimum(Calendar.DAY_OF_MONTH);
		int lastDayInt = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		Calendar tmpCal = Calendar.getInstance();
		tmpCal.setTime(cal.getTime());
		tmpCal.set(Calendar.DAY_OF_MONTH, firstDayInt);
		Date firstDate = tmpCal.getTime();

		tmpCal.set(Calendar.DAY_OF_MONTH, lastDayInt);
		tmpCal.add(Calendar.HOUR, 23);
		tmpCal.add(Calendar.MINUTE, 59);
		tmpCal.add(Calendar.SECOND, 59);
		Date lastDate = tmpCal.getTime();
		return getDbAdapter().getCalendarEventCounts(appState.getLogin(), firstDate, lastDate);
	}

	@Override
	public void onClick(View view) {
		// Only date buttons carry a Date tag. Any other clicked view is ignored.
		if (view.getTag() != null && view.getTag() instanceof Date) {
			Date date = (Date) view.getTag();
			ApplicationStateUtility.launchActivityWithExtra(this, CalendarDayViewActivity.class, "selectedDate", date);
		}
	}

}
