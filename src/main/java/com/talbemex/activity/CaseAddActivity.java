/*
 * Collects a new case from a form and sends it to the server. onFormReady binds the views and
 * starts LoadCaseListsTask, which fills the issue, priority, status and type lists from the local
 * database, or from the server when no issues are stored. When that task delivers, the lists are
 * bound to the spinners and submit becomes clickable. The company comes either from the launching
 * intent's "customer" extra or from a picker activity that replies through onActivityResult.
 * canSubmit checks the required fields, and AddCaseTask, supplied by newSaveTask, builds a Case
 * from the views and spinner positions and saves it.
 */
package com.talbemex.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.DialerKeyListener;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterAddActivity;
import com.galrilin.orchid.beans.Case;
import com.galrilin.orchid.beans.CaseIssue;
import com.galrilin.orchid.beans.CasePriority;
import com.galrilin.orchid.beans.CaseStatus;
import com.galrilin.orchid.beans.CaseType;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.business.CaseBal;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.BaseTask;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.SaveTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.NavigationBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaseAddActivity extends MasterAddActivity
{
	private Button companyButton;
	private Button submitButton;
	private Button incidentDateButton;

	private EditText titleEdit;
	private EditText incidentDateEdit;
	private EditText emailEdit;
	private EditText phoneEdit;

	private Spinner caseIssueSpinner;
	private Spinner statusSpinner;
	private Spinner prioritySpinner;
	private Spinner typeSpinner;

	/**
	 * Filled by LoadCaseListsTask and bound as-is to the spinners, so a spinner's selected
	 * position is also an index into the matching list when AddCaseTask reads it.
	 */
	private List<CaseIssue> caseIssues;
	private List<CaseStatus> caseStatuses;
	private List<CaseType> caseTypes;
	private List<CasePriority> casePriorities;

	private CaseAddActivity self;
	private Case caseBean;
	/**
	 * Set from the launching intent's "customer" extra; when present it fixes the company and
	 * takes precedence over selectedCompany.
	 */
	private Customer selectedCustomer;
	/**
	 * Chosen in the company picker and returned through onActivityResult; used only when no
	 * customer came with the intent.
	 */
	private Customer selectedCompany;

	@Override
	public void onFormReady()
	{
		setContentView(R.layout.case_add_form);
		self = this;
		NavigationBar.buildNavigation(this);

		((TextView) findViewById(R.id.topBarText)).setText("Case Add Form");

		// Views
		titleEdit = (EditText) findViewById(R.id.title);
		incidentDateEdit = (EditText) findViewById(R.id.incidentDate);
		incidentDateButton = (Button) findViewById(R.id.incidentDateButton);

		incidentDateButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Dialog id 2 is the one onCreateDialog turns into a date picker.
				showDialog(2);
			}
		});
		emailEdit = (EditText) findViewById(R.id.email);
		phoneEdit = (EditText) findViewById(R.id.phone);
		// Restricts the phone field to the characters a dialer accepts.
		phoneEdit.setKeyListener(DialerKeyListener.getInstance());
		statusSpinner = (Spinner) findViewById(R.id.status);
		typeSpinner = (Spinner) findViewById(R.id.type);
		caseIssueSpinner = (Spinner) findViewById(R.id.caseIssue);
		prioritySpinner = (Spinner) findViewById(R.id.priority);

		companyButton = (Button) findViewById(R.id.company);
		submitButton = (Button) findViewById(R.id.submit);

		// A "customer" extra preselects the company; when LoadCaseListsTask delivers, its name is
		// shown and the company button is hidden.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			selectedCustomer = (Customer) bundle.get("customer");
		}
		((RadioButton) findViewById(R.id.activeRadio)).setChecked(true);
		companyButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Refuses to open the picker when no contacts are stored locally for this user id
				// and role, and tells the user to add companies or synchronize first.
				if(getDbAdapter().countContactsById(appState.getLogin().getUserId().toString(), appState.getLogin().getUserRoleInternalId()) == 0)
				{
					DialogHelper
							.showErrorDialog(self,
									"You cannot add Cases until either you have Companies in Customer/Lead list or you have synchronized your Customer/Prospect/Lead list");
					return;
				}
				Intent intent = new Intent(CaseAddActivity.this,
						SelectCompanyListActivity.class);
				intent.putExtra("showIndividuals", true);
				intent.putExtra("showLeads", false);
				// Request code 1; the chosen company comes back through onActivityResult under the
				// "company" extra.
				startActivityForResult(intent, 1);
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				submit();

			}
		});

		// Enabled again only at the end of populateSpinners, so a submit cannot run before the
		// spinner lists exist. This comes after setOnClickListener, which makes the button
		// clickable.
		submitButton.setClickable(false);

		// Loads the spinner lists in a task; populateSpinners runs when the task delivers.
		new LoadCaseListsTask(this).start();

	}

	@Override
	public String getRecordType()
	{
		return "case";
	}

	/**
	 * Formats the picked date as year-month-day with no zero padding. DatePicker months start at
	 * 0, so month 2 and day 5 end in "-3-5". Both the button label and incidentDateEdit get the
	 * text, and AddCaseTask reads it from the edit field.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
	{

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day)
		{
			String date = String.valueOf(year) + "-"
					+ String.valueOf(month + 1) + "-" + String.valueOf(day);

			incidentDateButton.setText(date);
			incidentDateEdit.setText(date);
		}
	};

	// Loads the case drop-down lists from the local database, or from the server when none are stored
	static final class LoadCaseListsTask extends
			NetworkTask<CaseAddActivity>
	{

		public LoadCaseListsTask(CaseAddActivity context)
		{
			super(context, true, true, true);

		}

		/**
		 * Does work only while caseIssues is null, so lists that are already loaded are kept. A
		 * non-empty local issue list means the other three lists are read from the database too.
		 * Otherwise all four come from a single server call.
		 */
		@Override
		protected TaskResult runInBackground(Map<String, Object> args)
				throws ServiceException, ConnectionException
		{
			TaskResult result = new TaskResult();
			CaseAddActivity addHandler = getContext();

			if(addHandler != null)
			{
				if(addHandler.caseIssues == null)
				{
					DBAdapter adapter = addHandler.getDbAdapter();

					AppLog.verbose("CaseAdd", "Hitting for caseIssueList");
					addHandler.caseIssues = adapter.getCaseIssues(addHandler.appState.getLogin()
							.getUserId().toString(), addHandler.appState.getLogin()
							.getUserRoleInternalId());
					AppLog.verbose("CaseAdd", "Done Hitting for caseIssueList");

					if(addHandler.caseIssues != null
							&& addHandler.caseIssues.size() != 0)
					{
						AppLog.verbose("CaseAdd", "Hitting for casePriorityList");
						addHandler.casePriorities = adapter.getCasePriorities(
								addHandler.appState.getLogin().getUserId().toString(),
								addHandler.appState.getLogin().getUserRoleInternalId());
						AppLog.verbose("CaseAdd", "Done Hitting for casePriorityList");
						AppLog.verbose("CaseAdd", "Hitting for caseStatusList");
						addHandler.caseStatuses = adapter.getCaseStatuses(addHandler.appState
								.getLogin().getUserId().toString(), addHandler.appState.getLogin()
								.getUserRoleInternalId());
						AppLog.verbose("CaseAdd", "Done Hitting for caseStatusList");
						AppLog.verbose("CaseAdd", "Hitting for caseTypeList");
						addHandler.caseTypes = adapter.getCaseTypes(addHandler.appState.getLogin()
								.getUserId().toString(), addHandler.appState.getLogin()
								.getUserRoleInternalId());
						AppLog.verbose("CaseAdd", "Done Hitting for caseTypeList");
					}
					else
					{
						// Server path: the reply maps "issue", "type", "priority" and "status" to
						// lists, and only the statuses are written back to the database here.
						CaseBal caseBal = new CaseBal();
						HashMap<String, ArrayList<?>> caseDropDowns = (HashMap<String, ArrayList<?>>) CaseBal
								.getCaseDropDowns("https://server.example/live_3_4/index.php?",
										addHandler.appState.getLogin());

						// A null reply leaves all four lists null; the spinners are then bound to
						// empty lists.
						if(caseDropDowns != null)
						{
							addHandler.caseIssues = (ArrayList<CaseIssue>) caseDropDowns
									.get("issue");
							addHandler.caseTypes = (ArrayList<CaseType>) caseDropDowns
									.get("type");
							addHandler.casePriorities = (ArrayList<CasePriority>) caseDropDowns
									.get("priority");
							addHandler.caseStatuses = (ArrayList<CaseStatus>) caseDropDowns
									.get("status");
							addHandler.getDbAdapter().saveCaseStatuses(
									addHandler.appState.getLogin(), addHandler.caseStatuses);

						}
					}
				}

			}

			// The result carries no data; onDelivered reads the lists straight from the activity's
			// fields.
			return result;
		}

		/**
		 * Binds the spinners first. Then, for a customer passed in with the intent, it replaces
		 * the company button with a label that shows that customer's name.
		 */
		@Override
		protected void onDelivered(TaskResult result)
		{
			CaseAddActivity handler = getContext();

			if(handler != null)
			{
				handler.populateSpinners();
				if(handler.selectedCustomer != null)
				{
					TextView text = (TextView) handler
							.findViewById(R.id.companyText);
					text.setText(handler.selectedCustomer.getName());
					text.setVisibility(View.VISIBLE);
					((Button) handler.findViewById(R.id.company))
							.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Binds each list to its spinner and substitutes an empty list for null, so every spinner gets
	 * an adapter. The fields keep the same list objects the adapters hold, so positions and
	 * indexes stay aligned for AddCaseTask.
	 */
	public void populateSpinners()
	{
		ArrayAdapter<CaseStatus> statusAdapter = new ArrayAdapter<CaseStatus>(self,
				android.R.layout.simple_spinner_item, caseStatuses != null ? caseStatuses : new ArrayList<CaseStatus>());
		statusAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		statusSpinner.setAdapter(statusAdapter);

		ArrayAdapter<CasePriority> priorityAdapter = new ArrayAdapter<CasePriority>(
				self, android.R.layout.simple_spinner_item, casePriorities != null ? casePriorities : new ArrayList<CasePriority>());
		priorityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		prioritySpinner.setAdapter(priorityAdapter);

		ArrayAdapter<CaseIssue> caseIssueAdapter = new ArrayAdapter<CaseIssue>(
				self, android.R.layout.simple_spinner_item, caseIssues != null ? caseIssues : new ArrayList<CaseIssue>());
		caseIssueAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		caseIssueSpinner.setAdapter(caseIssueAdapter);

		ArrayAdapter<CaseType> typeAdapter = new ArrayAdapter<CaseType>(self,
				android.R.layout.simple_spinner_item, caseTypes != null ? caseTypes : new ArrayList<CaseType>());
		typeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(typeAdapter);

		submitButton.setClickable(true);}

	@Override
	public BaseTask<CaseAddActivity> newSaveTask()
	{
		return new AddCaseTask(this);
	}

	/**
	 * Builds the Case from the form's current values in runInBackground and sends it with action
	 * "addCase".
	 */
	static final class AddCaseTask extends SaveTask<CaseAddActivity>
	{

		public AddCaseTask(CaseAddActivity context)
		{
			super(context);
		}

		@Override
		protected TaskResult runInBackground(Map<String, Object> args)
				throws ServiceException, ConnectionException
		{
			CaseAddActivity handler = (CaseAddActivity) getContext();
			if(handler != null)
			{
				CaseBal caseBal = new CaseBal();
				handler.caseBean = new Case();
				handler.caseBean.setTitle(handler.titleEdit.getText().toString()
						.trim());
				// Appends a fixed midnight time and zero offset to the date text. For example,
				// text ending in "-3-5" becomes "...-3-5T00:00:00.000-00:00".
				String incidentDate = handler.incidentDateEdit.getText()
						.toString().trim()
						+ "T00:00:00.000-00:00";
				handler.caseBean.setStartDate(incidentDate);
				handler.caseBean.setEmail(handler.emailEdit.getText().toString()
						.trim());
				handler.caseBean.setPhone(handler.phoneEdit.getText().toString()
						.trim());
				// Each spinner's position indexes the list bound to it. The size check skips the
				// lookup when that list is empty, which leaves the field unset on the case.
				if(handler.statusSpinner != null && handler.caseStatuses != null
						&& handler.caseStatuses.size() != 0)
				{
					handler.caseBean
							.setStatus(handler.caseStatuses.get(
									handler.statusSpinner.getSelectedItemPosition())
									.getInternalId());
				}
				if(handler.prioritySpinner != null
						&& handler.casePriorities != null
						&& handler.casePriorities.size() != 0)
				{
					handler.caseBean
							.setPriority(handler.casePriorities.get(
									handler.prioritySpinner.getSelectedItemPosition())
									.getInternalId());
				}
				if(handler.caseIssueSpinner != null
						&& handler.caseIssues != null
						&& handler.caseIssues.size() != 0)
				{
					handler.caseBean
							.setCaseIssue(handler.caseIssues.get(
									handler.caseIssueSpinner
											.getSelectedItemPosition())
									.getInternalId());
				}
				if(handler.typeSpinner != null && handler.caseTypes != null
						&& handler.caseTypes.size() != 0)
				{
					handler.caseBean
							.setCaseType(handler.caseTypes.get(
									handler.typeSpinner.getSelectedItemPosition())
									.getInternalId());
				}

				// A customer from the intent takes precedence and the picked company is used only
				// without one; with neither, the company id stays unset.
				if(handler.selectedCustomer == null)
				{
					if(handler.selectedCompany != null)
					{
						handler.caseBean
								.setCompanyInternalId(handler.selectedCompany
										.getInternalId());
					}
				}
				else
				{
					handler.caseBean
							.setCompanyInternalId(handler.selectedCustomer
									.getInternalId());
				}

				// The inactive flag is sent as the string "true" or "false".
				if(((RadioButton) handler.findViewById(R.id.inactiveRadio))
						.isChecked())
				{
					handler.caseBean.setInActive("true");
				}
				else
				{
					handler.caseBean.setInActive("false");
				}

				String customerId;

				// customer_id is "0" whenever no customer came with the intent, even if a company
				// was picked.
				if(handler.selectedCustomer == null)
					customerId = "0";
				else
					customerId = handler.selectedCustomer.getInternalId();

				handler.caseBean.setCustomFields(handler.collectCustomFieldData());
				// saveCase takes its request as a map holding the server URL, the action name, the
				// customer id and the built case.
				HashMap<String, Object> addMap = new HashMap<String, Object>();
				String url = "https://server.example/live_3_4/index.php?";

				addMap.put("url", url);
				addMap.put("action", "addCase");
				addMap.put("customer_id", customerId);
				addMap.put("case_instance", handler.caseBean);

				caseBal.saveCase(handler.appState.getLogin(), addMap);

			}
			// An empty result is returned whether or not the activity was still available.
			return new TaskResult();
		}

		/**
		 * Reports success once the save task has delivered.
		 */
		@Override
		protected void onDelivered(TaskResult result)
		{
			DialogHelper.showMessageWithFinish(getContext(), "Success",
					"Case has been added successfully!", true);
		}
	}

	/**
	 * Any reply that carries data is treated as the picker's answer, whatever its request or
	 * result code, and the picked company's name becomes the button label.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		AppLog.verboseInt("Request Code", requestCode);
		AppLog.verboseInt("Result Code", resultCode);
		if(data != null)
		{
			Bundle bundle = data.getExtras();
			selectedCompany = (Customer) bundle.get("company");
			companyButton.setText(selectedCompany.getName());
		}
	}

	/**
	 * Id 2 opens a date picker set to today, and its choice goes to dateSetListener; any other id
	 * is handled by the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		if(id == 2)
		{
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			dialog = new DatePickerDialog(this, dateSetListener, year, month, day);
		}
		else
			dialog = super.onCreateDialog(id);

		return dialog;
	}

	/**
	 * Checks subject, company, incident date and email in that order and alerts only on the first
	 * one missing. Phone and the spinners are not required.
	 */
	@Override
	public boolean canSubmit()
	{
		if(titleEdit.getText().toString().equals(""))
			DialogHelper.showAlert(self, "Please enter Subject!");
		else if(selectedCustomer == null && selectedCompany == null)
			DialogHelper.showAlert(self, "Please select a Company!");
		else if(incidentDateEdit.getText().toString().equals(""))
			DialogHelper.showAlert(self, "Please select Incident Date!");
		else if(emailEdit.getText().toString().equals(""))
			DialogHelper.showAlert(self, "Please enter Email!");
		else
			return true;

		return false;
	}

	/**
	 * Custom fields are on for this form; AddCaseTask attaches the result of
	 * collectCustomFieldData to the case.
	 */
	@Override
	public boolean isCustomFieldsEnabled()
	{
		return true;
	}
}
