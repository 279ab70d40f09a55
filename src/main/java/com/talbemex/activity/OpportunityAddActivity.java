/*
 * Lets the user create an opportunity from spinners, edit boxes and a date button. canSubmit
 * checks the form, then OpportunitySaveTask sends it through OpportunityBal and stores the
 * returned record in the local DB. Win/loss reasons come from the DB, or from WinLossReasonLoader
 * when the DB has none, and Submit stays disabled until populateWinLossReasons runs. A company is
 * either passed in under "customer" or picked through SelectCompanyListActivity. companyInternalId
 * holds that choice for both canSubmit and the save task.
 */
package com.talbemex.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterAddActivity;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.Opportunity;
import com.galrilin.orchid.beans.OpportunityStatus;
import com.galrilin.orchid.beans.WinLossReason;
import com.galrilin.orchid.business.OpportunityBal;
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
import com.galrilin.orchid.utilities.TextHelper;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OpportunityAddActivity extends MasterAddActivity {

	/**
	 * Backing list of the status spinner; spinner positions index into it directly.
	 */
	private List<OpportunityStatus> opportunityStatus;
	/**
	 * Backing list of the win/loss spinner. Once populated, it holds the "N/A" entry at index 0.
	 */
	private List<WinLossReason> winLossReasons;

	private DBAdapter opportunityService;

	private Spinner winLossSpinner;
	private Spinner statusSpinner;

	private Button expectedCloseDateButton;
	private Button companyButton;
	private Button submitButton;

	private EditText titleEdit;
	private EditText projectedTotalEdit;
	private EditText rangeLowEdit;
	private EditText rangeHighEdit;
	private EditText detailsEdit;
	private EditText probabilityEdit;

	private TextView companyText;

	/**
	 * Set from the passed-in customer or from the company picker result. Null means no company has
	 * been chosen yet, which canSubmit rejects.
	 */
	private String companyInternalId;

	private Login login;
	private Customer customer;

	private OpportunityAddActivity activity;


	@Override
	public void onFormReady() {

		setContentView(R.layout.opportunity_add_form);
		activity = this;
		NavigationBar.buildNavigation(activity);
		TextView headerView = (TextView) findViewById(R.id.topBarText);
		headerView.setText("Opportunity Add Form");

		opportunityService = getDbAdapter();
		login = appState.getLogin();

		// Get Bundle values
		Bundle extras = getIntent().getExtras();
		// A customer passed in fixes the company, and the company button is hidden at the end of
		// this method.
		if (extras != null) {
			// Get data via the key
			customer = (Customer) extras.get("customer");
			if (customer != null){
				companyInternalId = customer.getInternalId();
			}

		}
		// Locate UI items
		statusSpinner = (Spinner) findViewById(R.id.status);
		companyButton = (Button) findViewById(R.id.company);
		probabilityEdit = (EditText) findViewById(R.id.probability);
		titleEdit = (EditText) findViewById(R.id.title);
		projectedTotalEdit = (EditText) findViewById(R.id.projectedTotal);
		rangeLowEdit = (EditText) findViewById(R.id.rangeLow);
		rangeHighEdit = (EditText) findViewById(R.id.rangeHigh);
		expectedCloseDateButton = (Button) findViewById(R.id.expectedCloseDate);
		expectedCloseDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(2);
			}
		});
		detailsEdit = (EditText) findViewById(R.id.details);
		companyText = (TextView) findViewById(R.id.companyText);
		winLossSpinner = (Spinner) findViewById(R.id.winLossReasonEdit);

		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		companyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int count;
				// Counts contacts for this user and role. With none, the picker is not opened and
				// an error dialog is shown instead.
				count = getDbAdapter().countContactsById(appState.getLogin().getUserId().toString(), appState.getLogin().getUserRoleInternalId());

				if (count == 0) {
					DialogHelper.showErrorDialog(activity,
							"You cannot add Opportunities until either you have Companies in Customer/Lead list or you have synchronized your Customer/Prospect/Lead list");
				} else {
					Intent i = new Intent(activity, SelectCompanyListActivity.class);
					i.putExtra("showIndividuals", true);
					// Request code 1; the picked company arrives in onActivityResult.
					startActivityForResult(i, 1);
				}
			}
		});
		opportunityStatus = opportunityService.getOpportunityStatuses();
		// Apply the adapter to the spinner
		ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, opportunityStatus);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		statusSpinner.setAdapter(adapter);
		statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
				// Picking a status copies its probability into the field, overwriting anything the
				// user typed.
				OpportunityStatus c = opportunityStatus.get(position);
				probabilityEdit.setText("" + c.getProbability());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});


		// Reasons come from the local DB first. An empty list starts the network loader and keeps
		// Submit disabled until populateWinLossReasons runs on delivery.
		winLossReasons = getDbAdapter().getWinLossReasons(login.getUserRoleInternalId(), login.getUserId());
		if (winLossReasons.size() > 0) {
			populateWinLossReasons();
		} else {
			if (winLossReasons == null || winLossReasons.size() == 0) {
				new WinLossReasonLoader(this).start();
			}
			submitButton.setEnabled(false);
		}

		// With a preset company, the text label replaces the picker button.
		if (companyInternalId != null) {
			companyButton.setVisibility(View.GONE);
			companyText.setVisibility(View.VISIBLE);
			companyText.setText(customer.getName());
		}
	}

	private void populateWinLossReasons() {
		if (winLossReasons != null) {
			// Inserts a placeholder with id "-1" at position 0, so the first spinner entry means
			// no reason; the save task checks for that id. Enabling Submit below ends the wait
			// started in onFormReady.
			winLossReasons.add(0, new WinLossReason("-1", "N/A"));
		}
		// Apply the adapter to the spinner
		ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, winLossReasons);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		winLossSpinner.setAdapter(adapter);
		submitButton.setEnabled(true);
	}

	@Override
	public boolean isCustomFieldsEnabled() {
		return true;
	}

	@Override
	public String getRecordType() {
		return "opportunity";
	}

	@Override
	public boolean canSubmit() {
		// Check Validations
		String errMsg = "";
		boolean count = false;

		//Expected Close Date
		DateFormat pDateFormat = new SimpleDateFormat("yyyy-mm-dd");
		try {
			// A parse failure means the button text is not a picked date.
			pDateFormat.parse(expectedCloseDateButton.getText().toString());
		} catch (ParseException e) {
			errMsg = "Please enter Expected Close Date!";
			DialogHelper.showAlert(activity, errMsg);
			return count;
		}

		//Probability
		if (probabilityEdit.getText().toString().equals("")) {
			errMsg = "Please enter Probability!";
			DialogHelper.showAlert(activity, errMsg);
		} else {
			BigDecimal d = TextHelper.parseBigDecimal(probabilityEdit.getText().toString());
			// Example: "100" passes and "100.5" is rejected.
			if (d != null && d.doubleValue() > 100.0) {
				errMsg = "Probability must be less than or equal to 100!";
				DialogHelper.showAlert(activity, errMsg);
			} else if (projectedTotalEdit.getText().toString().equals("")) {
				errMsg = "Please enter Projected Total!";
				DialogHelper.showAlert(activity, errMsg);
			} else if (companyInternalId == null) {
				errMsg = "Please Select a Company!";
				DialogHelper.showAlert(activity, errMsg);
			} else {
				count = true;
			}
		}
		return count;
	}

	@Override
	public BaseTask<OpportunityAddActivity> newSaveTask() {
		return new OpportunitySaveTask(this);
	}


	static final class OpportunitySaveTask extends SaveTask<OpportunityAddActivity> {

		public OpportunitySaveTask(OpportunityAddActivity activity) {
			super(activity);
		}

		@Override
		protected TaskResult runInBackground(Map<String, Object> taskInput) throws ServiceException, ConnectionException {
			// Reads every field straight from the activity's widgets. A null context returns a
			// success result without saving anything.
			OpportunityAddActivity activity = this.getContext();
			TaskResult taskResult = new TaskResult(true);

			if (activity != null) {
				Opportunity opportunity = new Opportunity();
				opportunity.setProbability(activity.probabilityEdit.getText().toString().trim());
				opportunity.setTitle( activity.titleEdit.getText().toString().trim());
				opportunity.setProjectedTotal(activity.projectedTotalEdit.getText().toString().trim());
				opportunity.setRangeLow(activity.rangeLowEdit.getText().toString().trim());
				opportunity.setRangeHigh(activity.rangeHighEdit.getText().toString().trim());
				opportunity.setDetails(activity.detailsEdit.getText().toString().trim());
				// Appends a midnight time with a zero offset, so the picked yyyy-MM-dd text
				// becomes that text followed by "T00:00:00.000-00:00".
				opportunity.setExpectedCloseDate(activity.expectedCloseDateButton.getText().toString()+"T00:00:00.000-00:00");
				opportunity.setCompanyInternalId(activity.companyInternalId);
				// The spinner position indexes opportunityStatus, because the spinner's adapter
				// was built from that same list.
				opportunity.setStatusId(activity.opportunityStatus.get(activity.statusSpinner.getSelectedItemPosition()).getInternalId());

				// Position 0 is the "-1" placeholder. Only a real reason is set; otherwise the
				// opportunity carries none.
				if (!activity.winLossReasons.get(activity.winLossSpinner.getSelectedItemPosition()).getReasonId().equals("-1")) {
					opportunity.setWinLossReason(activity.winLossReasons.get(activity.winLossSpinner.getSelectedItemPosition()).getReasonId());
				}

				opportunity.setCustomFields(activity.collectCustomFieldData());

				OpportunityBal opportunityBal = new OpportunityBal();
				// Call Add Opportunity Service here
				Opportunity opportunity_ = opportunityBal.addOpportunity(opportunity, activity.login);
				// Save the Opportunity to DB
				activity.opportunityService.saveOpportunity(opportunity_, activity.login.getUserRoleInternalId(), activity.login.getUserId().toString());
			}

			return taskResult;
		}

		@Override
		protected void onDelivered(TaskResult powerData) {
			OpportunityAddActivity activity = this.getContext();
			if (activity != null) {
				// Shows the success message through the helper, which also finishes the activity.
				DialogHelper.showMessageWithFinish(activity, "Success", "Opportunity has been added successfully!", true);
			}
		}
	}

	/**
	 * Runs only when the DB had no reasons. It fetches them from the service, stores them, then
	 * fills the spinner.
	 */
	static final class WinLossReasonLoader extends NetworkTask<OpportunityAddActivity> {

		public WinLossReasonLoader(OpportunityAddActivity activity) {
			super(activity, true, true, true);
		}

		@Override
		protected TaskResult runInBackground(Map<String, Object> taskInput) throws ServiceException, ConnectionException {
			OpportunityAddActivity activity = this.getContext();
			TaskResult taskResult = new TaskResult(true);

			if (activity != null) {
				OpportunityBal opportunityBal = new OpportunityBal();
				// Fetch the win/loss reasons from the service
				activity.winLossReasons = opportunityBal.getWinLossReasonList2(activity.login);

				// Save the win/loss reasons to DB
				activity.getDbAdapter().insertWinLossReasons(activity.winLossReasons, activity.login.getUserRoleInternalId(), activity.login.getUserId());
			}
			return taskResult;
		}

		@Override
		protected void onDelivered(TaskResult powerData) {
			OpportunityAddActivity activity = this.getContext();
			if (activity != null) {
				// Runs populateWinLossReasons, which adds the "N/A" entry and enables Submit.
				activity.populateWinLossReasons();
			}
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 2:
				// Id 2 comes from the close date button; the picker opens on today.
				final Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				dialog = new DatePickerDialog(this, dateSetListener, year, month, day);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Zero-pads to yyyy-MM-dd, using Locale.US so the digits stay ASCII. The month is
			// zero-based, so 1 is added: month index 2 and day 5 become "03" and "05". This text
			// is what canSubmit parses and what the save task extends with a time.
			String date = String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
			expectedCloseDateButton.setText(date);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLog.verboseInt("Request Code", requestCode);
		AppLog.verboseInt("Result Code", resultCode);

		// Any returned data is treated as a company pick under "company". The id, the bean and the
		// button label are updated together.
		if (data != null) {
			Customer customer = (Customer) data.getExtras().get("company");
			this.companyInternalId = customer.getInternalId();
			this.customer = customer;
			companyButton.setText(customer.getName());
		}
	}
}
