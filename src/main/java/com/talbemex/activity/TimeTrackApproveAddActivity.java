/*
 * Screen for entering a new time entry. It fills the location, department and class pickers from
 * the server, lets the user choose a date, a duration and a company, and sends the entry to the
 * server on submit. onFormReady builds the view and starts LoadRequiredFieldsTask, whose
 * onDelivered hides rows with no values and then calls populateSpinners. The picker listeners
 * leave their choices in button labels, the date button's tag and durationHours, which canSubmit
 * and SaveTimeTrackTask read back later. A successful save is also written to the local database,
 * and the screen then finishes with a message.
 */
package com.talbemex.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galrilin.orchid.activity.generic.MasterAddActivity;
import com.galrilin.orchid.beans.ApproveTimeSpinnerValueBean;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.Hours;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.MyTimeTrackBean;
import com.galrilin.orchid.business.TimeTrackService;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.BaseTask;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.SaveTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.ConnectivityChecker;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.tracking.AnalyticsTracker;
import com.galrilin.orchid.widgets.TimeDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class TimeTrackApproveAddActivity extends MasterAddActivity {

	/**
	 * Holds this activity so the click listeners and dialog helpers can pass it as their context.
	 */
	private TimeTrackApproveAddActivity activity;
	private Button dateButton;
	private Spinner caseTaskEventSpinner;
	private Spinner payrollSpinner;
	private Spinner serviceItemSpinner;
	private Spinner departmentSpinner;
	private Spinner classSpinner;
	private Spinner locationSpinner;
	private Button durationButton;
	private EditText memoText;
	private Customer company;
	private Button companyButton;
	private Button submitButton;
	private TextView employeeText;

	private MyTimeTrackBean timeTrack;
	/**
	 * Decimal hours taken from the duration picker, for example 1:30 becomes 1.5. It stays 0 until
	 * a duration is picked.
	 */
	private float durationHours;

	/**
	 * These three lists are filled by LoadRequiredFieldsTask on its background thread. A null list
	 * means the screen hides that row and the save skips that field.
	 */
	private List<ApproveTimeSpinnerValueBean> locationItems;
	private List<ApproveTimeSpinnerValueBean> departmentItems;
	private List<ApproveTimeSpinnerValueBean> classItems;

	private ArrayAdapter<ApproveTimeSpinnerValueBean> classAdapter;
	private ArrayAdapter<ApproveTimeSpinnerValueBean> departmentAdapter;
	private ArrayAdapter<ApproveTimeSpinnerValueBean> locationAdapter;

	@Override
	public void onFormReady() {

		setContentView(R.layout.approvetime_add_view);
		activity = this;

		AnalyticsTracker
				.getInstance()
				.trackEvent(this,
						showsNavigation,
						"Time Track Add Started",
						1);

		((TextView) findViewById(R.id.topBarText)).setText("Add Time Track");

		this.employeeText = (TextView) findViewById(R.id.employeeText);

		dateButton = (Button) findViewById(R.id.dateButton);
		caseTaskEventSpinner = (Spinner) findViewById(R.id.caseTaskEventSpinner);
		payrollSpinner = (Spinner) findViewById(R.id.payrollSpinner);
		serviceItemSpinner = (Spinner) findViewById(R.id.serviceItemSpinner);
		departmentSpinner = (Spinner) findViewById(R.id.departmentSpinner);
		classSpinner = (Spinner) findViewById(R.id.classSpinner);
		locationSpinner = (Spinner) findViewById(R.id.locationSpinner);
		durationButton = (Button) findViewById(R.id.durationButton);
		durationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dialog id 5 is mapped to the TimeDialog in onCreateDialog.
				showDialog(5);
			}
		});

		memoText = (EditText) findViewById(R.id.memoText);
		companyButton = (Button) findViewById(R.id.companyButton);

		companyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Counts the contacts stored locally for the current user id and role. A count of
				// zero blocks the company picker and shows an alert instead.
				int count = getDbAdapter().
                        countContactsById(
								TimeTrackApproveAddActivity.this.appState
										.getLogin().getUserId().toString(),
                                TimeTrackApproveAddActivity.this.appState
										.getLogin().getUserRoleInternalId());
				if (count == 0) {
					DialogHelper
							.showAlert(
									TimeTrackApproveAddActivity.this.activity,
									"You cannot add Time Track until either you have Companies in Customer/Lead list or you have synchronized your Customer/Prospect/Lead list");
				} else {
					Intent intent = new Intent(
							TimeTrackApproveAddActivity.this.activity,
							SelectCompanyListActivity.class);

					intent.putExtra("showIndividuals", true);
					intent.putExtra("showLeads", false);
					// Request code 1. The chosen company comes back through onActivityResult.
					startActivityForResult(intent, 1);
				}
			}
		});

		dateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dialog id 2 is mapped to the DatePickerDialog in onCreateDialog.
				showDialog(2);
			}
		});

		submitButton = (Button) findViewById(R.id.submit);

		employeeText.setText(ApplicationStateData.getInstance().getLogin()
				.getDisplayName());

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		// The spinners stay empty until this task delivers and populateSpinners runs.
		LoadRequiredFieldsTask fieldsTask = new LoadRequiredFieldsTask(this);
		fieldsTask.start();

	}

	@Override
	public boolean canSubmit() {
		boolean valid = false;

		// A date or duration counts as missing while its button still shows this label. The picker
		// listeners replace the label once a value is chosen.
		if (dateButton.getText().toString().equals("Select Date")) {
			DialogHelper.showAlert(activity, "Please enter date!");
		} else if (durationButton != null
				&& durationButton.getText().toString().equals("Select Duration")) {
			DialogHelper.showAlert(activity, "Please enter duration!");
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	protected void submit() {
		// The network check runs before validation, so a user who is offline gets the network
		// alert even when fields are empty.
		if (!ConnectivityChecker.getInstance().isNetworkAvailable(activity)) {
			DialogHelper
					.showAlert(this, "No Network Available. Please Try Later.");
		} else {
			if (this.canSubmit()) {
				BaseTask<? extends MasterAddActivity> submitTask = this.createSaveTask();
				submitTask.start();
			}
		}
	}

	@Override
	protected String getRecordType() {
		return null;
	}

	@Override
	protected boolean isCustomFieldsEnabled() {
		return false;
	}

	TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			String hour = "";
			String minutes = "";

			// Pads each part to two digits. For example, hour 1 and minute 5 give "01:05" and
			// durationHours of about 1.083.
			if (hourOfDay < 10) {
				hour = "0" + hourOfDay;
			} else {
				hour = "" + hourOfDay;
			}

			if (minute < 10) {
				minutes = "0" + minute;
			} else {
				minutes = "" + minute;
			}

			String time = hour + ":" + minutes;
			durationButton.setText(time);

			// The 60.0 divisor forces floating division. Integer division would always add 0 for
			// the minutes.
			durationHours = (float) hourOfDay + (float) (minute / 60.0);

		}

	};

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// The picked day goes through DateUtils and is then fixed at 22:00. The button tag
			// keeps this Date, and SaveTimeTrackTask reads it back as the transaction date.
			Date date = DateUtils.parseDate(DateUtils.formatDate(dayOfMonth,
					monthOfYear, year));
			date.setHours(22);
			date.setMinutes(0);
			String myDate = String.valueOf(year);
			// monthOfYear is zero-based, so 1 is added, and no padding is applied. Month index 2
			// with day 5 in year Y shows as "Y-3-5".
			myDate += "-" + String.valueOf(monthOfYear + 1);
			myDate += "-" + String.valueOf(dayOfMonth);
			dateButton.setText(myDate);
			dateButton.setTag(date);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		AppLog.verboseInt("Request Code", requestCode);
		AppLog.verboseInt("Result Code", resultCode);
		// Any non-null result intent is read as a company pick, whatever the request code, and it
		// must carry a "company" extra.
		if (intent != null) {
			Bundle extras = intent.getExtras();
			company = (Customer) extras.get("company");
			companyButton.setText(company.getName());
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		if (id == 2) {
			// setting up initial date to be shown on the dialog of date picker
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			dialog = new DatePickerDialog(this, dateSetListener, year, month,
					day);
		} else if (id == 5) {

			dialog = new TimeDialog(this, timeSetListener);

		} else {
			// Ids other than 2 and 5 go to the base class.
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	public void populateSpinners() {

		// placeholder entry meaning "no selection"
		ApproveTimeSpinnerValueBean emptyItem = new ApproveTimeSpinnerValueBean();
		emptyItem.setName("None");
		// -999 marks the "None" entry. If the user leaves "None" selected, this id is what gets
		// saved.
		emptyItem.setInternalId(-999);

		// Location gets no "None" entry, so its first server value is selected by default.
		if (locationItems != null) {
			locationAdapter = new ArrayAdapter<ApproveTimeSpinnerValueBean>(
					activity, android.R.layout.simple_spinner_item,
					locationItems);
			locationAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			locationSpinner.setAdapter(locationAdapter);
		}

		if (departmentItems != null) {

			// Department and class share the same placeholder at index 0. That makes "None" the
			// default selection.
			departmentItems.add(0, emptyItem);
			departmentAdapter = new ArrayAdapter<ApproveTimeSpinnerValueBean>(
					activity, android.R.layout.simple_spinner_item,
					departmentItems);
			departmentAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			departmentSpinner.setAdapter(departmentAdapter);
		}

		if (classItems != null) {

			classItems.add(0, emptyItem);

			classAdapter = new ArrayAdapter<ApproveTimeSpinnerValueBean>(
					activity, android.R.layout.simple_spinner_item, classItems);
			classAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			classSpinner.setAdapter(classAdapter);
		}
	}

	static final class LoadRequiredFieldsTask
			extends NetworkTask<TimeTrackApproveAddActivity> {

		public LoadRequiredFieldsTask(TimeTrackApproveAddActivity context) {
			super(context, true,
					"Getting Required Field List");
		}

		@Override
		protected TaskResult runInBackground(Map<String, Object> params)
				throws ServiceException, ConnectionException {

			TaskResult result = new TaskResult();
			TimeTrackApproveAddActivity ctx = getContext();
			// The context is null once the activity is gone. The fetch is then skipped, but the
			// result is still marked successful.
			if (ctx != null) {
				TimeTrackService service = new TimeTrackService();
				ctx.locationItems = TimeTrackService.fetchSearchValues(
						ApplicationStateData.getInstance().getLogin(),
						"getSelectValue", "timeBill", "location");
				ctx.departmentItems = TimeTrackService.fetchSearchValues(
						ApplicationStateData.getInstance().getLogin(),
						"getSelectValue", "timeBill", "department");
				ctx.classItems = TimeTrackService.fetchSearchValues(
						ApplicationStateData.getInstance().getLogin(),
						"getSelectValue", "timeBill", "class");
			}
			result.setSuccess(true);
			return result;
		}

		@Override
		protected void onDelivered(TaskResult result) {
			TimeTrackApproveAddActivity ctx = getContext();
			if (ctx != null) {
				if (result.isSuccess()) {

					// Hides each row whose list came back null. populateSpinners skips those lists
					// as well.
					if (ctx.locationItems == null) {
						((LinearLayout) ctx.findViewById(R.id.locationLayout)).setVisibility(
								View.GONE);
					}
					if (ctx.departmentItems == null) {
						((LinearLayout) ctx.findViewById(R.id.departmentLayout)).setVisibility(
								View.GONE);
					}
					if (ctx.classItems == null) {
						((LinearLayout) ctx.findViewById(R.id.classLayout)).setVisibility(
								View.GONE);
					}

					ctx.populateSpinners();
				}
			}
		}

	}

	@Override
	public BaseTask<? extends MasterAddActivity> newSaveTask() {
		return new SaveTimeTrackTask(this);
	}

	static final class SaveTimeTrackTask
			extends SaveTask<TimeTrackApproveAddActivity> {

		public SaveTimeTrackTask(TimeTrackApproveAddActivity context) {
			super(context);
		}

		@Override
		protected TaskResult runInBackground(Map<String, Object> params)
				throws ServiceException, ConnectionException {
			TimeTrackApproveAddActivity ctx = getContext();
			TaskResult result = new TaskResult();
			if (ctx != null) {
				TimeTrackService service = new TimeTrackService();

				ctx.timeTrack = new MyTimeTrackBean();
				// Runs on the background thread and reads the views and fields that the UI thread
				// set earlier.
				ctx.timeTrack.setEmployeeInternalID(Integer.toString(ApplicationStateData.getInstance().getLogin().getInternalId()));

				// This assumes a date was picked. canSubmit enforces that by checking the
				// button label.
				Date date = new Date(((Date) ctx.dateButton.getTag()).getTime());

				// shift by the local raw offset, format as UTC and put a colon into the zone offset
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				TimeZone tz = sdf.getTimeZone();
				// Adds the local raw offset so the UTC output keeps the local wall-clock time. At
				// offset +2h, local 22:00 is 20:00 UTC, and adding 2h prints 22:00. DST is not
				// part of the raw offset.
				date.setTime(date.getTime() + tz.getRawOffset());

				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				StringBuilder xmlOut = new StringBuilder(sdf.format(date));
				// In UTC, the Z pattern ends with "+0000", and inserting ':' before the last two
				// characters gives "+00:00".
				xmlOut.insert(xmlOut.length() - 2, ':');

				ctx.timeTrack.setTranDate(xmlOut.toString());

				// The customer id is set only if a company was picked.
				if (ctx.company != null && ctx.company.getInternalId() != null) {
					ctx.timeTrack.setCustomerInternalID(ctx.company
							.getInternalId());
				}

				if (ctx.caseTaskEventSpinner.getSelectedItem() != null) {
					ctx.timeTrack
							.setCaseTaskEventInternalID(Integer
									.toString(((ApproveTimeSpinnerValueBean) ctx.caseTaskEventSpinner
											.getSelectedItem()).getInternalId()));
				}

				if (ctx.payrollSpinner.getSelectedItem() != null) {
					ctx.timeTrack.setPayrollitemInternalID(Integer
							.toString(((ApproveTimeSpinnerValueBean) ctx.payrollSpinner
									.getSelectedItem()).getInternalId()));
				}

				// The list null checks match the rows hidden in onDelivered, so hidden pickers add
				// nothing.
				if (ctx.departmentItems != null && ctx.departmentSpinner.getSelectedItem() != null) {
					ctx.timeTrack
							.setDepartmentInternalID(Integer
									.toString(((ApproveTimeSpinnerValueBean) ctx.departmentSpinner
											.getSelectedItem()).getInternalId()));
				}
				if (ctx.classItems != null && ctx.classSpinner.getSelectedItem() != null) {
					ctx.timeTrack
							.setClassitemInternalID(Integer
									.toString(((ApproveTimeSpinnerValueBean) ctx.classSpinner
											.getSelectedItem()).getInternalId()));
				}
				if (ctx.locationItems != null && ctx.locationSpinner.getSelectedItem() != null) {
					ctx.timeTrack
							.setLocationInternalID(Integer
									.toString(((ApproveTimeSpinnerValueBean) ctx.locationSpinner
											.getSelectedItem()).getInternalId()));
				}

				ctx.timeTrack.setMemo(ctx.memoText.getText().toString());

				// Sends the "HH:mm" label as the time span. The float value is added only if it is
				// nonzero, so a 00:00 duration sends the span alone.
				if (!ctx.durationButton.getText().toString().equals("")) {
					Hours hours = new Hours();
					hours.setTimeSpan(ctx.durationButton.getText().toString());

					if (ctx.durationHours != 0) {
						hours.setTimeInFloat(ctx.durationHours);
					}

					ctx.timeTrack.setHours(hours);
				}

				// These request arguments name the endpoint, the action and the bean that
				// TimeTrackService.submitTimeTrack sends.
				HashMap<String, Object> reqArgs = new HashMap<String, Object>();
				reqArgs.put("url", "https://backend.example/live_3_4/index.php?");
				reqArgs.put("action", "saveOrUpdateTimetrack");
				reqArgs.put("timetrack_instance", ctx.timeTrack);

				MyTimeTrackBean timeTrack2 = TimeTrackService
						.submitTimeTrack(ctx.appState.getLogin(),
								reqArgs, false);
				// A null response leaves the result unsuccessful, so onDelivered shows nothing and
				// nothing is stored locally.
				if (timeTrack2 != null) {

					timeTrack2.extractNetsuiteRecordRefs();
					result.setSuccess(true);
					DBAdapter adapter = ctx.getDbAdapter();
					Login login = ApplicationStateData.getInstance().getLogin();
					// Stores the returned record locally under the current role and user id.
					adapter.saveMyTimeTrack(timeTrack2,
							login.getUserRoleInternalId(),
							Integer.toString(login.getUserId()));
				}
			}
			return result;
		}

		@Override
		protected void onDelivered(TaskResult result) {
			TimeTrackApproveAddActivity ctx = getContext();
			// On success, the message dialog also finishes the activity.
			if (result.isSuccess()) {
				DialogHelper.showMessageWithFinish(ctx, "Success",
						"Time Track has been added successfully!", true);
			}
		}
	}

}
