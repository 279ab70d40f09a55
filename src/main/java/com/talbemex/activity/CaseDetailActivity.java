/*
 * Displays one case record and lets the user edit two of its sections, the top box and the
 * additional info, plus the custom fields handled by the inherited master-detail code. The case
 * comes from the launching intent or from saved state and is shown at once in read-only labels.
 * LoadCaseTask then reloads it from the service, first running LoadListsTask when any cached
 * lookup list is empty, and binds every field. Each section's Edit label swaps its labels for
 * input rows and adjusts editingCount, which decides whether the shared save-all control stays
 * visible. All three save controls call saveCustomFields, and createSaveTask supplies
 * EditCaseTask, which copies the inputs into caseRecord and sends it. caseRecord, the lookup
 * lists, customer, companyInternalId and dataLoaded are shared between the UI callbacks and the
 * tasks.
 */
package com.talbemex.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterDetailActivity;
import com.galrilin.orchid.beans.Case;
import com.galrilin.orchid.beans.CaseIssue;
import com.galrilin.orchid.beans.CasePriority;
import com.galrilin.orchid.beans.CaseStatus;
import com.galrilin.orchid.beans.CaseType;
import com.galrilin.orchid.beans.CustomFieldData;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.business.CaseBal;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.BaseTask;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.SaveTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.NavigationBar;
import com.galrilin.orchid.utilities.TextHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fills the base class hooks for loading, validation, edit mode and saving. The nested tasks read
 * and write this activity's private fields directly, so they depend on the field names and types
 * declared here.
 */
public class CaseDetailActivity extends MasterDetailActivity {

	private TextView titleTxt;
	private TextView emailTxt;
	private TextView phoneTxt;
	private TextView itemTxt;
	private TextView statusTxt;
	private TextView priorityTxt;
	private TextView originTxt;
	private TextView assignedTxt;
	private TextView contactTxt;
	private TextView startDateTxt;
	private TextView createdDateTxt;
	private TextView lastModifiedDateTxt;
	private TextView companyTxt;

	private TextView endDateTxt;
	private TextView productTxt;
	private TextView moduleTxt;
	private TextView inActiveTxt;
	private TextView issueTxt;
	private TextView caseNumberTxt;
	private TextView lastReopenedDateTxt;

	private Button startDateButton;

	private Spinner statusSpinner;
	private Spinner prioritySpinner;
	private Spinner typeSpinner;
	private Spinner issueSpinner;

	private EditText emailEdit;
	private EditText titleEdit;
	private EditText phoneEdit;
	private EditText startDateEdit;

	private TextView saveTopBox;
	private TextView saveAdditionalInfoBox;
	private TextView saveAll;

	/**
	 * Lookup lists read from the local database and replaced by LoadListsTask. populateSpinners
	 * builds each adapter over the same list, so spinner position i is list element i;
	 * EditCaseTask and the find methods rely on that.
	 */
	private List<CaseIssue> issues;
	private List<CasePriority> priorities;
	private List<CaseStatus> statuses;
	private List<CaseType> types;

	private String customerId;
	private Button companyButton;
	/**
	 * Taken from extras or saved state, replaced by LoadCaseTask when the service returns details,
	 * and updated in place by EditCaseTask before it is sent.
	 */
	private Case caseRecord;
	private Activity activity;
	private String customerInternalId;

	// number of sections currently in edit mode
	private int editingCount = 0;

	/**
	 * Read from appState when the activity object is built, and read again in afterInitialize
	 * before the lookup lists are queried.
	 */
	private Login login = appState.getLogin();

	/**
	 * Set from extras, or looked up lazily by canEdit from the case's company. A non-null value
	 * satisfies the company check in validateFields and supplies the fallback company id in
	 * EditCaseTask.
	 */
	private Customer customer;
	/**
	 * Set to true only in LoadCaseTask.onDelivered; until then setSectionTitle starts a load
	 * instead of binding fields.
	 */
	private boolean dataLoaded;
	/**
	 * Filled from the case in bindAdditionalInfoFields or from the picker result in
	 * onActivityResult. When saving, it takes priority over the customer's id.
	 */
	private String companyInternalId;

	/**
	 * Copies the case into the top box inputs. A null value leaves its widget unchanged, so text
	 * from an earlier bind can remain.
	 */
	private void bindTopBoxFields() {
		if (caseRecord != null) {
			if (caseRecord.getEmail() != null) {
				emailEdit.setText(caseRecord.getEmail());
			}

			if (caseRecord.getInActive() != null) {
				// Only the exact string "true" selects the inactive radio. Any other non-null
				// value, such as "false" or "TRUE", selects the active one, and null changes
				// neither.
				if (caseRecord.getInActive().equals("true")) {
					RadioButton radio = (RadioButton) findViewById(R.id.inactiveRadio);
					radio.setChecked(true);
				} else {
					RadioButton radio = (RadioButton) findViewById(R.id.activeRadio);
					radio.setChecked(true);
				}
			}

			if (caseRecord.getStartDate() != null) {

				// The same formatted text goes to the date edit box, which EditCaseTask reads, and
				// to the button the user taps to open the date picker.
				String date = DateUtils.formatIsoDateDefault(caseRecord.getStartDate());

				startDateEdit.setText(date);
				startDateButton.setText(date);
			}

			if (caseRecord.getStatusInternalId() != null) {
				// The selection uses the adapters set in populateSpinners; the index search falls
				// back to position 0 when the id is not in the list.
				statusSpinner.setSelection(findStatusIndex(
						caseRecord.getStatusInternalId()).intValue());
			}

			if (caseRecord.getPriorityInternalId() != null) {
				prioritySpinner.setSelection(findPriorityIndex(
						caseRecord.getPriorityInternalId()).intValue());
			}

			if (caseRecord.getIssueInternalId() != null) {
				issueSpinner.setSelection(findIssueIndex(
						caseRecord.getIssueInternalId()).intValue());
			}
		}
	}

	private void bindAdditionalInfoFields() {
		if (caseRecord != null) {
			if (caseRecord.getTitle() != null) {
				titleEdit.setText(caseRecord.getTitle());
			}

			if (caseRecord.getPhone() != null) {
				phoneEdit.setText(caseRecord.getPhone());
			}

			// companyInternalId changes only when the case has a company name, so a record without
			// one keeps any earlier id or picker choice.
			if (caseRecord.getCompany() != null) {
				companyButton.setText(caseRecord.getCompany());
				companyInternalId = caseRecord.getCompanyInternalId();
			}

		}
	}

	/**
	 * Custom field views are filled by the inherited populateFieldViews, and only when a case
	 * record exists.
	 */
	private void bindCustomFields() {
		if (caseRecord != null) {
			populateFieldViews();
		}
	}

	/**
	 * Linear search for the first status whose internal id equals the argument, returning its
	 * position, or 0 when none matches. With ids A, B, C in the list, "C" gives 2. An unknown id
	 * or null gives 0, because String.equals(null) is false.
	 */
	private Integer findStatusIndex(String internalId) {
		Integer index = 0;

		for (int i = 0; i < statuses.size(); i++) {
			if (statuses.get(i).getInternalId().equals(internalId)) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * Same first-match search over priorities, also defaulting to position 0.
	 */
	private Integer findPriorityIndex(String internalId) {
		Integer index = 0;

		for (int i = 0; i < priorities.size(); i++) {
			if (priorities.get(i).getInternalId().equals(internalId)) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * Same first-match search over issues, also defaulting to position 0.
	 */
	private Integer findIssueIndex(String internalId) {
		Integer index = 0;

		for (int i = 0; i < issues.size(); i++) {
			if (issues.get(i).getInternalId().equals(internalId)) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * Hides the top box save control and its separator, then lets onEditModeExited decide about
	 * the save-all control. Callers lower editingCount first, because that check reads the count.
	 */
	public final void hideTopSaveBox() {
		TextView saveBar = (TextView) findViewById(R.id.saveTopBoxSeparator);
		saveBar.setVisibility(View.GONE);

		saveTopBox.setVisibility(View.GONE);
		saveTopBox.setEnabled(false);
		saveTopBox.setTextColor(Color.parseColor("#999999"));

		this.onEditModeExited();
	}

	/**
	 * Counterpart of hideTopSaveBox for the additional info section, with the same need for
	 * editingCount to be lowered before the call.
	 */
	public final void hideAdditionalSaveBox() {
		TextView saveBar = (TextView) findViewById(R.id.saveAdditionalInfoSeparator);
		saveBar.setVisibility(View.GONE);

		saveAdditionalInfoBox.setVisibility(View.GONE);
		saveAdditionalInfoBox.setEnabled(false);
		saveAdditionalInfoBox.setTextColor(Color.parseColor("#999999"));

		this.onEditModeExited();
	}

	/**
	 * Swaps the top box labels for their input rows and shows the incident date and status labels.
	 * The phone row belongs to the additional info section and is left as it is.
	 */
	public final void showTopBoxEditMode() {
		LinearLayout emailLayout = (LinearLayout) findViewById(R.id.emailLayout);
		emailLayout.setVisibility(View.VISIBLE);
		emailTxt.setVisibility(View.GONE);

		LinearLayout statusLayout = (LinearLayout) findViewById(R.id.statusLayout);
		statusLayout.setVisibility(View.VISIBLE);
		statusTxt.setVisibility(View.GONE);

		LinearLayout priorityLayout = (LinearLayout) findViewById(R.id.priorityLayout);
		priorityLayout.setVisibility(View.VISIBLE);
		priorityTxt.setVisibility(View.GONE);

		LinearLayout startDateLayout = (LinearLayout) findViewById(R.id.startDateLayout);
		startDateLayout.setVisibility(View.VISIBLE);
		startDateTxt.setVisibility(View.GONE);

		LinearLayout inActiveLayout = (LinearLayout) findViewById(R.id.inActiveLayout);
		inActiveLayout.setVisibility(View.VISIBLE);
		inActiveTxt.setVisibility(View.GONE);

		LinearLayout issueLayout = (LinearLayout) findViewById(R.id.issueLayout);
		issueLayout.setVisibility(View.VISIBLE);
		issueTxt.setVisibility(View.GONE);

		TextView startDateLabel = (TextView) findViewById(R.id.incidentDateLabel);
		startDateLabel.setVisibility(View.VISIBLE);

		TextView statusLabel = (TextView) findViewById(R.id.statusLabel);
		statusLabel.setVisibility(View.VISIBLE);
	}

	/**
	 * Reverse of showTopBoxEditMode. It also returns the phone row to its label, although this
	 * section's edit mode never opens that row.
	 */
	public final void showTopBoxReadMode() {
		LinearLayout emailLayout = (LinearLayout) findViewById(R.id.emailLayout);
		emailLayout.setVisibility(View.GONE);
		emailTxt.setVisibility(View.VISIBLE);

		LinearLayout phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
		phoneLayout.setVisibility(View.GONE);
		phoneTxt.setVisibility(View.VISIBLE);

		LinearLayout statusLayout = (LinearLayout) findViewById(R.id.statusLayout);
		statusLayout.setVisibility(View.GONE);
		statusTxt.setVisibility(View.VISIBLE);

		LinearLayout priorityLayout = (LinearLayout) findViewById(R.id.priorityLayout);
		priorityLayout.setVisibility(View.GONE);
		priorityTxt.setVisibility(View.VISIBLE);

		LinearLayout startDateLayout = (LinearLayout) findViewById(R.id.startDateLayout);
		startDateLayout.setVisibility(View.GONE);
		startDateTxt.setVisibility(View.VISIBLE);

		LinearLayout inActiveLayout = (LinearLayout) findViewById(R.id.inActiveLayout);
		inActiveLayout.setVisibility(View.GONE);
		inActiveTxt.setVisibility(View.VISIBLE);

		LinearLayout issueLayout = (LinearLayout) findViewById(R.id.issueLayout);
		issueLayout.setVisibility(View.GONE);
		issueTxt.setVisibility(View.VISIBLE);

		TextView startDateLabel = (TextView) findViewById(R.id.incidentDateLabel);
		startDateLabel.setVisibility(View.GONE);

		TextView statusLabel = (TextView) findViewById(R.id.statusLabel);
		statusLabel.setVisibility(View.GONE);

	}

	/**
	 * Opens the phone, subject and company input rows of the additional info section and shows the
	 * subject label.
	 */
	public final void showAdditionalInfoEditMode() {
		LinearLayout phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
		phoneLayout.setVisibility(View.VISIBLE);
		phoneTxt.setVisibility(View.GONE);

		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
		titleLayout.setVisibility(View.VISIBLE);
		titleTxt.setVisibility(View.GONE);

		LinearLayout companyLayout = (LinearLayout) findViewById(R.id.companyLayout);
		companyLayout.setVisibility(View.VISIBLE);
		companyTxt.setVisibility(View.GONE);

		TextView subjectLabel = (TextView) findViewById(R.id.subjectLabel);
		subjectLabel.setVisibility(View.VISIBLE);

	}

	/**
	 * Reverse of showAdditionalInfoEditMode, putting the phone, subject and company labels back.
	 */
	public final void showAdditionalInfoReadMode() {
		LinearLayout phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
		phoneLayout.setVisibility(View.GONE);
		phoneTxt.setVisibility(View.VISIBLE);

		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
		titleLayout.setVisibility(View.GONE);
		titleTxt.setVisibility(View.VISIBLE);

		LinearLayout companyLayout = (LinearLayout) findViewById(R.id.companyLayout);
		companyLayout.setVisibility(View.GONE);
		companyTxt.setVisibility(View.VISIBLE);

		TextView subjectLabel = (TextView) findViewById(R.id.subjectLabel);
		subjectLabel.setVisibility(View.GONE);

	}

	/**
	 * Builds adapters for the status, priority and issue spinners over the current lists and
	 * selects each value from the case; caseRecord and all three lists must be non-null. It runs
	 * before the load when the cached lists suffice, or after LoadListsTask delivers fresh ones.
	 */
	public final void populateSpinners() {
		final ArrayAdapter<CaseStatus> statusAdapter = new ArrayAdapter<CaseStatus>(
				activity, android.R.layout.simple_spinner_item, statuses);
		statusAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		statusSpinner.setAdapter(statusAdapter);
		statusSpinner.setSelection(findStatusIndex(
				caseRecord.getStatusInternalId()).intValue());

		/* caseRecord.getStatusInternalId() my be null it will return index 0 */
		final ArrayAdapter<CasePriority> priorityAdapter = new ArrayAdapter<CasePriority>(
				activity, android.R.layout.simple_spinner_item, priorities);
		priorityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		prioritySpinner.setAdapter(priorityAdapter);
		prioritySpinner.setSelection(findPriorityIndex(
				caseRecord.getPriorityInternalId()).intValue());

		/* caseRecord.getPriorityInternalId() my be null it will return index 0 */
		final ArrayAdapter<CaseIssue> issueAdapter = new ArrayAdapter<CaseIssue>(
				activity, android.R.layout.simple_spinner_item, issues);
		issueAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		issueSpinner.setAdapter(issueAdapter);
		issueSpinner.setSelection(findIssueIndex(
				caseRecord.getIssueInternalId()).intValue());

		/* caseRecord.getIssueInternalId() my be null it will return index 0 */
	}

	/**
	 * Refreshes all three editable sections from caseRecord. It is used after a load and when
	 * setSectionTitle gets an unknown or null section name.
	 */
	public final void bindAllFields() {
		bindTopBoxFields();
		bindAdditionalInfoFields();
		bindCustomFields();
	}

	/**
	 * Shows the case record in the read-mode labels.
	 */
	private void bindReadModeFields() {
		// Runs once right after the extras are read and again after LoadCaseTask replaces the
		// record. Dates go through DateUtils.toDisplayDate and the inactive flag goes through
		// TextHelper.toYesNo.
		titleTxt.setText(caseRecord.getTitle());
		itemTxt.setText(caseRecord.getItem());
		statusTxt.setText(caseRecord.getStatus());
		priorityTxt.setText(caseRecord.getPriority());
		originTxt.setText(caseRecord.getOrigin());
		assignedTxt.setText(caseRecord.getAssigned());
		contactTxt.setText(caseRecord.getContact());
		startDateTxt.setText(DateUtils.toDisplayDate(caseRecord.getStartDate()));
		createdDateTxt.setText(DateUtils.toDisplayDate(caseRecord.getCreatedDate()));
		lastModifiedDateTxt.setText(DateUtils.toDisplayDate(caseRecord
				.getLastModifiedDate()));
		companyTxt.setText(caseRecord.getCompany());
		companyButton.setText(caseRecord.getCompany());
		endDateTxt.setText(DateUtils.toDisplayDate(caseRecord
				.getEndDate()));
		productTxt.setText(caseRecord.getProduct());
		moduleTxt.setText(caseRecord.getModule());

		inActiveTxt.setText(TextHelper.toYesNo(caseRecord.getInActive()));

		issueTxt.setText(caseRecord.getCaseIssue());
		caseNumberTxt.setText(caseRecord.getCaseNumber());
		lastReopenedDateTxt.setText(DateUtils.toDisplayDate(caseRecord
				.getLastReopenedDate()));

		// SpannableString is built from the raw phone and email values; a missing value is shown
		// as empty.
		SpannableString phoneNumber = new SpannableString(
				caseRecord.getPhone() == null ? "" : caseRecord.getPhone());
		// The underline runs from 0 to the value's length, so an empty value gets an empty span.
		phoneNumber.setSpan(new UnderlineSpan(), 0, phoneNumber.length(), 0);
		phoneTxt.setText(phoneNumber);
		SpannableString email = new SpannableString(
				caseRecord.getEmail() == null ? "" : caseRecord.getEmail());
		email.setSpan(new UnderlineSpan(), 0, email.length(), 0);
		emailTxt.setText(email);
	}

	/**
	 * Sets the layout, caches every view, reads the lookup lists and the case, shows read mode,
	 * and wires the edit and save controls. The view lookups must come before bindReadModeFields
	 * and the listeners, because both use these fields.
	 */
	@Override
	public final void afterInitialize(Bundle savedInstanceState) {
		this.setContentView(R.layout.case_detail);
		activity = this;

		TextView topBarText = (TextView) this.findViewById(R.id.topBarText);
		topBarText.setText("Case Detail");

		NavigationBar.buildNavigation(activity);

		titleTxt = (TextView) findViewById(R.id.titleTxt);
		emailTxt = (TextView) findViewById(R.id.emailTxt);
		phoneTxt = (TextView) findViewById(R.id.phoneTxt);
		itemTxt = (TextView) findViewById(R.id.itemTxt);
		statusTxt = (TextView) findViewById(R.id.statusTxt);
		priorityTxt = (TextView) findViewById(R.id.priorityTxt);
		originTxt = (TextView) findViewById(R.id.originTxt);
		assignedTxt = (TextView) findViewById(R.id.assignedTxt);
		contactTxt = (TextView) findViewById(R.id.contactTxt);
		startDateTxt = (TextView) findViewById(R.id.startDateTxt);
		createdDateTxt = (TextView) findViewById(R.id.createdDateTxt);
		lastModifiedDateTxt = (TextView) findViewById(R.id.lastModifiedDateTxt);
		companyTxt = (TextView) findViewById(R.id.companyTxt);
		companyButton = (Button) findViewById(R.id.companyButton);
		endDateTxt = (TextView) findViewById(R.id.endDateTxt);
		productTxt = (TextView) findViewById(R.id.productTxt);
		moduleTxt = (TextView) findViewById(R.id.moduleTxt);
		inActiveTxt = (TextView) findViewById(R.id.inActiveTxt);
		issueTxt = (TextView) findViewById(R.id.issueTxt);
		caseNumberTxt = (TextView) findViewById(R.id.caseNumberTxt);
		lastReopenedDateTxt = (TextView) findViewById(R.id.lastReopenedDateTxt);
		saveAll = (TextView) findViewById(R.id.saveAll);
		saveTopBox = (TextView) findViewById(R.id.saveTopBox);
		saveAdditionalInfoBox = (TextView) findViewById(R.id.saveAdditionalInfoBox);

		emailEdit = (EditText) findViewById(R.id.emailEdit);
		titleEdit = (EditText) findViewById(R.id.titleEdit);
		phoneEdit = (EditText) findViewById(R.id.phoneEdit);
		startDateEdit = (EditText) findViewById(R.id.startDateEdit);

		startDateButton = (Button) findViewById(R.id.startDateButton);
		startDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Id 2 is the only id onCreateDialog handles; it builds a date picker opened at
				// today's date.
				showDialog(2);
			}
		});

		statusSpinner = (Spinner) findViewById(R.id.status);
		prioritySpinner = (Spinner) findViewById(R.id.priority);
		typeSpinner = (Spinner) findViewById(R.id.type);
		issueSpinner = (Spinner) findViewById(R.id.caseIssue);

		// Lookup lists are read from the local database for the current user id and role. If any
		// list is empty, LoadCaseTask fetches all of them from the service later.
		DBAdapter dbAdapter = this.getDbAdapter();
		this.login = this.appState.getLogin();
		this.issues = dbAdapter.getCaseIssues(login.getUserId().toString(),
				login.getUserRoleInternalId());
		this.priorities = dbAdapter.getCasePriorities(this.login.getUserId()
				.toString(), this.login.getUserRoleInternalId());
		this.statuses = dbAdapter.getCaseStatuses(this.login.getUserId()
				.toString(), this.login.getUserRoleInternalId());
		this.types = dbAdapter.getCaseTypes(this.login.getUserId().toString(),
				this.login.getUserRoleInternalId());

		// Saved state wins over the intent, so after a restore the record stored in
		// onSaveInstanceState is shown. Both sources use the keys case, customerId,
		// customerInternalId and customer.
		Bundle extras = savedInstanceState;
		if (savedInstanceState == null) {
			extras = this.getIntent().getExtras();
		}

		this.caseRecord = (Case) extras.get("case");
		this.customerId = (String) extras.get("customerId");
		this.customerInternalId = (String) extras.get("customerInternalId");
		this.customer = (Customer) extras.get("customer");

		bindReadModeFields();

		// All three save controls run the same inherited saveCustomFields. EditCaseTask reads
		// every input whatever the edit mode, so saving from one section also sends the other
		// section's current values.
		saveAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCustomFields();
			}
		});

		saveAdditionalInfoBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCustomFields();
			}
		});

		saveTopBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCustomFields();
			}
		});

		final TextView topEdit = (TextView) findViewById(R.id.editTopBox);
		final TextView additionalEdit = (TextView) findViewById(R.id.editAdditionalInfoBox);

		// canEdit may load customer from the database as a side effect, and that value then feeds
		// validateFields and EditCaseTask.
		if (this.canEdit()) {
			topEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The label text holds the section's state: "Edit" means read mode and
					// anything else means editing. Entering edit raises editingCount, shows the
					// save controls and rebinds this section from caseRecord through
					// setSectionTitle. Cancelling lowers the count before hideTopSaveBox, so
					// onEditModeExited sees the new value.
					if (CaseDetailActivity.this.beginEdit()) {
						if (topEdit.getText().toString()
								.equalsIgnoreCase("edit")) {
							editingCount++;
							showTopBoxEditMode();
							showTopSaveBox();
							topEdit.setText("Cancel");
							setSectionTitle("Top Box");

						} else {
							editingCount--;
							showTopBoxReadMode();
							hideTopSaveBox();
							topEdit.setText("Edit");
						}
					}
				}
			});

			additionalEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same toggle as the top box, driving the additional info rows and that
					// section's own save control.
					if (CaseDetailActivity.this.beginEdit()) {
						if (additionalEdit.getText().toString()
								.equalsIgnoreCase("edit")) {
							editingCount++;
							showAdditionalInfoEditMode();
							showAdditionalSaveBox();
							additionalEdit.setText("Cancel");
							setSectionTitle("Additional Info");
						} else {
							editingCount--;
							showAdditionalInfoReadMode();
							hideAdditionalSaveBox();
							additionalEdit.setText("Edit");
						}
					}
				}
			});

			// Opening the company picker needs at least one stored contact for this user and role;
			// otherwise an alert is shown. Request code 1 is sent, but onActivityResult accepts a
			// returned company whatever the code.
			companyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					DBAdapter db = CaseDetailActivity.this.getDbAdapter();
					if (db.countContactsById(
							CaseDetailActivity.this.login.getUserId()
									.toString(),
							CaseDetailActivity.this.login
									.getUserRoleInternalId()) == 0) {
						DialogHelper
								.showAlert(activity,
										"You cannot add Cases until either you have Companies in Customer/Lead list or you have synchronized your Customer/Prospect/Lead list");

					} else {
						Intent companyListIntent = new Intent(activity,
								SelectCompanyListActivity.class);
						companyListIntent
								.putExtra("showIndividuals", true);
						companyListIntent.putExtra("showLeads",
								false);
						startActivityForResult(companyListIntent, 1);
					}
				}
			});
		} else {
			// With blank labels and no listeners attached, both sections stay in read mode.
			topEdit.setText("");
			additionalEdit.setText("");
		}
	}

	/**
	 * Until the first load finishes, any section name starts a LoadCaseTask instead of binding.
	 * After that, "Top Box", "Additional Info" and "Custom Fields" rebind only their own section,
	 * and any other name or null rebinds all three, overwriting inputs with the record's non-null
	 * values.
	 */
	@Override
	protected final void setSectionTitle(String sectionTitle) {
		if (this.dataLoaded) {
			if (sectionTitle != null) {
				if (sectionTitle.equals("Top Box")) {
					bindTopBoxFields();
				} else if (sectionTitle.equals("Additional Info")) {
					bindAdditionalInfoFields();
				} else if (sectionTitle.equals("Custom Fields")) {
					bindCustomFields();
				} else {
					this.bindAllFields();
				}
			} else {
				this.bindAllFields();
			}
		} else {
			LoadCaseTask loadTask = new LoadCaseTask(this);
			loadTask.start();
		}
	}

	/**
	 * Linkify adds link spans to the text already set, so this runs after bindReadModeFields. A
	 * later setText would replace the text and drop the links.
	 */
	@Override
	public final void beforeLoad() {
		Linkify.addLinks(phoneTxt, Linkify.PHONE_NUMBERS);
		Linkify.addLinks(emailTxt, Linkify.EMAIL_ADDRESSES);
	}

	/**
	 * Checks subject, company, incident date and email in that order, showing an alert for the
	 * first failure and returning false. Only the subject is compared untrimmed, so a subject of
	 * spaces passes while a date of spaces fails. The company check passes when either customer or
	 * companyInternalId is set.
	 */
	@Override
	public final boolean validateFields() {
		boolean isValid = false;
		if (titleEdit.getText().toString().equals("")) {
			DialogHelper.showAlert(activity, "Please enter Subject!");
		} else if (this.customer == null && this.companyInternalId == null) {
			DialogHelper.showAlert(activity, "Please Select a Company!");
		} else if (startDateEdit.getText().toString().trim().equals("")) {
			DialogHelper.showAlert(activity, "Please enter Incident Date!");
		} else if (emailEdit.getText().toString().trim().equals("")) {
			DialogHelper.showAlert(activity, "Please enter Email!");
		} else {
			isValid = true;
		}

		return isValid;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		AppLog.verboseInt("Request Code", requestCode);
		AppLog.verboseInt("Result Code", resultCode);

		// Request and result codes are only logged. Any returned intent whose extras hold a
		// company replaces the company button text and companyInternalId.
		if (data != null) {
			Bundle extras = data.getExtras();
			Customer cust = (Customer) extras.get("company");
			if (cust != null) {
				companyButton.setText(cust.getName());
				companyInternalId = cust.getInternalId();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		int year;
		int month;
		int day;

		Calendar calendar;
		DatePickerDialog dialog = null;

		// Any id other than 2 returns null.
		switch (id) {

		// start date picker, opened from the start date button
		case 2:
			calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
			dialog = new DatePickerDialog(this, dateSetListener, year, month,
					day);

			break;
		}

		return dialog;
	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// monthOfYear is zero-based, hence the + 1, and no part is zero-padded, so monthOfYear
			// 0 with dayOfMonth 5 gives year-1-5. The button shows this text and the edit box
			// keeps it for EditCaseTask.
			String date = "" + year + "-" + (monthOfYear + 1) + "-"
					+ dayOfMonth;
			startDateButton.setText(date);
			startDateEdit.setText(date);
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// The keys match those read in afterInitialize. Case and Customer go through
		// putSerializable, so they must stay Serializable.
		outState.putSerializable("case", this.caseRecord);
		outState.putString("customerId", this.customerId);
		outState.putString("customerInternalId", this.customerInternalId);
		outState.putSerializable("customer", this.customer);
	}

	/**
	 * Save task returned by createSaveTask. It updates caseRecord in place from the activity's
	 * widgets and sends it through CaseBal.saveCase.
	 */
	static final class EditCaseTask extends
			SaveTask<CaseDetailActivity> {

		public EditCaseTask(CaseDetailActivity context) {
			super(context);
		}

		@Override
		protected final TaskResult runInBackground(Map<String, Object> params)
				throws ServiceException, ConnectionException {

			CaseDetailActivity activity = (CaseDetailActivity) this
					.getContext();

			// Nothing below changes this result, so failures can leave only through the declared
			// exceptions. When the activity is gone, nothing is sent.
			TaskResult result = new TaskResult(true);

			if (activity != null) {
				CaseBal caseBal = new CaseBal();

				activity.caseRecord.setEmail(activity.emailEdit.getText()
						.toString().trim());

				activity.caseRecord.setTitle(activity.titleEdit.getText()
						.toString().trim());

				activity.caseRecord.setPhone(activity.phoneEdit.getText()
						.toString().trim());

				RadioButton activeRadio = (RadioButton) activity
						.findViewById(R.id.activeRadio);
				// The radio pair is stored as the string "false" for active and "true" for
				// inactive, the same strings bindTopBoxFields reads back.
				if (activeRadio.isChecked()) {
					activity.caseRecord.setInActive("false");
				} else {
					activity.caseRecord.setInActive("true");
				}

				// The picker writes dates as year-month-day without zero padding, for example
				// 2024-3-7, and this suffix turns that into a midnight timestamp,
				// 2024-3-7T00:00:00.000-00:00. Whatever formatIsoDateDefault produced for the loaded date
				// gets the same suffix.
				String startDate = activity.startDateEdit.getText().toString()
						.trim()
						+ "T00:00:00.000-00:00";
				activity.caseRecord.setStartDate(startDate);

				// Each selection is read only when its spinner and list exist and the list is
				// non-empty. The selected position indexes the list directly, relying on the
				// adapter being built over that same list, and the item's internal id is stored.
				if (activity.statusSpinner != null && activity.statuses != null
						&& activity.statuses.size() != 0) {
					activity.caseRecord
							.setStatus(activity.statuses
									.get(
											activity.statusSpinner
													.getSelectedItemPosition())
									.getInternalId());
				}

				if (activity.prioritySpinner != null
						&& activity.priorities != null
						&& activity.priorities.size() != 0) {
					activity.caseRecord
							.setPriority(activity.priorities
									.get(
											activity.prioritySpinner
													.getSelectedItemPosition())
									.getInternalId());
				}

				if (activity.issueSpinner != null && activity.issues != null
						&& activity.issues.size() != 0) {
					activity.caseRecord.setCaseIssue(activity.issues.get(
							activity.issueSpinner.getSelectedItemPosition())
							.getInternalId());
				}

				// A company id from the record or the picker comes first; otherwise the customer's
				// id is used. With neither, the record keeps its previous company id.
				if (activity.companyInternalId != null) {
					activity.caseRecord
							.setCompanyInternalId(activity.companyInternalId);

				} else if (activity.customer != null) {
					activity.caseRecord
							.setCompanyInternalId(activity.customer
									.getInternalId());
				}

				// The record's custom field list is replaced with whatever the inherited
				// collectChangedFieldData returns.
				activity.caseRecord.setCustomFields(activity
						.collectChangedFieldData());

				// Request parameters: url and action select the endpoint, customer_id carries
				// customerInternalId from the extras, and case_instance is the updated record.
				HashMap<String, Object> editCaseFields = new HashMap<String, Object>();
				editCaseFields.put("url", "https://service.example/live_3_4/index.php?");
				editCaseFields.put("action", "editCase");
				editCaseFields.put("customer_id", activity.customerInternalId);
				editCaseFields.put("case_instance", activity.caseRecord);

				caseBal.saveCase(activity.appState.getLogin(), editCaseFields);

			}
			return result;

		}

		@Override
		protected final void onDelivered(TaskResult result) {

			CaseDetailActivity activity = (CaseDetailActivity) this
					.getContext();

			if (activity != null) {
				// Shown only while the activity is still attached; the success text is fixed.
				DialogHelper.showMessageWithFinish(activity, "Success",
						"Case has been edited successfully!", true);
			}
		}
	}

	/**
	 * Fetches the issue, priority, status and type lists from the service, stores them in the
	 * activity and the local database, then fills the spinners.
	 */
	static final class LoadListsTask extends NetworkTask<CaseDetailActivity> {

		public LoadListsTask(CaseDetailActivity context) {
			super(context, true, "Getting status list...");
		}

		@Override
		protected final TaskResult runInBackground(Map<String, Object> params)
				throws ServiceException, ConnectionException {

			CaseDetailActivity activity = (CaseDetailActivity) this
					.getContext();

			TaskResult result = new TaskResult(true);

			if (activity != null) {
				// Same emptiness test as LoadCaseTask: one missing list refreshes all four. A null
				// response leaves the lists as they were.
				if (activity.issues == null || activity.issues.size() == 0
						|| activity.priorities == null
						|| activity.priorities.size() == 0
						|| activity.statuses == null
						|| activity.statuses.size() == 0
						|| activity.types == null || activity.types.size() == 0) {

					CaseBal caseBal = new CaseBal();

					HashMap<String, Object> caseLists = (HashMap<String, Object>) CaseBal.getCaseDropDowns(
							"https://service.example/live_3_4/index.php?", activity.login);

					if (caseLists != null) {
						activity.issues = (ArrayList<CaseIssue>) caseLists
								.get("issue");
						activity.priorities = (ArrayList<CasePriority>) caseLists
								.get("priority");
						activity.statuses = (ArrayList<CaseStatus>) caseLists
								.get("status");
						activity.types = (ArrayList<CaseType>) caseLists
								.get("type");

						// Storing the lists lets the next afterInitialize read them locally
						// without a network call.
						activity.getDbAdapter().saveCaseIssues(
								activity.login, activity.issues);

						activity.getDbAdapter().saveCasePriorities(
								activity.login, activity.priorities);

						activity.getDbAdapter().saveCaseStatuses(
								activity.login, activity.statuses);

						activity.getDbAdapter().saveCaseTypes(
								activity.login, activity.types);
					}
				}
			}
			return result;
		}

		@Override
		protected final void onDelivered(TaskResult result) {

			final CaseDetailActivity activity = (CaseDetailActivity) this
					.getContext();

			if (activity != null) {
				// Runs on delivery, so the adapters are built over the newly assigned lists.
				activity.populateSpinners();
			}
		}
	}

	/**
	 * Loads the current case details from the service, fetching the lookup lists first when
	 * needed, then binds everything and marks the data as loaded.
	 */
	static final class LoadCaseTask extends NetworkTask<CaseDetailActivity> {

		/**
		 * Decided in onBeforeExecute and read in runInBackground. The spinners are filled here
		 * when the lists are cached, or by LoadListsTask otherwise.
		 */
		private boolean needLists = true;

		public LoadCaseTask(CaseDetailActivity context) {
			super(context, true, true, true);
		}

		@Override
		protected final void onBeforeExecute() {
			CaseDetailActivity activity = (CaseDetailActivity) this
					.getContext();

			if (activity != null) {
				this.needLists = activity.issues == null
						|| activity.issues.size() == 0
						|| activity.priorities == null
						|| activity.priorities.size() == 0
						|| activity.statuses == null
						|| activity.statuses.size() == 0
						|| activity.types == null || activity.types.size() == 0;

				// With cached lists the spinners are filled before the network call, so their
				// first selections come from the record passed in; bindAllFields reselects them
				// after the load.
				if (!this.needLists) {
					activity.populateSpinners();
				}
			}
		}

		@Override
		protected final TaskResult runInBackground(Map<String, Object> params)
				throws ServiceException, ConnectionException {

			CaseDetailActivity activity = (CaseDetailActivity) this
					.getContext();

			TaskResult result = new TaskResult(true);

			if (activity != null) {
				if (this.needLists) {
					// The list fetch is joined into this task only when any of the four lists is
					// missing or empty.
					LoadListsTask caseListsTask = new LoadListsTask(activity);
					this.joinTask(caseListsTask);
				}

				CaseBal caseBal = new CaseBal();

				HashMap<String, String> caseFields = new HashMap<String, String>();
				caseFields.put("url", "https://service.example/live_3_4/index.php?");
				caseFields.put("case_id", activity.caseRecord.getInternalId());

				// The case is requested by the internal id of the record currently held; a null
				// answer keeps that record.
				Case caseRecord = CaseBal.getCaseDetails(activity.appState.getLogin(), caseFields);

				if (caseRecord != null) {
					activity.caseRecord = caseRecord;
				}
			}
			return result;
		}

		@Override
		protected final void onDelivered(TaskResult result) {

			final CaseDetailActivity activity = (CaseDetailActivity) this
					.getContext();

			if (activity != null) {
				// Binding order is edit inputs, then read labels, then link spans over the new
				// label text. Only after that is dataLoaded set, so later setSectionTitle calls
				// bind instead of reloading.
				activity.bindAllFields();
				activity.bindReadModeFields();
				activity.beforeLoad();
				activity.dataLoaded = true;
			}
		}
	}

	/**
	 * The inherited save flow gets an EditCaseTask for this screen.
	 */
	@Override
	public final BaseTask<CaseDetailActivity> createSaveTask() {
		return new EditCaseTask(this);
	}

	/**
	 * Shows and enables saveAll each time a section enters edit, whatever the value of
	 * editingCount.
	 */
	@Override
	public final void onEditModeEntered() {
		saveAll.setVisibility(View.VISIBLE);
		saveAll.setEnabled(true);
		saveAll.setTextColor(Color.parseColor("#2e3e59"));
	}

	/**
	 * saveAll is hidden only when no section remains in edit mode, so the counter must be updated
	 * before this runs.
	 */
	@Override
	public final void onEditModeExited() {
		if (editingCount == 0) {
			saveAll.setVisibility(View.GONE);
			saveAll.setEnabled(false);
			saveAll.setTextColor(Color.parseColor("#999999"));
		}
	}

	@Override
	public final boolean hasCustomFields() {
		return true;
	}

	/**
	 * Reads caseRecord directly, so the record must be present.
	 */
	@Override
	public final List<CustomFieldData> getCustomFieldData() {
		return this.caseRecord.getCustomFields();
	}

	/**
	 * A fixed identifier, not the case's own id.
	 */
	@Override
	public final String getRecordId() {
		return "case";
	}

	/**
	 * When no customer was passed, looks up the case's company in the local database and caches it
	 * in customer. No company found counts as editable; otherwise only the exact string "true"
	 * from getIsInactive blocks editing.
	 */
	@Override
	public final boolean canEdit() {
		if (customer == null) {

			customer = this.getDbAdapter().getCustomer(appState.getLogin(),
					caseRecord.getCompanyInternalId());

		}

		// editable unless the case's company is inactive
		return customer == null || !customer.getIsInactive().equals("true");
	}

	/**
	 * Shows the additional info save control and its separator, then the save-all control through
	 * onEditModeEntered.
	 */
	public final void showAdditionalSaveBox() {
		TextView saveBar = (TextView) findViewById(R.id.saveAdditionalInfoSeparator);
		saveBar.setVisibility(View.VISIBLE);

		saveAdditionalInfoBox.setVisibility(View.VISIBLE);
		saveAdditionalInfoBox.setEnabled(true);
		saveAdditionalInfoBox.setTextColor(Color.parseColor("#2e3e59"));

		this.onEditModeEntered();
	}

	/**
	 * Same as showAdditionalSaveBox, for the top box section and its own separator.
	 */
	public final void showTopSaveBox() {
		TextView saveBar = (TextView) findViewById(R.id.saveTopBoxSeparator);
		saveBar.setVisibility(View.VISIBLE);

		saveTopBox.setVisibility(View.VISIBLE);
		saveTopBox.setEnabled(true);
		saveTopBox.setTextColor(Color.parseColor("#2e3e59"));

		this.onEditModeEntered();
	}
}
