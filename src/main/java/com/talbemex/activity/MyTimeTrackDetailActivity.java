/*
 * Shows one saved time-track entry as read-only text and lets the user edit it and send it back to
 * the server. afterInitialize fills the read-only text views and the edit widgets from the
 * MyTimeTrackBean passed in the intent. The top Edit/Cancel button switches between the two sets
 * of views, and the first switch to edit starts LoadSelectListsTask, which fetches the location,
 * department and class lists and then builds the spinners. Save runs saveCustomFields, which
 * checks the network, then validateFields, then starts the task from buildSaveTask; createSaveTask
 * returns a SaveTimeTrackTask, which copies the widget state into the bean, submits it and stores
 * the returned entry in the local database. Widgets and result callbacks feed the save through
 * shared fields: the date button's tag holds the picked Date, durationHours holds the picked
 * duration, and selectedCustomer holds the company returned by the picker activity.
 */
package com.talbemex.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galrilin.orchid.activity.generic.ItemPickListener;
import com.galrilin.orchid.activity.generic.MasterDetailActivity;
import com.galrilin.orchid.beans.ApproveTimeSpinnerValueBean;
import com.galrilin.orchid.beans.CustomFieldData;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.Hours;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.MyTimeTrackBean;
import com.galrilin.orchid.business.TimeTrackService;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.entity.EntityType;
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
import com.galrilin.orchid.widgets.TimeDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Both modes share one layout: each field has a read-only TextView and an edit LinearLayout, and
 * showReadOnlyView and showEditView choose which of the two is visible.
 */
public class MyTimeTrackDetailActivity extends MasterDetailActivity implements
		OnClickListener, ItemPickListener {
	/**
	 * Set to this in afterInitialize and used as the Context for the connectivity check and the
	 * validation alerts.
	 */
	private MyTimeTrackDetailActivity context;
	private TextView saveButton;

	/**
	 * Entry read from the "data" intent extra. SaveTimeTrackTask writes the edited values into
	 * this same object before it submits it.
	 */
	private MyTimeTrackBean timeTrack;

	private TextView employeeNameView;
	private TextView dateView;
	private TextView projectView;
	private TextView payrollView;
	private TextView serviceItemView;
	private TextView departmentView;
	private TextView classView;
	private TextView locationView;
	private TextView durationView;
	private TextView memoView;
	private TextView supervisorApprovalView;

	private Button dateButton;
	private Button customerButton;
	private Spinner payrollSpinner;
	private Spinner serviceItemSpinner;
	private Spinner departmentSpinner;
	private Spinner classSpinner;
	private Spinner locationSpinner;
	private Button durationButton;
	private EditText memoEditText;

	/**
	 * Set by LoadSelectListsTask off the UI thread. A null list hides that field's edit row, and
	 * the save task then leaves its id unchanged.
	 */
	private List<ApproveTimeSpinnerValueBean> locations;
	private List<ApproveTimeSpinnerValueBean> departments;
	private List<ApproveTimeSpinnerValueBean> classes;

	/**
	 * Built in setupSpinners and null until then. getSpinnerPosition asks them for positions.
	 */
	private ArrayAdapter<ApproveTimeSpinnerValueBean> departmentAdapter;
	private ArrayAdapter<ApproveTimeSpinnerValueBean> classAdapter;
	private ArrayAdapter<ApproveTimeSpinnerValueBean> locationAdapter;

	/**
	 * Set only in onActivityResult. While it is null, the save keeps the customer id the bean
	 * already had.
	 */
	private Customer selectedCustomer;

	/**
	 * Keys for the switch in getSpinnerPosition.
	 */
	private final int LOCATION_TYPE = 1;
	private final int DEPARTMENT_TYPE = 2;
	private final int CLASS_TYPE = 3;

	/**
	 * Fractional hours from the time picker, e.g. 1:30 gives 1.5. It stays 0 until a time is
	 * picked, and then the save sends only the span text.
	 */
	private float durationHours;

	/**
	 * Fetches the three select lists in sequence, location, department and class, with the
	 * progress message passed to the base task.
	 */
	static final class LoadSelectListsTask extends
			NetworkTask<MyTimeTrackDetailActivity> {
		public LoadSelectListsTask(final MyTimeTrackDetailActivity activity) {
			super(activity, true, "Getting Required Field List");
		}

		@Override
		protected TaskResult runInBackground(Map<String, Object> taskParameters)
				throws ServiceException, ConnectionException {
			// The result is marked successful whenever the method returns; a ServiceException or
			// ConnectionException from a fetch leaves it before that. If getContext gives null,
			// nothing is fetched.
			TaskResult taskResult = new TaskResult();
			MyTimeTrackDetailActivity activity = getContext();
			if (activity != null) {
				TimeTrackService timeTrackService = new TimeTrackService();
				activity.locations = timeTrackService.fetchSearchValues(
						ApplicationStateData.getInstance().getLogin(),
						"getSelectValue", "timeBill", "location");
				activity.departments = timeTrackService.fetchSearchValues(
						ApplicationStateData.getInstance().getLogin(),
						"getSelectValue", "timeBill", "department");
				activity.classes = timeTrackService.fetchSearchValues(
						ApplicationStateData.getInstance().getLogin(),
						"getSelectValue", "timeBill", "class");
			}
			taskResult.setSuccess(true);
			return taskResult;
		}

		@Override
		protected void onDelivered(TaskResult taskResult) {
			MyTimeTrackDetailActivity activity = getContext();
			// For each list that came back null, the read-only text is shown and the edit row is
			// hidden, so no spinner without an adapter can be picked.
			if (activity != null && taskResult.isSuccess()) {
				if (activity.locations == null) {
					activity.locationView.setVisibility(View.VISIBLE);
					((LinearLayout) activity.findViewById(R.id.locationLayout))
							.setVisibility(View.GONE);
				}
				if (activity.departments == null) {
					activity.departmentView.setVisibility(View.VISIBLE);
					((LinearLayout) activity
							.findViewById(R.id.departmentLayout))
							.setVisibility(View.GONE);
				}
				if (activity.classes == null) {
					activity.classView.setVisibility(View.VISIBLE);
					((LinearLayout) activity.findViewById(R.id.classLayout))
							.setVisibility(View.GONE);
				}
				// Set before setupSpinners, so a later Edit press neither fetches again nor runs
				// setupSpinners a second time.
				activity.listsLoaded = true;
				
				activity.setupSpinners();
			}

		}
	}

	/**
	 * Read by the Edit button's handler. It becomes true only after a successful load has been
	 * delivered.
	 */
	boolean listsLoaded = false;

	/**
	 * Copies the edited widget state into timeTrack on the background thread, submits it, and on
	 * success stores the server's copy locally.
	 */
	static final class SaveTimeTrackTask extends
			SaveTask<MyTimeTrackDetailActivity> {
		public SaveTimeTrackTask(final MyTimeTrackDetailActivity activity) {
			super(activity);
		}

		@Override
		protected TaskResult runInBackground(Map<String, Object> taskParameters)
				throws ServiceException, ConnectionException {
			MyTimeTrackDetailActivity activity = getContext();
			TaskResult taskResult = new TaskResult();
			if (activity != null) {
				TimeTrackService timeTrackService = new TimeTrackService();

				// The employee id always comes from the current login, not from the loaded entry.
				activity.timeTrack.setEmployeeInternalID(Integer
						.toString(ApplicationStateData.getInstance().getLogin()
								.getInternalId()));

				// *********getting date********
				Date curDate = new Date(((Date) activity.dateButton.getTag()).getTime());
				// Z prints the offset as, for example, +0000. Because the instant has already been
				// shifted, UTC then prints local wall-clock fields.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				// The format was built without a zone, so this is the default zone. It is read
				// here, before the switch to UTC.
				TimeZone tz = sdf.getTimeZone();
				long msFromEpochGmt = curDate.getTime();
				// Adding the default zone's raw offset and then formatting in UTC makes the UTC
				// fields show the local wall-clock time. This changes a copy, so the Date held in
				// the date button's tag stays as it was.
				long msFromEpochDate = msFromEpochGmt + tz.getRawOffset();
				curDate.setTime(msFromEpochDate);
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				StringBuilder outstring = new StringBuilder(sdf.format(curDate));
				// Puts a colon two characters from the end, so "...000+0000" becomes
				// "...000+00:00".
				outstring.insert(outstring.length() - 2, ':');
				// *********getting date ends********
				activity.timeTrack.setTranDate(outstring.toString());

				// Set only when the user picked a company that has an id. Otherwise the id loaded
				// with the entry is sent.
				if (activity.selectedCustomer != null)
					if (activity.selectedCustomer.getInternalId() != null)
						activity.timeTrack.setCustomerInternalID(activity.selectedCustomer.getInternalId());

				// A selected "None" item sends "-999", the id given to it in setupSpinners.
				if (activity.departments != null) {
					if (activity.departmentSpinner.getSelectedItem() != null)
						activity.timeTrack
								.setDepartmentInternalID(Integer
										.toString(((ApproveTimeSpinnerValueBean) activity.departmentSpinner
												.getSelectedItem())
												.getInternalId()));
				}
				if (activity.classes != null) {
					if (activity.classSpinner.getSelectedItem() != null)
						activity.timeTrack
								.setClassitemInternalID(Integer
										.toString(((ApproveTimeSpinnerValueBean) activity.classSpinner
												.getSelectedItem())
												.getInternalId()));
				}
				if (activity.locations != null) {
					if (activity.locationSpinner.getSelectedItem() != null)
						activity.timeTrack
								.setLocationInternalID(Integer
										.toString(((ApproveTimeSpinnerValueBean) activity.locationSpinner
												.getSelectedItem())
												.getInternalId()));
				}

				// The memo is always overwritten, so an empty box sends an empty memo.
				activity.timeTrack.setMemo(activity.memoEditText.getText()
						.toString());

				// validateFields already rejects an empty duration, so this normally runs. The
				// span text is always sent, and the float only once a time has been picked.
				if (!activity.durationButton.getText().toString().equals("")) {
					Hours timeTrackHours = new Hours();
					timeTrackHours.setTimeSpan(activity.durationButton
							.getText().toString());
					if (activity.durationHours != 0f)
						timeTrackHours.setTimeInFloat(activity.durationHours);
					activity.timeTrack.setHours(timeTrackHours);
				}

				// Request settings for submitTimeTrack: endpoint, action name and the entry being
				// saved.
				HashMap<String, Object> importantRequestParams = new HashMap<String, Object>();
				importantRequestParams.put("url",
						"https://service.example/live_3_4/index.php?");
				importantRequestParams.put("action", "saveOrUpdateTimetrack");
				importantRequestParams.put("timetrack_instance",
						activity.timeTrack);

				MyTimeTrackBean myTimeTrack = timeTrackService.submitTimeTrack(
						activity.appState.getLogin(), importantRequestParams,
						true);

				// When the server returns null, the result stays unsuccessful, nothing is stored
				// and onDelivered shows nothing.
				if (myTimeTrack != null) {
					myTimeTrack.extractNetsuiteRecordRefs();

					taskResult.setSuccess(true);

					// Save this time track to the local db.

					DBAdapter db = activity.getDbAdapter();
					Login myUser = ApplicationStateData.getInstance()
							.getLogin();
					// The returned bean, not activity.timeTrack, is stored, under the user's role
					// id and user id.
					db.saveMyTimeTrack(myTimeTrack,
							myUser.getUserRoleInternalId(),
							Integer.toString(myUser.getUserId()));
				}
			}

			return taskResult;
		}

		@Override
		protected void onDelivered(TaskResult taskResult) {
			MyTimeTrackDetailActivity activity = getContext();
			// A failed result shows nothing here. On success, the helper is called with true after
			// the message.
			if (taskResult.isSuccess()) {
				DialogHelper.showMessageWithFinish(activity, "Success",
						"Time Track entry has been modified successfully", true);
			}
		}
	}

	@Override
	public void afterInitialize(Bundle savedInstanceState) {
		// The layout must be set before any findViewById, and timeTrack must be read before any of
		// its getters is used below.
		setContentView(R.layout.mytimetrack_detail_view);
		context = this;

		Intent intent = getIntent();
		timeTrack = (MyTimeTrackBean) intent.getSerializableExtra("data");

		appState.setPageIndex(EntityType.MORE.getId());
		appState.setLastResultCount(1000);
		
		TextView headerLabel = (TextView) findViewById(R.id.topBarText);
		headerLabel.setText("My Time Track Detail");

		employeeNameView = (TextView) findViewById(R.id.employeeName);
		employeeNameView.setText(ApplicationStateData.getInstance().getLogin()
				.getDisplayName());

		dateView = (TextView) findViewById(R.id.dateView);
		// Read-only date as month/day/year. The date button below uses the default format.
		dateView.setText(DateUtils.formatIsoDateAsMonthDayYear(timeTrack
				.getTranDate()));

		projectView = (TextView) findViewById(R.id.projectView);
		projectView.setText(timeTrack.getCustomerName());

		payrollView = (TextView) findViewById(R.id.payrollView);

		serviceItemView = (TextView) findViewById(R.id.serviceItemView);
		serviceItemView.setText(timeTrack.getItemName());

		departmentView = (TextView) findViewById(R.id.departmentView);
		departmentView.setText(timeTrack.getDepartmentName());

		classView = (TextView) findViewById(R.id.classView);
		classView.setText(timeTrack.getClassitemName());

		locationView = (TextView) findViewById(R.id.locationView);
		locationView.setText(timeTrack.getLocationName());

		durationView = (TextView) findViewById(R.id.durationView);
		// Both the Hours object and its span may be null. The view then keeps its layout text.
		if (timeTrack.getHours() != null) {
			if (timeTrack.getHours().getTimeSpan() != null)
				durationView.setText(timeTrack.getHours().getTimeSpan());
		}

		memoView = (TextView) findViewById(R.id.memoView);
		memoView.setText(timeTrack.getMemo());

		supervisorApprovalView = (TextView) findViewById(R.id.supervisorApprovalView);
		supervisorApprovalView.setText(timeTrack.isSupervisorApproval() ? "Yes"
				: "No");

		dateButton = (Button) findViewById(R.id.dateButton);
		dateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Id 2 opens the date picker in onCreateDialog.
				showDialog(2);

			}
		});

		// The tag is set only when the entry has a date. The save task reads this tag as the
		// entry's date.
		if (timeTrack.getTranDate() != null) {
			String date = DateUtils.formatIsoDateDefault(timeTrack
					.getTranDate());
			dateButton.setText(date);
			
			Date parsedDate = DateUtils.parseIsoDateTime(timeTrack.getTranDate());
			// Same 22:00 as dateSetListener, so a loaded date and a picked date go through the
			// save's offset shift the same way.
			parsedDate.setHours(22);//Setting time to 10pm
			parsedDate.setMinutes(0);
			
			dateButton.setTag(parsedDate);
		}

		customerButton = (Button) findViewById(R.id.customerButton);
		if (timeTrack.getCustomerName() != null)
			customerButton.setText(timeTrack.getCustomerName());
		customerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				int userListCount = getDbAdapter().countContactsById(
						appState.getLogin().getUserId().toString(),
						appState.getLogin().getUserRoleInternalId());
				// With no contacts stored for this user and role, the picker is never opened.
				if (userListCount == 0) {
					DialogHelper
							.showAlert(MyTimeTrackDetailActivity.this,
									"You cannot add Time Track until either you have Companies in Customer/Lead list or you have synchronized your Customer/Prospect/Lead list");

				} else {
					Intent intent = new Intent(MyTimeTrackDetailActivity.this,
							SelectCompanyListActivity.class);
					intent.putExtra("showIndividuals", true);
					intent.putExtra("showLeads", false);
					// onActivityResult does not check this request code. Any returned data with a
					// "company" extra is taken.
					startActivityForResult(intent, 1);
				}
			}
		});

		payrollSpinner = (Spinner) findViewById(R.id.payrollSpinner);
		serviceItemSpinner = (Spinner) findViewById(R.id.serviceItemSpinner);
		departmentSpinner = (Spinner) findViewById(R.id.departmentSpinner);
		classSpinner = (Spinner) findViewById(R.id.classSpinner);
		locationSpinner = (Spinner) findViewById(R.id.locationSpinner);

		durationButton = (Button) findViewById(R.id.durationButton);
		if (timeTrack.getHours() != null)
			durationButton.setText(timeTrack.getHours().getTimeSpan());
		durationButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Id 5 opens TimeDialog in onCreateDialog.
				showDialog(5);
			}
		});

		memoEditText = (EditText) findViewById(R.id.memoEditText);
		memoEditText.setText(timeTrack.getMemo());

		// Setup UI
		saveButton = (TextView) findViewById(R.id.saveTopBox);
		// Handled by this class's onClick, which starts a save only for this view.
		saveButton.setOnClickListener(this);

		final TextView editButton = (TextView) findViewById(R.id.editTopBox);
		editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's own text holds the mode: "edit" (any case) means the screen is
				// read-only now. Nothing changes unless beginEdit returns true.
				if (beginEdit()) {
					if (editButton.getText().toString()
							.equalsIgnoreCase("edit")) {
						showEditView();
						editButton.setText("Cancel");
						// The lists are fetched only until one load has been delivered. Presses
						// before that may start more tasks.
						if (!listsLoaded)
							new LoadSelectListsTask(
									MyTimeTrackDetailActivity.this).start();
					} else {
						showReadOnlyView();
						editButton.setText("Edit");
					}
				}
			}
		});

	}

	@Override
	protected void setSectionTitle(String sectionTitle) {
		// Intentional noop
	}

	/**
	 * Without a network only an alert is shown. With one, a failed validation shows its own alert
	 * and starts no task.
	 */
	@Override
	public void saveCustomFields() {
		// Save values back to server
		if (ConnectivityChecker.getInstance().isNetworkAvailable(context)) {
			if (validateFields()) {
				// Trigger task to send data to web server
				BaseTask<?> task = buildSaveTask();
				task.start();
			}
		} else {
			DialogHelper.showAlert(this,
					"No Network Available. Please Try Later.");
		}
	}

	/**
	 * Matches the id string against each bean's int id in decimal, e.g. "12" matches 12. It
	 * returns -1 for a null list, no match, or an unknown type.
	 */
	private int getSpinnerPosition(String id, int type) {

		List<ApproveTimeSpinnerValueBean> dataList = null;
		ArrayAdapter<ApproveTimeSpinnerValueBean> adapter = null;
		switch (type) {
		case LOCATION_TYPE:
			dataList = locations;
			adapter = locationAdapter;
			break;
		case DEPARTMENT_TYPE:
			dataList = departments;
			adapter = departmentAdapter;
			break;
		case CLASS_TYPE:
			dataList = classes;
			adapter = classAdapter;
			break;
		}

		if (dataList == null) {
			return -1;
		}

		for (ApproveTimeSpinnerValueBean dataBean : dataList) {
			if (id.equals(Integer.toString(dataBean.getInternalId()))) {
				// The adapter wraps the same list, so the position counts the "None" entry at 0.
				return adapter.getPosition(dataBean);
			}
		}
		return -1;
	}

	/**
	 * Called from LoadSelectListsTask.onDelivered. It gives each non-null list an adapter, then
	 * selects the entry's saved ids.
	 */
	public void setupSpinners() {

		// The single "None" bean, with id -999, is shared by the location, department and class
		// lists.
		ApproveTimeSpinnerValueBean noneBean = new ApproveTimeSpinnerValueBean();
		noneBean.setName("None");
		noneBean.setInternalId(-999);

		if (locations != null) {
			// Inserting at index 0 shifts every fetched item by one, and getSpinnerPosition
			// accounts for that by asking the adapter.
			locations.add(0, noneBean);
			locationAdapter = new ArrayAdapter<ApproveTimeSpinnerValueBean>(
					this, android.R.layout.simple_spinner_item, locations);
			locationAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			locationSpinner.setAdapter(locationAdapter);

		}
		if (departments != null) {
			// "None" is put first in each list. Each call adds another one, so this runs once per
			// load, guarded by listsLoaded.
			departments.add(0, noneBean);
			departmentAdapter = new ArrayAdapter<ApproveTimeSpinnerValueBean>(
					this, android.R.layout.simple_spinner_item, departments);
			departmentAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			departmentSpinner.setAdapter(departmentAdapter);

		}
		if (classes != null) {
			classes.add(0, noneBean);
			classAdapter = new ArrayAdapter<ApproveTimeSpinnerValueBean>(this,
					android.R.layout.simple_spinner_item, classes);
			classAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			classSpinner.setAdapter(classAdapter);

		}

		// Each selection runs only when the entry has that id and it is found in the list.
		int ipos;

		if (timeTrack.getLocationInternalID() != null) {
			ipos = getSpinnerPosition(timeTrack.getLocationInternalID(),
					LOCATION_TYPE);
			// When no match is found, the spinner stays on its first item, "None".
			if (ipos != -1)
				locationSpinner.setSelection(ipos);
		}
		if (timeTrack.getDepartmentInternalID() != null) {
			ipos = getSpinnerPosition(timeTrack.getDepartmentInternalID(),
					DEPARTMENT_TYPE);
			if (ipos != -1)
				departmentSpinner.setSelection(ipos);
		}
		if (timeTrack.getClassitemInternalID() != null) {
			ipos = getSpinnerPosition(timeTrack.getClassitemInternalID(),
					CLASS_TYPE);
			if (ipos != -1)
				classSpinner.setSelection(ipos);
		}

	}// setupSpinners() ends

	@Override
	public boolean validateFields() {
		boolean validationFlag = false;
		// Only the first failing check shows an alert. A date button whose text is still "Select
		// Date" counts as no date.
		if (dateButton.getText().toString().equals("Select Date")) {
			DialogHelper.showAlert(context, "Please enter date!");
		} else if (durationButton != null
				&& durationButton.getText().toString().equals("")) {
			DialogHelper.showAlert(context, "Please enter duration!");
		} else {
			validationFlag = true;
		}
		return validationFlag;
	}

	/**
	 * Each call makes a new SaveTimeTrackTask bound to this activity.
	 */
	@Override
	public BaseTask<? extends MasterDetailActivity> createSaveTask() {
		return new SaveTimeTrackTask(this);
	}

	@Override
	public void onItemPicked(TaskResult taskResult) {

	}

	@Override
	public void onTextPicked(String input) {

	}

	/**
	 * No custom fields: this reports none, and the data and record id below are null.
	 */
	@Override
	protected boolean hasCustomFields() {

		return false;
	}

	@Override
	protected List<CustomFieldData> getCustomFieldData() {

		return null;
	}

	@Override
	protected String getRecordId() {

		return null;
	}

	@Override
	public boolean canEdit() {

		return false;
	}

	@Override
	protected void onEditModeEntered() {

	}

	@Override
	protected void onEditModeExited() {

	}

	/**
	 * Hides the save button and its separator, shows every read-only TextView, and hides every
	 * edit layout, payroll and service item included.
	 */
	public void showReadOnlyView() {
		((TextView) findViewById(R.id.saveTopBox)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.saveTopBoxSeparator))
				.setVisibility(View.GONE);

		dateView.setVisibility(View.VISIBLE);
		LinearLayout dateLayout = (LinearLayout) findViewById(R.id.dateLayout);
		dateLayout.setVisibility(View.GONE);

		projectView.setVisibility(View.VISIBLE);
		LinearLayout projectLayout = (LinearLayout) findViewById(R.id.customerProjectLayout);
		projectLayout.setVisibility(View.GONE);

		payrollView.setVisibility(View.VISIBLE);
		LinearLayout payrollLayout = (LinearLayout) findViewById(R.id.payrollLayout);
		payrollLayout.setVisibility(View.GONE);

		serviceItemView.setVisibility(View.VISIBLE);
		LinearLayout serviceItemLayout = (LinearLayout) findViewById(R.id.serviceItemLayout);
		serviceItemLayout.setVisibility(View.GONE);

		departmentView.setVisibility(View.VISIBLE);
		LinearLayout departmentLayout = (LinearLayout) findViewById(R.id.departmentLayout);
		departmentLayout.setVisibility(View.GONE);

		classView.setVisibility(View.VISIBLE);
		LinearLayout classLayout = (LinearLayout) findViewById(R.id.classLayout);
		classLayout.setVisibility(View.GONE);

		locationView.setVisibility(View.VISIBLE);
		LinearLayout locationLayout = (LinearLayout) findViewById(R.id.locationLayout);
		locationLayout.setVisibility(View.GONE);

		durationView.setVisibility(View.VISIBLE);
		LinearLayout durationLayout = (LinearLayout) findViewById(R.id.durationLayout);
		durationLayout.setVisibility(View.GONE);

		memoView.setVisibility(View.VISIBLE);
		LinearLayout memoLayout = (LinearLayout) findViewById(R.id.memoLayout);
		memoLayout.setVisibility(View.GONE);
	}

	/**
	 * Reverses showReadOnlyView for date, customer, department, class, location, duration and
	 * memo. Payroll and service item keep their read-only state.
	 */
	public void showEditView() {
		((TextView) findViewById(R.id.saveTopBox)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.saveTopBoxSeparator))
				.setVisibility(View.VISIBLE);

		dateView.setVisibility(View.GONE);
		LinearLayout dateLayout = (LinearLayout) findViewById(R.id.dateLayout);
		dateLayout.setVisibility(View.VISIBLE);

		projectView.setVisibility(View.GONE);
		LinearLayout projectLayout = (LinearLayout) findViewById(R.id.customerProjectLayout);
		projectLayout.setVisibility(View.VISIBLE);

		departmentView.setVisibility(View.GONE);
		LinearLayout departmentLayout = (LinearLayout) findViewById(R.id.departmentLayout);
		departmentLayout.setVisibility(View.VISIBLE);

		classView.setVisibility(View.GONE);
		LinearLayout classLayout = (LinearLayout) findViewById(R.id.classLayout);
		classLayout.setVisibility(View.VISIBLE);

		locationView.setVisibility(View.GONE);
		LinearLayout locationLayout = (LinearLayout) findViewById(R.id.locationLayout);
		locationLayout.setVisibility(View.VISIBLE);

		durationView.setVisibility(View.GONE);
		LinearLayout durationLayout = (LinearLayout) findViewById(R.id.durationLayout);
		durationLayout.setVisibility(View.VISIBLE);

		memoView.setVisibility(View.GONE);
		LinearLayout memoLayout = (LinearLayout) findViewById(R.id.memoLayout);
		memoLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLog.verboseInt("Request Code", requestCode);
		AppLog.verboseInt("Result Code", resultCode);
		// A null Intent leaves the earlier selection and button text as they were.
		if (data != null) {
			selectedCustomer = (Customer) data.getExtras().get("company");
			if (selectedCustomer != null)
				customerButton.setText(selectedCustomer.getName());

		}
	}

	/**
	 * Listens when OK is pressed in set date dialog
	 * */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The month is zero-based, hence +1. No zero padding is added, so March 7 shows as
			// "-3-7" after the year.
			String date = String.valueOf(year) + "-"
					+ String.valueOf(monthOfYear + 1) + "-"
					+ String.valueOf(dayOfMonth);

			dateButton.setText(date);
			// Calendar.getInstance starts from now, so seconds and milliseconds keep the current
			// values. Only the fields set here change.
			Calendar c = Calendar.getInstance();
			// Pinned to 22:00, as when the entry was loaded, so the save's raw-offset shift keeps
			// the picked day in summer time too.
			c.set(year, monthOfYear, dayOfMonth, 22, 0);
			dateButton.setTag(c.getTime());
		}
	};

	/**
	 * Listens when OK is pressed in set time dialog
	 * */
	TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hours, int minutes) {
			// Pads each part to two digits, e.g. 9 and 5 give "09:05" and durationHours 9 + 5/60,
			// about 9.083.
			String time = (hours < 10 ? "0" : "") + hours + ":"
					+ (minutes < 10 ? "0" : "") + minutes;
			durationButton.setText(time);
			durationHours = (float) hours + (float) ((float) minutes / 60.0);

		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// The date picker opens at today, not at the entry's date. Other ids go to the parent.
		if (id == 2) {
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			dialog = new DatePickerDialog(this, dateSetListener, year, month,
					day);
		}else if (id == 5) {
			dialog = new TimeDialog(this, timeSetListener);
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public void onClick(View view) {
		// Clicks from other views reaching this listener are ignored.
		if (view == saveButton) {
			saveCustomFields();
		}

	}

}
