/*
 * Shows one opportunity and lets the user edit it in three sections (top box, additional info,
 * details) plus custom fields. The opportunity is found in application state by a hash key, which
 * comes from the saved state or from the launching intent. Each section's Edit link swaps its
 * read-only texts for editor layouts, and editCount counts the open sections so the shared
 * save-all button hides only when the last one closes. Before data has loaded, a setSectionTitle
 * call starts OpportunityRefreshTask, which merges server details into the shared record, may join
 * a win/loss reason download, then refills the views and sets dataLoaded. createSaveTask hands
 * OpportunitySaveTask to the base class, which reads every editor into the record, sends it to the
 * server, merges the reply and stores it locally.
 */
package com.talbemex.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterDetailActivity;
import com.galrilin.orchid.beans.CustomFieldData;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.Opportunity;
import com.galrilin.orchid.beans.OpportunityStatus;
import com.galrilin.orchid.beans.WinLossReason;
import com.galrilin.orchid.business.OpportunityBal;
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
import com.galrilin.orchid.utilities.ReflectiveCopier;
import com.galrilin.orchid.utilities.TextHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The static nested tasks read and write this activity's fields directly through the activity they
 * are bound to, private ones included, so renaming or reshaping a field here affects them too.
 */
public class OpportunityDetailActivity extends MasterDetailActivity {

    /**
     * Becomes true only when OpportunityRefreshTask delivers; until then every setSectionTitle
     * call starts a refresh instead of refilling a section.
     */
    private boolean dataLoaded;
    /**
     * Key for the cached opportunity in application state; onSaveInstanceState writes it back so a
     * recreated activity finds the same record.
     */
    private String opportunityHashKey;
    private TextView salesRepresentativeText;
    TextView probabilityText;
    TextView projectedTotalText;
    TextView rangeLowText;
    TextView rangeHighText;
    TextView companyText;
    private TextView leadSourceText;
    TextView statusText;
    private TextView statusReadOnlyText;
    private TextView opportunityNumberText;
    TextView winLossReasonText;
    TextView titleText;
    TextView detailsText;

    private TextView createdText;
    TextView expectedCloseDateText;
    EditText probabilityEdit;
    private EditText projectedTotalEdit;
    private EditText rangeLowEdit;
    private EditText rangeHighEdit;
    private Spinner statusSpinner;
    private Spinner winLossReasonSpinner;
    private EditText titleEdit;
    private EditText detailsEdit;
    private Button expectedCloseDateButton;
    private Button companyButton;
    private Button itemSubNavButton;
    private TextView saveAllButton;
    TextView saveAdditionalInfoButton;
    TextView saveDetailButton;
    TextView saveTopButton;

    /**
     * Self reference set in afterInitialize, used as the context for intents, toasts and alerts
     * raised from inside anonymous listeners.
     */
    OpportunityDetailActivity      activity;
    /**
     * Shared record edited in place: the refresh and save tasks pass this same object to
     * ReflectiveCopier along with the server's copy rather than reassigning the field, so every
     * view reads one object.
     */
    Opportunity              opportunity;
    /**
     * Customer from the launching extras or saved state; when absent, canEdit loads it from the
     * local database by the opportunity's company id and keeps it here.
     */
    Customer customer;
    private Login                  login;
    /**
     * Company chosen for the opportunity. populateTopBox sets it from the record and the company
     * picker result replaces it. validateFields rejects null, and the save task writes it to the
     * record.
     */
    private String companyInternalId;

    /**
     * Reason list behind the win/loss spinner. populateAdditionalInfo reloads it from the database
     * and WinLossReasonsLoadTask fetches it from the server. populateWinLossSpinner puts an N/A
     * entry in front.
     */
    private List<WinLossReason>    winLossReasons;

    // false while the status spinner is set programmatically, so the probability is not overwritten
    boolean statusSelectionEnabled;
    // position last set on the status spinner, in code or by the user
    private int statusPosition;
    /**
     * Loaded once from the database in afterInitialize; spinner positions index straight into this
     * list, so it must stay the list the adapter was built from.
     */
    List<OpportunityStatus>        statuses;

    /**
     * Number of sections currently open for editing: each Edit click adds one and each Cancel
     * subtracts one. Example: open Top Box and Details (2), cancel Details (1), and save-all stays
     * visible until the Top Box is cancelled too (0).
     */
    int editCount;

    /**
     * Writes the same two keys that afterInitialize reads, so a recreated activity rebuilds from
     * this bundle instead of the original intent extras.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("customer", customer);
        outState.putString("hashKey", this.opportunityHashKey);
    }

    /**
     * Builds the screen in a fixed order. It binds views and wires listeners, then fills the
     * status spinner. It then resolves customer and opportunity and sets up the section toggles if
     * canEdit allows. Last, it fills the views from the cached record.
     */
    @Override
    public final void afterInitialize(Bundle savedInstanceState) {
        this.setContentView(R.layout.opportunity_detail_view);

        this.activity = this;

        this.login = appState.getLogin();
        NavigationBar.buildNavigation(this.activity);
        ((TextView) this.findViewById(R.id.topBarText)).setText("Opportunity Detail");

        this.probabilityText = (TextView) this.findViewById(R.id.probability);
        this.projectedTotalText = (TextView) this.findViewById(R.id.projectedTotal);
        this.rangeLowText = (TextView) this.findViewById(R.id.rangeLow);
        this.rangeHighText = (TextView) this.findViewById(R.id.rangeHigh);
        this.companyText = (TextView) this.findViewById(R.id.companyTxt);
         this.companyButton = (Button) this.findViewById(R.id.companyButton);
        this.leadSourceText = (TextView) this.findViewById(R.id.leadSource);
        this.statusText = (TextView) this.findViewById(R.id.status);
        this.statusReadOnlyText = (TextView) this.findViewById(R.id.statusReadOnly);
        this.opportunityNumberText = (TextView) this.findViewById(R.id.opportunityNumber);
        this.winLossReasonText = (TextView) this.findViewById(R.id.winLossReason);
        this.titleText = (TextView) this.findViewById(R.id.title);
        this.detailsText = (TextView) this.findViewById(R.id.details);
        this.createdText = (TextView) this.findViewById(R.id.created);
        this.salesRepresentativeText = (TextView) this.findViewById(R.id.salesRepresentative);
        this.expectedCloseDateText = (TextView) this.findViewById(R.id.expectedCloseDate);
        this.probabilityEdit = (EditText) this.findViewById(R.id.probabilityEdit);
        this.projectedTotalEdit = (EditText) this.findViewById(R.id.projectedTotalEdit);
        this.rangeLowEdit = (EditText) this.findViewById(R.id.rangeLowEdit);
        this.rangeHighEdit = (EditText) this.findViewById(R.id.rangeHighEdit);
        this.statusSpinner = (Spinner) this.findViewById(R.id.statusEdit);
        this.winLossReasonSpinner = (Spinner) this.findViewById(R.id.winLossReasonEdit);
        this.titleEdit = (EditText) this.findViewById(R.id.titleEdit);
        this.detailsEdit = (EditText) this.findViewById(R.id.detailsEdit);
        this.expectedCloseDateButton = (Button) this.findViewById(R.id.expectedCloseDateEdit);
        this.expectedCloseDateButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Id 2 is the only id onCreateDialog answers, with a date picker; any other id
                // returns null there.
                showDialog(2);
            }
        });
        this.itemSubNavButton = (Button) this.findViewById(R.id.itemSubNav);

        this.saveAllButton = (TextView) this.findViewById(R.id.saveAll);
        this.saveAdditionalInfoButton = (TextView) this.findViewById(R.id.saveAdditionalInfoBox);
        this.saveDetailButton = (TextView) this.findViewById(R.id.saveDetailBox);
        this.saveTopButton = (TextView) this.findViewById(R.id.saveTopBox);

        this.companyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Counts locally stored contacts for this user and role; with none there is
                // nothing to pick, so a toast explains why the picker does not open.
                int count = getDbAdapter().countContactsById(appState.getLogin().getUserId().toString(),appState.getLogin().getUserRoleInternalId());
                if(count == 0){
                    DialogHelper.showLongToast(OpportunityDetailActivity.this.activity,"You cannot edit Opportunities until either you have Companies in Customer/Lead list " +
                            "or you have synchronized your Customer/Prospect/Lead list");
                } else {
                    final Intent intent = new Intent(OpportunityDetailActivity.this.activity, SelectCompanyListActivity.class);
                    intent.putExtra("showIndividuals", true);
                    // Request code 1; onActivityResult does not check the code and applies any
                    // returned company extra.
                    startActivityForResult(intent, 1);
                }
            }
        });

        this.statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View view,
                                       int position, long id) {

                // Skipped while populateTopBox sets the selection in code, and when the position
                // equals the one already recorded, so re-delivering the current selection leaves a
                // typed probability alone. Example: record at index 2, user picks index 4, the
                // probability field gets status 4's default and statusPosition becomes 4.
                if(statusSelectionEnabled && position != statusPosition){
                    statusPosition = position;
                    OpportunityStatus status = (OpportunityStatus) OpportunityDetailActivity.this.statuses.get(position);
                    AppLog.debug(this.getClass().toString(), "Setting Opportunity probability : " + status.getProbability());
                    OpportunityDetailActivity.this.probabilityEdit.setText(status.getProbability() + "");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        // ArrayAdapter with a plain text layout shows each status through its toString.
        this.statuses = getDbAdapter().getOpportunityStatuses();
        ArrayAdapter<OpportunityStatus> statusAdapter = new ArrayAdapter<OpportunityStatus>(this, android.R.layout.simple_spinner_item,
                statuses);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.statusSpinner.setAdapter(statusAdapter);
        statusAdapter.notifyDataSetChanged();


        // With no saved state the intent extras stand in; either bundle is expected to carry the
        // customer and hashKey keys read below.
        if (savedInstanceState == null) {
            savedInstanceState = this.getIntent().getExtras();
        }
        this.customer = (Customer)savedInstanceState.get("customer");
        this.opportunityHashKey = savedInstanceState.getString("hashKey");
        // The record is expected to be cached under this key already; later steps use it without a
        // null check.
        this.opportunity = appState.getOpportunityById(this.opportunityHashKey);

        // All four save links share this listener, so saving from any section runs the same save,
        // and the save task reads every editor whether its section is open or not. Closed editors
        // still hold the record's values because the populate methods fill them.
        View.OnClickListener saveButtonListener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                saveCustomFields();
            }};

        saveAllButton.setOnClickListener(saveButtonListener);
        saveAdditionalInfoButton.setOnClickListener(saveButtonListener);
        saveDetailButton.setOnClickListener(saveButtonListener);
        saveTopButton.setOnClickListener(saveButtonListener);

        final TextView editTopBox = (TextView) this.findViewById(R.id.editTopBox);
        final TextView editAdditionalInfoBox = (TextView) this.findViewById(R.id.editAdditionalInfoBox);
        final TextView editDetailBox = (TextView) this.findViewById(R.id.editDetailBox);

        // Sections can be edited only when canEdit allows it; otherwise the links are blanked
        // below and get no listeners.
        if (this.canEdit()) {
            editTopBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // beginEdit comes from the base class; when it returns false the click changes
                    // nothing.
                    if(beginEdit())
                    {

                        // The link's own text holds the state: Edit opens the section, any other
                        // text (Cancel) closes it.
                        if (editTopBox.getText().toString().equalsIgnoreCase("edit")) {
                            editCount++;
                            ((LinearLayout) OpportunityDetailActivity.this.findViewById(R.id.statusLayout)).setVisibility(LinearLayout.VISIBLE);
                            OpportunityDetailActivity.this.statusText.setVisibility(View.GONE);
                            ((LinearLayout) OpportunityDetailActivity.this.findViewById(R.id.probabilityLayout)).setVisibility(LinearLayout.VISIBLE);
                            OpportunityDetailActivity.this.probabilityText.setVisibility(View.GONE);
                            ((LinearLayout) OpportunityDetailActivity.this.findViewById(R.id.titleLayout)).setVisibility(LinearLayout.VISIBLE);
                            OpportunityDetailActivity.this.titleText.setVisibility(View.GONE);
                            ((LinearLayout) OpportunityDetailActivity.this.findViewById(R.id.companyLayout)).setVisibility(LinearLayout.VISIBLE);
                            OpportunityDetailActivity.this.companyText.setVisibility(View.GONE);
                            ((TextView) OpportunityDetailActivity.this.findViewById(R.id.probabilityLabel)).setVisibility(TextView.VISIBLE);
                            ((TextView) OpportunityDetailActivity.this.findViewById(R.id.companyLabel)).setVisibility(TextView.VISIBLE);
                            ((TextView) OpportunityDetailActivity.this.findViewById(R.id.statusLabel)).setVisibility(TextView.VISIBLE);
                            ((TextView) OpportunityDetailActivity.this.findViewById(R.id.saveTopBoxSeparator)).setVisibility(TextView.VISIBLE);
                            saveTopButton.setVisibility(View.VISIBLE);
                            saveTopButton.setEnabled(true);
                            saveTopButton.setTextColor(Color.parseColor("#2e3e59"));
                            // Shows the shared save-all button; the setSectionTitle call then
                            // refills this section's editors once data is loaded, or starts a
                            // refresh if it is not.
                            onEditModeEntered();
                            editTopBox.setText("Cancel");
                            setSectionTitle("Top Box");
                        } else {
                            // editCount drops before onEditModeExited runs, which matters because
                            // that method hides save-all only at zero.
                            editCount--;
                            ((LinearLayout) OpportunityDetailActivity.this.findViewById(R.id.statusLayout)).setVisibility(LinearLayout.GONE);
                            OpportunityDetailActivity.this.statusText.setVisibility(View.VISIBLE);
                            ((LinearLayout) OpportunityDetailActivity.this.findViewById(R.id.probabilityLayout)).setVisibility(LinearLayout.GONE);
                            OpportunityDetailActivity.this.probabilityText.setVisibility(View.VISIBLE);
                            ((LinearLayout) OpportunityDetailActivity.this.findViewById(R.id.titleLayout)).setVisibility(LinearLayout.GONE);
                            OpportunityDetailActivity.this.titleText.setVisibility(View.VISIBLE);
                            ((LinearLayout) OpportunityDetailActivity.this.findViewById(R.id.companyLayout)).setVisibility(LinearLayout.GONE);
                            OpportunityDetailActivity.this.companyText.setVisibility(View.VISIBLE);
                            ((TextView) OpportunityDetailActivity.this.findViewById(R.id.probabilityLabel)).setVisibility(TextView.GONE);
                            ((TextView) OpportunityDetailActivity.this.findViewById(R.id.companyLabel)).setVisibility(TextView.GONE);
                            ((TextView) OpportunityDetailActivity.this.findViewById(R.id.statusLabel)).setVisibility(TextView.GONE);
                            ((TextView) OpportunityDetailActivity.this.findViewById(R.id.saveTopBoxSeparator)).setVisibility(TextView.GONE);
                            saveTopButton.setVisibility(View.GONE);
                            saveTopButton.setEnabled(false);
                            saveTopButton.setTextColor(Color.parseColor("#999999"));
                            onEditModeExited();
                            // Refilling the editors from the record drops unsaved input, so
                            // reopening the section starts from stored values.
                            OpportunityDetailActivity.this.populateTopBox();
                            editTopBox.setText("Edit");
                        }

                    }

                }
            });
            editAdditionalInfoBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if(beginEdit())
                    {
                        if (editAdditionalInfoBox.getText().toString().equalsIgnoreCase("edit")) {
                            // Same toggle pattern as the top box, covering amounts, expected close
                            // date and win/loss reason.
                            editCount++;
                            ((LinearLayout) OpportunityDetailActivity.this.findViewById(R.id.projectedTotalLayout)).setVisibility(LinearLayout.VISIBLE);
                            OpportunityDetailActivity.this.projectedTotalText.setVisibility(View.GONE);
                            ((LinearLayout) OpportunityDetailActivity.this.findViewById(R.id.rangeLowLayout)).setVisibility(LinearLayout.VISIBLE);
                            OpportunityDetailActivity.this.rangeLowText.setVisibility(View.GONE);
                            ((LinearLayout) OpportunityDetailActivity.this.findViewById(R.id.rangeHighLayout)).setVisibility(LinearLayout.VISIBLE);
                            OpportunityDetailActivity.this.rangeHighText.setVisibility(View.GONE);
                            ((LinearLayout) OpportunityDetailActivity.this.findViewById(R.id.expectedCloseDateLayout)).setVisibility(LinearLayout.VISIBLE);
                            OpportunityDetailActivity.this.expectedCloseDateText.setVisibility(View.GONE);
                            ((LinearLayout) OpportunityDetailActivity.this.findViewById(R.id.winLossReasonLayout)).setVisibility(LinearLayout.VISIBLE);
                            OpportunityDetailActivity.this.winLossReasonText.setVisibility(View.GONE);
                            ((TextView) OpportunityDetailActivity.this.findViewById(R.id.projectedTotalLabel)).setVisibility(TextView.VISIBLE);
                            ((TextView) OpportunityDetailActivity.this.findViewById(R.id.expCloseLabel)).setVisibility(TextView.VISIBLE);
                            ((TextView) OpportunityDetailActivity.this.findViewById(R.id.saveAdditionalInfoSeparator)).setVisibility(TextView.VISIBLE);
                            saveAdditionalInfoButton.setVisibility(View.VISIBLE);
                            saveAdditionalInfoButton.setEnabled(true);
                            saveAdditionalInfoButton.setTextColor(Color.parseColor("#2e3e59"));
                            onEditModeEntered();
                            editAdditionalInfoBox.setText("Cancel");
                            setSectionTitle("Additional Info");
                        } else {
                            // Closing mirrors opening in reverse, and editCount again drops before
                            // onEditModeExited checks it.
                            editCount--;
                            ((LinearLayout) OpportunityDetailActivity.this.findViewById(R.id.projectedTotalLayout)).setVisibility(LinearLayout.GONE);
                            OpportunityDetailActivity.this.projectedTotalText.setVisibility(View.VISIBLE);
                            ((LinearLayout) OpportunityDetailActivity.this.findViewById(R.id.rangeLowLayout)).setVisibility(LinearLayout.GONE);
                            OpportunityDetailActivity.this.rangeLowText.setVisibility(View.VISIBLE);
                            ((LinearLayout) OpportunityDetailActivity.this.findViewById(R.id.rangeHighLayout)).setVisibility(LinearLayout.GONE);
                            OpportunityDetailActivity.this.rangeHighText.setVisibility(View.VISIBLE);
                            ((LinearLayout) OpportunityDetailActivity.this.findViewById(R.id.expectedCloseDateLayout)).setVisibility(LinearLayout.GONE);
                            OpportunityDetailActivity.this.expectedCloseDateText.setVisibility(View.VISIBLE);
                            ((LinearLayout) OpportunityDetailActivity.this.findViewById(R.id.winLossReasonLayout)).setVisibility(LinearLayout.GONE);
                            OpportunityDetailActivity.this.winLossReasonText.setVisibility(View.VISIBLE);
                            ((TextView) OpportunityDetailActivity.this.findViewById(R.id.projectedTotalLabel)).setVisibility(TextView.GONE);
                            ((TextView) OpportunityDetailActivity.this.findViewById(R.id.expCloseLabel)).setVisibility(TextView.GONE);
                            ((TextView) OpportunityDetailActivity.this.findViewById(R.id.saveAdditionalInfoSeparator)).setVisibility(TextView.GONE);
                            saveAdditionalInfoButton.setVisibility(View.GONE);
                            saveAdditionalInfoButton.setEnabled(false);
                            saveAdditionalInfoButton.setTextColor(Color.parseColor("#999999"));
                            onEditModeExited();
                            OpportunityDetailActivity.this.populateAdditionalInfo();
                            // Restores the read-only date from the record, since the date picker
                            // also writes its choice into this text view.
                            OpportunityDetailActivity.this.expectedCloseDateText.setText(DateUtils.toDisplayDate(DateUtils.formatIsoDateDefault(OpportunityDetailActivity.this.opportunity.getExpectedCloseDate())));
                            editAdditionalInfoBox.setText("Edit");
                        }
                    }

                }
            });
            editDetailBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if(beginEdit()) {

                        if (editDetailBox.getText().toString().equalsIgnoreCase("edit")) {
                            // Same toggle pattern for the single details editor.
                            editCount++;
                            ((LinearLayout) OpportunityDetailActivity.this.findViewById(R.id.detailsLayout)).setVisibility(LinearLayout.VISIBLE);
                            OpportunityDetailActivity.this.detailsText.setVisibility(View.GONE);
                            ((TextView) OpportunityDetailActivity.this.findViewById(R.id.saveDetailSeparator)).setVisibility(TextView.VISIBLE);
                            saveDetailButton.setVisibility(View.VISIBLE);
                            saveDetailButton.setEnabled(true);
                            saveDetailButton.setTextColor(Color.parseColor("#2e3e59"));
                            onEditModeEntered();
                            editDetailBox.setText("Cancel");
                            setSectionTitle("Details");
                        } else {
                            editCount--;
                            ((LinearLayout) OpportunityDetailActivity.this.findViewById(R.id.detailsLayout)).setVisibility(LinearLayout.GONE);
                            OpportunityDetailActivity.this.detailsText.setVisibility(View.VISIBLE);
                            ((TextView) OpportunityDetailActivity.this.findViewById(R.id.saveDetailSeparator)).setVisibility(TextView.GONE);
                            saveDetailButton.setVisibility(View.GONE);
                            saveDetailButton.setEnabled(false);
                            saveDetailButton.setTextColor(Color.parseColor("#999999"));
                            onEditModeExited();
                            // Discards unsaved details text by refilling the editor from the
                            // record.
                            OpportunityDetailActivity.this.populateDetails();
                            editDetailBox.setText("Edit");
                        }

                    }
                }
            });
        } else {
            // Blank text leaves no visible Edit link; no listener is attached in this branch.
            editTopBox.setText("");
            editAdditionalInfoBox.setText("");
            editDetailBox.setText("");
        }

        this.itemSubNavButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Intent intent = new Intent(OpportunityDetailActivity.this.activity, OpportunityItemListActivity.class);
                // The item list is keyed by the opportunity's internal id; the customer id is
                // added only when a customer is known, which canEdit may already have looked up.
                intent.putExtra("opportunityId", OpportunityDetailActivity.this.opportunity.getInternalId());
                if (customer != null) {
                    intent.putExtra("customerId", customer.getInternalId());
                }
                startActivity(intent);
            }
        });

        // Fills read-only texts and editors from the cached record, skipping custom fields; fresh
        // server data arrives later through OpportunityRefreshTask.
        this.refreshViews(false,true);
    }

    /**
     * Once data has loaded, a known section title refills just that section's editors, and Custom
     * Fields refills the inherited field views. A null or unknown title refills all editors plus
     * custom fields. Before loading, every call starts a new OpportunityRefreshTask, so calls made
     * before the first delivery can each start one.
     */
    @Override
    protected final void setSectionTitle(String title) {
        if(dataLoaded) {
            if (title != null) {
                if (title.equals("Top Box")) {
                    this.populateTopBox();
                } else if (title.equals("Additional Info")) {
                    this.populateAdditionalInfo();
                } else if (title.equals("Details")) {
                    this.populateDetails();
                } else if(title.equals("Custom Fields"))
                    this.populateFieldViews();
                else {
                    this.refreshViews(true,false);
                }
            } else {
                this.refreshViews(true,false);
            }
        } else {
            new OpportunityRefreshTask(this).startWithId(this.opportunity.getInternalId());
        }
    }

    /**
     * The three editor groups are refilled on every call. topBox additionally rewrites the
     * read-only texts of all sections, and fieldViews adds the custom field views. The refresh
     * task passes topBox false, so its delivery leaves the read-only texts as they were.
     */
    private void refreshViews(boolean fieldViews,boolean topBox) {

        if(topBox) {
            this.salesRepresentativeText.setText(this.opportunity.getSalesRepresentative());
            // Display only: a percent sign or dollar sign is attached to the raw strings from the
            // record, with no number formatting.
            this.probabilityText.setText(this.opportunity.getProbability() + "%");
            this.projectedTotalText.setText("$" + this.opportunity.getProjectedTotal());
            this.rangeLowText.setText("$" + this.opportunity.getRangeLow());
            this.rangeHighText.setText("$" + this.opportunity.getRangeHigh());
            this.companyText.setText(this.opportunity.getCompanyName());
            this.leadSourceText.setText(this.opportunity.getLeadSource());
            this.statusText.setText(this.opportunity.getEntityStatus());
            this.statusReadOnlyText.setText(this.opportunity.getStatus());
            this.opportunityNumberText.setText(this.opportunity.getOpportunityNumber());
            this.winLossReasonText.setText(this.opportunity.getWinLossReason());
            this.createdText.setText(DateUtils.formatDateAndTime(this.opportunity.getCreatedDate()));
            // The stored date goes through formatIsoDateDefault and then toDisplayDate, the same
            // chain used when the additional info section is cancelled.
            this.expectedCloseDateText.setText(DateUtils.toDisplayDate(DateUtils.formatIsoDateDefault(this.opportunity.getExpectedCloseDate())));
            this.detailsText.setText(this.opportunity.getDetails());
            titleText.setText(opportunity.getTitle());
        }
        populateTopBox();
        populateAdditionalInfo();
        populateDetails();
        if(fieldViews)
            populateFieldViews();
    }

    /**
     * Turns the status listener off while the spinner is set from the record, so the record's
     * probability is not replaced by the status default.
     */
    private void populateTopBox() {

        statusSelectionEnabled = false;

        this.titleEdit.setText(this.opportunity.getTitle());
        String statusId = this.opportunity.getStatusId();
        // Falls back to position 0 when the record's status id matches no loaded status or is
        // null, since equals with null is false.
        Integer statusIndex = 0;
        for(int i=0;i<statuses.size();i++)
        {
            if(statuses.get(i).getInternalId().equals(statusId))
            {
                statusIndex = i;
                break;
            }
        }
        // Recorded before setSelection, so when the listener fires for this position after being
        // re-enabled it sees no change and leaves the probability alone.
        this.statusPosition = statusIndex;
        this.statusSpinner.setSelection(statusIndex);
        this.companyInternalId = this.opportunity.getCompanyInternalId();
        this.companyButton.setText(this.opportunity.getCompanyName());
        this.probabilityEdit.setText(this.opportunity.getProbability());


        statusSelectionEnabled = true;

    }

    private void populateDetails() {

        this.detailsEdit.setText(this.opportunity.getDetails());
    }

    /**
     * Refills the amount editors through normalizeLocaleNumber and reloads the reasons from the
     * database on every call. An empty reload leaves the spinner as it was, and
     * OpportunityRefreshTask then joins a download. The close date button keeps its previous text
     * when the record has no date.
     */
    private void populateAdditionalInfo() {
        this.projectedTotalEdit.setText(TextHelper.normalizeLocaleNumber(this.opportunity.getProjectedTotal()));
        this.rangeLowEdit.setText(TextHelper.normalizeLocaleNumber(this.opportunity.getRangeLow()));
        this.rangeHighEdit.setText(TextHelper.normalizeLocaleNumber(this.opportunity.getRangeHigh()));
        this.winLossReasons = getDbAdapter().getWinLossReasons(this.login.getUserRoleInternalId(),login.getUserId());
        if(winLossReasons.size() > 0){
            populateWinLossSpinner();
        }
        // date edits
        if(this.opportunity.getExpectedCloseDate()!=null)
            this.expectedCloseDateButton.setText(DateUtils.formatIsoDateDefault(this.opportunity.getExpectedCloseDate()));
    }


    /**
     * Each call inserts a new N/A entry at position 0 of the current list, so it expects a freshly
     * loaded list; both callers hand it one.
     */
    private void populateWinLossSpinner()
    {

        // "-1" marks the "N/A" entry, saved as an empty reason
        if(winLossReasons!=null) {
            winLossReasons.add(0, new WinLossReason("-1", "N/A"));
        }
        ArrayAdapter<WinLossReason> winLossReasonAdapter = new ArrayAdapter<WinLossReason>(this, android.R.layout.simple_spinner_item,
                this.winLossReasons);
        winLossReasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        winLossReasonSpinner.setAdapter(winLossReasonAdapter);

        // An empty or missing reason id leaves the spinner on the N/A entry at position 0.
        if(opportunity.getWinLossReasonId()!=null && !opportunity.getWinLossReasonId().equals(""))
        {
            this.winLossReasonSpinner.setSelection(findWinLossReasonIndex(this.opportunity.getWinLossReasonId()));
            winLossReasonAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Linear scan by reason id, returning the first match or 0, the N/A entry, when nothing
     * matches. Example: list [N/A(-1), A, B] with B's id returns 2.
     */
    private Integer findWinLossReasonIndex(String reasonId) {
        Integer index = 0;
        for(int i=0;i<winLossReasons.size();i++)
        {
            if(winLossReasons.get(i).getReasonId().equals(reasonId))
            {
                index = i;
                break;
            }
        }
        return index;
    }


    /**
     * Fetches the opportunity's full details and merges them into the shared record. When no
     * reasons are held it also joins a reason download. Every step first checks that the bound
     * activity still exists.
     */
    static final class OpportunityRefreshTask extends NetworkTask<OpportunityDetailActivity> {

        public OpportunityRefreshTask(final OpportunityDetailActivity bindingActivity) {
            super(bindingActivity, true, true, true);
        }

        @Override
        protected final void onBeforeExecute() {
            // Disables the status listener before delivery repopulates the spinner; populateTopBox
            // turns it back on at its end.
            OpportunityDetailActivity bindingActivity = (OpportunityDetailActivity) this.getContext();
            if(bindingActivity != null)
            {
                bindingActivity.statusSelectionEnabled = false;
            }
        }

        @Override
        protected final TaskResult runInBackground(
                Map<String, Object> state)
                throws ServiceException, ConnectionException {

            OpportunityDetailActivity bindingActivity = (OpportunityDetailActivity) this.getContext();
            final TaskResult taskResult = new TaskResult(true);

            if (bindingActivity != null)
            {
                OpportunityBal opportunityBal = new OpportunityBal();
                // ServiceException and ConnectionException from this call leave runInBackground
                // unhandled, as its signature declares.
                Opportunity opp = opportunityBal.getOpportunityDetails(bindingActivity.opportunity.getInternalId(), bindingActivity.login);

                ReflectiveCopier.getInstance().copyFields(Opportunity.class, bindingActivity.opportunity,opp);

                // The reason download is joined only when the list is null or empty; the database
                // read in populateAdditionalInfo may already have filled it.
                if(bindingActivity.winLossReasons == null || bindingActivity.winLossReasons.size()==0)
                    joinTask(new WinLossReasonsLoadTask(bindingActivity));


            }//if (bindingActivity != null)

            return taskResult;
        }//runInBackground

        @Override
        protected final void onDelivered(final TaskResult taskResult) {
            final OpportunityDetailActivity bindingActivity = (OpportunityDetailActivity) this.getContext();

            if (bindingActivity != null) {

                // Refills editors and custom fields, then sets dataLoaded, so later
                // setSectionTitle calls refill sections instead of fetching again.
                bindingActivity.refreshViews(true,false);
                bindingActivity.dataLoaded = true;
            }

        }
    }

    /**
     * Downloads the reason list. It caches the list in the local database for this role and user,
     * or uses an empty list when nothing comes back. On delivery it builds the spinner.
     */
    static final class WinLossReasonsLoadTask extends NetworkTask<OpportunityDetailActivity> {

        public WinLossReasonsLoadTask(
                final OpportunityDetailActivity bindingActivity) {
            super(bindingActivity, true, "Getting Win/Loss Reasons List...");

        }


        @Override
        protected final TaskResult runInBackground(
                Map<String, Object> state)
                throws ServiceException, ConnectionException {

            OpportunityDetailActivity bindingActivity = (OpportunityDetailActivity) this.getContext();
            final TaskResult taskResult = new TaskResult(true);

            if (bindingActivity != null) {

                OpportunityBal opportunityBal = new OpportunityBal();
                bindingActivity.winLossReasons = opportunityBal.getWinLossReasonList2(bindingActivity.login);

                if(bindingActivity.winLossReasons != null && bindingActivity.winLossReasons.size()!=0){

                    bindingActivity.getDbAdapter().insertWinLossReasons(bindingActivity.winLossReasons,bindingActivity.login.getUserRoleInternalId(), bindingActivity.login.getUserId());
                } else {
                    // An empty list keeps later size checks and the spinner adapter from receiving
                    // null.
                    bindingActivity.winLossReasons = new ArrayList<WinLossReason>();
                }

            }//if (bindingActivity != null)

            return taskResult;
        }//runInBackground

        @Override
        protected final void onDelivered(final TaskResult taskResult) {
            final OpportunityDetailActivity bindingActivity = (OpportunityDetailActivity) this.getContext();

            if (bindingActivity != null) {

                // Adds the N/A entry, so even an empty download gives a spinner with one choice.
                bindingActivity.populateWinLossSpinner();


            }

        }
    }



    /**
     * Checks in order and stops at the first failure with an alert: the close date parses,
     * probability is present and not above 100, projected total is present, and a company is
     * chosen. Returns true only when every check passes.
     */
    @Override
    public final boolean validateFields() {

        boolean valid = false;

        final DateFormat formatter = new SimpleDateFormat("yyyy-mm-dd");
        try {
            // Only a parse failure blocks the save here; the parsed value itself is not kept.
            formatter.parse(this.expectedCloseDateButton.getText().toString());
        } catch (ParseException e) {
            DialogHelper.showAlert(this.activity, "Please enter Expected Close Date!");
            return valid;
        }
        if (this.probabilityEdit.getText().toString().equals("")) {

            DialogHelper.showAlert(this.activity, "Please enter Probability!");

        } else if(TextHelper.parseBigDecimal(this.probabilityEdit.getText().toString())!=null&&TextHelper.parseBigDecimal(this.probabilityEdit.getText().toString()).doubleValue() > 100)
        {
            DialogHelper.showAlert(activity, "Probability must be less than or equal to 100!");
        }else if (this.projectedTotalEdit.getText().toString().equals("")) {
            DialogHelper.showAlert(this.activity, "Please enter Projected Total!");
        } else if (this.companyInternalId == null) {
            DialogHelper.showAlert(this.activity, "Please Select a Company!");
        } else {
            valid = true;
        }
        return valid;

    }

    /**
     * Acts on any result that carries data, whatever the request or result code, and applies the
     * returned company to the button and companyInternalId. The record itself changes only when
     * saved.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppLog.verboseInt("Request Code", requestCode);
        AppLog.verboseInt("Result Code", resultCode);

        if (data != null) {

            final Customer selectedCompany = (Customer) data.getExtras().get("company");
            if (selectedCompany != null) {
                this.companyButton.setText(selectedCompany.getName());
                this.companyInternalId = selectedCompany.getInternalId();
            }
        }
    }

    /**
     * Builds year-month-day text, adding 1 to the picker's zero-based month and padding nothing.
     * Example: monthOfYear 0 and dayOfMonth 7 give Y-1-7, where Y is the picked year. The same
     * text goes to both the button and the read-only view.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            String date = String.valueOf(year) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(dayOfMonth);
            OpportunityDetailActivity.this.expectedCloseDateButton.setText(date);
            OpportunityDetailActivity.this.expectedCloseDateText.setText(date);
        }
    };

    /**
     * Only id 2 is handled; the picker always opens on today's date, not on the record's close
     * date.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                // Use the current date as the default date in the picker
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                // Create a new instance of DatePickerDialog and return it
                return new DatePickerDialog(this, dateSetListener, year, month, day);
        }
        return null;
    }

    /**
     * Copies every editor into the shared record and sends it to the server. It merges the reply
     * back and stores the record locally. On delivery it shows a success message through
     * showMessageWithFinish.
     */
    static final class OpportunitySaveTask extends SaveTask<OpportunityDetailActivity> {

        public OpportunitySaveTask(final OpportunityDetailActivity bindingActivity) {
            super(bindingActivity);
        }

        @Override
        protected final TaskResult runInBackground(
                Map<String, Object> state)
                throws ServiceException, ConnectionException {
            OpportunityDetailActivity bindingActivity = (OpportunityDetailActivity) this.getContext();
            final TaskResult taskResult = new TaskResult(true);

            if (bindingActivity != null)
            {
                bindingActivity.opportunity.setProbability(bindingActivity.probabilityEdit.getText().toString());
                // Status and reason come from the spinners' selected items, not from
                // statusPosition.
                OpportunityStatus status = (OpportunityStatus)bindingActivity.statusSpinner.getSelectedItem();
                bindingActivity.opportunity.setStatusId(status.getInternalId());
                bindingActivity.opportunity.setProjectedTotal(TextHelper.normalizeLocaleNumber(bindingActivity.projectedTotalEdit.getText().toString()));
                bindingActivity.opportunity.setRangeLow(TextHelper.normalizeLocaleNumber(bindingActivity.rangeLowEdit.getText().toString()));
                bindingActivity.opportunity.setRangeHigh(TextHelper.normalizeLocaleNumber(bindingActivity.rangeHighEdit.getText().toString()));
                WinLossReason reason = (WinLossReason)bindingActivity.winLossReasonSpinner.getSelectedItem();
                // The N/A placeholder id -1 is stored as an empty reason; any other id is stored
                // as it is.
                if(!reason.getReasonId().equals("-1"))
                    bindingActivity.opportunity.setWinLossReason(reason.getReasonId());
                else
                {
                    bindingActivity.opportunity.setWinLossReason("");
                }
                bindingActivity.opportunity.setDetails(bindingActivity.detailsEdit.getText().toString());

                // Appends a fixed midnight time and zero offset to the button text. Example: a
                // picked Y-3-5 becomes Y-3-5T00:00:00.000-00:00.
                String expectedCloseDate = bindingActivity.expectedCloseDateButton.getText().toString().trim()+"T00:00:00.000-00:00";
                bindingActivity.opportunity.setExpectedCloseDate(expectedCloseDate);
                bindingActivity.opportunity.setTitle(bindingActivity.titleEdit.getText().toString());

                bindingActivity.opportunity.setCompanyInternalId(bindingActivity.companyInternalId);

                String customerId = null;
                if(bindingActivity.customer == null){
                    customerId = bindingActivity.opportunity.getCompanyInternalId();
                } else {
                    customerId = bindingActivity.customer.getInternalId();
                }

                // Only the changed custom field data returned by the inherited collector is
                // attached to the record.
                bindingActivity.opportunity.setCustomFields(bindingActivity.collectChangedFieldData());

                OpportunityBal opportunityBal = new OpportunityBal();
                Opportunity updatedOpp = opportunityBal.editOpportunity(bindingActivity.opportunity, bindingActivity.login);

                // The server reply is merged into the same object before that object is saved to
                // the local database for this role and user.
                ReflectiveCopier.getInstance().copyFields(Opportunity.class, bindingActivity.opportunity,updatedOpp);
                bindingActivity.getDbAdapter().saveOpportunity(bindingActivity.opportunity,bindingActivity.login.getUserRoleInternalId(), bindingActivity.login.getUserId().toString());

            }//if (bindingActivity != null)

            return taskResult;
        }//runInBackground

        @Override
        protected final void onDelivered(final TaskResult taskResult) {
            final OpportunityDetailActivity bindingActivity = (OpportunityDetailActivity) this.getContext();

            if (bindingActivity != null) {

                DialogHelper.showMessageWithFinish(bindingActivity, "Success", "Opportunity has been edited successfully!",true);

            }

        }

    }

    /**
     * Each call builds a new save task bound to this activity.
     */
    @Override
    public final BaseTask<OpportunityDetailActivity> createSaveTask() {
        return new OpportunitySaveTask(this);
    }

    /**
     * Shows and enables save-all whenever any section opens, without checking editCount.
     */
    @Override
    protected final void onEditModeEntered()
    {
        saveAllButton.setVisibility(View.VISIBLE);
        saveAllButton.setEnabled(true);
        saveAllButton.setTextColor(Color.parseColor("#2e3e59"));
    }

    /**
     * Hides save-all only once editCount has already fallen to zero, so callers must decrement
     * before calling this.
     */
    @Override
    protected final void onEditModeExited() {
        if(editCount == 0 )
        {
            saveAllButton.setVisibility(View.GONE);
            saveAllButton.setEnabled(false);
            saveAllButton.setTextColor(Color.parseColor("#999999"));
        }
    }
    @Override
    public final boolean hasCustomFields() {
        return true;
    }

    /**
     * Reads from the shared record, so the result follows the latest refresh or save merge.
     */
    @Override
    public final List<CustomFieldData> getCustomFieldData() {
        return opportunity.getCustomFields();
    }

    /**
     * Fixed key passed to the base class, the same for every opportunity.
     */
    @Override
    public final String getRecordId() {
        return "opportunity";
    }

    /**
     * Editing is allowed unless a customer is known and its inactive flag equals the string true.
     * If no customer came in, it is looked up locally by company id and kept in the field. A
     * customer not found locally leaves editing allowed.
     */
    @Override
    public final boolean canEdit(){
        if(this.customer == null) {
            this.customer = getDbAdapter().getCustomer(appState.getLogin(),this.opportunity.getCompanyInternalId());
        }

        if(this.customer== null || !this.customer.getIsInactive().equals("true")) {
            return true;
        } else {
            return false;
        }
    }
}
