/*
 * Shows one prospect record and lets the user edit it in three sections: top box, additional info
 * and comments. Each section has an Edit/Cancel label that swaps read-only TextViews for input
 * layouts. The record is a Customer taken from appState by hashKey. DetailLoadTask then fetches a
 * fuller CustomerInfo, which the fill methods copy into the inputs; it joins StatusLoadTask when
 * no statuses are stored locally. editCount counts the open sections and decides whether the
 * save-all control stays visible. ProspectSaveTask reads every input into a CustomerInfo, saves it
 * through CustomerBal and, for records not reached by search, moves the record into local customer
 * or lead storage when its stage changes.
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
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.ReflectiveCopier;
import com.galrilin.orchid.utilities.TextHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fields named ...View hold the read-only values that beforeLoad sets. Fields named ...Field are
 * the inputs inside the layouts that the enter and exit methods show or hide. Most inputs are
 * bound once in afterInitialize and reused by the fill methods and by ProspectSaveTask.
 */
public class ProspectDetailActivity extends MasterDetailActivity
{
	private TextView customerIdView;
    private TextView addressView;
    private TextView webAddressView;
    private TextView typeView;
    private TextView nameView;
    private TextView phoneView;
    private TextView emailView;
    private TextView faxView;
    private TextView statusView;
    private TextView salesRepView;
    private TextView inactiveView;
    private TextView titleView;
    private TextView alternatePhoneView;
    private TextView homePhoneView;
    private TextView mobilePhoneView;
    private TextView alternateEmailView;
    private TextView commentsView;
    private TextView createdView;
    private TextView lastModifiedView;
    private TextView companyNameView;
    private EditText firstNameField;
    private EditText lastNameField;
    
    /**
     * saveAllView is driven by editCount through onEditModeEntered and onEditModeExited. The other
     * three are shown or hidden by their section's save methods. All four share the single click
     * listener installed in afterInitialize.
     */
    private TextView saveAllView;
    private TextView saveTopBoxView;
    private TextView saveAdditionalInfoView;
    private TextView saveCommentView;

    private Spinner statusSpinner;
    private EditText companyNameField;
    /**
     * phoneField and phoneTextField are both bound to R.id.customerPhoneText in afterInitialize,
     * so they refer to the same EditText. fillTopBox and enterTopBoxEdit write through
     * phoneTextField, and ProspectSaveTask reads through phoneField.
     */
    private EditText phoneField;
    private EditText commentsField;
    private EditText homePhoneField;
    private EditText alternatePhoneField;
    private EditText alternateEmailField;
    private EditText mobilePhoneField;
    private EditText webAddressField;
    private EditText emailField;
    private EditText phoneTextField;
    private EditText faxField;
    private EditText titleField;
    
    private Button casesButton;
    private Button contactsButton;
    private Button opportunityButton;
    private Button quoteButton;

    /**
     * Set to this in afterInitialize; handleOptionsItem passes it to DialogHelper for the
     * empty-address alert.
     */
    private ProspectDetailActivity selfRef;
    private final int mode = 0;
    /**
     * Stays false until DetailLoadTask delivers. While it is false, setSectionTitle starts a new
     * detail load instead of refilling fields from customerInfo.
     */
    private boolean detailsLoaded;

    /**
     * Filled by DetailLoadTask from CustomerDetailBal and null until then. Every fill method and
     * getCustomFieldData checks it before using it.
     */
    private CustomerInfo customerInfo;
    /**
     * Replaced in afterInitialize by the instance appState holds for hashKey. beforeLoad renders
     * from it, the sub-navigation buttons pass it on, and ProspectSaveTask copies Customer fields
     * between it and the saved result.
     */
    Customer customer;
    /**
     * Number of sections currently in edit mode. The click handlers change it before calling the
     * show or hide save methods, so onEditModeExited sees the updated count.
     */
    int editCount;

    /**
     * Set by the spinner's selection listener and by findStatusIndex when it finds a match.
     * ProspectSaveTask sends its internal id and uses its stage to decide whether the record moves
     * locally.
     */
    CustomerStatus selectedStatus;
    private ArrayAdapter<CustomerStatus> statusAdapter;
    /**
     * Reassigned, not mutated, by afterInitialize and by StatusLoadTask. The spinner adapter holds
     * whichever list object it was built on, and spinner positions index into this list.
     */
    List<CustomerStatus> statusList = new ArrayList<CustomerStatus>();

    /**
     * Read from the bundle key isSearched. When true, the sub-navigation buttons open the Server*
     * list activities and a save skips every local table update.
     */
    boolean searched;
    /**
     * Key passed to appState.getCustomerById. It is also written by onSaveInstanceState, so a
     * recreated activity looks up the same record.
     */
    private String hashKey;
    
    /**
     * Draws custom fields through the inherited populateFieldViews only when customerInfo is
     * non-null, so nothing is drawn before a detail fetch has produced data.
     */
    private void refreshCustomFields()
    {
    	if (customerInfo != null)
    	{
    		populateFieldViews();
    	}
    }
    
    /**
     * Copies the loaded comments into the input. A null comment leaves whatever enterCommentsEdit
     * copied from the read-only view.
     */
    private void fillComments()
    {
    	if (customerInfo != null)
    	{
    		if (customerInfo.getComments() != null)
    		{
    			commentsField.setText(customerInfo.getComments());
    		}
    	}
    }
    
    /**
     * Overwrites the additional-info inputs with customerInfo values and skips nulls, so text
     * copied by enterAdditionalInfoEdit survives for those fields. The radios follow
     * getIsInactive: exactly "true" checks inactiveRadio, any other non-null value checks
     * activeRadio, and null leaves both radios unchanged.
     */
    private void fillAdditionalInfo()
    {
    	if (customerInfo != null)
    	{
    		if (customerInfo.getAlternatePhone() != null)
            {
              alternatePhoneField.setText(customerInfo.getAlternatePhone());
            }
            
            if (customerInfo.getHomePhone() != null)
            {
              homePhoneField.setText(customerInfo.getHomePhone());
            }
            
            if (customerInfo.getMobilePhone() != null)
            {
              mobilePhoneField.setText(customerInfo.getMobilePhone());
            }
            
            if (customerInfo.getAlternateEmail() != null)
            {
              alternateEmailField.setText(customerInfo.getAlternateEmail());
            }
            
            if (customerInfo.getTitle() != null)
            {
              titleField.setText(customerInfo.getTitle());
            }
            
            if (customerInfo.getUrl() != null)
            {
              webAddressField.setText(customerInfo.getUrl());
            }
            
            if (customerInfo.getIsInactive() != null)
            {
              if (customerInfo.getIsInactive().equals("true"))
              {
                RadioButton inactiveRadio = (RadioButton) findViewById(R.id.inactiveRadio);
                inactiveRadio.setChecked(true);
              }
              else
              {
                RadioButton activeRadio = (RadioButton) findViewById(R.id.activeRadio);
                activeRadio.setChecked(true);
              }
            }
    	}
    }
    
    /**
     * Overwrites the top-box inputs with non-null customerInfo values. An isPerson of exactly
     * "true" checks the individual radio, and any other non-null value checks company. Checking a
     * radio here can fire the row-toggling listeners that beforeLoad installs.
     */
    private void fillTopBox()
    {
    	if(customerInfo != null)
    	{
    		if(customerInfo.getFirstName() != null)
            {
              firstNameField.setText(customerInfo.getFirstName());
            }
            
            if(customerInfo.getLastName() != null)
            {
              lastNameField.setText(customerInfo.getLastName());
            }
            
            if(customerInfo.getCompanyName() != null)
            {
              companyNameField.setText(customerInfo.getCompanyName());
            }
            
            if(customerInfo.getEmail() != null)
            {
              emailField.setText(customerInfo.getEmail());
            }
            
            if(customerInfo.getPhone() != null)
            {
              phoneTextField.setText(customerInfo.getPhone());
            }
            
            if(customerInfo.getFax() != null)
            {
              faxField.setText(customerInfo.getFax());
            }
            
            if(customerInfo.getIsPerson() != null)
            {
              if(customerInfo.getIsPerson().equals("true"))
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
            
            // findStatusIndex returns 0 when the id is not in statusList, so an unknown status
            // selects the spinner's first entry.
            if (customerInfo.getEntityStatus() != null)
            {
              Integer index = findStatusIndex(customerInfo
                  .getEntityStatus());
              statusSpinner.setSelection(index);
            }
                  
    	}
    }
    
    /**
     * Hides and disables the comment save control and its separator. It then calls
     * onEditModeExited, which hides save-all only if the click handler has already brought
     * editCount down to 0.
     */
    public final void hideCommentSave()
    {
      TextView saveCommentSeparator = (TextView) findViewById(R.id.saveCommentSeparator);
     saveCommentSeparator.setVisibility(View.GONE);
     saveCommentView.setVisibility(View.GONE);
     saveCommentView.setEnabled(false);
     saveCommentView.setTextColor(Color.parseColor("#999999"));
      
      onEditModeExited();
    }
    
    /**
     * Counterpart of showTopBoxSave. The cancel handler decrements editCount first, so cancelling
     * the last open section also hides save-all.
     */
    public final void hideTopBoxSave()
    {
		TextView saveTopBoxSeparator = (TextView) findViewById(R.id.saveTopBoxSeparator);
   		saveTopBoxSeparator.setVisibility(View.GONE);
   		saveTopBoxView.setVisibility(View.GONE);
   		saveTopBoxView.setEnabled(false);
   		saveTopBoxView.setTextColor(Color.parseColor("#999999"));
   		
   		onEditModeExited();
    }
    
    /**
     * Reveals and enables the section's save control and its separator. It then forces save-all
     * visible through onEditModeEntered, which does not consult editCount.
     */
    public final void showAdditionalInfoSave()
  	{
    	TextView saveAdditionalInfoSeparator = (TextView) findViewById(R.id.saveAdditionalInfoSeparator);
		saveAdditionalInfoSeparator.setVisibility(View.VISIBLE);
		saveAdditionalInfoView.setVisibility(View.VISIBLE);
		saveAdditionalInfoView.setEnabled(true);
		saveAdditionalInfoView.setTextColor(Color.parseColor("#2e3e59"));
    	
		onEditModeEntered();
  	}
    
    /**
     * Same pattern as showAdditionalInfoSave, applied to the comment section's save control and
     * separator.
     */
    public final void showCommentSave()
  	{
      TextView saveCommentSeparator = (TextView) findViewById(R.id.saveCommentSeparator);
      saveCommentSeparator.setVisibility(View.VISIBLE);
     saveCommentView.setVisibility(View.VISIBLE);
     saveCommentView.setEnabled(true);
     saveCommentView.setTextColor(Color.parseColor("#2e3e59"));
      
      onEditModeEntered();
  	}
    
    /**
     * Swaps the top box's read-only views for their input layouts and seeds the inputs from the
     * displayed text. The type radios follow typeView, which beforeLoad sets to "Company" or
     * "Individual"; the company-mandatory marker appears only for Company. Rows are then hidden or
     * shown by customer.getIsPerson(), so the stored type, not the radio, decides the first
     * layout.
     */
    public final void enterTopBoxEdit()
    {
      typeView.setVisibility(View.GONE);
      LinearLayout layout = (LinearLayout) findViewById(R.id.customerTypeLayout);
      layout.setVisibility(View.VISIBLE);
      
      if(typeView.getText().equals("Company"))
      {
        RadioButton companyRadio = (RadioButton) findViewById(R.id.company);
        companyRadio.setChecked(true);

        RadioButton individualRadio = (RadioButton) findViewById(R.id.individual);
        individualRadio.setChecked(false);

        TextView compMandatoryText = (TextView) findViewById(R.id.companyMandatory);
        compMandatoryText.setVisibility(View.VISIBLE);
      }
      else
      {
        RadioButton companyRadio = (RadioButton) findViewById(R.id.company);
        companyRadio.setChecked(false);

        RadioButton individualRadio = (RadioButton) findViewById(R.id.individual);
        individualRadio.setChecked(true);
      }
      // A stored company hides every person-only row with its separator. A person re-shows only
      // the first-name and last-name rows, and the other rows stay as beforeLoad or the radio
      // listeners left them.
      if(customer.getIsPerson().equalsIgnoreCase("false"))
      {
        TableRow firstNameRow = (TableRow) findViewById(R.id.customerFirstNameLayout);
        firstNameRow.setVisibility(View.GONE);
        
        firstNameRow = (TableRow) findViewById(R.id.customerFirstNameSeparator);
        firstNameRow.setVisibility(View.GONE);
        
        TableRow lastNameRow = (TableRow) findViewById(R.id.customerLastNameLayout);
        lastNameRow.setVisibility(View.GONE);
        
        lastNameRow = (TableRow) findViewById(R.id.customerLastNameSeparator);
        lastNameRow.setVisibility(View.GONE);
        
        TableRow mobileRow = (TableRow) findViewById(R.id.mobilePhoneRow);
        mobileRow.setVisibility(View.GONE);
        
        mobileRow = (TableRow) findViewById(R.id.mobilePhoneRowSeparator);
        mobileRow.setVisibility(View.GONE);
        
        TableRow alternateEmailRow = (TableRow) findViewById(R.id.alternateEmailRow);
        alternateEmailRow.setVisibility(View.GONE);
        
        alternateEmailRow = (TableRow) findViewById(R.id.alternateEmailSeparator);
        alternateEmailRow.setVisibility(View.GONE);
        
        TableRow homePhoneRow = (TableRow) findViewById(R.id.homePhoneRow);
        homePhoneRow.setVisibility(View.GONE);
        
        homePhoneRow = (TableRow) findViewById(R.id.homePhoneRowSeparator);
        homePhoneRow.setVisibility(View.GONE);
        
        TableRow customerTitleRow = (TableRow) findViewById(R.id.customerTitleRow);
        customerTitleRow.setVisibility(View.GONE);
        
        customerTitleRow = (TableRow) findViewById(R.id.customerTitleRowSeparator);
        customerTitleRow.setVisibility(View.GONE);
        
        TableRow customerAltPhoneRow = (TableRow) findViewById(R.id.customerAltPhoneRow);
        customerAltPhoneRow.setVisibility(View.GONE);
        
        customerAltPhoneRow = (TableRow) findViewById(R.id.customerAltPhoneSeparator);
        customerAltPhoneRow.setVisibility(View.GONE);
      }
      else
      {
        TableRow firstNameRow = (TableRow) findViewById(R.id.customerFirstNameLayout);
        firstNameRow.setVisibility(View.VISIBLE);
        
        firstNameRow = (TableRow) findViewById(R.id.customerLastNameLayout);
        firstNameRow.setVisibility(View.VISIBLE);
        
       firstNameRow = (TableRow) findViewById(R.id.customerFirstNameSeparator);
       firstNameRow.setVisibility(View.VISIBLE);
        
       firstNameRow = (TableRow) findViewById(R.id.customerLastNameSeparator);
       firstNameRow.setVisibility(View.VISIBLE);
      }
      statusView.setVisibility(View.GONE);
      LinearLayout statusLayout = (LinearLayout) findViewById(R.id.customerStatusLayout);
      statusLayout.setVisibility(View.VISIBLE);
      
      phoneView.setVisibility(View.GONE);
      LinearLayout phoneLayout = (LinearLayout) findViewById(R.id.customerPhoneLayout);
      phoneLayout.setVisibility(View.VISIBLE);
      
      faxView.setVisibility(View.GONE);
      LinearLayout faxLayout = (LinearLayout) findViewById(R.id.customerFaxLayout);
      faxLayout.setVisibility(View.VISIBLE);
      
      emailView.setVisibility(View.GONE);
      LinearLayout emailLayout = (LinearLayout) findViewById(R.id.customerEmailLayout);
      emailLayout.setVisibility(View.VISIBLE);
      
      companyNameView.setVisibility(View.GONE);
      LinearLayout companyNameLayout = (LinearLayout) findViewById(R.id.customerCompanyNameLayout);
      companyNameLayout.setVisibility(View.VISIBLE);
      
      // Rebinds the same spinner id already bound in afterInitialize.
      statusSpinner = (Spinner) findViewById(R.id.customerStatus);
      
      firstNameField.setVisibility(View.VISIBLE);
      
      lastNameField.setVisibility(View.VISIBLE);
      
      // While editing, the combined name row and its separator are hidden in favour of the
      // separate first-name and last-name inputs.
      TableRow nameLayout = (TableRow) findViewById(R.id.customerNameLayout);
      nameLayout.setVisibility(View.GONE);
      
      TableRow nameSeparator = (TableRow) findViewById(R.id.customerNameSeparator);
      nameSeparator.setVisibility(View.GONE);
      
      // These values come from the read-only views. The click handler calls setSectionTitle right
      // after this method, and once details are loaded that call overwrites them with non-null
      // customerInfo values.
      phoneTextField.setText(phoneView.getText());
      faxField.setText(faxView.getText());
      emailField.setText(emailView.getText());
      companyNameField.setText(companyNameView.getText());
    }
    
    /**
     * Restores the read-only views and hides every input layout without clearing typed text. The
     * combined name row returns only for stored persons. customerFirstNameLayout is cast to
     * LinearLayout here but to TableRow elsewhere; both casts work because TableRow extends
     * LinearLayout.
     */
    public final void exitTopBoxEdit()
  	{
      
      typeView.setVisibility(View.VISIBLE);
      LinearLayout layout = (LinearLayout) findViewById(R.id.customerTypeLayout);
      layout.setVisibility(View.GONE);
      
      statusView.setVisibility(View.VISIBLE);
      LinearLayout statusLayout = (LinearLayout) findViewById(R.id.customerStatusLayout);
      statusLayout.setVisibility(View.GONE);
      
      phoneView.setVisibility(View.VISIBLE);
      LinearLayout phoneLayout = (LinearLayout) findViewById(R.id.customerPhoneLayout);
      phoneLayout.setVisibility(View.GONE);
      
      faxView.setVisibility(View.VISIBLE);
      LinearLayout faxLayout = (LinearLayout) findViewById(R.id.customerFaxLayout);
      faxLayout.setVisibility(View.GONE);
      
      emailView.setVisibility(View.VISIBLE);
      LinearLayout emailLayout = (LinearLayout) findViewById(R.id.customerEmailLayout);
      emailLayout.setVisibility(View.GONE);
      
      firstNameField.setVisibility(View.GONE);
      LinearLayout firstNameLayout = (LinearLayout) findViewById(R.id.customerFirstNameLayout);
      firstNameLayout.setVisibility(View.GONE);
      
      lastNameField.setVisibility(View.GONE);
      LinearLayout lastNameLayout = (LinearLayout) findViewById(R.id.customerLastNameLayout);
      lastNameLayout.setVisibility(View.GONE);
      
      TableRow firstNameRow = (TableRow) findViewById(R.id.customerFirstNameSeparator);
      firstNameRow.setVisibility(View.GONE);
      
      firstNameRow = (TableRow) findViewById(R.id.customerLastNameSeparator);
      firstNameRow.setVisibility(View.GONE);
      
      companyNameView.setVisibility(View.VISIBLE);
      LinearLayout companyNameLayout = (LinearLayout) findViewById(R.id.customerCompanyNameLayout);
      companyNameLayout.setVisibility(View.GONE);
      
      TextView compText = (TextView) findViewById(R.id.companyMandatory);
      compText.setVisibility(View.GONE);
      
      if(customer.getIsPerson().equalsIgnoreCase("true"))
      {
        TableRow name = (TableRow) findViewById(R.id.customerNameLayout);
        name.setVisibility(View.VISIBLE);
        
        name = (TableRow) findViewById(R.id.customerNameSeparator);
        name.setVisibility(View.VISIBLE);
      }
  	}
    
    /**
     * inactiveView holds the TextHelper.toYesNo text set in beforeLoad. The text "No" selects
     * activeRadio and any other text selects inactiveRadio. Both radios are set explicitly because
     * the listeners keep them exclusive in code.
     */
    public final void enterAdditionalInfoEdit()
  	{
      inactiveView.setVisibility(View.GONE);
      LinearLayout statusLayout = (LinearLayout) findViewById(R.id.customerInactiveLayout);
      statusLayout.setVisibility(View.VISIBLE);
     
      if(inactiveView.getText().equals("No"))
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
      LinearLayout titleLayout = (LinearLayout) findViewById(R.id.customerTitleLayout);
      titleLayout.setVisibility(View.VISIBLE);
      
      alternateEmailView.setVisibility(View.GONE);
      LinearLayout altEmailLayout = (LinearLayout) findViewById(R.id.customerAltEmailLayout);
      altEmailLayout.setVisibility(View.VISIBLE);
      
      alternatePhoneView.setVisibility(View.GONE);
      LinearLayout altPhoneLayout = (LinearLayout) findViewById(R.id.customerAltPhoneLayout);
      altPhoneLayout.setVisibility(View.VISIBLE);
      
      mobilePhoneView.setVisibility(View.GONE);
      LinearLayout mobilePhoneLayout = (LinearLayout) findViewById(R.id.customerMobilePhoneLayout);
      mobilePhoneLayout.setVisibility(View.VISIBLE);
      
      homePhoneView.setVisibility(View.GONE);
      LinearLayout homePhoneLayout = (LinearLayout) findViewById(R.id.customerHomePhoneLayout);
      homePhoneLayout.setVisibility(View.VISIBLE);
      
      webAddressView.setVisibility(View.GONE);
      LinearLayout webAddressLayout = (LinearLayout) findViewById(R.id.customerWebAddressLayout);
      webAddressLayout.setVisibility(View.VISIBLE);
      
      // Looked up by the same id as webAddressField, so the seeded text lands in the input that
      // ProspectSaveTask reads.
      EditText webAddressEditText = (EditText) findViewById(R.id.customerWebAddressText);
      titleField.setText(titleView.getText());
      alternateEmailField.setText(alternateEmailView.getText());
      alternatePhoneField.setText(alternatePhoneView.getText());
      mobilePhoneField.setText(mobilePhoneView.getText());
      homePhoneField.setText(homePhoneView.getText());
      webAddressEditText.setText(webAddressView.getText());
  	}
    
    /**
     * Shows each read-only additional-info view again and hides its input layout. Typed text stays
     * in the inputs until the next enterAdditionalInfoEdit reseeds them.
     */
    public final void exitAdditionalInfoEdit()
  	{
      inactiveView.setVisibility(View.VISIBLE);
      LinearLayout inactiveLayout = (LinearLayout) findViewById(R.id.customerInactiveLayout);
      inactiveLayout.setVisibility(View.GONE);
      
      titleView.setVisibility(View.VISIBLE);
      LinearLayout titleLayout = (LinearLayout) findViewById(R.id.customerTitleLayout);
      titleLayout.setVisibility(View.GONE);
      
      alternateEmailView.setVisibility(View.VISIBLE);
      LinearLayout altEmailLayout = (LinearLayout) findViewById(R.id.customerAltEmailLayout);
      altEmailLayout.setVisibility(View.GONE);
      
      alternatePhoneView.setVisibility(View.VISIBLE);
      LinearLayout altPhoneLayout = (LinearLayout) findViewById(R.id.customerAltPhoneLayout);
      altPhoneLayout.setVisibility(View.GONE);
      
      mobilePhoneView.setVisibility(View.VISIBLE);
      LinearLayout mobilePhoneLayout = (LinearLayout) findViewById(R.id.customerMobilePhoneLayout);
      mobilePhoneLayout.setVisibility(View.GONE);
      
      homePhoneView.setVisibility(View.VISIBLE);
      LinearLayout homePhoneLayout = (LinearLayout) findViewById(R.id.customerHomePhoneLayout);
      homePhoneLayout.setVisibility(View.GONE);
      
      webAddressView.setVisibility(View.VISIBLE);
      LinearLayout webAddressLayout = (LinearLayout) findViewById(R.id.customerWebAddressLayout);
      webAddressLayout.setVisibility(View.GONE);
  	}
    
    /**
     * commentField is the same view as commentsField, since both are bound to
     * R.id.customerCommentsText. It is seeded from the displayed comments before setSectionTitle
     * refills it from customerInfo.
     */
    public final void enterCommentsEdit()
  	{     
      commentsView.setVisibility(View.GONE);
      LinearLayout commentLayout = (LinearLayout) findViewById(R.id.customerCommentsLayout);
      commentLayout.setVisibility(View.VISIBLE);
      
      EditText commentField = (EditText) findViewById(R.id.customerCommentsText);
      commentField.setText(commentsView.getText());
      
  	}
    
    /**
     * Hides the comment input without clearing it; reopening the section reseeds it from
     * commentsView.
     */
    public final void exitCommentsEdit()
  	{
      commentsView.setVisibility(View.VISIBLE);
      LinearLayout commentLayout = (LinearLayout) findViewById(R.id.customerCommentsLayout);
      commentLayout.setVisibility(View.GONE);
  	}
    
    /**
     * Runs all four fills in order. Each fill checks customerInfo itself as well; this outer check
     * skips all four calls before DetailLoadTask delivers.
     */
    public final void fillAllFields() {
		if (customerInfo != null) {
			fillTopBox();
			fillAdditionalInfo();
			fillComments();
			refreshCustomFields();
		}
	}
    
    /**
     * Linear search of statusList by internal id. For example, with ids "3", "8", "12" and status
     * "8", it returns 1 and sets selectedStatus to the second entry. With no match it returns 0
     * and leaves selectedStatus unchanged. The result is boxed because callers pass it straight to
     * setSelection.
     */
    public final Integer findStatusIndex(String status)
    {
      Integer result = 0;
      for (int i = 0; i < statusList.size(); i++) 
      {
        if (statusList.get(i).getInternalId().equals(status))
        {
          result = (Integer) i;
          selectedStatus = statusList.get(i);
          break;
        }
      }
      return result;
    }   
    
    /**
     * Item id 0 is the only entry added in onCreateOptionsMenu. Its address text is appended as-is
     * to a geo: URI with 0,0 coordinates and a q query, which map apps resolve by search. An empty
     * address shows an alert instead. Other ids go to the superclass's onOptionsItemSelected.
     */
    @Override
	public final boolean handleOptionsItem(MenuItem item)
	{
    	boolean result;
	    switch(item.getItemId()) 
	    {
	        case 0:
	          CharSequence address = addressView.getText();
	          if (address.equals(""))
	          {
	            DialogHelper.showAlert(selfRef, "Cannot show map with empty address.");            
	          }
	          else
	          {
	            Uri uri = Uri.parse("geo:0,0?q=" + address);
	            Intent i = new Intent(Intent.ACTION_VIEW, uri);
	            startActivity(i);
	          }
	          result = true;
	          break;
		    default:
		    	result = super.onOptionsItemSelected(item);
		    	break;
	    }
	    return result;
	}
    
    /**
     * Binds views, builds the status spinner from stored statuses, restores the record and
     * installs the edit, save and sub-navigation listeners. Order matters here. statusList must be
     * assigned before the adapter is built on it. customer must be resolved before the final
     * isPerson branch and before any listener dereferences it.
     */
    @Override
	public final void afterInitialize(Bundle icicle)
	{
		setContentView(R.layout.customer_detail);
		selfRef = this;
	    // Marks the prospects entity as the current page in shared app state; beforeLoad sets it
	    // again.
	    appState.setPageIndex(EntityType.PROSPECTS.getId());
	    appState.setLastResultCount(1000);
	    
	    ((TextView)findViewById(R.id.topBarText)).setText("Prospect Detail");
	    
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
	    firstNameField = (EditText) findViewById(R.id.customerFirstNameText);
	    lastNameField = (EditText) findViewById(R.id.customerLastNameText);
	    nameView = (TextView) findViewById(R.id.name);
	    saveAllView = (TextView) findViewById(R.id.saveAll);
	    saveTopBoxView = (TextView) findViewById(R.id.saveTopBox);
		saveAdditionalInfoView = (TextView) findViewById(R.id.saveAdditionalInfoBox);
		saveCommentView = (TextView) findViewById(R.id.saveCommentBox);
		companyNameField = (EditText) findViewById(R.id.customerCompanyNameText);
		phoneField = (EditText) findViewById(R.id.customerPhoneText);
		// DialerKeyListener limits input in the phone fields to dialable characters.
		phoneField.setKeyListener(DialerKeyListener.getInstance());
		commentsField = (EditText) findViewById(R.id.customerCommentsText);
		homePhoneField = (EditText) findViewById(R.id.customerHomePhoneText);
		homePhoneField.setKeyListener(DialerKeyListener.getInstance());
		alternatePhoneField = (EditText) findViewById(R.id.customerAltPhoneText);
		alternatePhoneField.setKeyListener(DialerKeyListener.getInstance());
		alternateEmailField = (EditText) findViewById(R.id.customerAltEmailText);
		mobilePhoneField = (EditText) findViewById(R.id.customerMobilePhoneText);
		mobilePhoneField.setKeyListener(DialerKeyListener.getInstance());
		webAddressField = (EditText) findViewById(R.id.customerWebAddressText);
		phoneTextField = (EditText) findViewById(R.id.customerPhoneText);
		phoneTextField.setKeyListener(DialerKeyListener.getInstance());
		emailField = (EditText) findViewById(R.id.customerEmailText);
		titleField = (EditText) findViewById(R.id.customerTitleText);
		faxField = (EditText) findViewById(R.id.customerFaxText);

		casesButton = (Button) findViewById(R.id.casesSubNav);
		contactsButton = (Button) findViewById(R.id.contactsSubNav);
		opportunityButton = (Button) findViewById(R.id.opportunitySubNav);
		quoteButton = (Button) findViewById(R.id.quoteSubNav);

		statusSpinner = (Spinner) findViewById(R.id.customerStatus);

		// position indexes statusList directly. The adapter must therefore always be built on the
		// current list object, and StatusLoadTask rebuilds both together.
		statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectedStatus = statusList.get(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Can return an empty list on first use. In that case DetailLoadTask joins StatusLoadTask
		// to fetch and store the statuses.
		statusList = getDbAdapter().getCustomerStatuses();
		statusAdapter = new ArrayAdapter<CustomerStatus>(this,
				android.R.layout.simple_spinner_item, statusList);
		statusSpinner.setAdapter(statusAdapter);
		statusAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// A fresh start has no saved state, so the launching intent's extras supply the same three
		// keys that onSaveInstanceState writes.
		if (icicle == null) {
			icicle = getIntent().getExtras();
		}

		customer = (Customer) icicle.getSerializable("customer");
		searched = icicle.getBoolean("isSearched");
		hashKey = icicle.getString("hashKey");

		// Replaces the deserialized customer with appState's instance for hashKey. Later rendering
		// and ProspectSaveTask's field copy work on that shared object.
		customer = appState.getCustomerById(hashKey);

		// All four save controls call the inherited saveCustomFields, whichever section they sit
		// in.
		View.OnClickListener saveListener = new View.OnClickListener() {
			public void onClick(View v) {
				saveCustomFields();
			}
		};

		saveAllView.setOnClickListener(saveListener);
		saveAdditionalInfoView.setOnClickListener(saveListener);
		saveCommentView.setOnClickListener(saveListener);
		saveTopBoxView.setOnClickListener(saveListener);

		final TextView editCreditInfo = (TextView) findViewById(R.id.editTopBox);

		// The label text is the section's state: "Edit" means closed and "Cancel" means open.
		// beginEdit() gates both directions. Opening increments editCount, shows the inputs and
		// save controls, and refills from customerInfo through setSectionTitle. Cancelling
		// reverses this without saving. Example: open top box and comments (count 2), cancel top
		// box (1, save-all stays), cancel comments (0, save-all hides).
		editCreditInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (beginEdit()) {
					if (editCreditInfo.getText().toString()
							.equalsIgnoreCase("edit")) {
						editCount++;
						enterTopBoxEdit();
						showTopBoxSave();
						editCreditInfo.setText("Cancel");
						setSectionTitle("Top Box");
					} else {
						editCount--;
						exitTopBoxEdit();
						hideTopBoxSave();
						editCreditInfo.setText("Edit");
					}
				}
			}
		});

		final TextView editAdditionalInfoBox = (TextView) findViewById(R.id.editAdditionalInfoBox);

		// Same toggle for the additional-info section. setSectionTitle("Additional Info") refills
		// only these inputs once details are loaded.
		editAdditionalInfoBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (beginEdit()) {
					if (editAdditionalInfoBox.getText().toString()
							.equalsIgnoreCase("edit")) {
						editCount++;
						enterAdditionalInfoEdit();
						showAdditionalInfoSave();
						editAdditionalInfoBox.setText("Cancel");
						setSectionTitle("Additional Info");
					} else {
						editCount--;
						exitAdditionalInfoEdit();
						hideAdditionalInfoSave();
						editAdditionalInfoBox.setText("Edit");
					}
				}
			}
		});

		final TextView editCommentBox = (TextView) findViewById(R.id.editCommentBox);

		// Same toggle for the comment section. setSectionTitle("Comments") refills only the
		// comment input.
		editCommentBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (beginEdit()) {
					if (editCommentBox.getText().toString()
							.equalsIgnoreCase("edit")) {
						editCount++;
						enterCommentsEdit();
						showCommentSave();
						editCommentBox.setText("Cancel");
						setSectionTitle("Comments");
					} else {
						editCount--;
						exitCommentsEdit();
						hideCommentSave();
						editCommentBox.setText("Edit");
					}
				}
			}
		});

		// searched chooses the server-backed list activity or the local one. Either way the target
		// receives the customer, its internal id and subNavigation set to true.
		casesButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i;
				if (searched)
				{
					i = new Intent(ProspectDetailActivity.this,
							ServerSubNavigationCaseListActivity.class);
				}
				else
				{
					i = new Intent(ProspectDetailActivity.this,
							SubNavigationCaseListActivity.class); 
				}

				i.putExtra("customer", customer);
				i.putExtra("customerId", customer.getInternalId());
				i.putExtra("subNavigation", true);

				startActivity(i);
			}
		});

		// Contacts sub-navigation; same target choice and extras as the cases button.
		contactsButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				Intent i; 
				if (searched)
				{
					i = new Intent(ProspectDetailActivity.this,
							ServerSubNavigationContactListActivity.class);
				}
				else
				{
					i = new Intent(ProspectDetailActivity.this,
							SubNavigationContactListActivity.class); 
				}
				i.putExtra("customer", customer);
				i.putExtra("customerId", customer.getInternalId());
				i.putExtra("subNavigation", true);

				startActivity(i);
			}
		});

		// Opportunity sub-navigation; same target choice and extras as the cases button.
		opportunityButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent i;
				if (searched)
				{
					i = new Intent(ProspectDetailActivity.this,
							ServerSubNavigationOpportunityListActivity.class);
				}
				else
				{
					i = new Intent(ProspectDetailActivity.this,
							SubNavigationOpportunityListActivity.class);
				}
				i.putExtra("customer", customer);
				i.putExtra("customerId", customer.getInternalId());
				i.putExtra("subNavigation", true);
				startActivity(i);
			}
		});

		// Quote sub-navigation; same target choice and extras as the cases button.
		quoteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i;
				if (searched) {
					i = new Intent(ProspectDetailActivity.this,
							ServerSubNavigationQuoteListActivity.class);
				} else {
					i = new Intent(ProspectDetailActivity.this,
							SubNavigationQuoteListActivity.class);
				}
				i.putExtra("customer", customer);
				i.putExtra("customerId", customer.getInternalId());
				i.putExtra("subNavigation", true);
				startActivity(i);
			}
		});

		// Sets the first row layout from the stored type. Persons see the combined name row and
		// lose the web address row and home phone separator. Companies lose every person-only row
		// and separator.
		if (customer.getIsPerson().equalsIgnoreCase("true")) {
			TableRow name = (TableRow) findViewById(R.id.customerNameLayout);
			name.setVisibility(View.VISIBLE);

			name = (TableRow) findViewById(R.id.customerNameSeparator);
			name.setVisibility(View.VISIBLE);

			name = (TableRow) findViewById(R.id.webAddressRow);
			name.setVisibility(View.GONE);

			name = (TableRow) findViewById(R.id.homePhoneRowSeparator);
			name.setVisibility(View.GONE);

		} else {
			TableRow firstNameRow = (TableRow) findViewById(R.id.customerFirstNameLayout);
			firstNameRow.setVisibility(View.GONE);

			firstNameRow = (TableRow) findViewById(R.id.customerFirstNameSeparator);
			firstNameRow.setVisibility(View.GONE);

			TableRow lastNameRow = (TableRow) findViewById(R.id.customerLastNameLayout);
			lastNameRow.setVisibility(View.GONE);

			lastNameRow = (TableRow) findViewById(R.id.customerLastNameSeparator);
			lastNameRow.setVisibility(View.GONE);

			TableRow mobileRow = (TableRow) findViewById(R.id.mobilePhoneRow);
			mobileRow.setVisibility(View.GONE);

			mobileRow = (TableRow) findViewById(R.id.mobilePhoneRowSeparator);
			mobileRow.setVisibility(View.GONE);

			TableRow alternateEmailRow = (TableRow) findViewById(R.id.alternateEmailRow);
			alternateEmailRow.setVisibility(View.GONE);

			alternateEmailRow = (TableRow) findViewById(R.id.alternateEmailSeparator);
			alternateEmailRow.setVisibility(View.GONE);

			TableRow homePhoneRow = (TableRow) findViewById(R.id.homePhoneRow);
			homePhoneRow.setVisibility(View.GONE);

			homePhoneRow = (TableRow) findViewById(R.id.homePhoneRowSeparator);
			homePhoneRow.setVisibility(View.GONE);

			TableRow customerTitleRow = (TableRow) findViewById(R.id.customerTitleRow);
			customerTitleRow.setVisibility(View.GONE);

			customerTitleRow = (TableRow) findViewById(R.id.customerTitleRowSeparator);
			customerTitleRow.setVisibility(View.GONE);

			TableRow customerAltPhoneRow = (TableRow) findViewById(R.id.customerAltPhoneRow);
			customerAltPhoneRow.setVisibility(View.GONE);

			customerAltPhoneRow = (TableRow) findViewById(R.id.customerAltPhoneSeparator);
			customerAltPhoneRow.setVisibility(View.GONE);

		}
	}
    
    /**
     * Before details load, any title starts DetailLoadTask for the customer's internal id and the
     * title is ignored; DetailLoadTask's delivery then fills everything. After loading, the four
     * known titles refill one section each, and a null or unknown title refills all of them.
     */
    @Override
    protected final void setSectionTitle(String title)
    {
      if(detailsLoaded)
      {
        if(title != null)
        {   
          if(title.equals("Top Box"))
          {
            fillTopBox(); 
          }
          else if(title.equals("Additional Info"))
          {
            fillAdditionalInfo();
          }
          else if(title.equals("Comments"))
          {
            fillComments();
          }
          else if(title.equals("Custom Fields"))
          {
            refreshCustomFields();
          }
          else
          {
            fillAllFields();
          }
        }
        else
        {
          fillAllFields();
        }
      }
      else
      {
        DetailLoadTask detailTask = new DetailLoadTask(this);
        detailTask.startWithId(customer.getInternalId());
      }
    }
    
    /**
     * Renders customer into the read-only views and installs the radio listeners. Phone, email and
     * address values are wrapped in underlined SpannableStrings, and Linkify then makes the phone
     * and email text tappable. Texts set here are read back later: typeView by enterTopBoxEdit and
     * inactiveView by enterAdditionalInfoEdit.
     */
    @Override
    public final void beforeLoad()
    {
      // Resets the open-section count. A leftover non-zero count would keep save-all visible in
      // onEditModeExited.
      editCount = 0;
      appState.setPageIndex(EntityType.PROSPECTS.getId());
      // Persons get no contacts sub-navigation, so that row and its separator are hidden. The
      // check uses case-sensitive equals.
      if (customer.getIsPerson().equals("true")) 
      {
        TableRow childRow = (TableRow) findViewById(R.id.contactSubNavRow);
        childRow.setVisibility(View.GONE);
        TableRow separator = (TableRow) findViewById(R.id.subNavSeparator);
        separator.setVisibility(View.GONE);
      }
      customerIdView.setText(customer.getName());
      if (customer.getPhone() != null)
      {
        SpannableString spanString = new SpannableString(customer.getPhone());
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        phoneView.setText(spanString);
      }
      faxView.setText(customer.getFax());
      if (customer.getEmail() != null)
      {
        SpannableString spanString = new SpannableString(customer.getEmail());
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        emailView.setText(spanString);
      }
      statusView.setText(customer.getFormattedEntityStatus());
      // Plain text is set first, so a null value clears the view; a non-null value is then
      // replaced by an underlined copy.
      alternatePhoneView.setText(customer.getAlternatePhone());
      if (customer.getAlternatePhone() != null)
      {
        SpannableString spanString = new SpannableString(customer.getAlternatePhone());
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        alternatePhoneView.setText(spanString);
      }
      homePhoneView.setText(customer.getHomePhone());
      if (customer.getHomePhone() != null)
      {
        SpannableString spanString = new SpannableString(customer.getHomePhone());
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        homePhoneView.setText(spanString);
      }
      mobilePhoneView.setText(customer.getMobilePhone());
      if (customer.getMobilePhone() != null)
      {
        SpannableString spanString = new SpannableString(customer.getMobilePhone());
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        mobilePhoneView.setText(spanString);
      }
      alternateEmailView.setText(customer.getAlternateEmail());
      if (customer.getAlternateEmail() != null)
      {
        SpannableString spanString = new SpannableString(customer.getAlternateEmail());
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        alternateEmailView.setText(spanString);
      }
      if (customer.getIsPerson().equalsIgnoreCase("true"))
      {
        typeView.setText("Individual");
        nameView.setText(customer.getFullName());
      }
      else
      {
        typeView.setText("Company");
      }
      salesRepView.setText(customer.getSalesRep());
      inactiveView.setText(TextHelper.toYesNo(customer.getIsInactive()));
      titleView.setText(customer.getTitle());
      webAddressView.setText(customer.getUrl());
      addressView.setText(customer.getAddress());
      companyNameView.setText(customer.getCompanyName());
      // The click handler maps customer.getMapAddress(), not the displayed address, and does
      // nothing when that value is empty.
      if (customer.getAddress() != null)
      {
        SpannableString spanString = new SpannableString(customer.getAddress());
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        addressView.setText(spanString);
        
        //Address link
        addressView.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            if (!customer.getMapAddress().equals(""))
            {
              Uri uri = Uri.parse("geo:0,0?q=" + customer.getMapAddress());
              Intent i = new Intent(Intent.ACTION_VIEW, uri);
              startActivity(i);
            }
          }  
        });
      }
      commentsView.setText(customer.getComments());
      // The created date is always formatted; the last-modified view is set only when a date
      // exists and otherwise keeps its layout text.
      createdView.setText(DateUtils.formatDateAndTime(customer.getDateCreated()));
      if(customer.getLastModifiedDate() != null)
      {
        lastModifiedView.setText(DateUtils.formatDateAndTime(customer.getLastModifiedDate()));
      }
      
   // Setting listeners for customer type radio buttons
      RadioButton individualRadio = (RadioButton) findViewById(R.id.individual);
      // Acts only when the radio becomes checked. The name inputs appear only while the top box is
      // open (label "Cancel"); person-only rows are shown either way. The home phone separator is
      // shown and then hidden again, so it ends hidden along with the web address row.
      individualRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
  		  public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
  		  {
  		    if (isChecked) 
  		    {
  		      TextView editTopBoxText = (TextView) findViewById(R.id.editTopBox);
  		      if(editTopBoxText.getText().toString().equalsIgnoreCase("cancel"))
  		      {
  		        TableRow firstNameRow = (TableRow) findViewById(R.id.customerFirstNameLayout);
  		        firstNameRow.setVisibility(View.VISIBLE);
  		        
  		        firstNameRow = (TableRow) findViewById(R.id.customerFirstNameSeparator);
  		        firstNameRow.setVisibility(View.VISIBLE);
  		        
  		        TableRow lastNameRow = (TableRow) findViewById(R.id.customerLastNameLayout);
  		        lastNameRow.setVisibility(View.VISIBLE);
  		        
  		        lastNameRow = (TableRow) findViewById(R.id.customerLastNameSeparator);
  		       lastNameRow.setVisibility(View.VISIBLE);
  		      }
  		      
  		        TableRow mobileRow = (TableRow) findViewById(R.id.mobilePhoneRow);
  		        mobileRow.setVisibility(View.VISIBLE);
  		        
  		        mobileRow = (TableRow) findViewById(R.id.mobilePhoneRowSeparator);
  		        mobileRow.setVisibility(View.VISIBLE);
  		        
  		        TableRow alternateEmailRow = (TableRow) findViewById(R.id.alternateEmailRow);
  		        alternateEmailRow.setVisibility(View.VISIBLE);
  		        
  		        alternateEmailRow = (TableRow) findViewById(R.id.alternateEmailSeparator);
  		        alternateEmailRow.setVisibility(View.VISIBLE);
  		        
  		        TableRow homePhoneRow = (TableRow) findViewById(R.id.homePhoneRow);
  		        homePhoneRow.setVisibility(View.VISIBLE);
  		        
  		        homePhoneRow = (TableRow) findViewById(R.id.homePhoneRowSeparator);
  		        homePhoneRow.setVisibility(View.VISIBLE);
  		        
  		        TableRow customerTitleRow = (TableRow) findViewById(R.id.customerTitleRow);
  		        customerTitleRow.setVisibility(View.VISIBLE);
  		        
  		        customerTitleRow = (TableRow) findViewById(R.id.customerTitleRowSeparator);
  		        customerTitleRow.setVisibility(View.VISIBLE);
  		        
  		        TableRow customerAltPhoneRow = (TableRow) findViewById(R.id.customerAltPhoneRow);
  		        customerAltPhoneRow.setVisibility(View.VISIBLE);

  		        
				customerAltPhoneRow = (TableRow) findViewById(R.id.customerAltPhoneSeparator);
				customerAltPhoneRow.setVisibility(View.VISIBLE);

				TableRow name = (TableRow) findViewById(R.id.webAddressRow);
				name.setVisibility(View.GONE);

				name = (TableRow) findViewById(R.id.homePhoneRowSeparator);
				name.setVisibility(View.GONE);

				TextView compText = (TextView) findViewById(R.id.companyMandatory);
				compText.setVisibility(View.GONE); 
  		      }
  		    }
  		  });

      RadioButton companyRadio = (RadioButton) findViewById(R.id.company);

      // Mirror of the individual listener. The company-mandatory marker appears only in edit mode,
      // every person-only row and separator is hidden, and the web address row is shown.
      companyRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

  		  public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
  		    if(isChecked) {

  		      TextView editTopBoxText = (TextView) findViewById(R.id.editTopBox);
  		      if(editTopBoxText.getText().toString().equalsIgnoreCase("cancel"))
  		      {
  		        TextView compText = (TextView) findViewById(R.id.companyMandatory);
  		      compText.setVisibility(View.VISIBLE);
  		      }
  		      
		        TableRow firstNameRow = (TableRow) findViewById(R.id.customerFirstNameLayout);
			        firstNameRow.setVisibility(View.GONE);
			        
			        firstNameRow = (TableRow) findViewById(R.id.customerFirstNameSeparator);
			        firstNameRow.setVisibility(View.GONE);
			        
			        TableRow lastNameRow = (TableRow) findViewById(R.id.customerLastNameLayout);
			        lastNameRow.setVisibility(View.GONE);
			        
			        lastNameRow = (TableRow) findViewById(R.id.customerLastNameSeparator);
			        lastNameRow.setVisibility(View.GONE);
			        
			        TableRow mobileRow = (TableRow) findViewById(R.id.mobilePhoneRow);
			        mobileRow.setVisibility(View.GONE);
			        
			        mobileRow = (TableRow) findViewById(R.id.mobilePhoneRowSeparator);
			        mobileRow.setVisibility(View.GONE);
			        
			        TableRow alternateEmailRow = (TableRow) findViewById(R.id.alternateEmailRow);
			        alternateEmailRow.setVisibility(View.GONE);
			        
			        alternateEmailRow = (TableRow) findViewById(R.id.alternateEmailSeparator);
			        alternateEmailRow.setVisibility(View.GONE);
			        
			        TableRow homePhoneRow = (TableRow) findViewById(R.id.homePhoneRow);
			        homePhoneRow.setVisibility(View.GONE);
			        
			        homePhoneRow = (TableRow) findViewById(R.id.homePhoneRowSeparator);
			        homePhoneRow.setVisibility(View.GONE);
			        
			        TableRow customerTitleRow = (TableRow) findViewById(R.id.customerTitleRow);
			        customerTitleRow.setVisibility(View.GONE);
			        
			        customerTitleRow = (TableRow) findViewById(R.id.customerTitleRowSeparator);
			        customerTitleRow.setVisibility(View.GONE);
			        
			        TableRow customerAltPhoneRow = (TableRow) findViewById(R.id.customerAltPhoneRow);
			        customerAltPhoneRow.setVisibility(View.GONE);
			        
			        customerAltPhoneRow = (TableRow) findViewById(R.id.customerAltPhoneSeparator);
			        customerAltPhoneRow.setVisibility(View.GONE);
			        
	        TableRow name = (TableRow) findViewById(R.id.webAddressRow);
	        name.setVisibility(View.VISIBLE);
			        
  		    }
  		  }
  		});
      
   // Setting listeners for customer status radio buttons
      
      RadioButton activeRadio = (RadioButton) findViewById(R.id.activeRadio);
        
        // activeRadio and inactiveRadio are kept exclusive in code: checking either one unchecks
        // the other.
        activeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {      
          public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
          {      
            if(isChecked) 
            {   
              RadioButton inactiveRadio = (RadioButton) findViewById(R.id.inactiveRadio);
              inactiveRadio.setChecked(false);
            }
            else
            {     
              RadioButton activeRadio = (RadioButton) findViewById(R.id.activeRadio);
              activeRadio.setChecked(false);
            }   
          }   
        });
        
        RadioButton inactiveRadio = (RadioButton) findViewById(R.id.inactiveRadio);
        
        inactiveRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {      
          public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
          {      
            if(isChecked) 
            {  
              RadioButton activeRadio = (RadioButton) findViewById(R.id.activeRadio);
              activeRadio.setChecked(false);
            }
            else
            { 
              RadioButton inactiveRadio = (RadioButton) findViewById(R.id.inactiveRadio);
              inactiveRadio.setChecked(false);
            }   
          }   
        });
        // Runs after the underlined texts are set, so links attach to the final text of each view.
        Linkify.addLinks(phoneView, Linkify.PHONE_NUMBERS); 
        Linkify.addLinks(alternatePhoneView, Linkify.PHONE_NUMBERS); 
        Linkify.addLinks(mobilePhoneView, Linkify.PHONE_NUMBERS); 
        Linkify.addLinks(homePhoneView, Linkify.PHONE_NUMBERS); 
        Linkify.addLinks(emailView, Linkify.EMAIL_ADDRESSES); 
        Linkify.addLinks(alternateEmailView, Linkify.EMAIL_ADDRESSES); 
        
        // Make map link
        makeMapLink(addressView);
    }
    
    /**
     * The branch follows the individual radio, not the stored type. Individuals need both names
     * and everyone else needs a company name. The first missing value shows one alert and returns
     * false, so with both names blank only the first-name alert appears. Text is compared without
     * trimming.
     */
    @Override
	public final boolean validateFields()
	{
      RadioButton individualRadio = (RadioButton) findViewById(R.id.individual);
      if(individualRadio.isChecked())
      {
        String firstName  = firstNameField.getText().toString();
        String lastName = lastNameField.getText().toString();
        
        if(firstName.equals(""))
        {
          DialogHelper.showAlert(this, "Please Enter First Name!");
          return false;
        }
        else if(lastName.equals(""))
        {
          DialogHelper.showAlert(this, "Please Enter Last Name!");
          return false;
        }
      }
      else
      {
        String companyName  = companyNameField.getText().toString();
        if(companyName.equals(""))
        {
          DialogHelper.showAlert(this, "Please Enter Company Name!");
          return false;
        }
      }
      return true;
	}
    
    /**
     * Adds menu item id 0, which handleOptionsItem handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
      super.onCreateOptionsMenu(menu);
      menu.add(0, 0, 0, "Show Address on Map").setIcon(R.drawable.menu_location);
      return true;
    }
    
    /**
     * Writes the same three keys that afterInitialize reads, so a recreated screen resolves the
     * same record and search mode.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

      super.onSaveInstanceState(outState);

      outState.putSerializable("customer", customer);
      outState.putBoolean("isSearched", searched);
      outState.putString("hashKey", hashKey);
    }

    /**
     * Gives the superclass a ProspectSaveTask bound to this activity.
     */
    @Override
    public final BaseTask<ProspectDetailActivity> createSaveTask()
    {
  	  return new ProspectSaveTask(this);
    }
    
    /**
     * Shows and enables save-all unconditionally; only the exit path consults editCount.
     */
    @Override
    public final void onEditModeEntered()
    {
      saveAllView.setVisibility(View.VISIBLE);
      saveAllView.setEnabled(true);
      saveAllView.setTextColor(Color.parseColor("#2e3e59"));
    }
    
    /**
     * Hides and disables save-all only once no section remains open.
     */
    @Override
    public final void onEditModeExited()
    {
      if(editCount == 0)
      {
        saveAllView.setVisibility(View.GONE);
        saveAllView.setEnabled(false);
        saveAllView.setTextColor(Color.parseColor("#999999"));
      }
    }
    
    /**
     * Reveals and enables the top box save control and its separator, then forces save-all
     * visible.
     */
    public final void showTopBoxSave()
  	{
  		TextView saveTopBoxSeparator = (TextView) findViewById(R.id.saveTopBoxSeparator);
   		saveTopBoxSeparator.setVisibility(View.VISIBLE);
   		saveTopBoxView.setVisibility(View.VISIBLE);
   		saveTopBoxView.setEnabled(true);
   		saveTopBoxView.setTextColor(Color.parseColor("#2e3e59"));
   		onEditModeEntered();
  	}
    
    /**
     * Hides the additional-info save control and its separator; save-all hides too only when
     * editCount is already 0.
     */
    public final void hideAdditionalInfoSave()
  	{
       TextView saveAdditionalInfoSeparator = (TextView) findViewById(R.id.saveAdditionalInfoSeparator);
       saveAdditionalInfoSeparator.setVisibility(View.GONE);
       saveAdditionalInfoView.setVisibility(View.GONE);
       saveAdditionalInfoView.setEnabled(false);
       saveAdditionalInfoView.setTextColor(Color.parseColor("#999999"));
       onEditModeExited();
  	}
    
    /**
     * Background save. It builds a CustomerInfo from the activity's inputs and radios, saves it
     * through CustomerBal, copies Customer fields between the result and the activity's customer,
     * and then updates local prospect, customer or lead storage.
     */
    static final class ProspectSaveTask extends SaveTask<ProspectDetailActivity>
    {
  		public ProspectSaveTask(ProspectDetailActivity context)
  	    {
                  super(context);
      }
  		
  		@Override
  		protected final TaskResult runInBackground(Map<String, Object> arg0) throws ServiceException, ConnectionException
      {
  			// When getContext returns null, nothing is saved, yet the task still returns the
  			// successful TaskResult created on the next line.
  			ProspectDetailActivity act = getContext();
        TaskResult tr = new TaskResult(true);
        if(act != null)
        {
          CustomerBal bal = new CustomerBal();
          Customer customer = null;
          String newStage;

          CustomerInfo info = new CustomerInfo();

          info.setFirstName(act.firstNameField.getText().toString().trim());
          info.setLastName(act.lastNameField.getText().toString().trim());
          info.setEmail(act.emailField.getText().toString().trim());
          
          // Status is sent only when the spinner exists and statusList is non-empty; otherwise
          // info's entity status is left unset.
          if (act.statusSpinner != null)
          {
            if (act.statusList != null && act.statusList.size() != 0) {
              info.setEntityStatus(act.selectedStatus.getInternalId());
            }
          }
          
          info.setCompanyName(act.companyNameField.getText().toString().trim());
          info.setPhone(act.phoneField.getText().toString().trim());
          info.setComments(act.commentsField.getText().toString().trim());
          info.setHomePhone(act.homePhoneField.getText().toString().trim());
          info.setAlternatePhone(act.alternatePhoneField.getText().toString()
              .trim());
          info.setAlternateEmail(act.alternateEmailField.getText().toString()
              .trim());
          info.setMobilePhone(act.mobilePhoneField.getText().toString().trim());
          info.setUrl(act.webAddressField.getText().toString().trim());
          // The internal id comes from the stored customer and identifies which record the edit
          // applies to.
          info.setInternalId(act.customer.getInternalId());
          info.setTitle(act.titleField.getText().toString().trim());
          info.setFax(act.faxField.getText().toString().trim());
          
          RadioButton activeRadio = (RadioButton) act
              .findViewById(R.id.activeRadio);

          // Any state other than activeRadio checked sends "true" for inactive, including the case
          // where neither radio is checked.
          if (activeRadio.isChecked()) {
            info.setIsInactive("false");
          } else {
            info.setIsInactive("true");
          }
          RadioButton individualRadio = (RadioButton) act
              .findViewById(R.id.individual);

          // For companies, the person-only name, home phone, mobile phone and alternate email
          // fields are sent as empty strings.
          if (individualRadio.isChecked()) {
            info.setIsPerson("true");
          } else {
            info.setIsPerson("false");
            info.setFirstName("");
            info.setLastName("");
            info.setHomePhone("");
            info.setMobilePhone("");
            info.setAlternateEmail("");
          }

          // Only changed custom-field data is attached, as collected by the inherited
          // collectChangedFieldData.
          info.setCustomFields(act.collectChangedFieldData());
          
          // The returned Customer feeds both the field copy into the activity's customer and the
          // local writes below.
          customer = bal.saveCustomer(info, act.appState.getLogin(), "editCustomer", 2);
          
          ReflectiveCopier.getInstance().copyFields(Customer.class, act.customer, customer);

          DBAdapter dbAdapter = act.getDbAdapter();
          
          // newStage is "" when no status is selected, which matches neither stage. Example: with
          // searched false and stage "_lead", the prospect count is decremented,
          // insertProspectRecordForCompany runs, the lead is inserted and the lead count is
          // incremented. With searched true, nothing local changes.
          newStage = act.selectedStatus != null ? act.selectedStatus.getStage() : "";
          if(!act.searched && (newStage.equals("_customer") || newStage.equals("_lead")))
          {
            //Decrement its count
            dbAdapter.decrementProspectCount(act.appState.getLogin());
            // delete the customer now 
            dbAdapter.insertProspectRecordForCompany(act.customer.getInternalId(), act.appState.getLogin().getUserId(), act.appState.getLogin().getUserRoleInternalId());
            
            if(newStage.equals("_customer"))
            {
              dbAdapter.saveCustomer(customer, act.appState.getLogin().getUserRoleInternalId(), act.appState.getLogin().getUserId().toString());
              dbAdapter.incrementRecordCount(act.appState.getLogin());
            }
            else if(newStage.equals("_lead"))
            {
              dbAdapter.insertLead(customer, act.appState.getLogin().getUserRoleInternalId(), act.appState.getLogin().getUserId().toString());
              dbAdapter.incrementLeadCount(act.appState.getLogin());
            }
          }
        }
  			return tr;
      }
  		
  		/**
  		 * Reports success through DialogHelper after the background save returns, if the activity
  		 * is still available.
  		 */
  		@Override
  		protected final void onDelivered(TaskResult tr)
      {
  			ProspectDetailActivity act = getContext();
  			if(act != null)
        {
  				DialogHelper.showMessageWithFinish(act, "Success", "Prospect has been edited successfully!", true);
        }
      }
  	  }
    
    /**
     * Loads full CustomerInfo for the id read from arg0 under "id" and stores it on the activity.
     * It joins StatusLoadTask when no statuses are stored.
     */
    static final class DetailLoadTask extends NetworkTask<ProspectDetailActivity>
    {
      public DetailLoadTask(ProspectDetailActivity context)
      {
        super(context, true, true, true);
      }
      
      @Override
      protected final TaskResult runInBackground(Map<String, Object> arg0) throws ServiceException,ConnectionException
      {
        CustomerDetailBal customerBal = null;
        StatusLoadTask statusLoad;

        ProspectDetailActivity act = getContext();
        
        TaskResult tr = new TaskResult(true);
        if (act != null)
        {
          customerBal = new CustomerDetailBal();
          act.customerInfo = customerBal.fetchCustomerInfo(
              arg0.get("id").toString(), act.appState.getLogin());

          // Check if statuses are available in the DB
          if ((act.statusList == null) || (act.statusList.size() == 0)) 
          {
            statusLoad = new StatusLoadTask(act);
            joinTask(statusLoad);
          }
        }
        return tr;
      }
      
      /**
       * Fills every section from the fresh info, then sets detailsLoaded so later setSectionTitle
       * calls refill fields instead of reloading.
       */
      @Override
      protected final void onDelivered(TaskResult tr)
      {
        ProspectDetailActivity act = getContext();
          
        if (act != null) 
        {
          act.fillAllFields();
          act.detailsLoaded = true;
        }
      }
    }
    
    /**
     * Makes sure customer statuses exist in the local database, then rebuilds the spinner from
     * them and selects the record's status.
     */
    static final class StatusLoadTask extends NetworkTask<ProspectDetailActivity> {
      public StatusLoadTask(ProspectDetailActivity context)
      {
        super(context, true, "Getting status list...");
      }
      
      /**
       * Rebinds the spinner before the background step, so onDelivered can set its adapter.
       */
      @Override
      protected final void onBeforeExecute()
      {
        ProspectDetailActivity act = getContext();
        if (act != null)
        {
          act.statusSpinner = (Spinner) act.findViewById(R.id.customerStatus);
        }
      }
      
      /**
       * Rereads statuses from the database and, only when there are none, fetches them from the
       * server and stores them. act.statusList stays the empty list here, and onDelivered reads
       * the stored rows back.
       */
      @Override
      protected final TaskResult runInBackground(Map<String, Object> arg0) throws ServiceException,ConnectionException 
      {
        CustomerStatusBal statusBal;
        DBAdapter dbAdapter;
        
        TaskResult tr = new TaskResult(true);
        
        ProspectDetailActivity act = getContext();
        if (act != null) 
        {
          dbAdapter = act.getDbAdapter();
          statusBal = new CustomerStatusBal();
          act.statusList = dbAdapter.getCustomerStatuses();
          if (act.statusList.size() == 0)
          {
            dbAdapter.saveCustomerStatuses(statusBal.fetchCustomerStatuses(act.appState.getLogin()));
          }
        }
        return tr;
      }
      
      /**
       * clear() empties the list object the old adapter still holds, and then the field points at
       * a fresh database read with a new adapter built on it. Selection prefers customerInfo's
       * status when it has loaded, otherwise the stored customer's status.
       */
      @Override
      protected final void onDelivered(TaskResult tr) 
      {
        ProspectDetailActivity act = getContext();
        if (act != null) 
        {
          DBAdapter dbAdapter = act.getDbAdapter();
          act.statusList.clear();
          act.statusList = dbAdapter.getCustomerStatuses();
          act.statusAdapter = new ArrayAdapter<CustomerStatus>(act,android.R.layout.simple_spinner_item, act.statusList);
          act.statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
          act.statusSpinner.setAdapter(act.statusAdapter);
          act.statusAdapter.notifyDataSetChanged();
          if(act.customerInfo == null)
          {
            act.statusSpinner.setSelection(act.findStatusIndex(act.customer.getEntityStatus()));
          }
          else
          {
            act.statusSpinner.setSelection(act.findStatusIndex(act.customerInfo.getEntityStatus()));
          }
        }
      }
    }

	/**
	 * Tells the superclass that this screen shows custom fields.
	 */
	@Override
	public final boolean hasCustomFields()
	{
		return true;
	}

	/**
	 * Prefers the loaded CustomerInfo's fields. Before DetailLoadTask delivers, it falls back to
	 * the stored customer's custom fields.
	 */
	@Override
	public final List<CustomFieldData> getCustomFieldData()
	{
		if(customerInfo != null)
		{
			return customerInfo.getCustomFields();
		}
		else
		{
			return customer.getCustomFields();
		}
	}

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
}
