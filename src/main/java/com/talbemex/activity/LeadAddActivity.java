/*
 * Builds and submits a form that creates a lead, which is saved as a customer record with a
 * person-or-company flag. onFormReady binds the fields and wires the individual/company radio pair
 * to show the matching rows. It loads customer statuses from the local database, or fetches them
 * with StatusLoadTask if none are stored, and enables submit only after that. It pre-fills the
 * fields from a business card extra when one is passed. When country-list sync is on and stored
 * data exists, country and state spinners replace the free-text fields, and each country selection
 * re-runs loadStates. On submit, canSubmit validates, then LeadSaveTask reads every field off the
 * activity in runInBackground and hands the record to CustomerBal.
 */
package com.talbemex.activity;

import android.os.Bundle;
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
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterAddActivity;
import com.galrilin.orchid.beans.BusinessCard;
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

public class LeadAddActivity extends MasterAddActivity {

	private EditText firstNameField;
	private EditText lastNameField;
	private EditText companyNameField;
	private EditText addressField;
	private EditText phoneField;

	private EditText emailField;
	private EditText cityField;
	private EditText stateField;
	private android.widget.Spinner stateSpinner;
	private EditText countryField;
	private android.widget.Spinner countrySpinner;
	private EditText zipField;
	private EditText faxField;
	private EditText commentsField;
	private EditText altPhoneField;
	private EditText homePhoneField;
	private EditText mobilePhoneField;
	private EditText altEmailField;
	private EditText titleField;
	private EditText webAddressField;

	private android.widget.Spinner statusSpinner;

	private Button submitButton;

	/**
	 * Backs the status spinner, and the spinner position indexes into this list when saving, so
	 * list and adapter must hold the same object. It starts empty and is replaced in onFormReady
	 * and in StatusLoadTask.onDelivered.
	 */
	private List<CustomerStatus> customerStatuses = new ArrayList<CustomerStatus>();

	/**
	 * Rebuilt each time customerStatuses is replaced, because the adapter wraps the list instance
	 * it was created with.
	 */
	private ArrayAdapter<CustomerStatus> statusAdapter;

	/**
	 * Always true; LeadSaveTask attaches collectCustomFieldData() to the record it saves.
	 */
	@Override
	public final boolean isCustomFieldsEnabled() {
		return true;
	}

	/**
	 * Each call returns a fresh LeadSaveTask bound to this activity.
	 */
	@Override
	public final BaseTask<LeadAddActivity> newSaveTask() {
		return new LeadSaveTask(this);
	}

	/**
	 * The rules depend on the radio choice: an individual needs both first and last name, and a
	 * company needs only the company name. The first empty field shows an alert and stops the
	 * check. For example, an individual with both names blank is told only about the first name.
	 */
	@Override
	public final boolean canSubmit() {

		if (((RadioButton) findViewById(R.id.individual)).isChecked()) {
			if (firstNameField.getText().toString().equals("")) {
				DialogHelper.showAlert(this, "Please Enter First Name!");
				return false;
			}
			if (lastNameField.getText().toString().equals("")) {
				DialogHelper.showAlert(this, "Please Enter Last Name!");
				return false;
			}
		} else {
			if (companyNameField.getText().toString().equals("")) {
				DialogHelper.showAlert(this, "Please Enter Company Name!");
				return false;
			}
		}
		return true;
	}

	@Override
	public final void onFormReady() {
		setContentView(R.layout.lead_add_form);
		appState.setPageIndex(EntityType.LEADS.getId());
		appState.setLastResultCount(1000);
		((TextView) findViewById(R.id.topBarText)).setText("Lead Add");

		// Each field reference is kept because LeadSaveTask, a static nested class, reads the
		// values through the owner instead of through findViewById.
		firstNameField = (EditText) findViewById(R.id.customerFirstNameText);
		lastNameField = (EditText) findViewById(R.id.customerLastNameText);
		companyNameField = (EditText) findViewById(R.id.customerCompanyNameText);
		addressField = (EditText) findViewById(R.id.customerAddressText);
		phoneField = (EditText) findViewById(R.id.customerPhoneText);
		// A dialer key listener limits input to dial characters.
		phoneField.setKeyListener(DialerKeyListener.getInstance());
		emailField = (EditText) findViewById(R.id.customerEmailText);
		cityField = (EditText) findViewById(R.id.customerCityText);

		zipField = (EditText) findViewById(R.id.customerZipText);
		// Zip gets a text key listener, so it takes letters as well as digits, unlike the
		// dialer-limited phone and fax fields.
		zipField.setKeyListener(TextKeyListener.getInstance());

		faxField = (EditText) findViewById(R.id.customerFaxText);
		faxField.setKeyListener(DialerKeyListener.getInstance());

		commentsField = (EditText) findViewById(R.id.customerCommentsText);

		titleField = (EditText) findViewById(R.id.customerTitleText);
		statusSpinner = (android.widget.Spinner) findViewById(R.id.customerStatus);

		altPhoneField = (EditText) findViewById(R.id.customerAltPhoneText);
		altPhoneField.setKeyListener(DialerKeyListener.getInstance());
		homePhoneField = (EditText) findViewById(R.id.customerHomePhoneText);
		homePhoneField.setKeyListener(DialerKeyListener.getInstance());
		mobilePhoneField = (EditText) findViewById(R.id.customerMobilePhoneText);
		mobilePhoneField.setKeyListener(DialerKeyListener.getInstance());
		altEmailField = (EditText) findViewById(R.id.customerAltEmailText);
		webAddressField = (EditText) findViewById(R.id.customerWebAddressText);
		stateField = (EditText) findViewById(R.id.customerStateText);
		stateSpinner = (android.widget.Spinner) findViewById(R.id.stateSpinner);
		countryField = (EditText) findViewById(R.id.customerCountryText);
		countrySpinner = (android.widget.Spinner) findViewById(R.id.customerCountrySpinner);

		submitButton = (Button) findViewById(R.id.submit);
		// Submit stays disabled until populateStatusSpinner runs, because the save reads the
		// selected status out of customerStatuses.
		submitButton.setEnabled(false);

		RadioButton radioButtonIndividual = (RadioButton) findViewById(R.id.individual);
		// The individual radio is checked before its listener is attached, so this call toggles no
		// rows and the initial row visibility comes from the layout.
		radioButtonIndividual.setChecked(true);
		radioButtonIndividual
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public final void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Individual mode shows the person-only rows (names, home, mobile,
						// alternate phone, alternate email, title) and hides the web address row
						// and the company label.
						if (isChecked) {
							((LinearLayout) findViewById(R.id.customerFirstNameLayout))
									.setVisibility(LinearLayout.VISIBLE);
							((LinearLayout) findViewById(R.id.customerLastNameLayout))
									.setVisibility(LinearLayout.VISIBLE);
							((LinearLayout) findViewById(R.id.homePhoneRow))
									.setVisibility(LinearLayout.VISIBLE);
							((LinearLayout) findViewById(R.id.mobilePhoneRow))
									.setVisibility(LinearLayout.VISIBLE);
							((LinearLayout) findViewById(R.id.alternateEmailRow))
									.setVisibility(LinearLayout.VISIBLE);
							((LinearLayout) findViewById(R.id.customerTitleLayout))
									.setVisibility(LinearLayout.VISIBLE);
							((LinearLayout) findViewById(R.id.alternatePhoneRow))
									.setVisibility(LinearLayout.VISIBLE);
							((LinearLayout) findViewById(R.id.webAddressRow))
									.setVisibility(LinearLayout.GONE);
							((TextView) findViewById(R.id.companyLabel))
									.setVisibility(LinearLayout.GONE);
						}

						// The two radios are kept exclusive by hand. Checking this one unchecks
						// the company radio, which fires the company listener with false. That
						// listener's else branch only unchecks itself again, which changes
						// nothing, so the chain stops.
						if (isChecked) {
							((RadioButton) findViewById(R.id.company))
									.setChecked(false);
						} else {
							((RadioButton) findViewById(R.id.individual))
									.setChecked(false);
						}
					}

				});

		RadioButton radioButtonCompany = (RadioButton) findViewById(R.id.company);
		radioButtonCompany
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public final void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Company mode is the mirror image: it hides the person-only rows and
						// shows the web address row and the company label.
						if (isChecked) {
							((LinearLayout) findViewById(R.id.customerFirstNameLayout))
									.setVisibility(LinearLayout.GONE);
							((LinearLayout) findViewById(R.id.customerLastNameLayout))
									.setVisibility(LinearLayout.GONE);
							((LinearLayout) findViewById(R.id.homePhoneRow))
									.setVisibility(LinearLayout.GONE);
							((LinearLayout) findViewById(R.id.mobilePhoneRow))
									.setVisibility(LinearLayout.GONE);
							((LinearLayout) findViewById(R.id.alternateEmailRow))
									.setVisibility(LinearLayout.GONE);
							((LinearLayout) findViewById(R.id.customerTitleLayout))
									.setVisibility(LinearLayout.GONE);
							((LinearLayout) findViewById(R.id.alternatePhoneRow))
									.setVisibility(LinearLayout.GONE);
							((LinearLayout) findViewById(R.id.webAddressRow))
									.setVisibility(LinearLayout.VISIBLE);
							((TextView) findViewById(R.id.companyLabel))
									.setVisibility(LinearLayout.VISIBLE);
						}

						if (isChecked) {
							((RadioButton) findViewById(R.id.individual))
									.setChecked(false);
						} else {
							((RadioButton) findViewById(R.id.company))
									.setChecked(false);
						}
					}

				});
		RadioButton activeRadio = (RadioButton) findViewById(R.id.activeRadio);
		// Active is preselected; the save marks the lead inactive only when inactiveRadio is
		// checked.
		activeRadio.setChecked(true);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				submit();
			}
		});

		// Stored statuses are used first. An empty list starts a network fetch that saves the
		// statuses to the database and then fills the spinner from there.
		customerStatuses = getDbAdapter().getCustomerStatuses();
		if (customerStatuses.size() == 0) {
			StatusLoadTask statusTask = new StatusLoadTask(this);
			statusTask.start();
		} else {
			populateStatusSpinner();
		}

		// Any extras bundle is read for a BusinessCard under "businessCard", and each card value
		// is copied into its matching field.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			BusinessCard businessCard = (BusinessCard) b
					.getSerializable("businessCard");

			firstNameField.setText(businessCard.getFirstName());
			lastNameField.setText(businessCard.getLastName());
			emailField.setText(businessCard.getEmail());
			altEmailField.setText(businessCard.getAlternateEmail());
			phoneField.setText(businessCard.getPhone());
			mobilePhoneField.setText(businessCard.getMobilePhone());
			homePhoneField.setText(businessCard.getHomePhone());
			altPhoneField.setText(businessCard.getSecondarPhone());
			faxField.setText(businessCard.getFax());
			commentsField.setText(businessCard.getComments());
			addressField.setText(businessCard.getDefaultAddress());
			cityField.setText(businessCard.getCity());
			stateField.setText(businessCard.getState());
			countryField.setText(businessCard.getCountry());
			zipField.setText(businessCard.getZip());
			titleField.setText(businessCard.getTitle());
			companyNameField.setText(businessCard.getCompany());
			webAddressField.setText(businessCard.getWeb());

			// Countries load before states, because loadStates reads countryIds at the country
			// spinner's selected position and gives up unless that spinner is visible.
			loadCountries(businessCard.getCountry());
			loadStates(businessCard.getState());
		} else {
			// Without a card there is no country to preselect, so the spinner keeps its default
			// position.
			loadCountries("");
		}

	}

	/**
	 * Called from onFormReady when statuses are already stored, and from
	 * StatusLoadTask.onDelivered after a fetch. Enabling submit here is the only place the form
	 * becomes submittable.
	 */
	private void populateStatusSpinner() {
		statusAdapter = new ArrayAdapter<CustomerStatus>(this,
				android.R.layout.simple_spinner_item, customerStatuses);
		statusAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		statusSpinner.setAdapter(statusAdapter);
		statusAdapter.notifyDataSetChanged();

		submitButton.setEnabled(true);
	}

	/**
	 * These parallel lists are filled in loadCountries: spinner position i shows
	 * countryNames.get(i) and stands for countryIds.get(i).
	 */
	ArrayList<String> countryNames;
	ArrayList<String> countryIds;

	/**
	 * Acts only when country-list sync is on for the current login and stored countries exist.
	 * Otherwise nothing changes here and the save falls back to the typed country text.
	 */
	private void loadCountries(String prevCountry) {
		if (getDbAdapter().isCountryListSyncEnabled(
				ApplicationStateData.getInstance().getLogin())) {
			ArrayList<CountriesData.NSCountry> countries = getDbAdapter().getCountries();
			if (countries != null && countries.size() > 0) {
				countryNames = CountryService.getCountryNames(countries);
				countryIds = CountryService.getCountryIds(countries);

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						R.layout.spinner_button, countryNames);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				countrySpinner.setAdapter(adapter);
				countrySpinner
						.setVisibility(android.widget.Spinner.VISIBLE);
				// The text field is hidden so the visible spinner decides the country, which is
				// the same visibility test the save task uses.
				countryField.setVisibility(EditText.GONE);

				countrySpinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public final void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								AppLog.debug("ContactAddActivity",
										"country spinner item selected.."
												+ position);
								// Any country change, including the selection set below, reloads
								// the states, keeping the chosen state where the country has it.
								loadStates(stateSpinner.getVisibility() == View.VISIBLE
										? stateIds.get(stateSpinner.getSelectedItemPosition()) : "");
							}

							@Override
							public final void onNothingSelected(
									AdapterView<?> parent) {
							}
						});

				// prevCountry is matched against country ids, not names. If the id is found at
				// index 5, position 5 is selected; if it is not found, the default selection
				// stays.
				if (prevCountry != null && !prevCountry.equals("")) {
					int pos = CountryService.indexOfItem(
							countryIds, prevCountry);
					if (pos >= 0) {
						countrySpinner.setSelection(pos, true);
					}
				}
			}
		}
	}

	/**
	 * These parallel lists are filled in loadStates and hold only the states of the currently
	 * selected country, so their positions match the state spinner.
	 */
	ArrayList<String> stateNames;
	ArrayList<String> stateIds;

	/**
	 * Builds the state spinner only when four things hold: the country spinner is visible, sync is
	 * on, stored states exist, and at least one state belongs to the selected country. The early
	 * return on success skips the fallback at the end, and any other path shows the free-text
	 * state field.
	 */
	public final void loadStates(String prevState) {
		if (countrySpinner.getVisibility() == android.widget.Spinner.VISIBLE) {
			if (getDbAdapter()
					.isCountryListSyncEnabled(ApplicationStateData.getInstance().getLogin())) {
				ArrayList<CountriesData.NSState> states = getDbAdapter().getStates();
				if (states != null && states.size() > 0) {
					// Relies on loadCountries having filled countryIds, which the visibility check
					// above implies, since only loadCountries shows the country spinner.
					String countryId = countryIds.get(countrySpinner
							.getSelectedItemPosition());
					ArrayList<CountriesData.NSState> filteredStates = CountryService
							.filterStatesByCountry(states, countryId);
					if (filteredStates != null && filteredStates.size() > 0) {

						stateNames = CountryService
								.getStateNames(filteredStates);
						stateIds = CountryService.getStateIds(filteredStates);

						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								this, R.layout.spinner_button, stateNames);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						stateSpinner.setAdapter(adapter);
						stateSpinner
								.setVisibility(android.widget.Spinner.VISIBLE);
						stateField.setVisibility(EditText.GONE);

						stateSpinner
								.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									@Override
									public final void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										AppLog.debug("ContactAddActivity",
												"state spinner item selected.."
														+ position);
									}

									@Override
									public final void onNothingSelected(
											AdapterView<?> parent) {
									}
								});

						// prevState is matched against state ids of the new country; if it is
						// missing, the spinner stays at its default position.
						if (prevState != null && !prevState.equals("")) {
							int pos = CountryService.indexOfItem(
									stateIds, prevState);
							if (pos >= 0) {
								stateSpinner.setSelection(pos, true);
							}
						}
						return;
					} // if filtered states are not null

				} // if states are not null

			}
		} // If countries has visibility

		// The fallback restores the typed state field, so the save sends the text instead of a
		// state id.
		stateSpinner.setVisibility(android.widget.Spinner.GONE);
		stateField.setVisibility(EditText.VISIBLE);
	}

	/**
	 * Runs the save by reading the widget values straight from the owning activity, then reports
	 * success on delivery.
	 */
	static final class LeadSaveTask extends SaveTask<LeadAddActivity> {

		public LeadSaveTask(LeadAddActivity owner) {
			super(owner);
		}

		@Override
		protected final TaskResult runInBackground(Map<String, Object> params)
				throws ServiceException, ConnectionException {
			// getContext may yield null. In that case nothing is built or saved, but the result is
			// still true.
			LeadAddActivity owner = (LeadAddActivity) getContext();
			TaskResult result = new TaskResult(true);
			if (owner != null) {
				CustomerBal customerBal = new CustomerBal();

				CustomerInfo customerInfo = new CustomerInfo();
				customerInfo.setFirstName(owner.firstNameField.getText()
						.toString().trim());
				customerInfo.setLastName(owner.lastNameField.getText()
						.toString().trim());
				customerInfo.setCompanyName(owner.companyNameField.getText()
						.toString().trim());

				customerInfo.setEmail(owner.emailField.getText().toString()
						.trim());
				customerInfo.setAddress(owner.addressField.getText().toString()
						.trim());
				customerInfo
						.setCity(owner.cityField.getText().toString().trim());
				customerInfo.setPhone(owner.phoneField.getText().toString()
						.trim());
				customerInfo.setZip(owner.zipField.getText().toString().trim());
				customerInfo.setFax(owner.faxField.getText().toString().trim());
				customerInfo.setComments(owner.commentsField.getText()
						.toString().trim());
				// The status id comes from the spinner position, which lines up with
				// customerStatuses because the adapter wraps that same list.
				customerInfo
						.setEntityStatus(owner.customerStatuses.get(
								owner.statusSpinner.getSelectedItemPosition())
								.getInternalId());

				customerInfo.setHomePhone(owner.homePhoneField.getText()
						.toString().trim());
				customerInfo.setAlternatePhone(owner.altPhoneField.getText()
						.toString().trim());
				customerInfo.setMobilePhone(owner.mobilePhoneField.getText()
						.toString().trim());
				customerInfo.setAlternateEmail(owner.altEmailField.getText()
						.toString().trim());
				customerInfo.setTitle(owner.titleField.getText().toString()
						.trim());

				// The country is sent as a stored id when the spinner is visible, has a selection
				// and ids are loaded; otherwise the trimmed typed text is sent. For example,
				// spinner position 2 sends countryIds.get(2).
				if (owner.countrySpinner.getVisibility() == android.widget.Spinner.VISIBLE
						&& owner.countrySpinner.getSelectedItemPosition() >= 0
						&& owner.countryIds != null) {
					String id = owner.countryIds.get(owner.countrySpinner
							.getSelectedItemPosition());
					customerInfo.setCountry(id);

					AppLog.debug("ContactAddActivity", "Selected Country id = "
							+ id);
				} else {
					customerInfo.setCountry(owner.countryField.getText()
							.toString().trim());

					AppLog.debug("ContactAddActivity",
							">> ---------- Country = "
									+ customerInfo.getCountry());
				}

				// The state follows the same rule as the country: a spinner id from stateIds when
				// available, otherwise the trimmed state text.
				if (owner.stateSpinner.getVisibility() == android.widget.Spinner.VISIBLE
						&& owner.stateSpinner.getSelectedItemPosition() >= 0
						&& owner.stateIds != null) {
					String id = owner.stateIds.get(owner.stateSpinner
							.getSelectedItemPosition());
					customerInfo.setState(id);

					AppLog
							.debug("ContactAddActivity", "Selected State id = "
									+ id);
				} else {
					customerInfo.setState(owner.stateField.getText().toString()
							.trim());

					AppLog.debug("ContactAddActivity",
							">> ---------- State = " + customerInfo.getState());
				}

				// isPerson is sent as the string "true" or "false", and the web address is sent
				// only for a company.
				if (((RadioButton) owner.findViewById(R.id.individual))
						.isChecked()) {
					customerInfo.setIsPerson("true");
				} else {
					customerInfo.setIsPerson("false");
					customerInfo.setUrl(owner.webAddressField.getText()
							.toString().trim());
				}

				// isInactive is also sent as a string, driven only by the inactive radio.
				if (((RadioButton) owner.findViewById(R.id.inactiveRadio))
						.isChecked()) {
					customerInfo.setIsInactive("true");
				} else {
					customerInfo.setIsInactive("false");
				}

				customerInfo.setCustomFields(owner.collectCustomFieldData());
				// saveCustomer is not wrapped in a try block, so its ServiceException or
				// ConnectionException leaves runInBackground instead of producing a false result.
				customerBal.saveCustomer(customerInfo, owner.appState
						.getLogin(), "addCustomer", Integer.valueOf(3));
			}
			return result;
		}

		@Override
		protected final void onDelivered(TaskResult result) {
			// The success message is shown only while the owner still exists.
			LeadAddActivity owner = (LeadAddActivity) getContext();
			if (owner != null) {
				DialogHelper.showMessageWithFinish(owner, "Success",
						"Lead has been added successfully!", true);
			}
		}
	}

	static final class StatusLoadTask extends NetworkTask<LeadAddActivity> {

		public StatusLoadTask(LeadAddActivity owner) {
			super(owner, true, true, true);
		}

		@Override
		protected final void onBeforeExecute() {
			LeadAddActivity owner = (LeadAddActivity) getContext();
			if (owner != null) {
				// Placeholder entry shown while the statuses are being fetched
				CustomerStatus nsCustomerStatus = new CustomerStatus();
				nsCustomerStatus.setInternalId("0");
				nsCustomerStatus.setName("Getting Statuses...Please wait");
				owner.customerStatuses.add(nsCustomerStatus);
				owner.statusAdapter = new ArrayAdapter<CustomerStatus>(owner,
						android.R.layout.simple_spinner_item,
						owner.customerStatuses);
				owner.statusSpinner.setAdapter(owner.statusAdapter);
				owner.statusAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			}
		}

		@Override
		protected final TaskResult runInBackground(Map<String, Object> params)
				throws ServiceException, ConnectionException {
			LeadAddActivity owner = (LeadAddActivity) getContext();
			TaskResult result = new TaskResult(true);

			if (owner != null) {
				CustomerStatusBal customerStatusBal = new CustomerStatusBal();
				List<CustomerStatus> customerStatuses = customerStatusBal
						.fetchCustomerStatuses(owner.appState.getLogin());
				// The fetched statuses are written to the database rather than assigned here;
				// onDelivered re-reads them, which also discards the placeholder list.
				owner.getDbAdapter().saveCustomerStatuses(customerStatuses);
			}
			return result;
		}

		@Override
		protected final void onDelivered(TaskResult result) {
			LeadAddActivity owner = (LeadAddActivity) getContext();
			if (owner != null) {
				// Replacing the list before populateStatusSpinner makes the new adapter wrap the
				// fresh statuses.
				owner.customerStatuses = owner.getDbAdapter().getCustomerStatuses();
				owner.populateStatusSpinner();
			}
		}
	}

	@Override
	public final String getRecordType() {
		String type = "customer";
		return type;
	}
}
