/*
 * Shows a title-less dialog with a TimePickerWidget in 24-hour mode starting at 00:00. Set passes
 * the widget and its current hour and minute to a TimePickerDialog.OnTimeSetListener and dismisses
 * the dialog. Cancel cancels it, and Reset puts the widget back to 00:00 through the widget's
 * resetTime.
 */
package com.galrilin.orchid.widgets;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.talbemex.activity.R;

public final class TimeDialog extends Dialog {
	private TimePickerDialog.OnTimeSetListener listener;
	private TimePickerWidget timePicker;

	public TimeDialog(Context context, TimePickerDialog.OnTimeSetListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.time_custom_dialog);

		timePicker = (TimePickerWidget) findViewById(R.id.TimePicker);
		// Shows hours 0 to 23, so getCurrentHour goes to the listener without any AM/PM
		// conversion.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentMinute(0);
		timePicker.setCurrentHour(0);

		((Button) this.findViewById(R.id.SetDateTime))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener, Set only dismisses the dialog.
				if (TimeDialog.this.listener != null) {
					TimeDialog.this.listener
					.onTimeSet(TimeDialog.this.timePicker,
							TimeDialog.this.timePicker.getCurrentHour(),
							TimeDialog.this.timePicker.getCurrentMinute());
				}
				TimeDialog.this.dismiss();
			}
		});

		((Button) this.findViewById(R.id.CancelDialog))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimeDialog.this.cancel();
			}
		});

		((Button) this.findViewById(R.id.ResetDateTime))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimeDialog.this.resetTime();
			}
		});
		this.listener = listener;
	}

	public void resetTime() {
		// Also clears the widget's snap state, so the next minute step again starts from 0.
		this.timePicker.resetTime();
	}
}
