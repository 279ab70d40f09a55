/*
 * Provides a form for creating a contact linked to a company, optionally prefilled from a
 * BusinessCard extra. onFormReady wires the fields, the company picker and the country and state
 * pickers. The picker is launched for a result that onActivityResult reads. loadCountries and
 * loadStates swap the free-text country and state fields for spinners when a synced country list
 * exists. canSubmit validates the form, and newSaveTask supplies SaveContactTask. That task copies
 * every field into a ContactInfo and calls ContactService.saveContact; on delivery it marks any
 * source business card as saved and closes the screen. Spinner choices are resolved through the
 * name and id lists, which have to stay position-aligned with the spinner adapters.
 */
package com.talbemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.DialerKeyListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterAddActivity;
import com.galrilin.orchid.beans.BusinessCard;
import com.galrilin.orchid.beans.ContactInfo;
import com.galrilin.orchid.beans.CountriesData;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.business.ContactService;
import com.galrilin.orchid.business.CountryService;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.BaseTask;
import com.galrilin.orchid.task.SaveTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.NavigationBar;

import java.util.ArrayList;
import java.util.Map;

public class ContactAddActivity extends MasterAddActivity {
  
  private ContactAddActivity hostActivity;
  
  private Customer customer;
  /**
   * The internal id of the company the new contact is linked to. It is taken from the "customer"
   * extra or from the picker result, and stays null until one of them supplies it.
   */
  private String companyInternalId;
  private EditText contactIdField;
  private EditText firstNameField;
  private EditText lastNameField;
  private EditText emailField;
  private EditText alternateEmailField;
  private EditText phoneField;
  private EditText officePhoneField;
  private EditText mobilePhoneField;
  private EditText homePhoneField;
  private EditText faxField;
  private EditText commentsField;
  private EditText cityField;
  private EditText addressField;
  private EditText zipField;
  private EditText stateField;
  private Spinner stateSpinner;
  private EditText countryField;
  private Spinner countrySpinner;
  private EditText titleField;
  private Button companyButton;
  private Button submitButton;
  /**
   * Static so that the static nested SaveContactTask can read it in onDelivered. onFormReady
   * resets it to null each time, so a card from an earlier form does not carry over.
   */
  private static BusinessCard businessCard;
  
  // spinner related fields
  ArrayList<String> countryNames;
  /**
   * The country spinner's selected position is used as an index into countryIds, so it must stay
   * aligned with countryNames. stateIds and stateNames work the same way for the state spinner.
   */
  ArrayList<String> countryIds;
  ArrayList<String> stateNames;
  ArrayList<String> stateIds;
  
  @Override
  public final void onFormReady() {
    
    setContentView(R.layout.contact_add_form);
    
    hostActivity = this;
    
    contactIdField = (EditText) findViewById(R.id.contactId);
    firstNameField = (EditText) findViewById(R.id.firstName);
    lastNameField = (EditText) findViewById(R.id.lastName);
    titleField = (EditText) findViewById(R.id.title);
    emailField = (EditText) findViewById(R.id.email);
    alternateEmailField = (EditText) findViewById(R.id.alternateEmail);
    phoneField = (EditText) findViewById(R.id.phone);
    // DialerKeyListener limits typing to the characters a phone dialer accepts. The zip field
    // below gets the same listener.
    phoneField.setKeyListener(DialerKeyListener.getInstance());
    officePhoneField = (EditText) findViewById(R.id.officePhone);
    officePhoneField.setKeyListener(DialerKeyListener.getInstance());
    mobilePhoneField = (EditText) findViewById(R.id.mobilePhone);
    mobilePhoneField.setKeyListener(DialerKeyListener.getInstance());
    homePhoneField = (EditText) findViewById(R.id.homePhone);
    homePhoneField.setKeyListener(DialerKeyListener.getInstance());
    faxField = (EditText) findViewById(R.id.fax);
    faxField.setKeyListener(DialerKeyListener.getInstance());
    commentsField = (EditText) findViewById(R.id.comments);
    cityField = (EditText) findViewById(R.id.city);
    addressField = (EditText) findViewById(R.id.address);
    zipField = (EditText) findViewById(R.id.zip);
    stateField = (EditText) findViewById(R.id.state);
    stateSpinner = (Spinner) findViewById(R.id.stateSpinner);
    countryField = (EditText) findViewById(R.id.customerCountryText);
    countrySpinner = (Spinner) findViewById(R.id.customerCountrySpinner);
    zipField.setKeyListener(DialerKeyListener.getInstance());
    companyButton = (Button) findViewById(R.id.company);
    companyButton.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        
        // Before the picker opens, the code counts stored contacts for this user id and role. If
        // the count is zero it shows an alert instead, so the picker is never opened with nothing
        // to choose from.
        int totalCountCompanies = getDbAdapter().countContactsById(
          appState.getLogin().getUserId().toString(),
          appState.getLogin().getUserRoleInternalId());
        
        if (totalCountCompanies == 0) {
          DialogHelper.showAlert(ContactAddActivity.this,
            "You cannot add Contacts until either you have Companies in Customer/Lead list or you have synchronized your Customer/Prospect/Lead list");
        }
        else {
          Intent selectCompanyIntent = new Intent(ContactAddActivity.this, SelectCompanyListActivity.class);
          selectCompanyIntent.putExtra("showIndividuals", false);
          // Request code 1 is not checked in onActivityResult; any returned result that carries
          // data is treated as a company pick.
          startActivityForResult(selectCompanyIntent, 1);
        }
        
      }
    });
    // A "customer" extra fixes the company in advance. The block at the next check then hides the
    // picker button, shows the name and sets companyInternalId.
    if (getIntent().getExtras() != null) {
      customer = (Customer) getIntent().getExtras().get("customer");
    }
    
    NavigationBar.buildNavigation(this);
    
    // Initialize Screen Heading
    TextView topBarText = (TextView) findViewById(R.id.topBarText);
    topBarText.setText("Contact Add Form");
    
    submitButton = (Button) findViewById(R.id.submit);
    submitButton.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        submit();
        
      }
    });
    
    if (customer != null) {
      TextView companyText = (TextView) findViewById(R.id.companyText);
      companyText.setText(customer.getName());
      companyText.setVisibility(View.VISIBLE);
      Button companyButton = (Button) findViewById(R.id.company);
      companyButton.setVisibility(View.GONE);
      companyInternalId = customer.getInternalId();
    }
    
    Bundle bundle = this.getIntent().getExtras();
    // Reset before reading the bundle so the static field never keeps a card from an earlier
    // launch.
    businessCard = null;
    if (bundle != null) {
      businessCard = (BusinessCard) bundle.getSerializable("businessCard");
      if (businessCard != null) {
        // populate form fields
        contactIdField.setText(businessCard.getFullName());
        firstNameField.setText(businessCard.getFirstName());
        lastNameField.setText(businessCard.getLastName());
        emailField.setText(businessCard.getEmail());
        alternateEmailField.setText(businessCard.getAlternateEmail());
        phoneField.setText(businessCard.getPhone());
        officePhoneField.setText(businessCard.getOfficePhone());
        mobilePhoneField.setText(businessCard.getMobilePhone());
        homePhoneField.setText(businessCard.getHomePhone());
        faxField.setText(businessCard.getFax());
        commentsField.setText(businessCard.getComments());
        addressField.setText(businessCard.getDefaultAddress());
        titleField.setText(businessCard.getTitle());
        // The card's company name only labels the button; companyInternalId is not set from the
        // card.
        companyButton.setText(businessCard.getCompany());
        addressField.setText(businessCard.getDefaultAddress());
        cityField.setText(businessCard.getCity());
        zipField.setText(businessCard.getZip());
        stateField.setText(businessCard.getState());
        countryField.setText(businessCard.getCountry());
        // Countries are loaded before states because loadStates reads the country spinner's
        // visibility and the selected country id. The country and state values are matched as ids.
        loadCountries(businessCard.getCountry());
        loadStates(businessCard.getState());
      }
    }
    else {
      // loadCountries("") runs only when there are no extras at all, and then no country is
      // preselected.
      loadCountries("");
    }
    
  }
  
  /**
   * Does something only when country-list sync is enabled for the current login and stored
   * countries exist. In that case the free-text country field is replaced by a spinner. The
   * argument is matched against countryIds, and an empty or unknown value leaves the spinner at
   * its default position.
   */
  private void loadCountries(final String country) {
    if (getDbAdapter().isCountryListSyncEnabled(ApplicationStateData.getInstance().getLogin())) {
      ArrayList<CountriesData.NSCountry> listCountries = this.getDbAdapter().getCountries();
      if (listCountries != null && listCountries.size() > 0) {
        countryNames = CountryService.getCountryNames(listCountries);
        countryIds = CountryService.getCountryIds(listCountries);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_button, countryNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        countrySpinner.setAdapter(dataAdapter);
        countrySpinner.setVisibility(View.VISIBLE);
        countryField.setVisibility(View.GONE);
        // A change of country reloads its states, keeping the chosen state where the country has it.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            
            AppLog.debug("ContactAddActivity", "country spinner item selected.." + position);
            // The id of the currently chosen state is passed along, so after a country change that
            // state is reselected only if the new country's list contains it. If the state spinner
            // is hidden, "" is passed and nothing is preselected.
            loadStates(stateSpinner.getVisibility() == View.VISIBLE
              ? stateIds.get(stateSpinner.getSelectedItemPosition()) : "");
            
          }
          
          @Override
          public void onNothingSelected(AdapterView<?> parent) {
            
          }
        });
        
        if (country != null && !country.equals("")) {
          
          int index = CountryService.indexOfItem(countryIds, country);
          if (index >= 0) {
            // Selecting with animation here can fire the listener above, which reloads the states
            // for this country.
            countrySpinner.setSelection(index, true);
          }
        }
      }
    }
  }
  
  /**
   * Filters all stored states down to the selected country's id. It falls back to the free-text
   * state field in three cases: the country spinner is hidden or sync is off, no states are
   * stored, or no state matches the country.
   */
  public final void loadStates(final String state) {
    if (countrySpinner.getVisibility() == View.VISIBLE
      && getDbAdapter().isCountryListSyncEnabled(ApplicationStateData.getInstance().getLogin())) {
      ArrayList<CountriesData.NSState> listStates = this.getDbAdapter().getStates();
      if (listStates != null && listStates.size() > 0) {
        listStates =
          CountryService
            .filterStatesByCountry(listStates, countryIds.get(countrySpinner.getSelectedItemPosition()));
        if (listStates != null && listStates.size() > 0) {
          stateNames = CountryService.getStateNames(listStates);
          stateIds = CountryService.getStateIds(listStates);
          ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_button, stateNames);
          dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
          stateSpinner.setAdapter(dataAdapter);
          stateSpinner.setVisibility(View.VISIBLE);
          stateField.setVisibility(View.GONE);
          stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
              AppLog.debug("ContactAddActivity", "state spinner item selected.." + position);
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
              
            }
          });
          // Like the country, the state argument is an id. For example, "CA" is looked up in
          // stateIds, and if found at index 4, position 4 is selected.
          if (state != null && !state.equals("")) {
            int index = CountryService.indexOfItem(stateIds, state);
            if (index >= 0) {
              stateSpinner.setSelection(index, true);
            }
          }
          
        }
        else {
          stateSpinner.setVisibility(View.GONE);
          stateField.setVisibility(View.VISIBLE);
        }
      }
      else {
        stateSpinner.setVisibility(View.GONE);
        stateField.setVisibility(View.VISIBLE);
      }
    }
    else {
      stateSpinner.setVisibility(View.GONE);
      stateField.setVisibility(View.VISIBLE);
    }
    
  }
  
  @Override
  public final String getRecordType() {
    return "contact";
  }
  
  /**
   * Requires a contact id and some source of company. The id is checked untrimmed, so spaces alone
   * pass. A card-prefilled form also passes without a picked company, and then saves with a null
   * companyInternalId.
   */
  @Override
  public final boolean canSubmit() {
    boolean rc = false;
    
    if ((contactIdField.getText().toString()).equals("")) {
      DialogHelper.showAlert(hostActivity, "Please Enter Contact Id!");
    }
    else if (customer == null && companyInternalId == null && businessCard == null) {
      DialogHelper.showAlert(hostActivity, "Please Select a Company!");
    }
    else {
      rc = true;
    }
    
    return rc;
  }
  
  @Override
  public final boolean isCustomFieldsEnabled() {
    return true;
  }
  
  /**
   * Static nested task. It reaches the form only through getContext(), and both steps do nothing
   * if that returns null.
   */
  static final class SaveContactTask extends SaveTask<ContactAddActivity> {
    
    public SaveContactTask(ContactAddActivity activity) {
      super(activity);
    }
    
    @Override
    protected final TaskResult runInBackground(Map<String, Object> inputData) throws ServiceException, ConnectionException {
      ContactAddActivity activity = getContext();
      // The result is always successful; failures reach the caller only as a thrown
      // ServiceException or ConnectionException.
      TaskResult rc = new TaskResult(true);
      if (activity != null) {
        ContactService service = new ContactService();
        ContactInfo contactInfo = new ContactInfo();
        
        // Every text field is trimmed before it is stored, even though canSubmit checked the
        // untrimmed contact id.
        contactInfo.setContactId(activity.contactIdField.getText().toString().trim());
        contactInfo.setFirstName(activity.firstNameField.getText().toString().trim());
        contactInfo.setLastName(activity.lastNameField.getText().toString().trim());
        contactInfo.setEmail(activity.emailField.getText().toString().trim());
        contactInfo.setAlternateEmail(activity.alternateEmailField.getText().toString().trim());
        contactInfo.setPhone(activity.phoneField.getText().toString().trim());
        contactInfo.setOfficePhone(activity.officePhoneField.getText().toString().trim());
        contactInfo.setHomePhone(activity.homePhoneField.getText().toString().trim());
        contactInfo.setMobilePhone(activity.mobilePhoneField.getText().toString().trim());
        contactInfo.setFax(activity.faxField.getText().toString().trim());
        contactInfo.setComments(activity.commentsField.getText().toString().trim());
        contactInfo.setCity(activity.cityField.getText().toString().trim());
        contactInfo.setAddress(activity.addressField.getText().toString().trim());
        contactInfo.setZip(activity.zipField.getText().toString().trim());
        contactInfo.setTitle(activity.titleField.getText().toString().trim());
        // May be null when the company came only from a business card.
        contactInfo.setCompanyInternalId(activity.companyInternalId);
        contactInfo.setCustomFields(activity.collectCustomFieldData());
        
        // The spinner's id is used only when the spinner is visible, has a selection and its ids
        // are loaded. For example, position 2 sends countryIds.get(2). Otherwise the typed text is
        // sent.
        if (activity.countrySpinner.getVisibility() == View.VISIBLE
          && activity.countrySpinner.getSelectedItemPosition() >= 0 && activity.countryIds != null) {
          String country = activity.countryIds.get(activity.countrySpinner.getSelectedItemPosition());
          contactInfo.setCountry(country);
          AppLog.debug("ContactAddActivity", "Selected Country id = " + country);
        }
        else {
          contactInfo.setCountry(activity.countryField.getText().toString().trim());
          AppLog.debug("ContactAddActivity", ">> ---------- Country = " + contactInfo.getCountry());
        }
        
        // The state follows the same rule as the country, using stateIds and the free-text state
        // field.
        if (activity.stateSpinner.getVisibility() == View.VISIBLE
          && activity.stateSpinner.getSelectedItemPosition() >= 0 && activity.stateIds != null) {
          String state = activity.stateIds.get(activity.stateSpinner.getSelectedItemPosition());
          contactInfo.setState(state);
          AppLog.debug("ContactAddActivity", "Selected State id = " + state);
        }
        else {
          contactInfo.setState(activity.stateField.getText().toString().trim());
          AppLog.debug("ContactAddActivity", ">> ---------- State = " + contactInfo.getState());
        }
        service.saveContact(contactInfo, activity.appState.getLogin(), "addContact");
      }
      return rc;
    }
    
    @Override
    protected final void onDelivered(TaskResult output) {
      ContactAddActivity activity = getContext();
      if (activity != null) {
        // For a form prefilled from a card, the card is given a saved status and stored again
        // through the app-wide database adapter. This happens before the success dialog closes the
        // screen.
        if (businessCard != null) {
          businessCard.setStatus("_savedToNetsuite");
          
          ApplicationStateData appStateData = ApplicationStateData.getInstance();
          appStateData.getDbAdapter().saveBusinessCard(appStateData.getLogin(), businessCard);
        }
        
        DialogHelper.showMessageWithFinish(activity, "Success", "Contact has been added successfully!", true);
        
      }
    }
    
  }
  
  @Override
  public final BaseTask<ContactAddActivity> newSaveTask() {
    return new SaveContactTask(this);
  }
  
  /**
   * Any result that carries data replaces customer and companyInternalId from its "company" extra,
   * whatever the result code. A cancel that returns no data keeps the earlier choice.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    AppLog.verboseInt("Request Code", requestCode);
    AppLog.verboseInt("Result Code", resultCode);
    if (data != null) {
      customer = (Customer) data.getExtras().get("company");
      companyButton.setText(customer.getName());
      companyInternalId = customer.getInternalId();
    }
  }
  
}
