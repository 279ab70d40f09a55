/*
 * Builds and runs an Android form for adding a prospect record, then sends the entered values to a
 * customer save service. onFormReady looks up the views, sets the person/company and active
 * defaults, and fills the status, country and state pickers from the local database, falling back
 * to free-text fields when there is no country or state data. StatusLoader fetches statuses over
 * the network when the database has none, and its completion enables the submit button. On submit,
 * canSubmit checks the required names and CustomerSaver copies every field into a CustomerInfo,
 * choosing spinner ids or typed text for country and state by which view is visible.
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
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.entity.EntityType;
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

/**
 * Plugs into the generic add screen through its hooks: onFormReady builds the form, canSubmit
 * validates it, getRecordType and isCustomFieldsEnabled describe the record, and newSaveTask
 * supplies the task that saves it.
 */
public class ProspectAddActivity extends MasterAddActivity
{
	/**
	 * These text fields are read and trimmed in CustomerSaver; the person-only and company-only
	 * ones are hidden or shown by the type radio buttons but are always read.
	 */
	private EditText firstNameText;
	private EditText lastNameText;
	private EditText companyNameText;
	private EditText emailText;
	private EditText addressText;

	private EditText phoneText;
	private EditText zipText;
	private EditText cityText;
	private EditText stateText;
	/**
	 * Each location value has a text field and a spinner, and only one of each pair is visible;
	 * CustomerSaver uses the spinner's id when it is visible and the typed text otherwise.
	 */
	private Spinner stateSpinner;
	private EditText countryText;
	private Spinner countrySpinner;
	private EditText faxText;
	private EditText commentsText;

	private EditText titleText;
	private EditText altPhoneText;
	private EditText homePhoneText;
	private EditText mobilePhoneText;
	private EditText altEmailText;
	private EditText webAddressText;

	private Spinner statusSpinner;
	/**
	 * Stays disabled until bindStatusSpinner runs, so a save cannot start while only the loading
	 * placeholder is in the status list.
	 */
	private Button submitButton;
	private ArrayAdapter<CustomerStatus> statusAdapter;

	/**
	 * Shared with StatusLoader and CustomerSaver; a spinner position indexes straight into this
	 * list, so the adapter must be rebuilt whenever the list object is replaced.
	 */
	private List<CustomerStatus> statuses = new ArrayList<CustomerStatus>();

	/**
	 * Attaches the current statuses list to the status spinner and enables submit; it is reached
	 * either directly from onFormReady when the database already has statuses, or from
	 * StatusLoader once they are fetched and stored.
	 */
	private void bindStatusSpinner()
	{
		statusAdapter = new ArrayAdapter<CustomerStatus>(ProspectAddActivity.this, android.R.layout.simple_spinner_item, statuses);
		statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		statusSpinner.setAdapter(statusAdapter);
		statusAdapter.notifyDataSetChanged();
		submitButton.setEnabled(true);
	}

	/**
	 * Names and ids are built from the same country list, so position i in the spinner maps to
	 * countryIds.get(i); both stay null when country sync is off or no countries are stored.
	 */
	ArrayList<String> countryNames;
	ArrayList<String> countryIds;
	ArrayList<String> stateNames;
	ArrayList<String> stateIds;

	/**
	 * Rebuilds the state spinner for the country currently selected, or shows the free-text state
	 * field instead; existingState, when non-empty, is an id to preselect.
	 */
	public final void updateStateSpinner(String existingState)
	{
		// A visible country spinner means onFormReady has filled countryIds, so the get() in the
		// filter below has a list to read.
		if(countrySpinner.getVisibility() == Spinner.VISIBLE && getDbAdapter().isCountryListSyncEnabled(ApplicationStateData.getInstance().getLogin()))
		{
			ArrayList<CountriesData.NSState> allStates = getDbAdapter().getStates();
			if(allStates != null && allStates.size() > 0)
			{
				// Filters the stored states to those of the selected country's id; if the country
				// has no states, the else branch shows the text field.
				ArrayList<CountriesData.NSState> filteredStates = CountryService.filterStatesByCountry(allStates, countryIds.get(
						countrySpinner.getSelectedItemPosition()));
				if(filteredStates != null && filteredStates.size() > 0)
				{
					stateNames = CountryService.getStateNames(filteredStates);
					stateIds = CountryService.getStateIds(filteredStates);
					// stateNames and stateIds come from the same filtered list, so CustomerSaver
					// can map the selected state position to its id.
					ArrayAdapter<String> stateNameAdapter = new ArrayAdapter<String>(ProspectAddActivity.this,
							R.layout.spinner_button, stateNames);
					stateNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					stateSpinner.setAdapter(stateNameAdapter);
					stateSpinner.setVisibility(Spinner.VISIBLE);
					stateText.setVisibility(EditText.GONE);
					stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						@Override
						public void onItemSelected(AdapterView<?> spinner, View v, int selectedId, long arg3)
						{
							AppLog.debug("ContactAddActivity", "state spinner item selected.." + selectedId);
						}

						@Override
						public final void onNothingSelected(AdapterView<?> arg0)
						{
						}
					});

					// For example, with stateIds of three entries where the given id is the
					// second, indexOfItem gives 1 and the spinner selects it; a negative index
					// leaves the default selection.
					if(existingState != null && !existingState.equals(""))
					{
						int stateIndex = CountryService.indexOfItem(stateIds, existingState);
						if(stateIndex >= 0)
						{
							stateSpinner.setSelection(stateIndex, true);
						}
					}
				}
				else
				{
					// The country has no states, so the user types the state by hand.
					stateSpinner.setVisibility(Spinner.GONE);
					stateText.setVisibility(EditText.VISIBLE);
				}
			}
			else
			{
				// No states are stored at all, so only the text field is offered.
				stateSpinner.setVisibility(Spinner.GONE);
				stateText.setVisibility(EditText.VISIBLE);
			}
		}
		else
		{
			// No country spinner or sync is off, which also covers the case where countryIds was
			// never filled.
			stateSpinner.setVisibility(Spinner.GONE);
			stateText.setVisibility(EditText.VISIBLE);
		}
	}

	/**
	 * Inflates the form, wires every view and listener, and starts the status and country loading;
	 * it must finish before submit or updateStateSpinner can use the fields it assigns.
	 */
	@Override
	public final void onFormReady()
	{
		setContentView(R.layout.prospect_add_form);

		// Records the prospects entity as the current page in the shared application state.
		appState.setPageIndex(EntityType.PROSPECTS.getId());
		appState.setLastResultCount(1000);

		((TextView)findViewById(R.id.topBarText)).setText("Prospect Add");

		firstNameText = (EditText)findViewById(R.id.customerFirstNameText);
		lastNameText = (EditText)findViewById(R.id.customerLastNameText);
		companyNameText = (EditText)findViewById(R.id.customerCompanyNameText);
		addressText = (EditText)findViewById(R.id.customerAddressText);

		phoneText = (EditText)findViewById(R.id.customerPhoneText);
		// The dialer key listener limits input to characters a phone dialer accepts. Fax uses the
		// same filter.
		phoneText.setKeyListener(DialerKeyListener.getInstance());

		emailText = (EditText)findViewById(R.id.customerEmailText);
		cityText = (EditText)findViewById(R.id.customerCityText);
		zipText = (EditText)findViewById(R.id.customerZipText);
		// Uses a general text key listener so postal codes may contain letters, unlike the
		// phone-style fields around it.
		zipText.setKeyListener(TextKeyListener.getInstance());
		faxText = (EditText)findViewById(R.id.customerFaxText);
		faxText.setKeyListener(DialerKeyListener.getInstance());
		commentsText = (EditText)findViewById(R.id.customerCommentsText);
		titleText = (EditText)findViewById(R.id.customerTitleText);
		statusSpinner = (Spinner)findViewById(R.id.customerStatus);
		altPhoneText = (EditText)findViewById(R.id.customerAltPhoneText);
		altPhoneText.setKeyListener(DialerKeyListener.getInstance());

		homePhoneText = (EditText)findViewById(R.id.customerHomePhoneText);
		homePhoneText.setKeyListener(DialerKeyListener.getInstance());

		mobilePhoneText = (EditText)findViewById(R.id.customerMobilePhoneText);
		mobilePhoneText.setKeyListener(DialerKeyListener.getInstance());

		altEmailText = (EditText)findViewById(R.id.customerAltEmailText);
		webAddressText = (EditText)findViewById(R.id.customerWebAddressText);

		// Country and state things
		stateText = (EditText)findViewById(R.id.customerStateText);
		stateSpinner = (Spinner)findViewById(R.id.stateSpinner);
		countryText = (EditText)findViewById(R.id.customerCountryText);
		countrySpinner = (Spinner)findViewById(R.id.customerCountrySpinner);

		submitButton = (Button)findViewById(R.id.submit);
		submitButton.setEnabled(false);

		// Individual is the default, so the person fields show first and the person branch of
		// canSubmit applies.
		RadioButton personRadio = (RadioButton)findViewById(R.id.individual);
		personRadio.setChecked(true);
		// The two type buttons are kept mutually exclusive by hand: checking one unchecks the
		// other, and only the checked side changes field visibility, so the layout follows
		// whichever button was last turned on.
		personRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public final void onCheckedChanged(CompoundButton radio, boolean isChecked)
			{
				if(isChecked)
				{
					((LinearLayout)findViewById(R.id.customerFirstNameLayout)).setVisibility(LinearLayout.VISIBLE);
					((LinearLayout)findViewById(R.id.customerLastNameLayout)).setVisibility(LinearLayout.VISIBLE);
					((LinearLayout)findViewById(R.id.homePhoneRow)).setVisibility(LinearLayout.VISIBLE);
					((LinearLayout)findViewById(R.id.mobilePhoneRow)).setVisibility(LinearLayout.VISIBLE);
					((LinearLayout)findViewById(R.id.alternateEmailRow)).setVisibility(LinearLayout.VISIBLE);
					((LinearLayout)findViewById(R.id.customerTitleLayout)).setVisibility(LinearLayout.VISIBLE);
					((LinearLayout)findViewById(R.id.alternatePhoneRow)).setVisibility(LinearLayout.VISIBLE);
					((LinearLayout)findViewById(R.id.webAddressRow)).setVisibility(LinearLayout.GONE);
					((TextView)findViewById(R.id.companyLabel)).setVisibility(TextView.GONE);
				}

				// Unchecking the company button here fires its own listener with isChecked false,
				// which only unchecks company again and so does not loop.
				if(isChecked)
				{
					((RadioButton)findViewById(R.id.company)).setChecked(false);
				}
				else
				{
					((RadioButton)findViewById(R.id.individual)).setChecked(false);
				}
			}
		});

		RadioButton companyRadio = (RadioButton)findViewById(R.id.company);
		// Mirrors the individual listener: it hides the person-only rows, shows the web address
		// row and the company label, and unchecks individual.
		companyRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public final void onCheckedChanged(CompoundButton radio, boolean isChecked)
			{
				if(isChecked)
				{
					((LinearLayout)findViewById(R.id.customerFirstNameLayout)).setVisibility(LinearLayout.GONE);
					((LinearLayout)findViewById(R.id.customerLastNameLayout)).setVisibility(LinearLayout.GONE);
					((LinearLayout)findViewById(R.id.homePhoneRow)).setVisibility(LinearLayout.GONE);
					((LinearLayout)findViewById(R.id.mobilePhoneRow)).setVisibility(LinearLayout.GONE);
					((LinearLayout)findViewById(R.id.alternateEmailRow)).setVisibility(LinearLayout.GONE);
					((LinearLayout)findViewById(R.id.customerTitleLayout)).setVisibility(LinearLayout.GONE);
					((LinearLayout)findViewById(R.id.alternatePhoneRow)).setVisibility(LinearLayout.GONE);
					((LinearLayout)findViewById(R.id.webAddressRow)).setVisibility(LinearLayout.VISIBLE);
					((TextView)findViewById(R.id.companyLabel)).setVisibility(TextView.VISIBLE);
				}
				if(isChecked)
				{
					((RadioButton)findViewById(R.id.individual)).setChecked(false);
				}
				else
				{
					((RadioButton)findViewById(R.id.company)).setChecked(false);
				}

			}
		});

		// New prospects default to active; CustomerSaver only sets the inactive flag when the
		// inactive button is checked.
		RadioButton activeRadio = (RadioButton)findViewById(R.id.activeRadio);
		activeRadio.setChecked(true);

		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				submit();
			}
		});

		// check if we have statuses already...in that case we only need to bind them
		statuses = getDbAdapter().getCustomerStatuses();
		// An empty list from the database means statuses were never stored, so they are fetched;
		// submit stays disabled until that finishes.
		if(statuses.size() == 0)
		{
			// statuses needs to be loaded
			new StatusLoader(this).start();
		}
		else
		{
			// already available, so we can bind them
			bindStatusSpinner();
		}

		// Country spinners are used only when sync is enabled for the logged-in user and countries
		// are stored; otherwise the country and state text fields stay in use.
		if(getDbAdapter().isCountryListSyncEnabled(ApplicationStateData.getInstance().getLogin()))
		{
			ArrayList<CountriesData.NSCountry> allCountries = getDbAdapter().getCountries();
			if(allCountries != null && allCountries.size() > 0)
			{
				countryNames = CountryService.getCountryNames(allCountries);
				countryIds = CountryService.getCountryIds(allCountries);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(ProspectAddActivity.this, R.layout.spinner_button,
						countryNames);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				countrySpinner.setAdapter(adapter);
				countrySpinner.setVisibility(Spinner.VISIBLE);
				countryText.setVisibility(EditText.GONE);
				// Picking a country refilters the states with no preselection; Android also
				// reports the initial selection after layout, which fills the state spinner for
				// the first country.
				AdapterView.OnItemSelectedListener objCountryItemSelected = new AdapterView.OnItemSelectedListener()
				{
					@Override
					public final void onItemSelected(AdapterView<?> spinner, View v, int selectedId, long arg3)
					{
						AppLog.debug("ContactAddActivity", "country spinner item selected.." + selectedId);
						updateStateSpinner("");
					}

					@Override
					public final void onNothingSelected(AdapterView<?> arg0)
					{
					}
				};
				countrySpinner.setOnItemSelectedListener(objCountryItemSelected);

				// now see if we have something to be pre-selected
				String cid = "";
				if(!cid.equals(""))
				{
					int countryIndex = CountryService.indexOfItem(countryIds, cid);
					if(countryIndex >= 0)
					{
						countrySpinner.setSelection(countryIndex, true);
					}
				}
			}
		}
	}

	/**
	 * Only the fields required for the chosen type are checked: first and last name for a person,
	 * company name for a company, stopping at the first empty one with an alert.
	 */
	@Override
	public final boolean canSubmit()
	{
		RadioButton person = (RadioButton)findViewById(R.id.individual);
		if(person.isChecked())
		{
			if(firstNameText.getText().toString().equals(""))
			{
				DialogHelper.showAlert(ProspectAddActivity.this, "Please Enter First Name!");
				return false;
			}
			else if(lastNameText.getText().toString().equals(""))
			{
				DialogHelper.showAlert(ProspectAddActivity.this, "Please Enter Last Name!");
				return false;
			}
		}
		else
		{
			if(companyNameText.getText().toString().equals(""))
			{
				DialogHelper.showAlert(ProspectAddActivity.this, "Please Enter Company Name!");
				return false;
			}
		}

		return true;
	}

	@Override
	public final String getRecordType()
	{
		// Sent as the record type of the saved entry.
		return "customer";
	}

	@Override
	public final boolean isCustomFieldsEnabled()
	{
		return true;
	}

	@Override
	public final BaseTask<ProspectAddActivity> newSaveTask()
	{
		// Each submit gets a new CustomerSaver bound to this screen.
		return new CustomerSaver(this);
	}

	/**
	 * Loads customer statuses from the service, stores them in the local database, then rebinds
	 * the spinner from the database copy.
	 */
	static final class StatusLoader extends NetworkTask<ProspectAddActivity>
	{
		public StatusLoader(ProspectAddActivity context)
		{
			super(context, true, true, true);
		}

		@Override
		protected final void onBeforeExecute()
		{
			ProspectAddActivity addPage = getContext();
			if(addPage != null)
			{
				// pre-seed the spinner, when we get the real lst, this item will vanish
				CustomerStatus loading = new CustomerStatus();
				loading.setInternalId("0");
				loading.setName("Getting Statuses...Please wait");
				addPage.statuses.add(loading);

				// pre-bind to spinner
				addPage.statusAdapter = new ArrayAdapter<CustomerStatus>(addPage, android.R.layout.simple_spinner_item, addPage.statuses);
				addPage.statusSpinner.setAdapter(addPage.statusAdapter);
				addPage.statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			}
		}

		@Override
		protected final TaskResult runInBackground(Map<String, Object> args) throws ServiceException, ConnectionException
		{
			ProspectAddActivity addPage = getContext();
			TaskResult result = new TaskResult(true);

			if(addPage != null)
			{
				CustomerStatusBal statusBal = new CustomerStatusBal();
				// The fetched list is not bound directly; it is saved so later screens find
				// statuses in the database and skip this fetch.
				List<CustomerStatus> objStatus = statusBal.fetchCustomerStatuses(addPage.appState.getLogin());
				addPage.getDbAdapter().saveCustomerStatuses(objStatus);
			}
			return result;
		}

		@Override
		protected final void onDelivered(TaskResult result)
		{
			ProspectAddActivity addPage = getContext();
			if(addPage != null)
			{
				// Replaces the list object, so bindStatusSpinner must build a new adapter around
				// it rather than reuse the placeholder adapter.
				addPage.statuses = addPage.getDbAdapter().getCustomerStatuses();
				addPage.bindStatusSpinner();
			}
		}
	}

	/**
	 * Gathers every form value into a CustomerInfo and saves it through the customer service, then
	 * shows a success message that closes the screen.
	 */
	static final class CustomerSaver extends SaveTask<ProspectAddActivity>
	{
		public CustomerSaver(ProspectAddActivity context)
		{
			super(context);
		}

		@Override
		protected final TaskResult runInBackground(Map<String, Object> args) throws ServiceException, ConnectionException
		{
			ProspectAddActivity addPage = getContext();
			TaskResult result = new TaskResult(true);
			if(addPage != null)
			{
				CustomerBal bal = new CustomerBal();
				CustomerInfo customerInfo = new CustomerInfo();
				customerInfo.setFirstName(addPage.firstNameText.getText().toString().trim());
				customerInfo.setLastName(addPage.lastNameText.getText().toString().trim());
				customerInfo.setCompanyName(addPage.companyNameText.getText().toString().trim());
				customerInfo.setEmail(addPage.emailText.getText().toString().trim());
				customerInfo.setAddress(addPage.addressText.getText().toString().trim());
				customerInfo.setCity(addPage.cityText.getText().toString().trim());
				customerInfo.setPhone(addPage.phoneText.getText().toString().trim());
				customerInfo.setZip(addPage.zipText.getText().toString().trim());
				customerInfo.setFax(addPage.faxText.getText().toString().trim());
				customerInfo.setComments(addPage.commentsText.getText().toString().trim());
				// The status id is taken by spinner position from statuses; for example, position
				// 2 reads statuses.get(2).getInternalId().
				customerInfo.setEntityStatus(addPage.statuses.get(addPage.statusSpinner.getSelectedItemPosition()).getInternalId());
				customerInfo.setHomePhone(addPage.homePhoneText.getText().toString().trim());
				customerInfo.setAlternatePhone(addPage.altPhoneText.getText().toString().trim());
				customerInfo.setMobilePhone(addPage.mobilePhoneText.getText().toString().trim());
				customerInfo.setAlternateEmail(addPage.altEmailText.getText().toString().trim());
				customerInfo.setTitle(addPage.titleText.getText().toString().trim());

				// Uses the country id when the spinner is visible, has a selection and ids exist;
				// otherwise the typed country text is sent.
				if(addPage.countrySpinner.getVisibility() == Spinner.VISIBLE && addPage.countrySpinner.getSelectedItemPosition() >= 0
						&& addPage.countryIds != null)
				{
					int selCountryIndex = addPage.countrySpinner.getSelectedItemPosition();
					String selCountryId = addPage.countryIds.get(selCountryIndex);
					customerInfo.setCountry(selCountryId);
					AppLog.debug("ContactAddActivity", "Selected Country id = " + selCountryId);
				}
				else
				{
					customerInfo.setCountry(addPage.countryText.getText().toString().trim());
					AppLog.debug("ContactAddActivity", ">> ---------- Country = " + customerInfo.getCountry());
				}

				// Same choice as for country: state id from stateIds by spinner position, or the
				// typed state text.
				if(addPage.stateSpinner.getVisibility() == Spinner.VISIBLE && addPage.stateSpinner.getSelectedItemPosition() >= 0
						&& addPage.stateIds != null)
				{
					int selStateIndex = addPage.stateSpinner.getSelectedItemPosition();
					String selStateId = addPage.stateIds.get(selStateIndex);
					customerInfo.setState(selStateId);
					AppLog.debug("ContactAddActivity", "Selected State id = " + selStateId);
				}
				else
				{
					customerInfo.setState(addPage.stateText.getText().toString().trim());
					AppLog.debug("ContactAddActivity", ">> ---------- State = " + customerInfo.getState());
				}

				// The person flag is sent as the strings "true" or "false", and the web address is
				// sent only for a company.
				RadioButton person = (RadioButton)addPage.findViewById(R.id.individual);
				if(person.isChecked())
				{
					customerInfo.setIsPerson("true");
				}
				else
				{
					customerInfo.setIsPerson("false");
					customerInfo.setUrl(addPage.webAddressText.getText().toString().trim());
				}

				// Inactive is sent as a string flag and is "false" unless the inactive button is
				// checked.
				RadioButton inactive = (RadioButton)addPage.findViewById(R.id.inactiveRadio);
				if(inactive.isChecked())
				{
					customerInfo.setIsInactive("true");
				}
				else
				{
					customerInfo.setIsInactive("false");
				}

				// Adds the values of the custom fields that the base add screen collects.
				customerInfo.setCustomFields(addPage.collectCustomFieldData());

				bal.saveCustomer(customerInfo, addPage.appState.getLogin(), "addCustomer", 2);
			}

			return result;
		}

		@Override
		protected final void onDelivered(TaskResult result)
		{
			ProspectAddActivity addPage = getContext();
			if(addPage != null)
			{
				// Reached after saveCustomer returns without throwing.
				DialogHelper.showMessageWithFinish(addPage, "Success", "Prospect has been added successfully!", true);
			}
		}
	}

}
