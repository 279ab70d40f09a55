/*
 * Lets the user create or edit a phone-call entry and saves it through a background task, with the
 * same layout of steps as the event screen but with optional times. onSessionReady reads the
 * request type, an optional preselected day and an optional existing call from the intent extras
 * and fills the form. The date and time buttons open pickers whose callbacks write back onto the
 * buttons. Either time button may stay empty, and a call is saved as timed only when both hold
 * text. The shared changed flag, set by text edits, picker choices and repeated status selections,
 * decides whether the back key asks before closing.
 */
package com.talbemex.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilin.orchid.activity.generic.BaseCalendarAddEditActivity;
import com.galrilin.orchid.activity.generic.ItemPickListener;
import com.galrilin.orchid.beans.PhoneCall;
import com.galrilin.orchid.googlecalendar.CalendarSaveTask;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.TextHelper;
import com.galrilin.orchid.utilities.RequiredFieldValidator;
import com.galrilin.orchid.task.TaskResult;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CalendarAddEditPhoneCall extends
		BaseCalendarAddEditActivity<PhoneCall> implements View.OnClickListener,
		ItemPickListener {

	private EditText subjectField;
	private EditText phoneField;
	private Spinner statusSpinner;
	private Button dateButton;
	private Button startTimeButton;
	private Button endTimeButton;

	/**
	 * Call being edited, or null when adding; the edit branch of onClick reads its id, so
	 * editPhoneCall requests need it set.
	 */
	private PhoneCall phoneCall;
	private String requestType;
	private Date selectedDate;
	/**
	 * Starts false and is not reset after setup; text edits, picker choices and the fourth and
	 * later status selections under a key set it.
	 */
	boolean changed;
	private CheckBox pushToGoogleCheckBox;
	/**
	 * Keeps track of how many times each prompter selected point is selected
	 * value would be 0 if its selected for first time, 1 if its second and so
	 * on
	 */
	Map<Integer, Integer> selectionCounts = new HashMap<Integer, Integer>();

	public CalendarAddEditPhoneCall() {
		super(true);
	}

	@Override
	protected void onDateChosen(int year, int monthOfYear, int dayOfMonth,
			Serializable argument) {
		changed = true;
		// The argument is the button id given to showDatePicker; the picked parts are formatted
		// and parsed back into a Date, which becomes the tag onClick saves from.
		int id = (Integer) argument;
		if (id == R.id.dateVal) {
			Date date = DateUtils
					.parseDate(DateUtils
							.formatDate(dayOfMonth, monthOfYear, year));
			dateButton.setText(DateUtils
					.formatWeekdayDayMonthYear(date));
			dateButton.setTag(date);
		}

	}

	@Override
	protected void onTimeChosen(int hourOfDay, int minute, Serializable argument) {
		changed = true;
		int id = (Integer) argument;
		String timeString = DateUtils.convert24hTo12h(
				DateUtils.formatTime(hourOfDay, minute).toString());

		// Choosing a start moves the end to one hour later with the same minutes, replacing any
		// end already set.
		if (id == R.id.durationValFrom) {
			startTimeButton.setText(timeString);

			timeString = DateUtils.convert24hTo12h(
					DateUtils.formatTime(hourOfDay + 1, minute).toString());
			endTimeButton.setText(timeString);

		} else if (id == R.id.durationValTo) {

			endTimeButton.setText(timeString);

			// Picking an end while the start is still empty fills the start one hour earlier, so
			// an end of 15:00 gives a start of 14:00 and the call becomes timed; a start that is
			// already set is left alone.
			if (startTimeButton.getText().toString().length() == 0) {
				timeString = DateUtils.convert24hTo12h(
						DateUtils.formatTime(hourOfDay - 1, minute).toString());
				startTimeButton.setText(timeString);
			}
		}
	}

	@Override
	public void onSessionReady(Bundle savedInstanceState) {
		super.onSessionReady(savedInstanceState);

		setContentView(R.layout.calendar_add_edit_phone_call);

		requestType = (String) getIntent().getExtras().getSerializable(
				"requestType");
		selectedDate = (Date) getIntent().getExtras().getSerializable(
				"selectedDate");

		subjectField = (EditText) findViewById(R.id.subjectVal);
		phoneField = (EditText) findViewById(R.id.phoneVal);
		statusSpinner = (Spinner) findViewById(R.id.statusVal);
		dateButton = (Button) findViewById(R.id.dateVal);
		endTimeButton = (Button) findViewById(R.id.durationValTo);
		startTimeButton = (Button) findViewById(R.id.durationValFrom);
		pushToGoogleCheckBox = (CheckBox) findViewById(R.id.pushToGoogle);

		phoneCall = (PhoneCall) getIntent().getExtras().getSerializable(
				"phoneCallBean");
		// A new call gets only a date, the start of the preselected day or of today; the time
		// buttons stay as the layout has them, so the call is untimed unless both times are
		// picked.
		if (phoneCall == null) {
			Date now = new Date();
			Date selectedDay = selectedDate == null ? now : selectedDate;
			selectedDay = DateUtils.startOfDay(selectedDay);
			dateButton.setText(DateUtils.formatWeekdayDayMonthYear(selectedDay));
			dateButton.setTag(selectedDay);

		} else {
			subjectField.setText(TextHelper.decodeHtmlEntities(phoneCall
					.getTitle()));
			phoneField.setText(phoneCall.getPhone());

			dateButton.setText(DateUtils.formatWeekdayDayMonthYear(phoneCall.getStartDate()));
			dateButton.setTag(phoneCall.getStartDate());

			// The stored status is turned into display words and found by text in the status
			// array; onClick turns it back with toUnderscoredCamelCase.
			String status = phoneCall.getStatus();
			status = TextHelper.splitCamelCaseWords(status);

			int selectedStatus = TextHelper
					.indexOf(getResources().getStringArray(
							R.array.phone_call_statuses_values), status);
			statusSpinner.setSelection(selectedStatus);
			
			// Times are loaded only for timed calls, so an untimed call keeps its time buttons as
			// the layout has them and stays untimed if saved again.
			if (phoneCall.isTimedEvent()) {
				startTimeButton.setText(DateUtils.formatTimeAmPmLowercase(phoneCall.getStartDate()));
				startTimeButton.setTag(phoneCall.getStartDate());

				endTimeButton.setText(DateUtils.formatTimeAmPmLowercase(phoneCall.getEndDate()));
				endTimeButton.setTag(phoneCall.getEndDate());
			}
			
			if (pushToGoogleCheckBox != null) {			
				pushToGoogleCheckBox.setChecked(phoneCall.isPushToGoogle());
			}
		}

		selectionCounts.clear();
		attachSelectionCounter(statusSpinner);

		// Attached after the fields are filled, so loading an existing call's subject and phone
		// does not mark a change.
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				changed = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		subjectField.addTextChangedListener(watcher);
		phoneField.addTextChangedListener(watcher);
	}

	/**
	 * Counts work as on the event screen: they are keyed by the selected item's view id, and
	 * because the check runs before the increment, the first three calls store 1, 2 and 3 and only
	 * the fourth and later mark the form changed. Any earlier listener still receives each call.
	 */
	private void attachSelectionCounter(Spinner spinner) {
		final AdapterView.OnItemSelectedListener previous = spinner
				.getOnItemSelectedListener();
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				if (previous != null) {
					previous.onNothingSelected(parent);
				}
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Integer count = selectionCounts.get(view.getId());
				count = count == null ? 0 : count;
				if (count > 2) {
					changed = true;
				}
				selectionCounts.put(view.getId(), ++count);
				if (previous != null) {
					previous.onItemSelected(parent, view, position, id);
				}
			}
		});
	}

	/**
	 * Shows the outcome of the save task and keeps the saved phone call
	 */
	@Override
	public void onItemPicked(TaskResult result) {
		// A call under the object key means the save succeeded and is passed to saveObject; a
		// missing value is reported as an error.
		PhoneCall phoneCall = (PhoneCall) result
				.getValue("object");
		if (phoneCall != null) {
			Toast.makeText(this, "Phone Call saved successfully",
					Toast.LENGTH_SHORT).show();
			saveObject(phoneCall);
		} else {
			Toast.makeText(this, "Error saving Phone Call", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Shows the given message
	 */
	@Override
	public void onTextPicked(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	protected String getTopBarTitle() {
		String type = "Add Phone Call";
		if (requestType.equals("editPhoneCall")) {
			type = "Edit Phone Call";
		}
		// Also writes the title into the header view, so the layout must already be set.
		TextView headerTextViewcontacBeantEdit = (TextView) findViewById(R.id.headerPromptingText);
		headerTextViewcontacBeantEdit.setText(type);

		return type;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.saveBtn:
			ViewGroup topMostFrame = (ViewGroup) findViewById(R.id.mainFieldsLayout);
			// Every shown field but the phone field and the two time buttons must be filled before
			// saving.
			if (RequiredFieldValidator.validateRequiredFields(this,
					topMostFrame, R.id.phoneVal, R.id.durationValTo,
					R.id.durationValFrom)) {

				// Kept in a local because the new call below takes the field's name; only the edit
				// branch reads it.
				PhoneCall existingPhoneCall = this.phoneCall;

				PhoneCall phoneCall = new PhoneCall();

				if (requestType.equals("editPhoneCall")) {
					phoneCall.setInternalId(existingPhoneCall.getInternalId());
				}
				phoneCall.setTitle(subjectField.getText().toString());
				// The owner is always the logged-in user's name, on edits as well as adds.
				phoneCall.setOwner(ApplicationStateData.getInstance()
						.getLogin().getUserName());
				phoneCall.setPhone(phoneField.getText().toString());
				String status = statusSpinner.getSelectedItem().toString();
				status = TextHelper.toUnderscoredCamelCase(status);
				phoneCall.setStatus(status);

				Date startDate = (Date) dateButton.getTag();
				phoneCall.setStartDate(startDate);

				// Both texts must be non-empty for a timed call: a start converting to 09:00 and
				// an end of 09:30 give those times on the tagged day. If either is empty, only the
				// start date is sent and no end is set.
				if (!(endTimeButton.getText().toString().length() <= 0)
						&& !(startTimeButton.getText().toString().length() <= 0)) {
					phoneCall.setTimedEvent(true);
					String endTime = DateUtils.convert12hTo24h(endTimeButton
							.getText().toString());
					String startTime = DateUtils.convert12hTo24h(startTimeButton
							.getText().toString());
					String endTimeSplit[] = endTime.split(":");
					String startTimeSplit[] = startTime.split(":");
					Date endDate = new Date(startDate.getTime());
					Date startingDate = new Date(startDate.getTime());
					endDate.setHours(Integer.parseInt(endTimeSplit[0]));
					endDate.setMinutes(Integer.parseInt(endTimeSplit[1]));
					phoneCall.setEndDate(endDate);

					startingDate.setHours(Integer.parseInt(startTimeSplit[0]));
					startingDate.setMinutes(Integer
							.parseInt(startTimeSplit[1]));
					phoneCall.setStartDate(startingDate);
				}

				CalendarSaveTask<PhoneCall> task = new CalendarSaveTask<PhoneCall>(
						this, this, "Saving Phone Call", phoneCall, requestType);
				task.start();
			} else {
				Toast.makeText(this, "Please fill all fields first",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.dateVal:
			Date date = (Date) dateButton.getTag();
			int year = DateUtils.getCalendarField(date, Calendar.YEAR);
			int month = DateUtils.getCalendarField(date, Calendar.MONTH);
			int dayOfMonth = DateUtils.getCalendarField(date, Calendar.DATE);
			showDatePicker(R.id.dateVal, year, month, dayOfMonth);

			break;
		case R.id.durationValFrom:
			// An empty button opens the picker without a preset time; otherwise its text is
			// converted to 24-hour form and split at the colon to preset the picker.
			if (startTimeButton.getText().toString().length() > 0) {
				String time = DateUtils.convert12hTo24h(
						startTimeButton.getText().toString()).toString();
				String timeSplit[] = time.split(":");
				showTimePicker(R.id.durationValFrom, new Integer(timeSplit[0]),
						new Integer(timeSplit[1]));
			} else {
				showTimePicker(R.id.durationValFrom);
			}
			break;
		case R.id.durationValTo:
			if (endTimeButton.getText().toString().length() > 0) {
				String endTime = DateUtils.convert12hTo24h(
						endTimeButton.getText().toString()).toString();
				String endTimeSplit[] = endTime.split(":");
				showTimePicker(R.id.durationValTo, new Integer(endTimeSplit[0]),
						new Integer(endTimeSplit[1]));
			} else {
				showTimePicker(R.id.durationValTo);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, asking first when there are unsaved changes; other keys
		// return false and are not handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (changed) {
				DialogHelper.showFinishDialog(this, TextHelper.getString2(
						this, R.string.textConfirmDiscardChanges));
			} else {
				finish();
			}
			return true;
		} else {
			return false;
		}
	}
}
