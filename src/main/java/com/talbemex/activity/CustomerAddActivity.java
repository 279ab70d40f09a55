/*
 * Builds a form for adding a customer as either an individual or a company, checks the required
 * names, and saves the record in a background task. onFormReady binds every input and keeps submit
 * disabled. It fills the status spinner from the local database, or starts a loader task when that
 * list is empty; the task fetches statuses, stores them and then refills the spinner. When country
 * sync is enabled and countries are stored, spinners replace the free-text country and state
 * fields, and each country pick reloads the matching states. SaveCustomerTask, supplied through
 * newSaveTask, copies every field into a CustomerInfo and maps spinner positions back to stored
 * ids.
 */
package com.talbemex.activity;

import android.text.method.DialerKeyListener;
import android.text.method.TextKeyListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterAddActivity;
import com.galrilin.orchid.beans.CountriesData;
import com.galrilin.orchid.beans.CustomerInfo;
import com.galrilin.orchid.beans.CustomerStatus;
import com.galrilin.orchid.business.CountryService;
import com.galrilin.orchid.business.CustomerBal;
import com.galrilin.orchid.business.CustomerStatusBal;
import com.galrilin.orchid.entity.EntityType;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.BaseTask;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.SaveTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class CustomerAddActivity extends MasterAddActivity {
    private EditText firstNameText;
    private EditText lastNameText;
    private EditText companyNameText;
    private EditText addressText;
    private EditText phoneText;
    private EditText emailText;
    private EditText cityText;
    private EditText stateText;
    private Spinner stateSpinner;
    private EditText countryText;
    private Spinner countrySpinner;
    private EditText zipText;
    private EditText faxText;
    private EditText commentsText;
    private EditText altPhoneText;
    private EditText homePhoneText;
    private EditText mobilePhoneText;
    private EditText webAddressText;
    private EditText altEmailText;
    private EditText titleText;
    private Spinner statusSpinner;
    private Button submitButton;
    /**
     * Self reference, used as the owner of the alerts shown by canSubmit.
     */
    private CustomerAddActivity activity;
    private ArrayAdapter<CustomerStatus> statusAdapter;
    /**
     * Replaced in onFormReady by the list the database returns. The loader adds its placeholder to
     * it, and the save task reads status ids from it by spinner position. Its order must therefore
     * stay the same as the adapter built over it.
     */
    private List<CustomerStatus> statuses = new ArrayList<>();

    /**
     * Parallel lists built from the stored countries: the name at index i is shown in the spinner
     * and the id at the same index is saved. Both stay null until onFormReady finds stored
     * countries.
     */
    ArrayList<String> countryNames;
    ArrayList<String> countryIds;

    /**
     * Parallel state names and ids for the current country, set by loadStates. They are not
     * cleared when the state spinner is hidden, so the save task checks the spinner's visibility
     * before using them.
     */
    ArrayList<String> stateNames;
    ArrayList<String> stateIds;

    /**
     * Binds the current statuses list to the status spinner with the platform's simple layouts.
     * Each row shows the CustomerStatus through its string form. It is called directly when the
     * database has statuses, or from StatusLoadTask after a fetch.
     */
    private void populateStatusSpinner() {
        statusAdapter = new ArrayAdapter<CustomerStatus>(this, android.R.layout.simple_spinner_item, statuses);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(statusAdapter);
        statusAdapter.notifyDataSetChanged();
        // Submit stays disabled from onFormReady until statuses are shown, so a save cannot pick a
        // position from an empty or placeholder list.
        this.submitButton.setEnabled(true);
    }

    /**
     * Shows a state spinner only when the country spinner is visible, sync is on and the stored
     * states include some for the selected country. Every other path falls through to the end,
     * which hides the spinner and shows the free-text state field. selectedState is a state id:
     * when it is non-empty and found in stateIds, that row is preselected. The method relies on
     * countryIds being filled, as onFormReady does before it makes the country spinner visible.
     */
    public final void loadStates(String selectedState) {
        // If countries are visible.
        if (this.countrySpinner.getVisibility() == View.VISIBLE) {
            if (this.getDbAdapter().isCountryListSyncEnabled(ApplicationStateData.getInstance().getLogin())) {
                ArrayList<CountriesData.NSState> states = this.getDbAdapter().getStates();

                if (states != null && states.size() > 0) {
                    // Filter states by selected country.
                    String currCountryId = this.countryIds.get(this.countrySpinner.getSelectedItemPosition());

                    ArrayList<CountriesData.NSState> filteredStates = CountryService.filterStatesByCountry(states, currCountryId);

                    if (filteredStates != null && filteredStates.size() > 0) {
                        // This country has states.
                        this.stateNames = CountryService.getStateNames(filteredStates);
                        this.stateIds = CountryService.getStateIds(filteredStates);

                        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this, R.layout.spinner_button,
                                this.stateNames);
                        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        stateSpinner.setAdapter(countryAdapter);

                        // Only one state input is visible at a time, and the save task reads
                        // whichever one is visible.
                        this.stateSpinner.setVisibility(View.VISIBLE);
                        this.stateText.setVisibility(View.GONE);

                        // The listener only logs; the chosen position is read at save time.
                        this.stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                                AppLog.debug("ContactAddActivity", "state spinner item selected.." + position);
                            }

                            public void onNothingSelected(AdapterView<?> arg0) {                            }
                        });

                        if (selectedState != null && selectedState.equals("") == false) {
                            // Search the state ids for the given state.
                            int stateIndex = CountryService.indexOfItem(this.stateIds, selectedState);

                            // A negative index is skipped, so the spinner keeps its default first
                            // row.
                            if (stateIndex >= 0) {
                                this.stateSpinner.setSelection(stateIndex, true);
                            }
                        }

                        // Returning here skips the fallback below, which would hide the state
                        // spinner again.
                        return;
                    }
                }
            }
        }

        // This country has no states. show input text box.
        // Don't set any text in the state input text box.
        this.stateSpinner.setVisibility(View.GONE);
        this.stateText.setVisibility(View.VISIBLE);
    }
    
    
    /**
     * Runs when the base form is ready. It binds the views, limits input types, wires the
     * individual/company toggles and submit, then loads statuses and, when available, countries.
     */
    @Override
    public void onFormReady() {
        this.setContentView(R.layout.customer_add_form);

        activity = this;
        // Records the customers screen as the current page in the shared app state.
        appState.setPageIndex(EntityType.CUSTOMERS.getId());
        appState.setLastResultCount(1000);

        TextView top = (TextView) findViewById(R.id.topBarText);

        top.setText("Customer Add Form");
        firstNameText = (EditText) findViewById(R.id.customerFirstNameText);
        lastNameText = (EditText) findViewById(R.id.customerLastNameText);
        companyNameText = (EditText) findViewById(R.id.customerCompanyNameText);
        addressText = (EditText) findViewById(R.id.customerAddressText);
        phoneText = (EditText) findViewById(R.id.customerPhoneText);
        // The dialer key listener limits phone and fax fields to dial-pad characters.
        phoneText.setKeyListener(DialerKeyListener.getInstance());

        emailText = (EditText) findViewById(R.id.customerEmailText);
        cityText = (EditText) findViewById(R.id.customerCityText);
        zipText = (EditText) findViewById(R.id.customerZipText);
        // Uses the plain text listener rather than the dialer one, so the zip field accepts
        // letters as well as digits.
        zipText.setKeyListener(TextKeyListener.getInstance());

        faxText = (EditText) findViewById(R.id.customerFaxText);
        faxText.setKeyListener(DialerKeyListener.getInstance());

        commentsText = (EditText) findViewById(R.id.customerCommentsText);

        titleText = (EditText) findViewById(R.id.customerTitleText);
        statusSpinner = (Spinner) findViewById(R.id.customerStatus);

        altPhoneText = (EditText) findViewById(R.id.customerAltPhoneText);
        altPhoneText.setKeyListener(DialerKeyListener.getInstance());

        homePhoneText = (EditText) findViewById(R.id.customerHomePhoneText);
        homePhoneText.setKeyListener(DialerKeyListener.getInstance());

        mobilePhoneText = (EditText) findViewById(R.id.customerMobilePhoneText);
        mobilePhoneText.setKeyListener(DialerKeyListener.getInstance());

        altEmailText = (EditText) findViewById(R.id.customerAltEmailText);

        webAddressText = (EditText) findViewById(R.id.customerWebAddressText);

        stateText = (EditText) findViewById(R.id.customerStateText);
        stateSpinner = (Spinner) findViewById(R.id.stateSpinner);

        countryText = (EditText) findViewById(R.id.customerCountryText);
        countrySpinner = (Spinner) findViewById(R.id.customerCountrySpinner);

        submitButton = (Button) findViewById(R.id.submit);
        this.submitButton.setEnabled(false);

        // Choosing individual shows the name, title and extra phone and email rows, and hides the
        // web address row and the company label. The company radio below does the exact reverse,
        // so both listeners must name the same rows.
        RadioButton individualRadio = (RadioButton) findViewById(R.id.individual);
        individualRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton arg0, boolean on) {
                if (on) {
                    LinearLayout firstName = (LinearLayout) findViewById(R.id.customerFirstNameLayout);
                    firstName.setVisibility(View.VISIBLE);
                    LinearLayout lastName = (LinearLayout) findViewById(R.id.customerLastNameLayout);
                    lastName.setVisibility(View.VISIBLE);
                    LinearLayout homePhone = (LinearLayout) findViewById(R.id.homePhoneRow);
                    homePhone.setVisibility(View.VISIBLE);
                    LinearLayout mobilePhone = (LinearLayout) findViewById(R.id.mobilePhoneRow);
                    mobilePhone.setVisibility(View.VISIBLE);
                    LinearLayout alternateEmail = (LinearLayout) findViewById(R.id.alternateEmailRow);
                    alternateEmail.setVisibility(View.VISIBLE);
                    LinearLayout alternatePhone = (LinearLayout) findViewById(R.id.alternatePhoneRow);
                    alternatePhone.setVisibility(View.VISIBLE);
                    LinearLayout title = (LinearLayout) findViewById(R.id.customerTitleLayout);
                    title.setVisibility(View.VISIBLE);
                    LinearLayout webAddress = (LinearLayout) findViewById(R.id.webAddressRow);
                    webAddress.setVisibility(View.GONE);
                    TextView compNameText = (TextView) findViewById(R.id.companyLabel);
                    compNameText.setVisibility(View.GONE);
                }
            }
        });
        // Reverse of the individual toggle; the save task reads webAddressText only in this mode.
        RadioButton comapnyRadio = (RadioButton) findViewById(R.id.company);
        comapnyRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton arg0, boolean on) {
                if (on) {
                    LinearLayout firstName = (LinearLayout) findViewById(R.id.customerFirstNameLayout);
                    firstName.setVisibility(View.GONE);
                    LinearLayout lastName = (LinearLayout) findViewById(R.id.customerLastNameLayout);
                    lastName.setVisibility(View.GONE);
                    LinearLayout homePhone = (LinearLayout) findViewById(R.id.homePhoneRow);
                    homePhone.setVisibility(View.GONE);
                    LinearLayout mobilePhone = (LinearLayout) findViewById(R.id.mobilePhoneRow);
                    mobilePhone.setVisibility(View.GONE);
                    LinearLayout alternateEmail = (LinearLayout) findViewById(R.id.alternateEmailRow);
                    alternateEmail.setVisibility(View.GONE);
                    LinearLayout alternatePhone = (LinearLayout) findViewById(R.id.alternatePhoneRow);
                    alternatePhone.setVisibility(View.GONE);
                    LinearLayout title = (LinearLayout) findViewById(R.id.customerTitleLayout);
                    title.setVisibility(View.GONE);
                    LinearLayout webAddress = (LinearLayout) findViewById(R.id.webAddressRow);
                    webAddress.setVisibility(View.VISIBLE);
                    TextView compNameText = (TextView) findViewById(R.id.companyLabel);
                    compNameText.setVisibility(View.VISIBLE);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submit();
            }
        });

        // Statuses come from the local database first. An empty list starts the loader, which
        // shows a placeholder, fetches from the server, stores the result and calls
        // populateStatusSpinner when it is delivered.
        statuses = this.getDbAdapter().getCustomerStatuses();

        if (statuses.size() == 0) {
            // Start Loader task.
            new StatusLoadTask(this).start();
        }
        else {
            populateStatusSpinner();
        }

        // Check if Country & States data is available or not
        if (this.getDbAdapter().isCountryListSyncEnabled(ApplicationStateData.getInstance().getLogin())) {
            ArrayList<CountriesData.NSCountry> countries = this.getDbAdapter().getCountries();

            if (countries != null && countries.size() > 0) {
                this.countryNames = CountryService.getCountryNames(countries);
                this.countryIds = CountryService.getCountryIds(countries);

                ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this, R.layout.spinner_button,
                        this.countryNames);
                countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                countrySpinner.setAdapter(countryAdapter);

                this.countrySpinner.setVisibility(View.VISIBLE);
                this.countryText.setVisibility(View.GONE);

                // Each country selection reloads the state list with no state preselected.
                this.countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                        AppLog.debug("ContactAddActivity", "country spinner item selected.." + position);
                        loadStates("");
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

                String country = "";

                if ("".equals(country) == false) {
                    int countryIndex = CountryService.indexOfItem(this.countryIds, country);

                    if (countryIndex >= 0) {
                        this.countrySpinner.setSelection(countryIndex, true);
                    }
                }
            }
        }
    }

    /**
     * Only the required names are checked. Individuals need a first and a last name; any other
     * radio state is treated as a company and needs a company name. One alert is shown for the
     * first missing field, and false is returned. The raw text is compared with the empty string,
     * so input made only of spaces passes here; the save task trims it later.
     */
    @Override
    public boolean canSubmit() {
        boolean individual = false;
        RadioButton individualRadio = (RadioButton) findViewById(R.id.individual);

        if (individualRadio.isChecked()) {
            individual = true;
        }

        if (individual) {
            if (firstNameText.getText().toString().equals("")) {
                DialogHelper.showAlert(activity, "Please Enter First Name!");
                return false;
            } else if (lastNameText.getText().toString().equals("")) {
                DialogHelper.showAlert(activity, "Please Enter Last Name!");
                return false;
            }
        } else {
            if (companyNameText.getText().toString().equals("")) {
                DialogHelper.showAlert(activity, "Please Enter Company Name!");
                return false;
            }
        }
        return true;
    }

    /**
     * Turns on the base form's custom fields, whose values the save task gathers with
     * collectCustomFieldData.
     */
    @Override
    public boolean isCustomFieldsEnabled() {
        return true;
    }

    @Override
    public String getRecordType() {
        return "customer";
    }

	/**
	 * Supplies the base add form with the task that saves this customer.
	 */
	@Override
	public BaseTask<CustomerAddActivity> newSaveTask() {
		return new CustomerAddActivity.SaveCustomerTask(this);
	}

    // Save Task
	static final class SaveCustomerTask extends SaveTask<CustomerAddActivity> {
		public SaveCustomerTask(CustomerAddActivity context) {
			super(context);		
		}		

		/**
		 * Reads every input straight from the activity, builds a CustomerInfo and saves it through
		 * CustomerBal under the current login. If the activity is gone, nothing is saved but a
		 * successful result is still returned. Service and connection exceptions from the save are
		 * declared and left to the task base class.
		 */
		@Override
		protected TaskResult runInBackground(Map<String, Object> result) throws ServiceException, ConnectionException {
			CustomerAddActivity activity = getContext();
			TaskResult taskRes = new TaskResult(true);
	        if (activity != null) {
		        CustomerBal custBal = new CustomerBal();
		        CustomerInfo customer = new CustomerInfo();

		        customer.setFirstName(activity.firstNameText.getText().toString().trim());
		        customer.setLastName(activity.lastNameText.getText().toString().trim());
		        customer.setCompanyName(activity.companyNameText.getText().toString().trim());
		        customer.setEmail(activity.emailText.getText().toString().trim());
		        customer.setAddress(activity.addressText.getText().toString().trim());
		        customer.setCity(activity.cityText.getText().toString().trim());
		        customer.setPhone(activity.phoneText.getText().toString().trim());
		        customer.setZip(activity.zipText.getText().toString().trim());
		        customer.setFax(activity.faxText.getText().toString().trim());
		        customer.setComments(activity.commentsText.getText().toString().trim());
		        // Status is set only when the list is non-empty. The spinner position indexes
		        // statuses directly, which lines up because the adapter is built over this same
		        // list.
		        if (activity.statuses.size() > 0) {
		        	customer.setEntityStatus(activity.statuses.get(activity.statusSpinner.getSelectedItemPosition()).getInternalId());
		        }
		        customer.setHomePhone(activity.homePhoneText.getText().toString().trim());
		        customer.setAlternatePhone(activity.altPhoneText.getText().toString().trim());
		        customer.setMobilePhone(activity.mobilePhoneText.getText().toString().trim());
		        customer.setAlternateEmail(activity.altEmailText.getText().toString().trim());
		        customer.setTitle(activity.titleText.getText().toString().trim());

		        // When the country spinner is visible, a position is selected and ids exist, the
		        // id at that position is saved; for example, position 0 saves countryIds.get(0).
		        // Otherwise the typed country text is saved.
		        if (activity.countrySpinner.getVisibility() == View.VISIBLE 
		        		&& activity.countrySpinner.getSelectedItemPosition() >= 0 && activity.countryIds != null) {
		        	// Select the country from id.
		            int countryIndex = activity.countrySpinner.getSelectedItemPosition();
		            String countryId = activity.countryIds.get(countryIndex);
		            customer.setCountry(countryId);

		            AppLog.debug("ContactAddActivity", "Selected Country id = " + countryId);
		        } else {
		    		customer.setCountry(activity.countryText.getText().toString().trim());
		    		AppLog.debug("ContactAddActivity", ">> ---------- Country = " + customer.getCountry());
		        }
		        
		        // State follows the same rule as country. Visibility decides which input is used,
		        // because loadStates keeps only one state input visible.
		        if (activity.stateSpinner.getVisibility() == View.VISIBLE
		        		&& activity.stateSpinner.getSelectedItemPosition() >= 0 && activity.stateIds != null) {	        
		        	// Select the state from id.
		            int stateIndex = activity.stateSpinner.getSelectedItemPosition();
		            String stateId = activity.stateIds.get(stateIndex);
		            customer.setState(stateId);

		            AppLog.debug("ContactAddActivity", "Selected State id = " + stateId);
		        } else {
		        	customer.setState(activity.stateText.getText().toString().trim());
		        	AppLog.debug("ContactAddActivity", ">> ---------- State = " + customer.getState());
		        }

		        // isPerson and isInactive are sent as the strings "true" and "false". The web
		        // address is stored only for companies.
		        RadioButton indRadio = (RadioButton) activity.findViewById(R.id.individual);
		        if (indRadio.isChecked()) {
		        	customer.setIsPerson("true");
		        } else {
		        	customer.setIsPerson("false");
		        	customer.setUrl(activity.webAddressText.getText().toString().trim());
		        }
		        RadioButton inactiveRadio = (RadioButton) activity.findViewById(R.id.inactiveRadio);
		        if(inactiveRadio.isChecked()) {
		        	customer.setIsInactive("true");
		        } else {
		        	customer.setIsInactive("false");
		        }
		        customer.setCustomFields(activity.collectCustomFieldData());

		        custBal.saveCustomer(customer, activity.appState.getLogin(), "addCustomer", 1);
	        }
	        return taskRes;
		}

		/**
		 * After a save, reports success in a DialogHelper dialog; nothing is shown if the activity
		 * has gone.
		 */
		@Override
		protected void onDelivered(TaskResult result) {
			CustomerAddActivity activity = getContext();
	        if (activity != null) {
				DialogHelper.showMessageWithFinish(activity, "Success", "Customer has been added successfully!", true);				
	        }
		}
	}

	// Status Loader Task
	static final class StatusLoadTask extends NetworkTask<CustomerAddActivity> {		
		public StatusLoadTask(CustomerAddActivity context) {
			super(context, true, "Getting customer status...");
		}
		
		/**
		 * Before the fetch, appends a placeholder status with id "0" and binds a fresh adapter so
		 * the spinner has a waiting row. Submit is still disabled at this point, so the
		 * placeholder cannot be saved.
		 */
		@Override
		protected void onBeforeExecute() {
			CustomerAddActivity activity = getContext();
			if (activity != null) {
				// Populate spinner with "0" i.e. "Please wait..." kind of data.
		        CustomerStatus lst = new CustomerStatus();
		        lst.setInternalId("0");
		        lst.setName("Getting Statuses...Please wait");
		        activity.statuses.add(lst);

		        activity.statusAdapter = new ArrayAdapter<CustomerStatus>(activity, android.R.layout.simple_spinner_item, activity.statuses);
		        activity.statusSpinner.setAdapter(activity.statusAdapter);
			}
		}		

		/**
		 * Fetches the statuses for the login from the server and stores them in the local
		 * database. The activity's list is replaced only in onDelivered.
		 */
		@Override
		protected TaskResult runInBackground(Map<String, Object> param) throws ServiceException, ConnectionException {
			CustomerAddActivity activity = getContext();
			TaskResult taskRes = new TaskResult(true);
			
			if (activity != null) {
				CustomerStatusBal statusBal = new CustomerStatusBal();
			
				activity.getDbAdapter().saveCustomerStatuses(statusBal.fetchCustomerStatuses(activity.appState.getLogin()));
			}
			return taskRes;
		}

		/**
		 * Replaces the placeholder list with the freshly stored statuses and rebinds the spinner,
		 * which also enables submit.
		 */
		@Override
		protected void onDelivered(TaskResult result) {
			CustomerAddActivity activity = getContext();
			if (activity != null) {
				activity.statuses = activity.getDbAdapter().getCustomerStatuses();
				activity.populateStatusSpinner();
			}			
		}
		
	}
}
