/*
 * Builds a Task from a form, either as a new task or as an edit of one passed in the launching
 * intent. onSessionReady reads the "requestType", "selectedDate" and "taskBean" extras, binds the
 * views, and fills them with defaults or with the existing task's values before it attaches change
 * tracking. Pickers opened from onClick report back through onDateChosen and onTimeChosen. Those
 * methods keep chosen dates as button tags and times as 12-hour button text. Saving copies these
 * into a fresh Task for CalendarSaveTask, and the shared hasChanges flag decides whether the back
 * key asks before discarding.
 */
package com.talbemex.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilin.orchid.activity.generic.BaseCalendarAddEditActivity;
import com.galrilin.orchid.activity.generic.ItemPickListener;
import com.galrilin.orchid.beans.Task;
import com.galrilin.orchid.googlecalendar.CalendarSaveTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.TextHelper;
import com.galrilin.orchid.utilities.FocusHelper;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CalendarAddEditTask extends BaseCalendarAddEditActivity<Task>
	implements View.OnClickListener, ItemPickListener
{
	/**
	 * Compared against "editTask" in onSessionReady, getTopBarTitle and onClick; any other value
	 * takes the add path.
	 */
	private String requestType;				// add or edit task
	private EditText titleField;
	/**
	 * Day the add form defaults to; when null the form falls back to today.
	 */
	private Date selectedDate;
	private Button dueDateButton;
	private Button startDateButton;
	private Spinner prioritySpinner;
	private Spinner statusSpinner;
	private Button durationToButton;
	private Button durationFromButton;
	private CheckBox pushToGoogleBox;
	/**
	 * Task being edited, or null when adding; on save only its internal id is carried onto the new
	 * object.
	 */
	private Task task;
	/**
	 * Counts selection callbacks per spinner, keyed by view id.
	 */
	private Map<Integer, Integer> clickCounts = new HashMap<Integer, Integer>();
	/**
	 * Set by title, spinner, date and time edits made after setup, and read only by onKeyDown to
	 * choose between a discard-confirmation dialog and finishing at once.
	 */
	private boolean hasChanges;

	public CalendarAddEditTask()
	{
		super(true);
	}

	/**
	 * Wraps whatever listener the spinner already has, so the wrapper marks the edit first and
	 * then forwards both callbacks unchanged; a null previous listener is simply not called.
	 */
	private void setupSpinnerListener(Spinner spinner) {
		// Captured before it is replaced, otherwise the forwarding below would have nothing to
		// call.
		AdapterView.OnItemSelectedListener prevListener = spinner.getOnItemSelectedListener();
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// The key is the id of the spinner, so each spinner has its own counter.
				Integer val = clickCounts.get(adapterView.getId());
				if(val == null) {
					val = 0;
				}
				// selections beyond the initial ones count as user changes
				if(val > 0 ) {
					hasChanges = true;
				}
				// The counter increments after the check, so hasChanges is set from the
				// second callback for that spinner: the first is the initial selection.
				clickCounts.put(adapterView.getId(), ++val);
				if(prevListener != null) {
					prevListener.onItemSelected(adapterView, view, position, id);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				if(prevListener != null) {
					prevListener.onNothingSelected(adapterView);
				}
			}
		});
	}

	@Override
	protected void onDateChosen(int year, int month, int day, Serializable tag)
	{
		hasChanges = true;
		// The tag is the view id that onClick passed to showDatePicker, and it routes the result
		// to the start or the due button.
		int viewId = (Integer) tag; 
		// The picked parts go through a formatted string and back into a Date, which becomes the
		// button tag that onClick reads when saving; the button text is for display only.
		String formattedDateString = DateUtils.formatDate(day, month, year);
		Date date = DateUtils.parseDate(formattedDateString);

		if(viewId == R.id.startDateVal) {
			startDateButton.setText(DateUtils.formatWeekdayDayMonthYear(date));
			startDateButton.setTag(date);
		} else if(viewId == R.id.dueDateVal) {
			dueDateButton.setText(DateUtils.formatWeekdayDayMonthYear(date));
			dueDateButton.setTag(date);
		}
	}

	@Override
	protected void onTimeChosen(int hour, int minute, Serializable tag)
	{
		hasChanges = true;
		int viewId = (Integer) tag;
		// Times are shown as 12-hour text, and onClick converts that text back with
		// convert12hTo24h to open the picker or to save.
		String selectedTime = DateUtils.convert24hTo12h(DateUtils.formatTime(hour,minute).toString());

		// Choosing a start time also moves the end to one hour later, so a start of 09:30 sets the
		// end to 10:30.
		if(viewId == R.id.durationValFrom) {
			durationFromButton.setText(selectedTime);
			String time = DateUtils.convert24hTo12h(DateUtils.formatTime(hour+1,minute).toString());
			durationToButton.setText(time);

		} else if(viewId == R.id.durationValTo) {
			durationToButton.setText(selectedTime);
			// Choosing an end time back-fills the start only when the start is still empty, one
			// hour earlier: an end of 15:00 with no start gives a start of 14:00. An existing
			// start is kept.
			if(durationFromButton.getText().toString().length() == 0) {
				String time = DateUtils.convert24hTo12h(DateUtils.formatTime(hour-1,minute).toString());
				durationFromButton.setText(time);
			}
		}
	}

	@Override
	public void onSessionReady(Bundle savedInstanceState)
	{
		super.onSessionReady(savedInstanceState);
		setContentView(R.layout.calendar_add_edit_task);

		// The launching intent must carry extras with "requestType", because that value is
		// dereferenced here, in getTopBarTitle and in onClick without a null check.
		requestType = (String)getIntent().getExtras().getSerializable("requestType");
		selectedDate = (Date)getIntent().getExtras().getSerializable("selectedDate");

		titleField = (EditText) findViewById(R.id.taskTitleVal);
		startDateButton = (Button) findViewById(R.id.startDateVal);
		dueDateButton = (Button) findViewById(R.id.dueDateVal);
		prioritySpinner = (Spinner) findViewById(R.id.priorityVal);
		statusSpinner = (Spinner) findViewById(R.id.statusVal);
		durationFromButton = (Button) findViewById(R.id.durationValFrom);
		durationToButton = (Button) findViewById(R.id.durationValTo);
		pushToGoogleBox = (CheckBox) findViewById(R.id.pushToGoogle);

		// Only an edit request reads "taskBean"; if it is missing, task stays null and the form
		// takes the add defaults below.
		if(requestType.equals("editTask")){
			task = (Task)getIntent().getExtras().getSerializable("taskBean");
		}

		// A new task starts at the beginning of the selected day, or of today, and is due one day
		// later. For example, a selected Tuesday afternoon gives a start at the beginning of
		// Tuesday and a due date one day after that.
		if(task == null) {
			Date now = new Date();
			Date selectedOrCurrentDate = ((selectedDate != null) ? selectedDate : now);
			selectedOrCurrentDate = DateUtils.startOfDay(selectedOrCurrentDate);
			Date startDate = selectedOrCurrentDate;
			Date dueDate = DateUtils.addToDate(selectedOrCurrentDate, Calendar.DAY_OF_MONTH, 1);
			startDateButton.setText(DateUtils.formatWeekdayDayMonthYear(startDate));
			startDateButton.setTag(startDate);
			dueDateButton.setText(DateUtils.formatWeekdayDayMonthYear(dueDate));
			dueDateButton.setTag(dueDate);

		} else {
			titleField.setText(TextHelper.decodeHtmlEntities(task.getTitle()));
			// Stored priority and status codes are split into words so they match the display
			// strings in the spinner arrays; onClick reverses this with toUnderscoredCamelCase.
			String priority = TextHelper.splitCamelCaseWords(task.getPriority());
			String status = TextHelper.splitCamelCaseWords(task.getStatus());
			int index = TextHelper.indexOf(getResources().getStringArray(R.array.priority_values), priority);
			prioritySpinner.setSelection(index);
			index = TextHelper.indexOf(getResources().getStringArray(R.array.task_statuses_values), status);
			statusSpinner.setSelection(index);
			startDateButton.setText(DateUtils.formatWeekdayDayMonthYear(task.getStartDate()));
			startDateButton.setTag(task.getStartDate());
			dueDateButton.setText(DateUtils.formatWeekdayDayMonthYear(task.getDueDate()));
			dueDateButton.setTag(task.getDueDate());
			// Only timed tasks fill the duration buttons; untimed ones leave them empty, which
			// onClick treats as untimed on save.
			if(task.isTimedEvent()){
				durationFromButton.setText(DateUtils.formatTimeAmPmLowercase(task.getStartDate()));
				durationFromButton.setTag(task.getStartDate());
				durationToButton.setText(DateUtils.formatTimeAmPmLowercase(task.getEndDate()));
				durationToButton.setTag(task.getEndDate());
			}
			// The checkbox is found by id, and it is only set when the lookup returned a view.
			if(pushToGoogleBox != null) {
				pushToGoogleBox.setChecked(task.isPushToGoogle());
			}
		}

		// Counters are cleared and the listeners attached only after the selections above are set.
		// As a result, the first callback each spinner delivers counts as its initial selection
		// and not as an edit.
		clickCounts.clear();
		setupSpinnerListener(prioritySpinner);
		setupSpinnerListener(statusSpinner);

		TextWatcher tw = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				hasChanges = true;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {				
			}
		};

		// Attached after the title was pre-filled above, so loading an existing task does not mark
		// a change.
		titleField.addTextChangedListener(tw);
	}

	@Override
	public void onItemPicked(TaskResult result) {
		// A non-null "object" means the save produced a Task, which is then passed to saveObject;
		// null only shows an error toast.
		Task obj = (Task)result.getValue("object");

		if (obj != null) {
			Toast.makeText(this, "Task saved successfully", Toast.LENGTH_SHORT).show();
			this.saveObject(obj);
		} else {
			Toast.makeText(this, "Error saving Task", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onTextPicked(String value)
	{
	}

	@Override
	protected String getTopBarTitle()
	{
		String title = null;
		
		// The chosen title is returned and also written into the header view.
		if(requestType.equals("editTask")){
			title = "Edit Task";
		}
		else{
			title = "Add Task";
		}
		((TextView)findViewById(R.id.headerPromptingText)).setText(title);
		
		return title;
	}

	@Override
	public void onClick(View v)
	{
		boolean formIsFilled = true;

		switch(v.getId()) {
			case R.id.saveBtn:
				// Only the title is checked: when it is empty, the field takes focus and shakes, a
				// toast appears, and nothing is saved.
				if(titleField.getText().toString().length() <= 0) {
					FocusHelper.requestFocusView(titleField);
					Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
					titleField.startAnimation(animation);
					formIsFilled = false;
				}

				if (formIsFilled) {
					Task asyncTaskObject;
					Task originalBean = task;
					// A new Task is built on every save. In edit mode only the internal id is
					// copied from the original, so fields not on this form are not carried over.
					asyncTaskObject = new Task();

					if(requestType.equals("editTask") && originalBean != null){
						asyncTaskObject.setInternalId(originalBean.getInternalId());
					}

					asyncTaskObject.setTitle(titleField.getText().toString());
					// The assignee is always the logged-in user's name, whatever the original task
					// held.
					asyncTaskObject.setAssigned(ApplicationStateData.getInstance().getLogin().getUserName());

					// Read from the button tags, which onSessionReady or onDateChosen set.
					Date startDate = (Date)startDateButton.getTag();

					asyncTaskObject.setStartDate(startDate);
					asyncTaskObject.setDueDate((Date)dueDateButton.getTag());

					// Display strings are turned back into stored codes, the reverse of the split
					// done in onSessionReady.
					String priority = TextHelper.toUnderscoredCamelCase(prioritySpinner.getSelectedItem().toString());
					asyncTaskObject.setPriority(priority);

					String status = TextHelper.toUnderscoredCamelCase(statusSpinner.getSelectedItem().toString());
					asyncTaskObject.setStatus(status);

					// The task is timed only when both times are filled. Both times are then
					// applied to the start day, so the end lands on that same day and not on the
					// due day. For example, 09:00 to 10:30 with a Tuesday start gives start
					// Tuesday 09:00 and end Tuesday 10:30.
					if(durationToButton.getText().toString().length() > 0 && durationFromButton.getText().toString().length() > 0) {
						asyncTaskObject.setTimedEvent(true);
						String time1 = DateUtils.convert12hTo24h(durationToButton.getText().toString());
						String time2 = DateUtils.convert12hTo24h(durationFromButton.getText().toString());
						String endTime[] = time1.split(":");
						String startTime[] = time2.split(":");

						// Copies are used so that setHours and setMinutes do not alter the Date
						// still held as the start button's tag.
						Date startDate1 = new Date(startDate.getTime());
						Date endDate1 = new Date(startDate.getTime());

						endDate1.setHours(Integer.parseInt(endTime[0]));
						endDate1.setMinutes(Integer.parseInt(endTime[1]));
						asyncTaskObject.setEndDate(endDate1);

						startDate1.setHours(Integer.parseInt(startTime[0]));
						startDate1.setMinutes(Integer.parseInt(startTime[1]));
						asyncTaskObject.setStartDate(startDate1);
					}
					// The request type goes with the object, so the same call serves both add and
					// edit.
					CalendarSaveTask<Task> t = new CalendarSaveTask<Task>(this,this, "Saving Task", asyncTaskObject, requestType);
					t.start();

				} else {
					Toast.makeText(this, "Please fill all fields first", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.durationValFrom:
				// Reopens the picker at the shown time by converting the 12-hour text back into
				// 24-hour parts, so 2:15 pm becomes hour 14 and minute 15; an empty button opens
				// the picker's default.
				if (durationFromButton.getText().toString().length() > 0) {
					String time = DateUtils.convert12hTo24h(durationFromButton.getText().toString()).toString();
					String[] hourMinute = time.split(":");
					// Parsing throws NumberFormatException if the converted text is not numeric.
					int hour = new Integer(hourMinute[0]);
					int minute = new Integer(hourMinute[1]);
					showTimePicker(R.id.durationValFrom, hour, minute);

				} else {
					showTimePicker(R.id.durationValFrom);
				}
				break;
			case R.id.durationValTo:
				if (durationToButton.getText().toString().length() > 0) {
					String time = DateUtils.convert12hTo24h(durationToButton.getText().toString()).toString();
					String[] hourMinute = time.split(":");
					int hour = new Integer(hourMinute[0]);
					int minute = new Integer(hourMinute[1]);
					showTimePicker(R.id.durationValTo, hour, minute);

				} else {
					showTimePicker(R.id.durationValTo);
				}
				break;
			case R.id.startDateVal:
				// The date picker opens on the tagged date when there is one, or on its default
				// otherwise.
				Date stDate = (Date)startDateButton.getTag();
				if (stDate != null) {
					int year = DateUtils.getCalendarField(stDate, Calendar.YEAR);
					int month = DateUtils.getCalendarField(stDate, Calendar.MONTH);
					int day = DateUtils.getCalendarField(stDate, Calendar.DAY_OF_MONTH);

					showDatePicker(R.id.startDateVal, year, month, day);
				} else {
					showDatePicker(R.id.startDateVal);
				}
				break;
			case R.id.dueDateVal:
				Date endDate = (Date)dueDateButton.getTag();
				if (endDate != null) {
					int year = DateUtils.getCalendarField(endDate, Calendar.YEAR);
					int month = DateUtils.getCalendarField(endDate, Calendar.MONTH);
					int day = DateUtils.getCalendarField(endDate, Calendar.DAY_OF_MONTH);
					showDatePicker(R.id.dueDateVal, year, month, day);
				} else {
					showDatePicker(R.id.dueDateVal);
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean consumed = false;

		// Only the back key is consumed here. Every other key returns false without calling the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(hasChanges) {
				DialogHelper.showFinishDialog(this, TextHelper.getString2(this, R.string.textConfirmDiscardChanges));
			} else {
				this.finish();
			}
			consumed = true;
		}
		return consumed;
	}

}
