/*
 * Lets the user create a calendar event, or edit one passed in through the intent, and hands a
 * newly built event to a background save task. onSessionReady reads the request type, an optional
 * preselected day and an optional existing event from the intent extras, fills the form and wires
 * its listeners. The date and time buttons open pickers keyed by the button id, and the picker
 * callbacks write text and Date tags back onto those buttons. On save, onClick reads the buttons
 * and fields into a new CalendarEvent and starts CalendarSaveTask, and onItemPicked reports the
 * saved result. A shared changed flag, set by text edits, picker choices and repeated dropdown
 * selections, decides whether the back key asks before discarding.
 */
package com.talbemex.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilin.orchid.activity.generic.BaseCalendarAddEditActivity;
import com.galrilin.orchid.activity.generic.ItemPickListener;
import com.galrilin.orchid.effects.AnimationFactory;
import com.galrilin.orchid.beans.CalendarEvent;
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

public class CalendarAddEditEventActivity extends
		BaseCalendarAddEditActivity<CalendarEvent> implements
		android.view.View.OnClickListener, ItemPickListener {

	private EditText locationField;
	private EditText titleField;
	private Spinner attendingStatusSpinner;
	private Spinner accessLevelSpinner;
	private Button dateButton;

	/**
	 * Day preselected by the caller, or null; it is used only when creating a new event.
	 */
	private Date selectedDate;
	/**
	 * Event being edited, read from the intent, or null when adding; the edit branch of onClick
	 * reads its id, so any request type other than addCalendarEvent needs it set.
	 */
	private CalendarEvent event;
	Button startTimeButton;
	Button endTimeButton;
	ViewGroup startDateLayout;
	ViewGroup endDateLayout;
	Spinner allDaySpinner;
	/**
	 * Compared against the literal names addCalendarEvent and editCalendarEvent to pick the status
	 * list, the title and the save branch, and passed on to the save task.
	 */
	private String requestType;
	/**
	 * Set by text edits, picker choices and repeated spinner selections, cleared at the end of
	 * onSessionReady, and read only by onKeyDown.
	 */
	private boolean changed;
	/**
	 * It is written only when the layout has it, and it is not read when saving.
	 */
	private CheckBox pushToGoogleCheckBox;
	
	/**
	 * Keeps track of how many times each prompter selected point is selected
	 * value would be 0 if its selected for first time, 1 if its second and so on
	 */
	private Map<Integer, Integer> selectionCounts = new HashMap<Integer, Integer>();

	public CalendarAddEditEventActivity() {
		super(true);

	}
	
	
	/**
	 * Replaces the spinner's listener with one that counts selections and then forwards each call
	 * to the listener set before, so the all-day visibility handler keeps working. Counts are
	 * keyed by the id of the selected item's view, not of the spinner. The check runs before the
	 * increment: the first three calls store 1, 2 and 3, and only the fourth and later calls under
	 * a key mark the form changed.
	 */
	private void attachSelectionCounter(
			Spinner spinner) {
		final AdapterView.OnItemSelectedListener previous = spinner.getOnItemSelectedListener();
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				if(previous != null) {
					previous.onNothingSelected(parent);
				}				
			}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Integer count = selectionCounts.get(view.getId());
				count = count == null? 0: count;
				if(count > 2) {
					changed = true;
				}
				selectionCounts.put(view.getId(), ++count);
				if(previous != null) {
					previous.onItemSelected(parent, view, position, id);
				}
			}
		});
	}

	@Override
	protected void onDateChosen(int year, int monthOfYear, int dayOfMonth,
			Serializable argument) {
		// Any pick marks the form changed, even if the same date is chosen again.
		changed = true;
		// The argument is the button id given to showDatePicker. The picked parts go through
		// formatDate and parseDate to become a Date, which is stored as the tag that onClick reads
		// when saving.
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
		// Only button text is updated here; onClick parses that text back into hours and minutes
		// when saving, so the text is the stored value.
		String timeString = DateUtils.convert24hTo12h(
				DateUtils.formatTime(hourOfDay, minute).toString());
		
		// Choosing a start also moves the end to one hour later with the same minutes, so 14:30
		// sets the end to the 12-hour form of 15:30. Choosing an end leaves the start alone.
		if (id == R.id.durationValFrom) {
			startTimeButton.setText(timeString);
			
			timeString = DateUtils.convert24hTo12h(
					DateUtils.formatTime(hourOfDay + 1, minute).toString());
			endTimeButton.setText(timeString);
			
		} else if (id == R.id.durationValTo) {

			endTimeButton.setText(timeString);
		}

	}
	
	@Override
	public void onSessionReady(Bundle savedInstanceState) {
		super.onSessionReady(savedInstanceState);

		setContentView(R.layout.calendar_add_event_layout);
		
		endDateLayout = (ViewGroup) findViewById(R.id.dateToLayout);
		startDateLayout = (ViewGroup) findViewById(R.id.dateFromLayout);

		// The extras bundle must be present, and requestType must be non-null because it is
		// compared with equals below.
		requestType = (String) getIntent().getExtras().getSerializable(
				"requestType");
		selectedDate = (Date) getIntent().getExtras().getSerializable(
				"selectedDate");
		
		endTimeButton = (Button) findViewById(R.id.durationValTo);
		startTimeButton = (Button) findViewById(R.id.durationValFrom);
		locationField = (EditText) findViewById(R.id.locationVal);
		titleField = (EditText) findViewById(R.id.eventDetailsVal);
		attendingStatusSpinner = (Spinner) findViewById(R.id.attendingStatusVal);
		allDaySpinner = (Spinner) findViewById(R.id.allDayEventVal);
		pushToGoogleCheckBox = (CheckBox) findViewById(R.id.pushToGoogle);

		allDaySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent, View view,
							int pos, long id) {
						// Reads the spinner's current item rather than pos; only the exact text
						// Yes hides the time buttons and date-range rows.
						String selected = allDaySpinner.getSelectedItem().toString();
						final int visibility = selected.equals("Yes") ? View.GONE: View.VISIBLE;
						
						Animation animation = null;
						if(visibility == View.VISIBLE) {
							animation = AnimationFactory.fadeIn(CalendarAddEditEventActivity.this);
							endTimeButton.setVisibility(visibility);
							startTimeButton.setVisibility(visibility);
							endDateLayout.setVisibility(visibility);
							startDateLayout.setVisibility(visibility);
						} else {
							animation = AnimationFactory.slideOutDefault();
						}
						// Hidden fields are shown before they fade in, and are hidden only when the
						// slide-out ends, so the date and time fields stay on screen while they animate.
						animation.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								endTimeButton.setVisibility(visibility);
								startTimeButton.setVisibility(visibility);
								endDateLayout.setVisibility(visibility);
								startDateLayout.setVisibility(visibility);
								
							}
						});
						
						// The same animation runs on both layouts; the time buttons are not
						// animated and only change visibility.
						endDateLayout.startAnimation(animation);
						startDateLayout.startAnimation(animation);
						
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Edit and Add calendar event have different options for attendance
		// status
		ArrayAdapter<CharSequence> statusAdapter;
		if (requestType.equals("editCalendarEvent")) {
			statusAdapter = ArrayAdapter.createFromResource(this,
					R.array.event_edit_statuses_values,
					android.R.layout.simple_spinner_item);
		} else {
			statusAdapter = ArrayAdapter.createFromResource(this,
					R.array.event_statuses_values,
					android.R.layout.simple_spinner_item);
		}

		statusAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		attendingStatusSpinner.setAdapter(statusAdapter);

		dateButton = (Button) findViewById(R.id.dateVal);
		accessLevelSpinner = (Spinner) findViewById(R.id.eventAccessBtn);

		event = (CalendarEvent) getIntent().getExtras().getSerializable(
				"calendarEventBean");
		if (event == null) {
			Date now = new Date();
			
			// calculate next hour
			Date nextHour = DateUtils.addToDate(
					now, Calendar.MINUTE, 60 - DateUtils.getCalendarField(now, Calendar.MINUTE));
			
			// The date tag is the start of the chosen day, while the default times come from now
			// whatever day was preselected.
			Date selectedDay = selectedDate == null? nextHour: selectedDate;
			selectedDay = DateUtils.startOfDay(selectedDay);
			startTimeButton.setText(DateUtils.formatTimeAmPmLowercase(nextHour));
			endTimeButton.setText(DateUtils.formatTimeAmPmLowercase(DateUtils.addToDate(nextHour, Calendar.HOUR_OF_DAY, 1)));

			dateButton.setText(DateUtils.formatWeekdayDayMonthYear(selectedDay));
			dateButton.setTag(selectedDay);
			
		} else {
			titleField.setText(TextHelper.decodeHtmlEntities(
					event.getTitle()));
			
			startTimeButton.setText(DateUtils.formatTimeAmPmLowercase(event.getStartDate()));
			startTimeButton.setTag(event.getStartDate());
			
			endTimeButton.setText(DateUtils.formatTimeAmPmLowercase(event.getEndDate()));
			endTimeButton.setTag(event.getEndDate());
			
			dateButton.setText(DateUtils.formatWeekdayDayMonthYear(event.getStartDate()));
			dateButton.setTag(event.getStartDate());
			locationField.setText(TextHelper.decodeHtmlEntities(
					event.getLocation()));
			

			// Stored access level and status are turned into display words and looked up by text
			// in the resource arrays; onClick reverses this with toUnderscoredCamelCase when
			// saving.
			String accessLevel = TextHelper.splitCamelCaseWords(event
					.getAccessLevel());
			int selectedAccessLevel = TextHelper.indexOf(getResources()
					.getStringArray(R.array.event_access_values), accessLevel);
			accessLevelSpinner.setSelection(selectedAccessLevel);
			// Position 1 goes with hiding the time and date-range rows and position 0 with showing
			// them, matching how the all-day listener treats its items.
			if (event.isAllDayEvent()) {
				allDaySpinner.setSelection(1);
				endTimeButton.setVisibility(View.GONE);
				startTimeButton.setVisibility(View.GONE);
				endDateLayout.setVisibility(View.GONE);
				startDateLayout.setVisibility(View.GONE);
			} else {
				allDaySpinner.setSelection(0);
				startTimeButton.setText(DateUtils.formatTimeAmPmLowercase(event.getStartDate()));
				startTimeButton.setTag(event.getStartDate());
				
				endTimeButton.setText(DateUtils.formatTimeAmPmLowercase(event.getEndDate()));
				endTimeButton.setTag(event.getEndDate());
			
				endTimeButton.setVisibility(View.VISIBLE);
				startTimeButton.setVisibility(View.VISIBLE);
				endDateLayout.setVisibility(View.VISIBLE);
				startDateLayout.setVisibility(View.VISIBLE);
			}

			String status = event.getStatus();
			status = TextHelper.splitCamelCaseWords(status);

			// The position comes from the edit status list, which is the list the spinner holds
			// when the request type is editCalendarEvent.
			int selectedStatus = TextHelper
					.indexOf(getResources().getStringArray(
							R.array.event_edit_statuses_values), status);
			attendingStatusSpinner.setSelection(selectedStatus);
			
			if(pushToGoogleCheckBox != null) {
				pushToGoogleCheckBox.setChecked(event.isPushToGoogle());
			}
		}

		// Count selections on each dropdown; repeated selections mark the
		// form as changed
		selectionCounts.clear();
		attachSelectionCounter(attendingStatusSpinner);
		attachSelectionCounter(accessLevelSpinner);
		attachSelectionCounter(allDaySpinner);
		
		
		// The watcher is attached only after the fields are filled, so loading an existing event's
		// title and location does not mark a change.
		TextWatcher watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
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
		locationField.addTextChangedListener(watcher);
		titleField.addTextChangedListener(watcher);
		
		// Starts the form unchanged, so the back key closes the screen at once until the user
		// edits something.
		changed = false;
	}

	/**
	 * Shows the outcome of the save task and keeps the saved event
	 */
	@Override
	public void onItemPicked(TaskResult result) {
		// A saved event under the object key means success, and only then is it passed to
		// saveObject; a missing value is reported as an error.
		CalendarEvent savedEvent = (CalendarEvent) result
				.getValue("object");
		if (savedEvent != null) {
			Toast.makeText(this, "Event saved successfully", Toast.LENGTH_SHORT)
					.show();
			saveObject(savedEvent);
		} else {
			Toast.makeText(this, "Error saving calendar event",
					Toast.LENGTH_SHORT).show();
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
		String type = "Add Event";
		if (requestType.equals("editCalendarEvent")) {
			type = "Edit Event";
		}
		// Also writes the title into the header view, so the layout must already be set when this
		// is called.
		TextView headerTextViewcontacBeantEdit = (TextView) findViewById(R.id.headerPromptingText);
		headerTextViewcontacBeantEdit.setText(type);

		return type;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.saveBtn:
			ViewGroup topMostFrame = (ViewGroup) findViewById(R.id.mainFieldsLayout);
			// validate required fields before saving
			if (RequiredFieldValidator.validateRequiredFields(this,
					topMostFrame, R.id.locationVal)) {
				// A new event is built on each save; this local hides the field, so the loaded
				// event is reached as this.event.
				CalendarEvent event = new CalendarEvent();

				// Adding stores the logged-in user's role id, which must be numeric text for
				// parseInt; any other request type copies the loaded event's id.
				if (requestType.equals("addCalendarEvent")) {
					event.setRoleId(Integer.parseInt(ApplicationStateData
							.getInstance().getLogin().getUserRoleInternalId()));
				} else {
					String id = this.event.getInternalId();
					if (id != null) {
						event.setInternalId(id);
					}
				}
				event.setTitle(titleField.getText().toString());
				event.setLocation(locationField.getText().toString());
				// Compared ignoring case, while the display listener matches Yes exactly.
				boolean isAllDayEvent = allDaySpinner.getSelectedItem()
						.toString().equalsIgnoreCase("yes");
				event.setAllDayEvent(isAllDayEvent);
				String accessLevel = accessLevelSpinner.getSelectedItem()
						.toString();
				accessLevel = TextHelper.toUnderscoredCamelCase(accessLevel);
				event.setAccessLevel(accessLevel);
				String status = attendingStatusSpinner.getSelectedItem()
						.toString();
				status = TextHelper.toUnderscoredCamelCase(status);
				event.setStatus(status);

				Date startDate = (Date) dateButton.getTag();
				event.setStartDate(startDate);

				// For timed events, start and end are copies of the date tag with hours and
				// minutes replaced, both on the same day: start text converting to 09:15 and end
				// to 10:15 give 09:15 and 10:15 on that day. All-day events keep only the tagged
				// start date and set no end.
				if (!isAllDayEvent) {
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
					event.setEndDate(endDate);
					
					startingDate.setHours(Integer.parseInt(startTimeSplit[0]));
					startingDate.setMinutes(Integer.parseInt(startTimeSplit[1]));
					event.setStartDate(startingDate);
					
					event.setAllDayEvent(false);
					event.setTimedEvent(true);
				}
				
				CalendarSaveTask<CalendarEvent> task = new CalendarSaveTask<CalendarEvent>(
						this, this, "Saving Event", event, requestType);
				task.start();
			} else {
				Toast.makeText(this, "Please fill all fields first",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.dateVal:
			// Reads the picker's starting values from the date tag; Calendar.MONTH is zero-based.
			Date date = (Date) dateButton.getTag();
			int year = DateUtils.getCalendarField(date, Calendar.YEAR);
			int month = DateUtils.getCalendarField(date, Calendar.MONTH);
			int dayOfMonth = DateUtils.getCalendarField(date, Calendar.DATE);
			showDatePicker(R.id.dateVal, year, month, dayOfMonth);

			break;
		case R.id.durationValFrom:
		    // The button text is converted to 24-hour form and split at the colon to preset the
		    // picker, so the text must always hold a parsable time, which the defaults and
		    // onTimeChosen provide.
		    String time = DateUtils.convert12hTo24h(startTimeButton.getText().toString());
		    String timeSplit[] = time.split(":");
		    showTimePicker(R.id.durationValFrom, new Integer(timeSplit[0]), new Integer(timeSplit[1]));
			break;
		case R.id.durationValTo:
		    String endTime = DateUtils.convert12hTo24h(endTimeButton.getText().toString());
		    String endTimeSplit[] = endTime.split(":");
		    showTimePicker(R.id.durationValTo, new Integer(endTimeSplit[0]), new Integer(endTimeSplit[1]));
			break;
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// The back key is always consumed: with unsaved changes a confirmation dialog is shown,
		// otherwise the screen closes. Other keys return false and are not handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(changed) {
				DialogHelper.showFinishDialog(this, 
						TextHelper.getString2(this, R.string.textConfirmDiscardChanges));
			} else {
				finish();
			}			
			return true;
		} else {
			return false;
		}
	}

}
