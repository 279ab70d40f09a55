/*
 * Shows one lead on a detail screen and lets the user edit its top box, additional info and
 * comment sections, then sends the edits to the service. afterInitialize binds views and listeners
 * and takes the lead from appState by hash key. beforeLoad fills the read-only views from that
 * lead. setSectionTitle starts LoadLeadTask until details arrive; that task fetches a fuller
 * CustomerInfo and joins LoadStatusesTask when no statuses are cached. Edit toggles swap read-only
 * views for inputs and count open sections in editCount, which decides whether save-all stays
 * visible. SaveLeadTask sends every input, copies the result into the lead and may move a local
 * lead between tables.
 */
package com.talbemex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.DialerKeyListener;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterDetailActivity;
import com.galrilin.orchid.beans.CustomFieldData;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.CustomerInfo;
import com.galrilin.orchid.beans.CustomerStatus;
import com.galrilin.orchid.business.CustomerBal;
import com.galrilin.orchid.business.CustomerDetailBal;
import com.galrilin.orchid.business.CustomerStatusBal;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.entity.EntityType;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.BaseTask;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.SaveTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.ConnectivityChecker;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.ReflectiveCopier;
import com.galrilin.orchid.utilities.TextHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fields without an access modifier (statusList, lead, selectedStatus, isServerRecord, editCount,
 * statusSpinner) are read and written directly by the nested static task classes through
 * getContext(), as well as by the listeners set up in afterInitialize and beforeLoad, so these
 * fields are state shared between the screen and its tasks.
 */
public class LeadDetailActivity extends MasterDetailActivity
{

    /**
     * Status choices behind the spinner. The spinner listener, findStatusIndex and SaveLeadTask
     * all index into it. It starts empty, is filled from the local database in afterInitialize and
     * is reassigned by LoadStatusesTask, so the adapter must be rebuilt whenever this reference
     * changes or positions stop matching.
     */
    List<CustomerStatus> statusList = new ArrayList<CustomerStatus>();
    /**
     * The record on screen. It is looked up in appState by hashKey in afterInitialize, read by
     * beforeLoad and the edit toggles for its isPerson flag, and overwritten field by field after
     * a successful save.
     */
    Customer lead;
    /**
     * Fuller detail fetched by LoadLeadTask, null until that task has run. Each populate method
     * does nothing while it is null, so the inputs then keep whatever text the enter-edit methods
     * copied from the read-only views.
     */
    private CustomerInfo customerInfo;
    /**
     * Status currently chosen, set both by the spinner listener and by findStatusIndex on a match.
     * SaveLeadTask reads its internal id and its stage; it stays null until one of those two paths
     * sets it.
     */
    CustomerStatus selectedStatus;
    private LeadDetailActivity hostActivity;
    /**
     * Set by LoadLeadTask.onDelivered after the first full refresh; while it is false,
     * setSectionTitle starts a load instead of repopulating one section.
     */
    private boolean detailsLoaded;
    /**
     * Comes from the "isSearched" entry of the bundle. When true the three sub-navigation buttons
     * open the server list activities, and SaveLeadTask skips the local table moves.
     */
    boolean isServerRecord;
    /**
     * Key for the appState lookup of the lead; saved in onSaveInstanceState so the same lookup
     * runs again after the activity is recreated.
     */
    private String hashKey;
    // number of sections currently open for editing
    int editCount;
    /**
     * Value beforeLoad resets editCount to, so each load starts with no section counted as open.
     */
    private final int defaultEditCount = 0;
    /**
     * Status picker in the top box. It is fetched again by the same id in enterTopBoxEdit and
     * LoadStatusesTask.onBeforeExecute, so every assignment refers to the same view.
     */
    Spinner statusSpinner;

    private TextView nameView;
    private TextView customerIdView;
    private TextView phoneView;
    private TextView faxView;
    private TextView emailView;
    private TextView statusView;
    private TextView typeView;
    private TextView salesRepView;
    private TextView inactiveView;
    private TextView titleView;
    private TextView alternatePhoneView;
    private TextView alternateEmailView;
    private TextView homePhoneView;
    private TextView mobilePhoneView;
    private TextView addressView;
    private TextView webAddressView;
    private TextView commentsView;
    private TextView lastModifiedView;
    private TextView createdView;
    private TextView companyNameView;

    private EditText firstNameInput;

    private EditText lastNameInput;
    private EditText companyNameInput;
    /**
     * Shared save control shown while at least one section is open; it carries the same click
     * listener as the three per-section save controls.
     */
    private TextView saveAllView;
    private TextView saveTopBoxView;
    private TextView saveAdditionalInfoView;
    private TextView saveCommentView;
    /**
     * phoneInput and phoneEntryInput are both bound to R.id.customerPhoneText in afterInitialize,
     * so populateTopBox writing phoneEntryInput and SaveLeadTask reading phoneInput work on the
     * same widget.
     */
    private EditText phoneInput;
    private EditText commentsInput;
    private EditText homePhoneInput;
    private EditText alternatePhoneInput;
    private EditText alternateEmailInput;
    private EditText mobilePhoneInput;
    private EditText webAddressInput;
    private EditText emailInput;
    private EditText phoneEntryInput;
    private EditText titleInput;
    private EditText faxInput;
    private Button contactsButton;
    private Button opportunityButton;
    private Button quoteButton;


    /**
     * Adapter over statusList. LoadStatusesTask replaces it with a new adapter on the reloaded
     * list, since an ArrayAdapter keeps the list it was built with.
     */
    private ArrayAdapter<CustomerStatus> statusAdapter;

    /**
     * Redraws the custom field views through the inherited populateFieldViews. It waits for
     * customerInfo even though getCustomFieldData could fall back to the lead's own fields, so
     * custom fields are drawn only after the fetch.
     */
    private void loadCustomFields()
    {
        if (customerInfo != null)
        {
            populateFieldViews();
        }
    }

    /**
     * Copies the fetched comment into the comment input. A null comment leaves the input holding
     * whatever enterCommentsEdit copied from the read-only view.
     */
    private void populateComments()
    {
        if (customerInfo != null)
        {
            if (customerInfo.getComments() != null)
            {
                commentsInput.setText(customerInfo.getComments());
            }
        }
    }

    /**
     * Fills each additional-info input whose fetched value is non-null and checks one of the two
     * status radios; null values leave earlier text in place rather than clearing it.
     */
    private void populateAdditionalInfo()
    {
        if (customerInfo != null)
        {
            if (customerInfo.getAlternatePhone() != null)
            {
                alternatePhoneInput.setText(customerInfo.getAlternatePhone());
            }
            if (customerInfo.getHomePhone() != null)
            {
                homePhoneInput.setText(customerInfo.getHomePhone());
            }

            if (customerInfo.getMobilePhone() != null)
            {
                mobilePhoneInput.setText(customerInfo.getMobilePhone());
            }
            if (customerInfo.getAlternateEmail() != null)
            {
                alternateEmailInput.setText(customerInfo.getAlternateEmail());
            }
            if (customerInfo.getTitle() != null)
            {
                titleInput.setText(customerInfo.getTitle());
            }

            if (customerInfo.getUrl() != null)
            {
                webAddressInput.setText(customerInfo.getUrl());
            }
            // The flag is compared with exact-case equals: "true" checks the inactive radio, any
            // other non-null string checks the active one, and null checks neither.
            if (customerInfo.getIsInactive() != null)
            {
                if (customerInfo.getIsInactive().equals("true"))
                {
                    RadioButton inactiveRadio = (RadioButton) findViewById(R.id.inactiveRadio);
                    inactiveRadio.setChecked(true);
                }
                else
                {
                    RadioButton inactiveRadio = (RadioButton) findViewById(R.id.activeRadio);
                    inactiveRadio.setChecked(true);
                }
            }
        }
    }


    /**
     * Fills the top-box inputs from customerInfo, skipping null fields. Because the top-box toggle
     * calls setSectionTitle after enterTopBoxEdit, this replaces the text copied from the
     * read-only views with the fetched values. Checking a type radio here fires the listeners
     * installed in beforeLoad whenever the check state actually changes.
     */
    private void populateTopBox()
    {
        if (customerInfo != null)
        {
            if (customerInfo.getFirstName() != null)
            {
                firstNameInput.setText(customerInfo.getFirstName());
            }
            if (customerInfo.getLastName() != null)
            {
                lastNameInput.setText(customerInfo.getLastName());
            }
            if (customerInfo.getCompanyName() != null)
            {
                companyNameInput.setText(customerInfo.getCompanyName());
            }

            if (customerInfo.getEmail() != null)
            {
                emailInput.setText(customerInfo.getEmail());
            }

            if (customerInfo.getPhone() != null)
            {

                phoneEntryInput.setText(customerInfo.getPhone());
            }


            if (customerInfo.getFax() != null)
            {
                faxInput.setText(customerInfo.getFax());
            }

            // isPerson "true" checks the individual radio; any other non-null string checks the
            // company radio.
            if (customerInfo.getIsPerson() != null)
            {
                if (customerInfo.getIsPerson().equals("true"))
                {
                    RadioButton individualRadio = (RadioButton) findViewById(R.id.individual);
                    individualRadio.setChecked(true);
                }
                else
                {
                    RadioButton companyRadio = (RadioButton) findViewById(R.id.company);
                    companyRadio.setChecked(true);
                }

            }


            // findStatusIndex also sets selectedStatus on a match; an unknown status id selects
            // position 0 and leaves selectedStatus as it was.
            if (customerInfo.getEntityStatus() != null)
            {
                statusSpinner.setSelection(findStatusIndex(customerInfo.getEntityStatus()));
            }


        }
    }

    /**
     * Hides and disables the comment save control with its separator row and greys its text, then
     * lets onEditModeExited decide about save-all. The toggle lowers editCount before calling
     * this, so that check already excludes this section.
     */
    public final void hideCommentSaveBox()
    {
        TextView separator = (TextView) findViewById(R.id.saveCommentSeparator);
        separator.setVisibility(View.GONE);
        saveCommentView.setVisibility(View.GONE);
        saveCommentView.setEnabled(false);
        saveCommentView.setTextColor(Color.parseColor("#999999"));

        this.onEditModeExited();
    }

    /**
     * Top-box version of the same hide; the separator row goes with the control so no empty
     * divider is left behind.
     */
    public final void hideTopSaveBox()
    {
        TextView separator = (TextView) findViewById(R.id.saveTopBoxSeparator);
        separator.setVisibility(View.GONE);
        saveTopBoxView.setVisibility(View.GONE);
        saveTopBoxView.setEnabled(false);
        saveTopBoxView.setTextColor(Color.parseColor("#999999"));
        this.onEditModeExited();
    }

    /**
     * Shows and enables the top-box save control in the active colour. onEditModeEntered shows
     * save-all without reading editCount, so the count matters only for the later exit check.
     */
    public final void showTopBoxSave()
    {
        TextView separator = (TextView) findViewById(R.id.saveTopBoxSeparator);
        separator.setVisibility(View.VISIBLE);
        saveTopBoxView.setVisibility(View.VISIBLE);
        saveTopBoxView.setEnabled(true);
        saveTopBoxView.setTextColor(Color.parseColor("#2e3e59"));
        this.onEditModeEntered();
    }

    /**
     * Reverse of showAdditionalInfoSave; if another section is still open, editCount stays above
     * zero and save-all remains visible.
     */
    public final void hideAdditionalInfoSave()
    {
        TextView separator = (TextView) findViewById(R.id.saveAdditionalInfoSeparator);
        separator.setVisibility(View.GONE);
        saveAdditionalInfoView.setVisibility(View.GONE);
        saveAdditionalInfoView.setEnabled(false);
        saveAdditionalInfoView.setTextColor(Color.parseColor("#999999"));
        this.onEditModeExited();
    }

    /**
     * Shows the additional-info save control and its separator, enabled and in the active colour,
     * then shows save-all.
     */
    public final void showAdditionalInfoSave()
    {
        TextView separator = (TextView) findViewById(R.id.saveAdditionalInfoSeparator);
        separator.setVisibility(View.VISIBLE);
        saveAdditionalInfoView.setVisibility(View.VISIBLE);
        saveAdditionalInfoView.setEnabled(true);
        saveAdditionalInfoView.setTextColor(Color.parseColor("#2e3e59"));
        this.onEditModeEntered();
    }

    /**
     * Shows the comment save control and its separator, enabled and in the active colour, then
     * shows save-all.
     */
    public final void showCommentSave()
    {
        TextView separator = (TextView) findViewById(R.id.saveCommentSeparator);
        separator.setVisibility(View.VISIBLE);
        saveCommentView.setVisibility(View.VISIBLE);
        saveCommentView.setEnabled(true);
        saveCommentView.setTextColor(Color.parseColor("#2e3e59"));
        this.onEditModeEntered();
    }

    /**
     * Switches the top box to edit mode: each read-only view is hidden and its input layout shown,
     * the type radios follow the displayed type, rows follow lead.getIsPerson, and the current
     * display text is copied into the inputs. The toggle calls this before changing its label to
     * "Cancel", so radio listeners fired here still see "Edit" and skip their edit-only steps.
     */
    public final void enterTopBoxEdit()
    {
        typeView.setVisibility(View.GONE);
        LinearLayout typeLay = (LinearLayout) findViewById(R.id.customerTypeLayout);
        typeLay.setVisibility(View.VISIBLE);

        // typeView holds "Company" or "Individual" as set in beforeLoad. Only the company branch
        // shows the mandatory marker, since the company name is the required field for that type
        // in validateFields.
        if (typeView.getText().equals("Company"))
        {
            RadioButton companyRadio = (RadioButton) findViewById(R.id.company);
            companyRadio.setChecked(true);
            RadioButton individualRadio = (RadioButton) findViewById(R.id.individual);
            individualRadio.setChecked(false);
            TextView mandatory = (TextView) findViewById(R.id.companyMandatory);
            mandatory.setVisibility(View.VISIBLE);
        }
        else
        {
            RadioButton companyRadio = (RadioButton) findViewById(R.id.company);
            companyRadio.setChecked(false);
            RadioButton individualRadio = (RadioButton) findViewById(R.id.individual);
            individualRadio.setChecked(true);

        }
        // Rows are chosen from the stored lead's flag, not from the radio just checked. A company
        // lead hides every person-only row and its separator; for an individual only the name and
        // title rows are shown again, and the phone and email rows stay as earlier code left them.
        if (lead.getIsPerson().equalsIgnoreCase("false"))
        {
            TableRow firstNameRow = (TableRow) findViewById(R.id.customerFirstNameLayout);
            firstNameRow.setVisibility(View.GONE);
            TableRow firstNameSep = (TableRow) findViewById(R.id.customerFirstNameSeparator);
            firstNameSep.setVisibility(View.GONE);

            TableRow lastNameRow = (TableRow) findViewById(R.id.customerLastNameLayout);
            lastNameRow.setVisibility(View.GONE);
            TableRow lastNameSep = (TableRow) findViewById(R.id.customerLastNameSeparator);
            lastNameSep.setVisibility(View.GONE);

            TableRow mobilePhoneRow = (TableRow) findViewById(R.id.mobilePhoneRow);
            mobilePhoneRow.setVisibility(View.GONE);
            TableRow mobilePhoneRowSep = (TableRow) findViewById(R.id.mobilePhoneRowSeparator);
            mobilePhoneRowSep.setVisibility(View.GONE);

            TableRow alternateEmailRow = (TableRow) findViewById(R.id.alternateEmailRow);
            alternateEmailRow.setVisibility(View.GONE);
            TableRow alternateEmailRowSep = (TableRow) findViewById(R.id.alternateEmailSeparator);
            alternateEmailRowSep.setVisibility(View.GONE);

            TableRow homePhoneRow = (TableRow) findViewById(R.id.homePhoneRow);
            homePhoneRow.setVisibility(View.GONE);
            TableRow homePhoneRowSep = (TableRow) findViewById(R.id.homePhoneRowSeparator);
            homePhoneRowSep.setVisibility(View.GONE);

            TableRow titleRow = (TableRow) findViewById(R.id.customerTitleRow);
            titleRow.setVisibility(View.GONE);
            TableRow titleRowSep = (TableRow) findViewById(R.id.customerTitleRowSeparator);
            titleRowSep.setVisibility(View.GONE);

            TableRow altPhoneRow = (TableRow) findViewById(R.id.customerAltPhoneRow);
            altPhoneRow.setVisibility(View.GONE);
            TableRow altPhoneRowSep = (TableRow) findViewById(R.id.customerAltPhoneSeparator);
            altPhoneRowSep.setVisibility(View.GONE);

        }
        else
        {
            TableRow firstNameRow = (TableRow) findViewById(R.id.customerFirstNameLayout);
            firstNameRow.setVisibility(View.VISIBLE);

            TableRow lastNameRow = (TableRow) findViewById(R.id.customerLastNameLayout);
            lastNameRow.setVisibility(View.VISIBLE);
            TableRow firstNameSep = (TableRow) findViewById(R.id.customerFirstNameSeparator);
            firstNameSep.setVisibility(View.VISIBLE);

            TableRow lastNameSep = (TableRow) findViewById(R.id.customerLastNameSeparator);
            lastNameSep.setVisibility(View.VISIBLE);

            TableRow titleRow = (TableRow) findViewById(R.id.customerTitleRow);
            titleRow.setVisibility(View.VISIBLE);
            TableRow titleRowSep = (TableRow) findViewById(R.id.customerTitleRowSeparator);
            titleRowSep.setVisibility(View.VISIBLE);
        }


        statusView.setVisibility(View.GONE);
        LinearLayout statusLay = (LinearLayout) findViewById(R.id.customerStatusLayout);
        statusLay.setVisibility(View.VISIBLE);

        phoneView.setVisibility(View.GONE);
        LinearLayout phoneLay = (LinearLayout) findViewById(R.id.customerPhoneLayout);
        phoneLay.setVisibility(View.VISIBLE);

        faxView.setVisibility(View.GONE);
        LinearLayout faxLay = (LinearLayout) findViewById(R.id.customerFaxLayout);
        faxLay.setVisibility(View.VISIBLE);


        emailView.setVisibility(View.GONE);
        LinearLayout emailLay = (LinearLayout) findViewById(R.id.customerEmailLayout);
        emailLay.setVisibility(View.VISIBLE);

        companyNameView.setVisibility(View.GONE);
        LinearLayout companyNameLay = (LinearLayout) findViewById(R.id.customerCompanyNameLayout);
        companyNameLay.setVisibility(View.VISIBLE);


        statusSpinner = (Spinner) findViewById(R.id.customerStatus);

        // The combined name row and its separator give way to the separate first and last name
        // inputs while editing.
        firstNameInput.setVisibility(View.VISIBLE);
        lastNameInput.setVisibility(View.VISIBLE);
        TableRow nameRow = (TableRow) findViewById(R.id.customerNameLayout);
        nameRow.setVisibility(View.GONE);
        TableRow nameRowSep = (TableRow) findViewById(R.id.customerNameSeparator);
        nameRowSep.setVisibility(View.GONE);

        // Inputs are seeded from what is on screen; populateTopBox later overwrites those fields
        // that have a non-null fetched value.
        phoneEntryInput.setText(phoneView.getText());
        faxInput.setText(faxView.getText());
        emailInput.setText(emailView.getText());
        companyNameInput.setText(companyNameView.getText());

    }

    /**
     * Restores the read-only top box without reverting the inputs, so cancelled text stays in them
     * until the next enter copies the display values again.
     */
    public final void exitTopBoxEdit()
    {
        typeView.setVisibility(View.VISIBLE);
        LinearLayout typeLay = (LinearLayout) findViewById(R.id.customerTypeLayout);
        typeLay.setVisibility(View.GONE);

        statusView.setVisibility(View.VISIBLE);
        LinearLayout statusLay = (LinearLayout) findViewById(R.id.customerStatusLayout);
        statusLay.setVisibility(View.GONE);

        phoneView.setVisibility(View.VISIBLE);
        LinearLayout phoneLay = (LinearLayout) findViewById(R.id.customerPhoneLayout);
        phoneLay.setVisibility(View.GONE);

        faxView.setVisibility(View.VISIBLE);
        LinearLayout faxLay = (LinearLayout) findViewById(R.id.customerFaxLayout);
        faxLay.setVisibility(View.GONE);


        emailView.setVisibility(View.VISIBLE);
        LinearLayout emailLay = (LinearLayout) findViewById(R.id.customerEmailLayout);
        emailLay.setVisibility(View.GONE);

        // The first and last name rows are cast to LinearLayout here and to TableRow elsewhere;
        // TableRow extends LinearLayout, so both casts reach the same view.
        firstNameInput.setVisibility(View.GONE);
        LinearLayout firstNameLay = (LinearLayout) findViewById(R.id.customerFirstNameLayout);
        firstNameLay.setVisibility(View.GONE);
        lastNameInput.setVisibility(View.GONE);
        LinearLayout lastNameLay = (LinearLayout) findViewById(R.id.customerLastNameLayout);
        lastNameLay.setVisibility(View.GONE);

        TableRow firstNameSep = (TableRow) findViewById(R.id.customerFirstNameSeparator);
        firstNameSep.setVisibility(View.GONE);
        TableRow lastNameSep = (TableRow) findViewById(R.id.customerLastNameSeparator);
        lastNameSep.setVisibility(View.GONE);


        companyNameView.setVisibility(View.VISIBLE);
        LinearLayout companyNameLay = (LinearLayout) findViewById(R.id.customerCompanyNameLayout);
        companyNameLay.setVisibility(View.GONE);
        TextView mandatory = (TextView) findViewById(R.id.companyMandatory);
        mandatory.setVisibility(View.GONE);

        // Only an individual lead gets the combined name row back; for a company lead it stays
        // hidden, as enterTopBoxEdit left it.
        if (lead.getIsPerson().equalsIgnoreCase("true"))
        {
            TableRow nameRow = (TableRow) findViewById(R.id.customerNameLayout);
            nameRow.setVisibility(View.VISIBLE);
            TableRow nameRowSep = (TableRow) findViewById(R.id.customerNameSeparator);
            nameRowSep.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Same swap for the additional-info section: read-only views are hidden, input layouts shown,
     * and the display text copied into the inputs.
     */
    public final void enterAdditionalInfoEdit()
    {
        inactiveView.setVisibility(View.GONE);
        LinearLayout inactiveLay = (LinearLayout) findViewById(R.id.customerInactiveLayout);
        inactiveLay.setVisibility(View.VISIBLE);

        // The inactive text was set through TextHelper.toYesNo in beforeLoad. "No" checks the
        // active radio; any other text, including an empty one, checks the inactive radio.
        if (inactiveView.getText().equals("No"))
        {
            RadioButton activeRadio = (RadioButton) findViewById(R.id.activeRadio);
            activeRadio.setChecked(true);
            RadioButton inactiveRadio = (RadioButton) findViewById(R.id.inactiveRadio);
            inactiveRadio.setChecked(false);
        }
        else
        {
            RadioButton activeRadio = (RadioButton) findViewById(R.id.activeRadio);
            activeRadio.setChecked(false);
            RadioButton inactiveRadio = (RadioButton) findViewById(R.id.inactiveRadio);
            inactiveRadio.setChecked(true);
        }

        titleView.setVisibility(View.GONE);
        LinearLayout titleLay = (LinearLayout) findViewById(R.id.customerTitleLayout);
        titleLay.setVisibility(View.VISIBLE);

        alternateEmailView.setVisibility(View.GONE);
        LinearLayout alternateEmailLay = (LinearLayout) findViewById(R.id.customerAltEmailLayout);
        alternateEmailLay.setVisibility(View.VISIBLE);

        alternatePhoneView.setVisibility(View.GONE);
        LinearLayout alternatePhoneLay = (LinearLayout) findViewById(R.id.customerAltPhoneLayout);
        alternatePhoneLay.setVisibility(View.VISIBLE);

        mobilePhoneView.setVisibility(View.GONE);
        LinearLayout mobilePhoneLay = (LinearLayout) findViewById(R.id.customerMobilePhoneLayout);
        mobilePhoneLay.setVisibility(View.VISIBLE);


        homePhoneView.setVisibility(View.GONE);
        LinearLayout homePhoneLay = (LinearLayout) findViewById(R.id.customerHomePhoneLayout);
        homePhoneLay.setVisibility(View.VISIBLE);

        webAddressView.setVisibility(View.GONE);
        LinearLayout webAddressLay = (LinearLayout) findViewById(R.id.customerWebAddressLayout);
        webAddressLay.setVisibility(View.VISIBLE);


        // Looked up by the same id as webAddressInput, so this writes the field SaveLeadTask reads
        // as the URL.
        EditText webInput = (EditText) findViewById(R.id.customerWebAddressText);


        // The copies below seed each input from the shown value, which populateAdditionalInfo may
        // then replace with fetched detail.
        alternateEmailInput.setText(alternateEmailView.getText());
        alternatePhoneInput.setText(alternatePhoneView.getText());
        mobilePhoneInput.setText(mobilePhoneView.getText());
        homePhoneInput.setText(homePhoneView.getText());
        titleInput.setText(titleView.getText());
        webInput.setText(webAddressView.getText());

    }

    /**
     * Shows the read-only views again and hides the input layouts; typed text stays in the inputs.
     */
    public final void exitAdditionalInfoEdit()
    {
        inactiveView.setVisibility(View.VISIBLE);
        LinearLayout inactiveLay = (LinearLayout) findViewById(R.id.customerInactiveLayout);
        inactiveLay.setVisibility(View.GONE);


        titleView.setVisibility(View.VISIBLE);
        LinearLayout titleLay = (LinearLayout) findViewById(R.id.customerTitleLayout);
        titleLay.setVisibility(View.GONE);

        alternateEmailView.setVisibility(View.VISIBLE);
        LinearLayout alternateEmailLay = (LinearLayout) findViewById(R.id.customerAltEmailLayout);
        alternateEmailLay.setVisibility(View.GONE);

        alternatePhoneView.setVisibility(View.VISIBLE);
        LinearLayout alternatePhoneLay = (LinearLayout) findViewById(R.id.customerAltPhoneLayout);
        alternatePhoneLay.setVisibility(View.GONE);

        mobilePhoneView.setVisibility(View.VISIBLE);
        LinearLayout mobilePhoneLay = (LinearLayout) findViewById(R.id.customerMobilePhoneLayout);
        mobilePhoneLay.setVisibility(View.GONE);

        homePhoneView.setVisibility(View.VISIBLE);
        LinearLayout homePhoneLay = (LinearLayout) findViewById(R.id.customerHomePhoneLayout);
        homePhoneLay.setVisibility(View.GONE);


        webAddressView.setVisibility(View.VISIBLE);
        LinearLayout webAddressLay = (LinearLayout) findViewById(R.id.customerWebAddressLayout);
        webAddressLay.setVisibility(View.GONE);
    }

    /**
     * Shows the comment input in place of the read-only comment and seeds it from the displayed
     * text.
     */
    public final void enterCommentsEdit()
    {
        commentsView.setVisibility(View.GONE);
        LinearLayout commentsLay = (LinearLayout) findViewById(R.id.customerCommentsLayout);
        commentsLay.setVisibility(View.VISIBLE);
        // This local commentsInput shadows the field but is found by the same id, so it is the
        // same widget SaveLeadTask reads.
        EditText commentsInput = (EditText) findViewById(R.id.customerCommentsText);
        commentsInput.setText(commentsView.getText());
    }

    /**
     * Restores the read-only comment; the input keeps its text.
     */
    public final void exitCommentsEdit()
    {
        commentsView.setVisibility(View.VISIBLE);
        LinearLayout commentsLay = (LinearLayout) findViewById(R.id.customerCommentsLayout);
        commentsLay.setVisibility(View.GONE);
    }

    /**
     * Repopulates every section from customerInfo. LoadLeadTask calls it on delivery, and
     * setSectionTitle calls it for a null or unknown title. The inner methods check customerInfo
     * themselves, so this outer check only spares four calls.
     */
    public final void refreshViews()
    {
        if (customerInfo != null)
        {
            populateTopBox();
            populateAdditionalInfo();
            populateComments();
            loadCustomFields();
        }

    }

    /**
     * Linear search of statusList for a status whose internal id equals the argument. Example: ids
     * "4", "9", "12" and argument "9" give index 1 and set selectedStatus to the second entry. No
     * match, a null argument or an empty list gives 0 and leaves selectedStatus unchanged; callers
     * pass the result to setSelection.
     */
    public final Integer findStatusIndex(String stringInteger)
    {
        Integer index = 0;
        for (int i = 0; i < statusList.size(); i++)
        {
            if (statusList.get(i).getInternalId().equals(stringInteger))
            {
                index = i;
                selectedStatus = statusList.get(i);
                break;
            }
        }
        return index;
    }

    /**
     * Item id 0 is the map item added in onCreateOptionsMenu; any other id goes to the platform
     * onOptionsItemSelected, whose result is returned.
     */
    @Override
    public final boolean handleOptionsItem(MenuItem item)
    {
        boolean success = true;
        switch (item.getItemId())
        {
            case 0:
                // The address view shows empty text when beforeLoad got a null address, and that
                // case gets an alert instead of a map.
                if (addressView.getText().equals(""))
                {
                    DialogHelper.showAlert(hostActivity, "Cannot show map with empty address.");
                }
                else
                {
                    // A geo: URI with 0,0 as the centre and the address as the q query asks a map
                    // app to search for that text; this uses the display text, unlike the address
                    // tap handler, which uses getMapAddress.
                    Uri geoUri = Uri.parse("geo:0,0?q=" + addressView.getText());
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, geoUri);
                    startActivity(mapIntent);
                }
                break;
            default:
                success = super.onOptionsItemSelected(item);
        }
        return success;
    }

    /**
     * Sets the screen up: binds every view, installs the spinner, save, edit-toggle and
     * sub-navigation listeners, loads statuses from the local database, resolves the lead and sets
     * the first row layout by lead type. beforeLoad and the toggles dereference the lead and the
     * views bound here.
     */
    @Override
    public final void afterInitialize(Bundle savedInstanceState)
    {
        setContentView(R.layout.customer_detail);
        hostActivity = this;
        appState.setPageIndex(EntityType.LEADS.getId());
        appState.setLastResultCount(1000);
        TextView topBar = (TextView) findViewById(R.id.topBarText);
        topBar.setText("Lead Detail");

        customerIdView = (TextView) findViewById(R.id.customerId);
        phoneView = (TextView) findViewById(R.id.phone);
        faxView = (TextView) findViewById(R.id.fax);
        emailView = (TextView) findViewById(R.id.email);
        statusView = (TextView) findViewById(R.id.status);
        typeView = (TextView) findViewById(R.id.type);
        salesRepView = (TextView) findViewById(R.id.salesRep);
        inactiveView = (TextView) findViewById(R.id.inactive);
        titleView = (TextView) findViewById(R.id.title);
        alternateEmailView = (TextView) findViewById(R.id.alternateEmail);
        alternatePhoneView = (TextView) findViewById(R.id.alternatePhone);
        homePhoneView = (TextView) findViewById(R.id.homePhone);
        mobilePhoneView = (TextView) findViewById(R.id.mobilePhone);
        addressView = (TextView) findViewById(R.id.address);
        webAddressView = (TextView) findViewById(R.id.webAddress);
        commentsView = (TextView) findViewById(R.id.comments);
        createdView = (TextView) findViewById(R.id.created);
        lastModifiedView = (TextView) findViewById(R.id.lastModified);
        companyNameView = (TextView) findViewById(R.id.companyName);
        firstNameInput = (EditText) findViewById(R.id.customerFirstNameText);
        lastNameInput = (EditText) findViewById(R.id.customerLastNameText);
        nameView = (TextView) findViewById(R.id.name);


        saveAllView = (TextView) findViewById(R.id.saveAll);
        saveTopBoxView = (TextView) findViewById(R.id.saveTopBox);
        saveAdditionalInfoView = (TextView) findViewById(R.id.saveAdditionalInfoBox);
        saveCommentView = (TextView) findViewById(R.id.saveCommentBox);
        companyNameInput = (EditText) findViewById(R.id.customerCompanyNameText);
        phoneInput = (EditText) findViewById(R.id.customerPhoneText);
        // DialerKeyListener limits typing to dialable characters on each phone input.
        phoneInput.setKeyListener(DialerKeyListener.getInstance());
        commentsInput = (EditText) findViewById(R.id.customerCommentsText);
        homePhoneInput = (EditText) findViewById(R.id.customerHomePhoneText);
        homePhoneInput.setKeyListener(DialerKeyListener.getInstance());
        alternatePhoneInput = (EditText) findViewById(R.id.customerAltPhoneText);
        alternatePhoneInput.setKeyListener(DialerKeyListener.getInstance());
        alternateEmailInput = (EditText) findViewById(R.id.customerAltEmailText);
        mobilePhoneInput = (EditText) findViewById(R.id.customerMobilePhoneText);
        mobilePhoneInput.setKeyListener(DialerKeyListener.getInstance());
        webAddressInput = (EditText) findViewById(R.id.customerWebAddressText);
        // Same view as phoneInput, so this second setKeyListener call sets the same listener
        // again.
        phoneEntryInput = (EditText) findViewById(R.id.customerPhoneText);
        phoneEntryInput.setKeyListener(DialerKeyListener.getInstance());
        emailInput = (EditText) findViewById(R.id.customerEmailText);
        titleInput = (EditText) findViewById(R.id.customerTitleText);
        faxInput = (EditText) findViewById(R.id.customerFaxText);
        contactsButton = (Button) findViewById(R.id.contactsSubNav);
        opportunityButton = (Button) findViewById(R.id.opportunitySubNav);
        quoteButton = (Button) findViewById(R.id.quoteSubNav);


        statusSpinner = (Spinner) findViewById(R.id.customerStatus);

        // Keeps selectedStatus in step with the spinner by position. Positions come from the
        // adapter, so this is correct only while the adapter and statusList refer to the same
        // list; LoadStatusesTask keeps that by rebuilding both together.
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                selectedStatus = statusList.get(pos);
            }

            @Override
            public final void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // Initial statuses come only from the local database. If it holds none the spinner starts
        // empty, and LoadLeadTask later joins LoadStatusesTask to fetch them.
        statusList = this.getDbAdapter().getCustomerStatuses();
        statusAdapter = new ArrayAdapter<CustomerStatus>(this, android.R.layout.simple_spinner_item, statusList);
        statusSpinner.setAdapter(statusAdapter);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        // With no saved state the launching intent's extras are read instead, so the caller must
        // supply "customer", "isSearched" and "hashKey"; getExtras returns null when the intent
        // has no extras, and the lines below need a bundle.
        if (savedInstanceState == null)
        {
            savedInstanceState = getIntent().getExtras();

        }

        lead = (Customer) savedInstanceState.getSerializable("customer");
        isServerRecord = savedInstanceState.getBoolean("isSearched");
        hashKey = savedInstanceState.getString("hashKey");

        // The deserialised lead is replaced at once by the appState lookup on hashKey, so the lead
        // shown is whatever appState holds for that key.
        lead = appState.getCustomerById(hashKey);

        // One listener serves save-all and all three section save controls, so each calls the
        // inherited saveCustomFields the same way. The task from createSaveTask reads every
        // section's inputs, whichever control was tapped.
        View.OnClickListener saveListener = new View.OnClickListener()
        {


            @Override
            public final void onClick(View v)
            {
                saveCustomFields();
            }
        };

        this.saveAllView.setOnClickListener(saveListener);
        this.saveAdditionalInfoView.setOnClickListener(saveListener);
        this.saveCommentView.setOnClickListener(saveListener);
        this.saveTopBoxView.setOnClickListener(saveListener);

        // The label text is the toggle state: "edit" in any case enters edit mode, any other text
        // leaves it. editCount is raised before showTopBoxSave and lowered before hideTopSaveBox,
        // so onEditModeExited sees the count without this section. Entering then calls
        // setSectionTitle, which refills the box from fetched detail or starts the first load.
        final TextView editTopBox = (TextView) findViewById(R.id.editTopBox);
        editTopBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                // Nothing happens when the inherited beginEdit returns false; the label and
                // editCount stay unchanged.
                if (beginEdit())
                {
                    if (editTopBox.getText().toString().equalsIgnoreCase("edit"))
                    {
                        editCount++;
                        enterTopBoxEdit();
                        showTopBoxSave();
                        editTopBox.setText("Cancel");
                        setSectionTitle("Top Box");
                    }
                    else
                    {
                        editCount--;
                        exitTopBoxEdit();
                        hideTopSaveBox();
                        editTopBox.setText("Edit");
                    }

                }
            }
        });
        // Same toggle pattern for additional info. Example: with the top box open editCount is 1;
        // opening this section makes 2, and cancelling it gives 1, so save-all stays shown.
        final TextView editAdditionalInfoBox = (TextView) findViewById(R.id.editAdditionalInfoBox);
        editAdditionalInfoBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                if (beginEdit())
                {
                    if (editAdditionalInfoBox.getText().toString().equalsIgnoreCase("edit"))
                    {
                        editCount++;
                        enterAdditionalInfoEdit();
                        showAdditionalInfoSave();
                        editAdditionalInfoBox.setText("Cancel");
                        setSectionTitle("Additional Info");
                    }
                    else
                    {
                        editCount--;
                        exitAdditionalInfoEdit();
                        hideAdditionalInfoSave();
                        editAdditionalInfoBox.setText("Edit");
                    }

                }
            }
        });

        // Same toggle pattern for comments; setSectionTitle("Comments") refills only the comment
        // input once details are loaded.
        final TextView editCommentBox = (TextView) findViewById(R.id.editCommentBox);
        editCommentBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                if (beginEdit())
                {
                    if (editCommentBox.getText().toString().equalsIgnoreCase("edit"))
                    {
                        editCount++;
                        enterCommentsEdit();
                        showCommentSave();
                        editCommentBox.setText("Cancel");
                        setSectionTitle("Comments");
                    }
                    else
                    {
                        editCount--;
                        exitCommentsEdit();
                        hideCommentSaveBox();
                        editCommentBox.setText("Edit");
                    }

                }
            }
        });

        // Opens the contact list for this lead, using the server variant when isServerRecord is
        // set. The lead object, its internal id and the subNavigation flag travel as extras.
        contactsButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public final void onClick(View v)
            {

                Intent intent;
                if (isServerRecord)
                {
                    intent = new Intent(LeadDetailActivity.this, ServerSubNavigationContactListActivity.class);

                }
                else
                {
                    intent = new Intent(LeadDetailActivity.this, SubNavigationContactListActivity.class);
                }
                intent.putExtra("customer", lead);
                intent.putExtra("customerId", lead.getInternalId());
                intent.putExtra("subNavigation", true);
                startActivity(intent);
            }
        });

        // Opportunity list for this lead, chosen and filled with extras the same way as the
        // contacts button.
        opportunityButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public final void onClick(View v)
            {

                Intent intent;
                if (isServerRecord)
                {
                    intent = new Intent(LeadDetailActivity.this, ServerSubNavigationOpportunityListActivity.class);

                }
                else
                {
                    intent = new Intent(LeadDetailActivity.this, SubNavigationOpportunityListActivity.class);
                }
                intent.putExtra("customer", lead);
                intent.putExtra("customerId", lead.getInternalId());
                intent.putExtra("subNavigation", true);
                startActivity(intent);
            }
        });
        // Quote list for this lead, chosen and filled with extras the same way as the contacts
        // button.
        quoteButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public final void onClick(View v)
            {

                Intent intent;
                if (isServerRecord)
                {
                    intent = new Intent(LeadDetailActivity.this, ServerSubNavigationQuoteListActivity.class);

                }
                else
                {
                    intent = new Intent(LeadDetailActivity.this, SubNavigationQuoteListActivity.class);
                }
                intent.putExtra("customer", lead);
                intent.putExtra("customerId", lead.getInternalId());
                intent.putExtra("subNavigation", true);
                startActivity(intent);
            }
        });
        // First row layout by lead type: an individual shows the combined name row and hides the
        // web address row and the home phone separator; a company hides the first and last name
        // rows and every person-only row with its separator.
        if (lead.getIsPerson().equalsIgnoreCase("true"))
        {
            TableRow nameRow = (TableRow) findViewById(R.id.customerNameLayout);
            nameRow.setVisibility(View.VISIBLE);
            TableRow nameRowSep = (TableRow) findViewById(R.id.customerNameSeparator);
            nameRowSep.setVisibility(View.VISIBLE);
            TableRow homeRowSep = (TableRow) findViewById(R.id.webAddressRow);
            homeRowSep.setVisibility(View.GONE);
            TableRow homePhoneRowSep = (TableRow) findViewById(R.id.homePhoneRowSeparator);
            homePhoneRowSep.setVisibility(View.GONE);
        }

        else
        {
            TableRow firstNameRow = (TableRow) findViewById(R.id.customerFirstNameLayout);
            firstNameRow.setVisibility(View.GONE);
            TableRow firstNameSep = (TableRow) findViewById(R.id.customerFirstNameSeparator);
            firstNameSep.setVisibility(View.GONE);

            TableRow lastNameRow = (TableRow) findViewById(R.id.customerLastNameLayout);
            lastNameRow.setVisibility(View.GONE);
            TableRow lastNameSep = (TableRow) findViewById(R.id.customerLastNameSeparator);
            lastNameSep.setVisibility(View.GONE);

            TableRow mobilePhoneRow = (TableRow) findViewById(R.id.mobilePhoneRow);
            mobilePhoneRow.setVisibility(View.GONE);
            TableRow mobilePhoneRowSep = (TableRow) findViewById(R.id.mobilePhoneRowSeparator);
            mobilePhoneRowSep.setVisibility(View.GONE);

            TableRow alternateEmailRow = (TableRow) findViewById(R.id.alternateEmailRow);
            alternateEmailRow.setVisibility(View.GONE);
            TableRow alternateEmailRowSep = (TableRow) findViewById(R.id.alternateEmailSeparator);
            alternateEmailRowSep.setVisibility(View.GONE);

            TableRow homePhoneRow = (TableRow) findViewById(R.id.homePhoneRow);
            homePhoneRow.setVisibility(View.GONE);
            TableRow homePhoneRowSep = (TableRow) findViewById(R.id.homePhoneRowSeparator);
            homePhoneRowSep.setVisibility(View.GONE);

            TableRow titleRow = (TableRow) findViewById(R.id.customerTitleRow);
            titleRow.setVisibility(View.GONE);
            TableRow titleRowSep = (TableRow) findViewById(R.id.customerTitleRowSeparator);
            titleRowSep.setVisibility(View.GONE);

            TableRow altPhoneRow = (TableRow) findViewById(R.id.customerAltPhoneRow);
            altPhoneRow.setVisibility(View.GONE);
            TableRow altPhoneRowSep = (TableRow) findViewById(R.id.customerAltPhoneSeparator);
            altPhoneRowSep.setVisibility(View.GONE);
        }

    }

    /**
     * Refreshes the section named by the title, matched by exact string: "Top Box", "Additional
     * Info", "Comments" and "Custom Fields" each repopulate one part, while null or any other
     * title repopulates all. The edit toggles pass the first three. Before details are loaded it
     * starts LoadLeadTask instead.
     */
    @Override
    protected final void setSectionTitle(String title)
    {
        if (detailsLoaded)
        {
            if (title != null)
            {
                if (title.equals("Top Box"))
                {
                    populateTopBox();
                }
                else if (title.equals("Additional Info"))
                {
                    populateAdditionalInfo();
                }
                else if (title.equals("Comments"))
                {
                    populateComments();
                }
                else if (title.equals("Custom Fields"))
                {
                    loadCustomFields();
                }
                else
                {
                    refreshViews();
                }
            }
            else
            {
                refreshViews();
            }
        }
        else
        {
            // details not fetched yet: load them first
            LoadLeadTask task = new LoadLeadTask(this);
            // runInBackground reads the lead's id from the "id" parameter.
            task.startWithId(lead.getInternalId());
        }
    }

    /**
     * Resets editCount and the page index, hides sub-navigation rows, fills the read-only views
     * from the lead and installs the type radio listeners. Phone, email and address texts are
     * wrapped in a SpannableString carrying an UnderlineSpan over their whole length so they are
     * drawn underlined.
     */
    @Override
    public final void beforeLoad()
    {
        editCount = defaultEditCount;
        appState.setPageIndex(EntityType.LEADS.getId());
        // For an individual lead the contacts row and its separator are hidden; the cases row and
        // the sub-navigation separator are hidden for every lead.
        if (lead.getIsPerson().equals("true"))
        {
            TableRow contactSubNavRow = (TableRow) findViewById(R.id.contactSubNavRow);
            contactSubNavRow.setVisibility(View.GONE);
            TableRow opportunitySeparator = (TableRow) findViewById(R.id.opportunitySeparator);
            opportunitySeparator.setVisibility(View.GONE);
        }
        TableRow casesSubNavRow = (TableRow) findViewById(R.id.casesSubNavRow);
        casesSubNavRow.setVisibility(View.GONE);
        TableRow subNavRow = (TableRow) findViewById(R.id.subNavSeparator);
        subNavRow.setVisibility(View.GONE);

        // The customer id view shows the lead's name.
        customerIdView.setText(lead.getName());

        SpannableString temp;
        // The span covers 0 to the text length, so for a phone text of 8 characters it spans 0..8,
        // the whole string; a null phone leaves the view untouched.
        if (lead.getPhone() != null)
        {
            temp = new SpannableString(lead.getPhone());
            UnderlineSpan u2 = new UnderlineSpan();
            temp.setSpan(u2, 0, temp.length(), 0);
            phoneView.setText(temp);
        }


        faxView.setText(lead.getFax());
        if (lead.getEmail() != null)
        {
            temp = new SpannableString(lead.getEmail());
            UnderlineSpan u3 = new UnderlineSpan();
            temp.setSpan(u3, 0, temp.length(), 0);
            emailView.setText(temp);
        }

        statusView.setText(lead.getFormattedEntityStatus());

        // Plain text is set first so a null value shows as empty; a non-null value is then
        // replaced with its underlined copy. The same pattern repeats for the home, mobile and
        // alternate email views.
        alternatePhoneView.setText(lead.getAlternatePhone());
        if (lead.getAlternatePhone() != null)
        {
            temp = new SpannableString(lead.getAlternatePhone());
            UnderlineSpan u4 = new UnderlineSpan();
            temp.setSpan(u4, 0, temp.length(), 0);
            alternatePhoneView.setText(temp);
        }


        homePhoneView.setText(lead.getHomePhone());
        if (lead.getHomePhone() != null)
        {
            temp = new SpannableString(lead.getHomePhone());
            UnderlineSpan u5 = new UnderlineSpan();
            temp.setSpan(u5, 0, temp.length(), 0);
            homePhoneView.setText(temp);
        }


        mobilePhoneView.setText(lead.getMobilePhone());
        if (lead.getMobilePhone() != null)
        {
            temp = new SpannableString(lead.getMobilePhone());
            UnderlineSpan u6 = new UnderlineSpan();
            temp.setSpan(u6, 0, temp.length(), 0);
            mobilePhoneView.setText(temp);
        }


        alternateEmailView.setText(lead.getAlternateEmail());
        if (lead.getAlternateEmail() != null)
        {
            temp = new SpannableString(lead.getAlternateEmail());
            UnderlineSpan u7 = new UnderlineSpan();
            temp.setSpan(u7, 0, temp.length(), 0);
            alternateEmailView.setText(temp);
        }

        // The text set here is what enterTopBoxEdit compares with "Company"; only an individual
        // gets the full name in the name view.
        if (lead.getIsPerson().equalsIgnoreCase("true"))
        {
            typeView.setText("Individual");
            nameView.setText(lead.getFullName());
        }
        else
        {
            typeView.setText("Company");

        }
        salesRepView.setText(lead.getSalesRep());

        // The yes/no text set here is what enterAdditionalInfoEdit compares with "No".
        inactiveView.setText(TextHelper.toYesNo(lead.getIsInactive()));

        titleView.setText(lead.getTitle());

        webAddressView.setText(lead.getUrl());


        addressView.setText(lead.getAddress());
        companyNameView.setText(lead.getCompanyName());
        // Tapping the address opens a map search built from getMapAddress rather than the
        // displayed text; an empty map address does nothing.
        if (lead.getAddress() != null)
        {
            temp = new SpannableString(lead.getAddress());
            UnderlineSpan u1 = new UnderlineSpan();
            temp.setSpan(u1, 0, temp.length(), 0);
            addressView.setText(temp);
            addressView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View v)
                {
                    if (!lead.getMapAddress().equals(""))
                    {
                        Uri geoUri = Uri.parse("geo:0,0?q=" + lead.getMapAddress());
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, geoUri);
                        startActivity(mapIntent);
                    }
                }
            });
        }

        commentsView.setText(lead.getComments());
        // The created date is formatted unconditionally; the last modified date only when present,
        // otherwise that view keeps its earlier text.
        createdView.setText(DateUtils.formatDateAndTime(lead.getDateCreated()));
        if (lead.getLastModifiedDate() != null)
        {
            lastModifiedView.setText(DateUtils.formatDateAndTime(lead.getLastModifiedDate()));
        }
        // Reacts only when the individual radio becomes checked. The first and last name rows
        // appear only while the top-box label reads "Cancel"; the other person-only rows appear in
        // either case, and the web address row and the company mandatory marker are hidden.
        RadioButton individualRadio = (RadioButton) findViewById(R.id.individual);
        individualRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    TextView editTopBox = (TextView) findViewById(R.id.editTopBox);
                    // While the label still reads "Edit", as during enterTopBoxEdit, the name rows
                    // are left to that method.
                    if (editTopBox.getText().toString().equalsIgnoreCase("cancel"))
                    {
                        TableRow firstNameRow = (TableRow) findViewById(R.id.customerFirstNameLayout);
                        firstNameRow.setVisibility(View.VISIBLE);
                        TableRow firstNameSep = (TableRow) findViewById(R.id.customerFirstNameSeparator);
                        firstNameSep.setVisibility(View.VISIBLE);

                        TableRow lastNameRow = (TableRow) findViewById(R.id.customerLastNameLayout);
                        lastNameRow.setVisibility(View.VISIBLE);
                        TableRow lastNameSep = (TableRow) findViewById(R.id.customerLastNameSeparator);
                        lastNameSep.setVisibility(View.VISIBLE);
                    }
                    TableRow mobilePhoneRow = (TableRow) findViewById(R.id.mobilePhoneRow);
                    mobilePhoneRow.setVisibility(View.VISIBLE);
                    TableRow mobilePhoneRowSep = (TableRow) findViewById(R.id.mobilePhoneRowSeparator);
                    mobilePhoneRowSep.setVisibility(View.VISIBLE);

                    TableRow alternateEmailRow = (TableRow) findViewById(R.id.alternateEmailRow);
                    alternateEmailRow.setVisibility(View.VISIBLE);
                    TableRow alternateEmailRowSep = (TableRow) findViewById(R.id.alternateEmailSeparator);
                    alternateEmailRowSep.setVisibility(View.VISIBLE);

                    TableRow homePhoneRow = (TableRow) findViewById(R.id.homePhoneRow);
                    homePhoneRow.setVisibility(View.VISIBLE);
                    TableRow homePhoneRowSep = (TableRow) findViewById(R.id.homePhoneRowSeparator);
                    homePhoneRowSep.setVisibility(View.VISIBLE);

                    TableRow titleRow = (TableRow) findViewById(R.id.customerTitleRow);
                    titleRow.setVisibility(View.VISIBLE);
                    TableRow titleRowSep = (TableRow) findViewById(R.id.customerTitleRowSeparator);
                    titleRowSep.setVisibility(View.VISIBLE);

                    TableRow altPhoneRow = (TableRow) findViewById(R.id.customerAltPhoneRow);
                    altPhoneRow.setVisibility(View.VISIBLE);
                    TableRow altPhoneRowSep = (TableRow) findViewById(R.id.customerAltPhoneSeparator);
                    altPhoneRowSep.setVisibility(View.VISIBLE);
                    TableRow webAddrow = (TableRow) findViewById(R.id.webAddressRow);
                    webAddrow.setVisibility(View.GONE);
                    // The home phone separator made visible above is hidden again here, so it ends
                    // hidden after this listener runs.
                    TableRow homePhoneRowSeponly = (TableRow) findViewById(R.id.homePhoneRowSeparator);
                    homePhoneRowSeponly.setVisibility(View.GONE);
                    TextView mandatory = (TextView) findViewById(R.id.companyMandatory);
                    mandatory.setVisibility(View.GONE);
                }
            }
        });
        // Mirror of the individual listener: hides the name and person-only rows and shows the web
        // address row. The mandatory marker appears only while the top box is in edit mode.
        RadioButton companyRadio = (RadioButton) findViewById(R.id.company);
        companyRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    TextView editTopBox = (TextView) findViewById(R.id.editTopBox);
                    if (editTopBox.getText().toString().equalsIgnoreCase("cancel"))
                    {
                        TextView mandatory = (TextView) findViewById(R.id.companyMandatory);
                        mandatory.setVisibility(View.VISIBLE);
                    }
                    TableRow firstNameRow = (TableRow) findViewById(R.id.customerFirstNameLayout);
                    firstNameRow.setVisibility(View.GONE);
                    TableRow firstNameSep = (TableRow) findViewById(R.id.customerFirstNameSeparator);
                    firstNameSep.setVisibility(View.GONE);

                    TableRow lastNameRow = (TableRow) findViewById(R.id.customerLastNameLayout);
                    lastNameRow.setVisibility(View.GONE);
                    TableRow lastNameSep = (TableRow) findViewById(R.id.customerLastNameSeparator);
                    lastNameSep.setVisibility(View.GONE);

                    TableRow mobilePhoneRow = (TableRow) findViewById(R.id.mobilePhoneRow);
                    mobilePhoneRow.setVisibility(View.GONE);
                    TableRow mobilePhoneRowSep = (TableRow) findViewById(R.id.mobilePhoneRowSeparator);
                    mobilePhoneRowSep.setVisibility(View.GONE);

                    TableRow alternateEmailRow = (TableRow) findViewById(R.id.alternateEmailRow);
                    alternateEmailRow.setVisibility(View.GONE);
                    TableRow alternateEmailRowSep = (TableRow) findViewById(R.id.alternateEmailSeparator);
                    alternateEmailRowSep.setVisibility(View.GONE);

                    TableRow homePhoneRow = (TableRow) findViewById(R.id.homePhoneRow);
                    homePhoneRow.setVisibility(View.GONE);
                    TableRow homePhoneRowSep = (TableRow) findViewById(R.id.homePhoneRowSeparator);
                    homePhoneRowSep.setVisibility(View.GONE);

                    TableRow titleRow = (TableRow) findViewById(R.id.customerTitleRow);
                    titleRow.setVisibility(View.GONE);
                    TableRow titleRowSep = (TableRow) findViewById(R.id.customerTitleRowSeparator);
                    titleRowSep.setVisibility(View.GONE);

                    TableRow altPhoneRow = (TableRow) findViewById(R.id.customerAltPhoneRow);
                    altPhoneRow.setVisibility(View.GONE);
                    TableRow altPhoneRowSep = (TableRow) findViewById(R.id.customerAltPhoneSeparator);
                    altPhoneRowSep.setVisibility(View.GONE);
                    TableRow webRow = (TableRow) findViewById(R.id.webAddressRow);
                    webRow.setVisibility(View.VISIBLE);
                }
            }
        });

        // Linkify turns the phone numbers and email addresses in the current text into links, so
        // it has to follow the setText calls above.
        Linkify.addLinks(phoneView, Linkify.PHONE_NUMBERS);
        Linkify.addLinks(alternatePhoneView, Linkify.PHONE_NUMBERS);
        Linkify.addLinks(mobilePhoneView, Linkify.PHONE_NUMBERS);
        Linkify.addLinks(homePhoneView, Linkify.PHONE_NUMBERS);
        Linkify.addLinks(emailView, Linkify.EMAIL_ADDRESSES);
        Linkify.addLinks(alternateEmailView, Linkify.EMAIL_ADDRESSES);

        this.makeMapLink(addressView);
    }

    /**
     * Checks required names by the checked type radio: an individual needs a first and last name,
     * a company needs a company name. The first empty field shows an alert and returns false, so
     * one message appears per attempt.
     */
    @Override
    public final boolean validateFields()
    {
        RadioButton individualRadio = (RadioButton) findViewById(R.id.individual);
        if (individualRadio.isChecked())
        {
            if (firstNameInput.getText().toString().equals(""))
            {
                DialogHelper.showAlert(this, "Please Enter First Name!");
                return false;
            }
            if (lastNameInput.getText().toString().equals(""))
            {
                DialogHelper.showAlert(this, "Please Enter Last Name!");
                return false;
            }
        }
        else
        {
            if (companyNameInput.getText().toString().equals(""))
            {
                DialogHelper.showAlert(this, "Please Enter Company Name!");
                return false;
            }
        }
        return true;
    }

    /**
     * Adds the map item with group 0, item id 0 and order 0; handleOptionsItem matches on that id.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuItem item = menu.add(0, 0, 0, "Show Address on Map");
        item.setIcon(R.drawable.menu_location);
        return true;
    }


    /**
     * Stores the same three keys afterInitialize reads, so a recreated activity uses the saved
     * bundle instead of the intent extras.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable("customer", lead);
        outState.putBoolean("isSearched", isServerRecord);
        outState.putString("hashKey", hashKey);
    }

    /**
     * Returns the task that builds and sends the edited lead.
     */
    @Override
    public final BaseTask<LeadDetailActivity> createSaveTask()
    {
        return new SaveLeadTask(this);
    }

    /**
     * Fetches the lead's full detail. Being static and reaching the activity only through
     * getContext, it skips all work when that returns null.
     */
    static final class LoadLeadTask extends NetworkTask<LeadDetailActivity>
    {

        public LoadLeadTask(LeadDetailActivity context)
        {
            super(context, true, true, true);
        }

        @Override
        protected final TaskResult runInBackground(Map<String, Object> params) throws ServiceException, ConnectionException
        {
            LeadDetailActivity activity = getContext();
            TaskResult result = new TaskResult(true);

            if (activity != null)
            {

                CustomerDetailBal bal = new CustomerDetailBal();

                // customerInfo is assigned straight onto the activity from the task; views are
                // touched only later, in onDelivered.
                activity.customerInfo = bal.fetchCustomerInfo(params.get("id").toString(), activity.appState.getLogin());

                // Status fetching is chained only when none are cached, so a full local list saves
                // a network call.
                if (activity.statusList == null || activity.statusList.size() == 0)
                {
                    this.joinTask(new LoadStatusesTask(activity));
                }
            }
            return result;
        }

        /**
         * Fills every section from the fetched detail and then marks details as loaded, after
         * which setSectionTitle refreshes single sections instead of loading again.
         */
        @Override
        protected final void onDelivered(TaskResult result)
        {
            LeadDetailActivity activity = getContext();
            if (activity != null)
            {

                activity.refreshViews();
                activity.detailsLoaded = true;
            }
        }
    }

    /**
     * Builds the edited record from every input, sends it and updates local state. All sections
     * are read whether or not they were opened, so an unopened section sends whatever its inputs
     * hold from the copies or the populate methods.
     */
    static final class SaveLeadTask extends SaveTask<LeadDetailActivity>
    {

        public SaveLeadTask(LeadDetailActivity context)
        {
            super(context);
        }

        @Override
        protected final TaskResult runInBackground(Map<String, Object> params) throws ServiceException, ConnectionException
        {
            LeadDetailActivity activity = getContext();
            TaskResult result = new TaskResult(true);

            if (activity != null)
            {

                CustomerBal bal = new CustomerBal();

                CustomerInfo customerObject = new CustomerInfo();

                // Each text value is trimmed before it is sent.
                customerObject.setFirstName(activity.firstNameInput.getText().toString().trim());
                customerObject.setLastName(activity.lastNameInput.getText().toString().trim());
                customerObject.setEmail(activity.emailInput.getText().toString().trim());
                // Entity status is only set when a status list exists; with an empty list the
                // request carries no status. selectedStatus must already be set here, or this line
                // would fail.
                if (activity.statusSpinner != null && activity.statusList != null && activity.statusList.size() != 0)
                {
                    customerObject.setEntityStatus(activity.selectedStatus.getInternalId());
                }

                customerObject.setCompanyName(activity.companyNameInput.getText().toString().trim());
                customerObject.setPhone(activity.phoneInput.getText().toString().trim());
                customerObject.setComments(activity.commentsInput.getText().toString().trim());
                customerObject.setHomePhone(activity.homePhoneInput.getText().toString().trim());
                customerObject.setAlternatePhone(activity.alternatePhoneInput.getText().toString().trim());
                customerObject.setAlternateEmail(activity.alternateEmailInput.getText().toString().trim());
                customerObject.setMobilePhone(activity.mobilePhoneInput.getText().toString().trim());
                customerObject.setUrl(activity.webAddressInput.getText().toString().trim());
                customerObject.setInternalId(activity.lead.getInternalId());
                customerObject.setTitle(activity.titleInput.getText().toString().trim());
                customerObject.setFax(activity.faxInput.getText().toString().trim());

                // Inactive is the inverse of the active radio: checked sends "false", unchecked
                // sends "true".
                RadioButton activeRadio = (RadioButton) activity.findViewById(R.id.activeRadio);
                if (activeRadio.isChecked())
                {
                    customerObject.setIsInactive("false");
                }
                else
                {
                    customerObject.setIsInactive("true");
                }

                RadioButton individualRadio = (RadioButton) activity.findViewById(R.id.individual);

                // For a company the first and last name, home phone, mobile phone and alternate
                // email are sent blank; title and alternate phone are still sent as entered.
                if (individualRadio.isChecked())
                {
                    customerObject.setIsPerson("true");
                }
                else
                {
                    customerObject.setIsPerson("false");
                    customerObject.setFirstName("");
                    customerObject.setLastName("");
                    customerObject.setHomePhone("");
                    customerObject.setMobilePhone("");
                    customerObject.setAlternateEmail("");
                }

                // Custom field values come from the inherited collectChangedFieldData.
                customerObject.setCustomFields(activity.collectChangedFieldData());

                // saveCustomer returns the server's version of the record, which is copied into
                // the lead and written to the local tables below.
                Customer modifiedCustomer = bal.saveCustomer(customerObject, activity.appState.getLogin(), "editCustomer", 3);


                // The server's returned customer is copied field by field into the existing lead
                // object rather than replacing the reference, so every holder of that object sees
                // the saved values.
                ReflectiveCopier.getInstance().copyFields(Customer.class, activity.lead, modifiedCustomer);

                DBAdapter db = activity.getDbAdapter();

                // a lead promoted to customer or prospect moves to the matching local table
                String savedStatusStage = activity.selectedStatus != null ? activity.selectedStatus.getStage() : "";
                // Example: a local lead saved with stage "_prospect" lowers the lead count,
                // records the lead id, inserts a prospect row and raises the prospect count; any
                // other stage, or a server record, leaves the local tables alone.
                if (!activity.isServerRecord && (savedStatusStage.equals("_customer") || savedStatusStage.equals("_prospect")))
                {

                    db.decrementLeadCount(activity.appState.getLogin());
                    db.insertLeadRecordForCompany(activity.lead.getInternalId(), activity.appState.getLogin().getUserId(), activity.appState.getLogin()
                            .getUserRoleInternalId());

                    if (savedStatusStage.equals("_customer"))
                    {
                        db.saveCustomer(modifiedCustomer, activity.appState.getLogin().getUserRoleInternalId(), activity.appState.getLogin().getUserId().toString());
                        db.incrementRecordCount(activity.appState.getLogin());
                    }
                    else if (savedStatusStage.equals("_prospect"))
                    {
                        db.insertProspect(modifiedCustomer, activity.appState.getLogin().getUserRoleInternalId(), activity.appState.getLogin().getUserId().toString());
                        db.incrementProspectCount(activity.appState.getLogin());
                    }
                }

            }
            return result;
        }

        /**
         * Shows the success dialog through showMessageWithFinish when the activity is still there.
         */
        @Override
        protected final void onDelivered(TaskResult result)
        {
            LeadDetailActivity activity = getContext();
            if (activity != null)
            {
                DialogHelper.showMessageWithFinish(activity, "Success", "Lead has been edited successfully!", true);
            }
        }
    }


    /**
     * Always reports custom fields for this screen.
     */
    @Override
    public final boolean hasCustomFields()
    {
        return true;
    }

    /**
     * Prefers the fetched detail's custom fields; before LoadLeadTask delivers, the lead's own
     * list is used.
     */
    @Override
    public final List<CustomFieldData> getCustomFieldData()
    {
        return customerInfo != null ? customerInfo.getCustomFields() : lead.getCustomFields();
    }

    /**
     * Returns "customer", the same key this activity uses for the lead in its bundles and extras.
     */
    @Override
    public final String getRecordId()
    {
        return "customer";
    }

    @Override
    public final boolean canEdit()
    {
        return true;
    }

    /**
     * Shows save-all without reading editCount; each toggle raises the count before this runs.
     */
    @Override
    public final void onEditModeEntered()
    {
        saveAllView.setVisibility(View.VISIBLE);
        saveAllView.setEnabled(true);
        saveAllView.setTextColor(Color.parseColor("#2e3e59"));
    }

    /**
     * Hides save-all only when no section is open. Example: top box and comments open gives 2;
     * cancelling comments leaves 1 and save-all stays; cancelling the top box gives 0 and it
     * hides.
     */
    @Override
    public final void onEditModeExited()
    {
        if (editCount == 0)
        {
            saveAllView.setVisibility(View.GONE);
            saveAllView.setEnabled(false);
            saveAllView.setTextColor(Color.parseColor("#999999"));

        }
    }

    /**
     * Ensures statuses exist in the local database, fetching them from the service when it is
     * empty, then rebuilds the spinner from the database on delivery.
     */
    static final class LoadStatusesTask extends NetworkTask<LeadDetailActivity>
    {

        public LoadStatusesTask(LeadDetailActivity context)
        {
            super(context, true, "Getting status list...");
        }

        /**
         * Fetches the spinner before the background work so onDelivered has a reference even if
         * statusSpinner was never assigned.
         */
        @Override
        protected final void onBeforeExecute()
        {
            LeadDetailActivity activity = getContext();
            if (activity != null)
            {
                activity.statusSpinner = (Spinner) activity.findViewById(R.id.customerStatus);
            }
        }

        @Override
        protected final TaskResult runInBackground(Map<String, Object> params) throws ServiceException, ConnectionException
        {
            LeadDetailActivity activity = getContext();
            TaskResult result = new TaskResult(true);
            if (activity != null)
            {
                DBAdapter db = activity.getDbAdapter();
                CustomerStatusBal statusBal = new CustomerStatusBal();
                // statusList is reassigned here while the current adapter still holds the previous
                // list; onDelivered rebuilds the adapter on the new one.
                activity.statusList = db.getCustomerStatuses();
                // Only an empty local list triggers the network fetch. The fetched list is saved
                // rather than assigned, and onDelivered reads it back from the database.
                if (activity.statusList.size() == 0)
                {
                    List<CustomerStatus> temp = statusBal.fetchCustomerStatuses(activity.appState.getLogin());
                    db.saveCustomerStatuses(temp);
                }

            }

            return result;
        }

        @Override
        protected final void onDelivered(TaskResult result)
        {
            LeadDetailActivity activity = getContext();
            if (activity != null)
            {
                DBAdapter db = activity.getDbAdapter();
                // Empties the list the current adapter holds before it is swapped out, then a
                // fresh database read becomes statusList.
                activity.statusList.clear();
                activity.statusList = db.getCustomerStatuses();
                activity.statusAdapter = new ArrayAdapter<CustomerStatus>(activity, android.R.layout.simple_spinner_item, activity.statusList);
                activity.statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                activity.statusSpinner.setAdapter(activity.statusAdapter);
                activity.statusAdapter.notifyDataSetChanged();
                // Selection prefers the fetched status and falls back to the lead's own;
                // findStatusIndex also sets selectedStatus on a match.
                if (activity.customerInfo == null)
                {
                    activity.statusSpinner.setSelection(activity.findStatusIndex(activity.lead.getEntityStatus()));
                }
                else
                {
                    activity.statusSpinner.setSelection(activity.findStatusIndex(activity.customerInfo.getEntityStatus()));
                }
                // An error is shown only when the list is still empty and no network is available;
                // an empty list while a network is up gives no message.
                if (activity.statusList != null && activity.statusList.size() == 0
                        && !ConnectivityChecker.getInstance().isNetworkAvailable(activity))
                {
                    DialogHelper.showMessage(activity, "Error", "Unable to Fetch Customer Status.");
                }
            }
        }

    }


}
