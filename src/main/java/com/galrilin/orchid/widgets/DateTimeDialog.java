/*
 * Shows a title-less dialog whose ViewSwitcher flips between a date picker and a time picker.
 * selectedCalendar follows the user's edits through both pickers' change listeners.
 * originalCalendar holds the value that Reset restores. Set sends selectedCalendar's five fields
 * to the listener and dismisses the dialog; Cancel cancels it. setDateTime moves both pickers and
 * both calendars to a given moment.
 */
package com.galrilin.orchid.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import com.talbemex.activity.R;

import java.util.Calendar;

public final class DateTimeDialog extends Dialog {
	private OnDateTimeSetListener listener;
	/**
	 * Reset point: the construction time at first, then replaced on every setDateTime call.
	 */
	private Calendar originalCalendar;
	/**
	 * Live selection; the picker listeners and setDateTime write it, and the Set button reads it.
	 */
	private Calendar selectedCalendar;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private ViewSwitcher switcher;

	public DateTimeDialog(Context context, OnDateTimeSetListener listener) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.date_time_dialog);

		selectedCalendar = Calendar.getInstance();
		switcher = (ViewSwitcher) this.findViewById(R.id.DateTimePickerVS);

		originalCalendar = Calendar.getInstance();
		// A separate instance with the same time, so later edits to selectedCalendar leave the
		// reset point unchanged.
		originalCalendar.setTime(selectedCalendar.getTime());

		datePicker = (DatePicker) this.findViewById(R.id.DatePicker);
		// Calendar.MONTH is zero-based, which is the form DatePicker.init takes.
		datePicker.init(selectedCalendar.get(Calendar.YEAR),
				selectedCalendar.get(Calendar.MONTH),
				selectedCalendar.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
					@Override
					public final void onDateChanged(DatePicker view,
							int year, int monthOfYear, int dayOfMonth) {
						// Replaces the date but carries over the current hour and minute; seconds
						// are left as they were.
						selectedCalendar.set(year, monthOfYear,
								dayOfMonth, selectedCalendar
										.get(Calendar.HOUR_OF_DAY), selectedCalendar
										.get(Calendar.MINUTE));
					}
				});

		timePicker = (TimePicker) this.findViewById(R.id.TimePicker);
		timePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public final void onTimeChanged(TimePicker view,
							int hourOfDay, int minute) {
						// Replaces hour and minute but carries over the current date.
						selectedCalendar
								.set(selectedCalendar.get(Calendar.YEAR),
										selectedCalendar.get(Calendar.MONTH),
										selectedCalendar.get(Calendar.DAY_OF_MONTH),
										hourOfDay, minute);
					}
				});
		// Only the display is 12-hour; HOUR_OF_DAY still holds 0 to 23.
		timePicker.setIs24HourView(false);

		// Handlers
		((Button) this.findViewById(R.id.SwitchToTime))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The two switch buttons enable each other, so the button for the page
						// already shown stays disabled.
						v.setEnabled(false);
						DateTimeDialog.this.findViewById(R.id.SwitchToDate)
								.setEnabled(true);
						switcher.showNext();
					}
				});

		((Button) this.findViewById(R.id.SwitchToDate))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						v.setEnabled(false);
						DateTimeDialog.this.findViewById(R.id.SwitchToTime)
								.setEnabled(true);
						switcher.showPrevious();
					}
				});

		((Button) this.findViewById(R.id.SetDateTime))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no listener, Set only dismisses the dialog.
						if (DateTimeDialog.this.listener != null) {
							DateTimeDialog.this.listener
									.onDateTimeSet(DateTimeDialog.this.selectedCalendar
											.get(Calendar.YEAR),
											DateTimeDialog.this.selectedCalendar
													.get(Calendar.MONTH),
											DateTimeDialog.this.selectedCalendar
													.get(Calendar.DAY_OF_MONTH),
											DateTimeDialog.this.selectedCalendar
													.get(Calendar.HOUR_OF_DAY),
											DateTimeDialog.this.selectedCalendar
													.get(Calendar.MINUTE));
						}
						DateTimeDialog.this.dismiss();
					}
				});

		((Button) this.findViewById(R.id.CancelDialog))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dialog.cancel notifies any cancel listener and then dismisses; nothing
						// goes to OnDateTimeSetListener.
						DateTimeDialog.this.cancel();
					}
				});

		((Button) this.findViewById(R.id.ResetDateTime))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DateTimeDialog.this.resetDateTime();
					}
				});
		// Read only inside the Set handler, so assigning it after the buttons are wired is enough.
		this.listener = listener;
	}

	public void resetDateTime() {
		// Goes through setDateTime, which writes the same value back into originalCalendar.
		this.setDateTime(originalCalendar.get(Calendar.YEAR),
				originalCalendar.get(Calendar.MONTH),
				originalCalendar.get(Calendar.DAY_OF_MONTH),
				originalCalendar.get(Calendar.HOUR_OF_DAY),
				originalCalendar.get(Calendar.MINUTE));
	}

	public void setDateTime(int year, int monthOfYear, int dayOfMonth,
			int hourOfDay, int minute) {
		// The pickers are moved first; the explicit sets below then make selectedCalendar match,
		// whether or not the picker listeners fire.
		datePicker.updateDate(year, monthOfYear, dayOfMonth);
		timePicker.setCurrentHour(hourOfDay);
		timePicker.setCurrentMinute(minute);
		selectedCalendar.set(Calendar.YEAR, year);
		selectedCalendar.set(Calendar.MONTH, monthOfYear);
		selectedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		selectedCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		selectedCalendar.set(Calendar.MINUTE, minute);
		// The given value becomes the new reset point; for example, after setDateTime(..., 14,
		// 30), Reset returns to 14:30 and not to the construction time.
		originalCalendar.setTime(selectedCalendar.getTime());
	}

	/**
	 * Receives a zero-based month and an hour of day from 0 to 23, taken from selectedCalendar.
	 */
	public interface OnDateTimeSetListener {
		void onDateTimeSet(int year, int monthOfYear, int dayOfMonth,
				int hourOfDay, int minute);
	}
}
