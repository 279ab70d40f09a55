/*
 * Shows one customer and lets the user edit three sections (top box, additional info, comments) in
 * place, by hiding display TextViews and showing EditText layouts instead. afterInitialize binds
 * the views, loads statuses from the local database and resolves the customer from saved state,
 * intent extras or appState. beforeLoad fills the read-only views and wires the individual/company
 * radios. While customerLoaded is false, setSectionTitle starts CustomerLoadTask, which fetches
 * the full CustomerInfo and may chain StatusLoadTask; after that, setSectionTitle refills edit
 * fields from that info. editCount keeps the shared save link visible until every section is
 * closed, and CustomerSaveTask sends the edited values and updates local lead and prospect
 * records.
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

public class CustomerDetailActivity extends MasterDetailActivity {

	/**
	 * saveAllView is the shared save link shown while any section is in edit mode; the other three
	 * belong to one section each. All four get the same click listener in afterInitialize.
	 */
	private TextView saveAllView, saveTopBoxView, saveAdditionalInfoView,
			saveCommentView;

	private TextView nameView, typeView, customerIdView, addressView,
			webAddressView, phoneView, faxView, emailView;

	private TextView statusView;

	private TextView salesRepView, inactiveView, titleView,
			alternatePhoneView, homePhoneView, mobilePhoneView,
			alternateEmailView;

	private TextView commentsView, createdView, lastModifiedView;

	private TextView companyNameView;

	/**
	 * CustomerSaveTask reads these EditTexts straight off the activity, so whatever they hold when
	 * a save runs is what gets sent, including sections that were never opened for editing.
	 */
	private EditText firstNameEdit, lastNameEdit, companyNameEdit, phoneEdit,
			commentsEdit, homePhoneEdit, altPhoneEdit, altEmailEdit,
			mobilePhoneEdit, webAddressEdit;

	/**
	 * phoneDisplayEdit and phoneEdit are both bound to R.id.customerPhoneText, so text written
	 * into phoneDisplayEdit is the value the save task later reads through phoneEdit.
	 */
	private EditText phoneDisplayEdit, emailEdit, titleEdit, faxEdit;

	private Button casesButton, contactsButton, opportunitiesButton,
			quotesButton;

	private Spinner statusSpinner;

	/**
	 * Summary record shown in the read-only views; taken from the bundle or from appState by
	 * hashKey, and overwritten field by field with the server's copy after a save.
	 */
	Customer customer;

	/**
	 * Key used to look the customer up in appState when the bundle carries no "customer"; written
	 * back in onSaveInstanceState so a recreated activity can repeat the lookup.
	 */
	private String hashKey;

	/**
	 * False until CustomerLoadTask delivers; while false, setSectionTitle starts a new load
	 * instead of refilling edit fields.
	 */
	private boolean customerLoaded;
	/**
	 * Read from the "isSearched" extra; when true the sub-navigation buttons open the Server* list
	 * activities and the save task skips local lead/prospect bookkeeping.
	 */
	boolean searchedCustomer;

	/**
	 * Reference to this activity, used as the Context inside anonymous listeners and for the
	 * empty-address alert.
	 */
	private CustomerDetailActivity self2;
	/**
	 * These ids are case labels in handleOptionsItem, which only compiles because final fields
	 * with constant initializers are compile-time constants; they must stay that way.
	 */
	private final int menuShowMapId = 0;
	private final int menuAddCustomerId = 1;

	/**
	 * Number of sections currently open for editing. Edit adds one and Cancel subtracts one, and
	 * onEditModeExited only hides the shared save link and reloads the views once this is back to 0.
	 */
	int editCount = 0;

	/**
	 * Detailed record fetched by CustomerLoadTask and used to fill the edit fields; null until
	 * that task has run.
	 */
	private CustomerInfo customerInfo;

	/**
	 * Adapter for statusSpinner, backed by the statuses list; StatusLoadTask replaces both
	 * together.
	 */
	private ArrayAdapter<CustomerStatus> statusAdapter;

	/**
	 * Status list in spinner order; the spinner listener and findStatusPosition index into it, so
	 * it must be the list the current adapter was built from.
	 */
	List<CustomerStatus> statuses = new ArrayList<CustomerStatus>();

	/**
	 * Fills the read-only views from customer. Called from beforeLoad and again from
	 * onEditModeExited once every section is closed, so it shows whatever the customer object
	 * holds at that moment, including values copied in after a save.
	 */
	private void showCustomerDetails() {
		customerIdView.setText(customer.getName());

		// A null phone leaves the view's previous text in place rather than clearing it; the same
		// holds for email below.
		if (customer.getPhone() != null) {
			SpannableString content = new SpannableString(customer.getPhone());
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			phoneView.setText(content);
		}

		faxView.setText(customer.getFax());

		if (customer.getEmail() != null) {
			SpannableString content = new SpannableString(customer.getEmail());
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			emailView.setText(content);
		}

		statusView.setText(customer.getFormattedEntityStatus());

		// The plain text is set first so a null value clears the view; a non-null value is then
		// replaced by an underlined copy.
		alternatePhoneView.setText(customer.getAlternatePhone());
		if (customer.getAlternatePhone() != null) {
			SpannableString content = new SpannableString(
					customer.getAlternatePhone());
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			alternatePhoneView.setText(content);
		}

		homePhoneView.setText(customer.getHomePhone());
		if (customer.getHomePhone() != null) {
			SpannableString content = new SpannableString(
					customer.getHomePhone());
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			homePhoneView.setText(content);
		}

		mobilePhoneView.setText(customer.getMobilePhone());
		if (customer.getMobilePhone() != null) {
			SpannableString content = new SpannableString(
					customer.getMobilePhone());
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			mobilePhoneView.setText(content);
		}

		alternateEmailView.setText(customer.getAlternateEmail());
		if (customer.getAlternateEmail() != null) {
			SpannableString content = new SpannableString(
					customer.getAlternateEmail());
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			alternateEmailView.setText(content);
		}

		// Compared case-insensitively; nameView is filled only for individuals. The "Company"
		// label written here is read back by showCustomerTypeEdit to choose the radio button.
		if (customer.getIsPerson().equalsIgnoreCase("true")) {
			typeView.setText("Individual");
			nameView.setText(customer.getFullName());
		} else {
			typeView.setText("Company");
		}

		salesRepView.setText(customer.getSalesRep());
		// showAdditionalInfoEdit compares this text with "No" to decide which active/inactive
		// radio to check.
		inactiveView.setText(TextHelper.toYesNo(customer.getIsInactive()));
		titleView.setText(customer.getTitle());
		webAddressView.setText(customer.getUrl());
		addressView.setText(customer.getAddress());
		companyNameView.setText(customer.getCompanyName());

		if (customer.getAddress() != null) {
			SpannableString content = new SpannableString(
					customer.getAddress());
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			addressView.setText(content);
		}

		commentsView.setText(customer.getComments());
		createdView.setText(DateUtils.formatDateAndTime(customer.getDateCreated()));

		// Unlike the creation date, the last-modified view is left untouched when the value is
		// null.
		if (customer.getLastModifiedDate() != null) {
			lastModifiedView.setText(DateUtils.formatDateAndTime(customer
					.getLastModifiedDate()));
		}
	}

	/**
	 * Does nothing until CustomerLoadTask has set customerInfo; populateFieldViews comes from the
	 * base class.
	 */
	private void populateCustomFields() {
		if (customerInfo != null) {
			populateFieldViews();
		}
	}

	private void populateComments() {
		if (customerInfo != null && customerInfo.getComments() != null)
			commentsEdit.setText(customerInfo.getComments());
	}

	/**
	 * Copies only non-null values, so a null field keeps whatever the EditText already held, such
	 * as text copied from the display view. The inactive check is an exact, case-sensitive match
	 * on "true".
	 */
	private void populateAdditionalInfo() {
		if (customerInfo != null) {
			if (customerInfo.getAlternatePhone() != null)
				altPhoneEdit.setText(customerInfo.getAlternatePhone());
			if (customerInfo.getHomePhone() != null)
				homePhoneEdit.setText(customerInfo.getHomePhone());
			if (customerInfo.getMobilePhone() != null)
				mobilePhoneEdit.setText(customerInfo.getMobilePhone());
			if (customerInfo.getAlternateEmail() != null)
				altEmailEdit.setText(customerInfo.getAlternateEmail());
			if (customerInfo.getTitle() != null)
				titleEdit.setText(customerInfo.getTitle());
			if (customerInfo.getUrl() != null)
				webAddressEdit.setText(customerInfo.getUrl());
			if (customerInfo.getIsInactive() != null) {
				if (customerInfo.getIsInactive().equals("true")) {
					((RadioButton) findViewById(R.id.inactiveRadio))
							.setChecked(true);
				} else {
					((RadioButton) findViewById(R.id.activeRadio))
							.setChecked(true);
				}
			}
		}
	}

	/**
	 * Same null-skipping copy as populateAdditionalInfo, for the top-box fields and the
	 * individual/company radio.
	 */
	private void populateTopBox() {
		if (customerInfo != null) {
			if (customerInfo.getFirstName() != null)
				firstNameEdit.setText(customerInfo.getFirstName());
			if (customerInfo.getLastName() != null)
				lastNameEdit.setText(customerInfo.getLastName());
			if (customerInfo.getCompanyName() != null)
				companyNameEdit.setText(customerInfo.getCompanyName());
			if (customerInfo.getEmail() != null)
				emailEdit.setText(customerInfo.getEmail());
			if (customerInfo.getPhone() != null)
				phoneDisplayEdit.setText(customerInfo.getPhone());
			if (customerInfo.getFax() != null)
				faxEdit.setText(customerInfo.getFax());
			if (customerInfo.getIsPerson() != null) {
				if (customerInfo.getIsPerson().equals("true")) {
					((RadioButton) findViewById(R.id.individual))
							.setChecked(true);
				} else {
					((RadioButton) findViewById(R.id.company)).setChecked(true);
				}
			}
			// findStatusPosition also sets selectedStatus, so this selection decides which status
			// a later save sends if the user never touches the spinner.
			if (customerInfo.getEntityStatus() != null)
				statusSpinner.setSelection(findStatusPosition(customerInfo
						.getEntityStatus()));
		}
	}

	/**
	 * Hides and disables the section's save link and separator and greys it, then calls
	 * onEditModeExited, which acts only if editCount is already 0. The click listeners therefore
	 * decrement editCount before calling this.
	 */
	public final void hideCommentSave() {
		((TextView) findViewById(R.id.saveCommentSeparator))
				.setVisibility(View.GONE);
		saveCommentView.setVisibility(View.GONE);
		saveCommentView.setEnabled(false);
		saveCommentView.setTextColor(Color.parseColor("#999999"));

		onEditModeExited();
	}

	public final void hideTopBoxSave() {
		((TextView) findViewById(R.id.saveTopBoxSeparator))
				.setVisibility(View.GONE);
		saveTopBoxView.setVisibility(View.GONE);
		saveTopBoxView.setEnabled(false);
		saveTopBoxView.setTextColor(Color.parseColor("#999999"));

		onEditModeExited();
	}

	/**
	 * Shows and enables the section's save link in its active colour, then onEditModeEntered
	 * reveals the shared save link.
	 */
	public final void showAdditionalInfoSave() {
		((TextView) findViewById(R.id.saveAdditionalInfoSeparator))
				.setVisibility(View.VISIBLE);
		saveAdditionalInfoView.setVisibility(View.VISIBLE);
		saveAdditionalInfoView.setEnabled(true);
		saveAdditionalInfoView.setTextColor(Color.parseColor("#2e3e59"));

		onEditModeEntered();
	}

	public final void showTopBoxSave() {
		((TextView) findViewById(R.id.saveTopBoxSeparator))
				.setVisibility(View.VISIBLE);
		saveTopBoxView.setVisibility(View.VISIBLE);
		saveTopBoxView.setEnabled(true);
		saveTopBoxView.setTextColor(Color.parseColor("#2e3e59"));

		onEditModeEntered();
	}

	public final void hideAdditionalInfoSave() {
		((TextView) findViewById(R.id.saveAdditionalInfoSeparator))
				.setVisibility(View.GONE);
		saveAdditionalInfoView.setVisibility(View.GONE);
		saveAdditionalInfoView.setEnabled(false);
		saveAdditionalInfoView.setTextColor(Color.parseColor("#999999"));

		onEditModeExited();
	}

	public final void showCommentSave() {
		((TextView) findViewById(R.id.saveCommentSeparator))
				.setVisibility(View.VISIBLE);
		saveCommentView.setVisibility(View.VISIBLE);
		saveCommentView.setEnabled(true);
		saveCommentView.setTextColor(Color.parseColor("#2e3e59"));

		onEditModeEntered();
	}

	/**
	 * Switches the top box to edit mode: each display view is hidden, its input layout shown, and
	 * the current display text is copied into the matching EditText.
	 */
	public final void showCustomerTypeEdit() {

		typeView.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.customerTypeLayout))
				.setVisibility(View.VISIBLE);

		// The radio follows the displayed type label; the companyMandatory marker is shown only
		// when it reads "Company".
		if (typeView.getText().equals("Company")) {
			((RadioButton) findViewById(R.id.company)).setChecked(true);
			((RadioButton) findViewById(R.id.individual)).setChecked(false);
			((TextView) findViewById(R.id.companyMandatory))
					.setVisibility(View.VISIBLE);

		} else {
			((RadioButton) findViewById(R.id.company)).setChecked(false);
			((RadioButton) findViewById(R.id.individual)).setChecked(true);
		}

		// Row visibility here follows the customer's stored isPerson value, not the radio; the
		// radio listeners registered in beforeLoad change it once the user switches type.
		if (customer.getIsPerson().equalsIgnoreCase("false")) {

			((TableRow) findViewById(R.id.customerFirstNameLayout))
					.setVisibility(View.GONE);
			((TableRow) findViewById(R.id.customerFirstNameSeparator))
					.setVisibility(View.GONE);
			((TableRow) findViewById(R.id.customerLastNameLayout))
					.setVisibility(View.GONE);
			((TableRow) findViewById(R.id.customerLastNameSeparator))
					.setVisibility(View.GONE);
			((TableRow) findViewById(R.id.mobilePhoneRow))
					.setVisibility(View.GONE);
			((TableRow) findViewById(R.id.mobilePhoneRowSeparator))
					.setVisibility(View.GONE);

			((TableRow) findViewById(R.id.alternateEmailRow))
					.setVisibility(View.GONE);
			((TableRow) findViewById(R.id.alternateEmailSeparator))
					.setVisibility(View.GONE);

			((TableRow) findViewById(R.id.homePhoneRow))
					.setVisibility(View.GONE);
			((TableRow) findViewById(R.id.homePhoneRowSeparator))
					.setVisibility(View.GONE);

			((TableRow) findViewById(R.id.customerTitleRow))
					.setVisibility(View.GONE);
			((TableRow) findViewById(R.id.customerTitleRowSeparator))
					.setVisibility(View.GONE);
			((TableRow) findViewById(R.id.customerAltPhoneRow))
					.setVisibility(View.GONE);
			((TableRow) findViewById(R.id.customerAltPhoneSeparator))
					.setVisibility(View.GONE);

		} else {
			((TableRow) findViewById(R.id.customerFirstNameLayout))
					.setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.customerLastNameLayout))
					.setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.customerFirstNameSeparator))
					.setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.customerLastNameSeparator))
					.setVisibility(View.VISIBLE);
		}

		statusView.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.customerStatusLayout))
				.setVisibility(View.VISIBLE);

		phoneView.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.customerPhoneLayout))
				.setVisibility(View.VISIBLE);

		faxView.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.customerFaxLayout))
				.setVisibility(View.VISIBLE);

		emailView.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.customerEmailLayout))
				.setVisibility(View.VISIBLE);

		companyNameView.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.customerCompanyNameLayout))
				.setVisibility(View.VISIBLE);

		// Rebinds the spinner field to the same view id used in afterInitialize.
		statusSpinner = (Spinner) findViewById(R.id.customerStatus);

		firstNameEdit.setVisibility(View.VISIBLE);
		lastNameEdit.setVisibility(View.VISIBLE);

		((TableRow) findViewById(R.id.customerNameLayout))
				.setVisibility(View.GONE);
		((TableRow) findViewById(R.id.customerNameSeparator))
				.setVisibility(View.GONE);

		// Display text is copied into the edits first; the setSectionTitle call that follows in
		// the click listener may then overwrite these with non-null values from customerInfo.
		companyNameEdit.setText(companyNameView.getText());
		phoneDisplayEdit.setText(phoneView.getText());
		faxEdit.setText(faxView.getText());
		emailEdit.setText(emailView.getText());

	}

	/**
	 * Restores the read-only top box. The first- and last-name rows are cast to LinearLayout here,
	 * which works because TableRow extends LinearLayout.
	 */
	public final void hideCustomerTypeEdit() {

		typeView.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.customerTypeLayout))
				.setVisibility(View.GONE);

		statusView.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.customerStatusLayout))
				.setVisibility(View.GONE);

		phoneView.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.customerPhoneLayout))
				.setVisibility(View.GONE);

		faxView.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.customerFaxLayout))
				.setVisibility(View.GONE);

		emailView.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.customerEmailLayout))
				.setVisibility(View.GONE);

		firstNameEdit.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.customerFirstNameLayout))
				.setVisibility(View.GONE);

		lastNameEdit.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.customerLastNameLayout))
				.setVisibility(View.GONE);

		((TableRow) findViewById(R.id.customerFirstNameSeparator))
				.setVisibility(View.GONE);
		((TableRow) findViewById(R.id.customerLastNameSeparator))
				.setVisibility(View.GONE);

		companyNameView.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.customerCompanyNameLayout))
				.setVisibility(View.GONE);
		((TextView) findViewById(R.id.companyMandatory))
				.setVisibility(View.GONE);

		// The combined name row is shown again only for individuals, matching the initial layout
		// chosen in afterInitialize.
		if (customer.getIsPerson().equalsIgnoreCase("true")) {
			((TableRow) findViewById(R.id.customerNameLayout))
					.setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.customerNameSeparator))
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Additional-info counterpart of showCustomerTypeEdit: swaps each display view for its input
	 * layout and copies the displayed text across.
	 */
	public final void showAdditionalInfoEdit() {

		inactiveView.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.customerInactiveLayout))
				.setVisibility(View.VISIBLE);

		// Any label other than "No" checks the inactive radio.
		if (inactiveView.getText().equals("No")) {

			((RadioButton) findViewById(R.id.activeRadio)).setChecked(true);
			((RadioButton) findViewById(R.id.inactiveRadio)).setChecked(false);
		} else {

			((RadioButton) findViewById(R.id.activeRadio)).setChecked(false);
			((RadioButton) findViewById(R.id.inactiveRadio)).setChecked(true);
		}

		titleView.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.customerTitleLayout))
				.setVisibility(View.VISIBLE);

		alternateEmailView.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.customerAltEmailLayout))
				.setVisibility(View.VISIBLE);

		alternatePhoneView.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.customerAltPhoneLayout))
				.setVisibility(View.VISIBLE);

		mobilePhoneView.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.customerMobilePhoneLayout))
				.setVisibility(View.VISIBLE);

		homePhoneView.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.customerHomePhoneLayout))
				.setVisibility(View.VISIBLE);

		webAddressView.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.customerWebAddressLayout))
				.setVisibility(View.VISIBLE);

		// This local variable shadows the field but looks up the same view id, so both refer to
		// the same EditText the save task reads.
		EditText webAddressEdit = (EditText) findViewById(R.id.customerWebAddressText);

		titleEdit.setText(titleView.getText());
		altEmailEdit.setText(alternateEmailView.getText());
		altPhoneEdit.setText(alternatePhoneView.getText());
		homePhoneEdit.setText(homePhoneView.getText());
		mobilePhoneEdit.setText(mobilePhoneView.getText());
		webAddressEdit.setText(webAddressView.getText());
	}

	public final void hideAdditionalInfoEdit() {

		inactiveView.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.customerInactiveLayout))
				.setVisibility(View.GONE);

		titleView.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.customerTitleLayout))
				.setVisibility(View.GONE);

		alternateEmailView.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.customerAltEmailLayout))
				.setVisibility(View.GONE);

		alternatePhoneView.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.customerAltPhoneLayout))
				.setVisibility(View.GONE);

		mobilePhoneView.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.customerMobilePhoneLayout))
				.setVisibility(View.GONE);

		homePhoneView.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.customerHomePhoneLayout))
				.setVisibility(View.GONE);

		webAddressView.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.customerWebAddressLayout))
				.setVisibility(View.GONE);
	}

	public final void showCommentEdit() {

		commentsView.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.customerCommentsLayout))
				.setVisibility(View.VISIBLE);
		// Shadows the commentsEdit field with a lookup of the same view id, so the save task still
		// sees this text.
		EditText commentsEdit = (EditText) findViewById(R.id.customerCommentsText);
		commentsEdit.setText(commentsView.getText());
	}

	public final void hideCommentEdit() {

		commentsView.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.customerCommentsLayout))
				.setVisibility(View.GONE);
	}

	/**
	 * Refills every section's edit fields from customerInfo; a no-op before the load task
	 * delivers.
	 */
	public final void refreshFields() {
		if (customerInfo != null) {
			populateTopBox();
			populateAdditionalInfo();
			populateComments();
			populateCustomFields();
		}
	}

	/**
	 * Linear search by internal id that also stores the match in selectedStatus. With ids A, B, C
	 * and statusId "C", it returns 2; with no match it returns 0 and leaves selectedStatus
	 * unchanged.
	 */
	public final Integer findStatusPosition(String statusId) {

		Integer position = 0;

		for (int i = 0; i < statuses.size(); i++) {

			if (statuses.get(i).getInternalId().equals(statusId)) {
				position = i;
				selectedStatus = statuses.get(i);
				break;
			}
		}

		return position;
	}

	/**
	 * Status chosen in the spinner or matched by findStatusPosition; the save task reads its id
	 * and stage, and null means no lead/prospect bookkeeping.
	 */
	CustomerStatus selectedStatus;

	/**
	 * Handles the map and add-customer items and passes any other item to the base class.
	 */
	@Override
	public final boolean handleOptionsItem(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case menuAddCustomerId:
			Intent customerIntent = new Intent(this, CustomerAddActivity.class);
			startActivity(customerIntent);
			break;
		case menuShowMapId:
			// An empty address only raises an alert, so no map intent is ever started without a
			// query.
			if (addressView.getText().equals(""))
				DialogHelper.showAlert(self2,
						"Cannot show map with empty address.");
			else {
				// Builds a geo query from the address text, for example "1 Main St" becomes
				// geo:0,0?q=1%20Main%20St, so any installed map app can search for it.
				Uri uri = Uri
						.parse("geo:0,0?q=" + Uri.encode(addressView.getText().toString()));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * Binds views and listeners, loads statuses from the database and resolves the customer.
	 * Everything later in the class assumes customer is non-null after this method.
	 */
	@Override
	public final void afterInitialize(Bundle savedInstanceState) {

		setContentView(R.layout.customer_detail);

		self2 = this;

		appState.setPageIndex(EntityType.CUSTOMERS.getId());
		appState.setLastResultCount(1000);

		((TextView) findViewById(R.id.topBarText)).setText("Customer Detail");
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

		firstNameEdit = (EditText) findViewById(R.id.customerFirstNameText);
		lastNameEdit = (EditText) findViewById(R.id.customerLastNameText);

		nameView = (TextView) findViewById(R.id.name);

		saveAllView = (TextView) findViewById(R.id.saveAll);
		saveTopBoxView = (TextView) findViewById(R.id.saveTopBox);
		saveAdditionalInfoView = (TextView) findViewById(R.id.saveAdditionalInfoBox);
		saveCommentView = (TextView) findViewById(R.id.saveCommentBox);

		companyNameEdit = (EditText) findViewById(R.id.customerCompanyNameText);

		phoneEdit = (EditText) findViewById(R.id.customerPhoneText);
		// DialerKeyListener limits typing to characters valid in a phone number; the same is done
		// for every phone field below.
		phoneEdit.setKeyListener(DialerKeyListener.getInstance());

		commentsEdit = (EditText) findViewById(R.id.customerCommentsText);

		homePhoneEdit = (EditText) findViewById(R.id.customerHomePhoneText);
		homePhoneEdit.setKeyListener(DialerKeyListener.getInstance());

		altPhoneEdit = (EditText) findViewById(R.id.customerAltPhoneText);
		altPhoneEdit.setKeyListener(DialerKeyListener.getInstance());

		altEmailEdit = (EditText) findViewById(R.id.customerAltEmailText);

		mobilePhoneEdit = (EditText) findViewById(R.id.customerMobilePhoneText);
		mobilePhoneEdit.setKeyListener(DialerKeyListener.getInstance());

		webAddressEdit = (EditText) findViewById(R.id.customerWebAddressText);

		// Rebinds the same view as phoneEdit, so the key listener is set on it twice.
		phoneDisplayEdit = (EditText) findViewById(R.id.customerPhoneText);
		phoneDisplayEdit.setKeyListener(DialerKeyListener.getInstance());

		emailEdit = (EditText) findViewById(R.id.customerEmailText);

		titleEdit = (EditText) findViewById(R.id.customerTitleText);
		faxEdit = (EditText) findViewById(R.id.customerFaxText);

		casesButton = (Button) findViewById(R.id.casesSubNav);
		contactsButton = (Button) findViewById(R.id.contactsSubNav);
		opportunitiesButton = (Button) findViewById(R.id.opportunitySubNav);
		quotesButton = (Button) findViewById(R.id.quoteSubNav);

		statusSpinner = (Spinner) findViewById(R.id.customerStatus);
		// The position from the spinner indexes the statuses field as it stands when the event
		// fires, so it stays aligned after StatusLoadTask swaps in a new list and adapter.
		statusSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// find the selected one

						selectedStatus = statuses.get(arg2);

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		// The adapter is built on this exact list instance, which keeps spinner positions and list
		// indexes in step.
		statuses = getDbAdapter().getCustomerStatuses();
		statusAdapter = new ArrayAdapter<CustomerStatus>(this,
				android.R.layout.simple_spinner_item, statuses);
		statusSpinner.setAdapter(statusAdapter);
		statusAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// On first launch there is no saved state, so the intent extras supply the same
		// "customer", "isSearched" and "hashKey" keys that onSaveInstanceState writes.
		if (savedInstanceState == null) {
			savedInstanceState = getIntent().getExtras();
		}

		customer = (Customer) savedInstanceState.getSerializable("customer");
		searchedCustomer = savedInstanceState.getBoolean("isSearched");
		hashKey = savedInstanceState.getString("hashKey");
		// Falls back to the in-memory customer cache when the bundle carries only a hash key.
		if (customer == null) {
			customer = appState.getCustomerById(hashKey);
		}

		// Every save link runs the base-class saveCustomFields, so saving from any one section
		// sends all fields at once.
		View.OnClickListener saveListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				saveCustomFields();

			}

		};

		saveAllView.setOnClickListener(saveListener);

		saveAdditionalInfoView.setOnClickListener(saveListener);
		saveCommentView.setOnClickListener(saveListener);
		saveTopBoxView.setOnClickListener(saveListener);

		final TextView editTopBoxView = (TextView) findViewById(R.id.editTopBox);
		// The link toggles between edit and cancel, and the label itself is the state. beginEdit
		// from the base class can refuse, in which case nothing changes.
		editTopBoxView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (!beginEdit())
					return;

				if (editTopBoxView.getText().toString()
						.equalsIgnoreCase("edit")) {
					// Incremented before showTopBoxSave, and decremented before hideTopBoxSave
					// below, so onEditModeExited sees the count with this section already removed.
					// With two sections open the count is 2; closing one leaves 1 and the shared
					// save link stays, closing the other reaches 0 and reloads the views.
					editCount++;
					showCustomerTypeEdit();
					showTopBoxSave();
					editTopBoxView.setText("Cancel");
					// Called after the edits are filled from the display views, so loaded
					// customerInfo values override them; before loading it starts CustomerLoadTask
					// instead.
					setSectionTitle("Top Box");
				} else {
					editCount--;
					hideCustomerTypeEdit();
					hideTopBoxSave();
					editTopBoxView.setText("Edit");
				}
			}
		});

		final TextView editAdditionalInfoView = (TextView) findViewById(R.id.editAdditionalInfoBox);
		editAdditionalInfoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (!beginEdit())
					return;

				if (editAdditionalInfoView.getText().toString()
						.equalsIgnoreCase("edit")) {
					editCount++;
					showAdditionalInfoEdit();
					showAdditionalInfoSave();
					editAdditionalInfoView.setText("Cancel");
					setSectionTitle("Additional Info");
				} else {
					editCount--;
					hideAdditionalInfoEdit();
					hideAdditionalInfoSave();
					editAdditionalInfoView.setText("Edit");
				}
			}
		});

		final TextView editCommentView = (TextView) findViewById(R.id.editCommentBox);
		editCommentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!beginEdit())
					return;

				if (editCommentView.getText().toString()
						.equalsIgnoreCase("edit")) {
					editCount++;
					showCommentEdit();
					showCommentSave();
					editCommentView.setText("Cancel");
					setSectionTitle("Comments");
				} else {
					editCount--;
					hideCommentEdit();
					hideCommentSave();
					editCommentView.setText("Edit");
				}
			}
		});

		// The four sub-navigation buttons share one pattern: choose the server-backed list when
		// the customer came from a search, else the local list, and pass the customer, its id and
		// the subNavigation flag.
		casesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				if (searchedCustomer)
					intent = new Intent(self2,
							ServerSubNavigationCaseListActivity.class);
				else
					intent = new Intent(self2,
							SubNavigationCaseListActivity.class);

				intent.putExtra("customer", customer);
				intent.putExtra("customerId", customer.getInternalId());
				intent.putExtra("subNavigation", true);
				startActivity(intent);
			}
		});

		contactsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				if (searchedCustomer)
					intent = new Intent(self2,
							ServerSubNavigationContactListActivity.class);
				else
					intent = new Intent(self2,
							SubNavigationContactListActivity.class);

				intent.putExtra("customer", customer);
				intent.putExtra("customerId", customer.getInternalId());
				intent.putExtra("subNavigation", true);
				startActivity(intent);
			}
		});

		opportunitiesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				if (searchedCustomer)
					intent = new Intent(self2,
							ServerSubNavigationOpportunityListActivity.class);
				else
					intent = new Intent(self2,
							SubNavigationOpportunityListActivity.class);

				intent.putExtra("customer", customer);
				intent.putExtra("customerId", customer.getInternalId());
				intent.putExtra("subNavigation", true);
				startActivity(intent);
			}
		});

		quotesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				if (searchedCustomer)
					intent = new Intent(self2,
							ServerSubNavigationQuoteListActivity.class);
				else
					intent = new Intent(self2,
							SubNavigationQuoteListActivity.class);

				intent.putExtra("customer", customer);
				intent.putExtra("customerId", customer.getInternalId());
				intent.putExtra("subNavigation", true);
				startActivity(intent);
			}
		});

		// Initial layout: individuals get the combined name row and lose the web address row,
		// while companies lose every person-only row.
		if (customer.getIsPerson().equalsIgnoreCase("true")) {
			((TableRow) findViewById(R.id.customerNameLayout))
					.setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.customerNameSeparator))
					.setVisibility(View.VISIBLE);
			((TableRow) findViewById(R.id.webAddressRow))
					.setVisibility(View.GONE);
			((TableRow) findViewById(R.id.homePhoneRowSeparator))
					.setVisibility(View.GONE);
		} else {
			((TableRow) findViewById(R.id.customerFirstNameLayout))
					.setVisibility(View.GONE);
			((TableRow) findViewById(R.id.customerFirstNameSeparator))
					.setVisibility(View.GONE);
			((TableRow) findViewById(R.id.customerLastNameLayout))
					.setVisibility(View.GONE);
			((TableRow) findViewById(R.id.customerLastNameSeparator))
					.setVisibility(View.GONE);
			((TableRow) findViewById(R.id.mobilePhoneRow))
					.setVisibility(View.GONE);
			((TableRow) findViewById(R.id.mobilePhoneRowSeparator))
					.setVisibility(View.GONE);
			((TableRow) findViewById(R.id.alternateEmailRow))
					.setVisibility(View.GONE);
			((TableRow) findViewById(R.id.alternateEmailSeparator))
					.setVisibility(View.GONE);
			((TableRow) findViewById(R.id.homePhoneRow))
					.setVisibility(View.GONE);
			((TableRow) findViewById(R.id.homePhoneRowSeparator))
					.setVisibility(View.GONE);
			((TableRow) findViewById(R.id.customerTitleRow))
					.setVisibility(View.GONE);
			((TableRow) findViewById(R.id.customerTitleRowSeparator))
					.setVisibility(View.GONE);
			((TableRow) findViewById(R.id.customerAltPhoneRow))
					.setVisibility(View.GONE);
			((TableRow) findViewById(R.id.customerAltPhoneSeparator))
					.setVisibility(View.GONE);
		}

	}

	/**
	 * Named section titles refill just that section's edits from customerInfo; null or any other
	 * title refills all. Before the load finishes, each call starts a CustomerLoadTask, whose
	 * delivery refreshes all fields and sets customerLoaded.
	 */
	@Override
	protected final void setSectionTitle(String title) {
		if (customerLoaded) {
			if (title != null) {
				if (title.equals("Top Box")) {
					populateTopBox();
				} else if (title.equals("Additional Info")) {
					populateAdditionalInfo();
				} else if (title.equals("Comments")) {
					populateComments();
				} else if (title.equals("Custom Fields")) {
					populateCustomFields();
				} else {
					refreshFields();
				}
			} else {
				refreshFields();
			}
		} else {
			CustomerLoadTask task = new CustomerLoadTask(this);
			task.startWithId(customer.getInternalId());
		}
	}

	/**
	 * Resets the edit counter, fills the read-only views, registers the type radio listeners and
	 * turns phone, email and address text into links.
	 */
	@Override
	public final void beforeLoad() {
		appState.setPageIndex(EntityType.CUSTOMERS.getId());

		// Any section left open is forgotten here, so the count starts again from no open
		// sections.
		editCount = 0;

		// Exact match on "true", unlike the case-insensitive checks elsewhere; only individuals
		// lose the contacts sub-navigation row.
		if (customer.getIsPerson().equals("true")) {
			((TableRow) findViewById(R.id.contactSubNavRow))
					.setVisibility(View.GONE);
			((TableRow) findViewById(R.id.subNavSeparator))
					.setVisibility(View.GONE);
		}

		showCustomerDetails();

		((RadioButton) findViewById(R.id.individual))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean checked) {
						// Checking one radio unchecks the other, so each listener acts only on the
						// button that became checked.
						if (checked) {

							// The name input rows are revealed only while the top box is in edit
							// mode, which is when its link reads "Cancel".
							if (((TextView) findViewById(R.id.editTopBox))
									.getText().toString()
									.equalsIgnoreCase("cancel")) {
								((TableRow) findViewById(R.id.customerFirstNameLayout))
										.setVisibility(View.VISIBLE);
								((TableRow) findViewById(R.id.customerFirstNameSeparator))
										.setVisibility(View.VISIBLE);
								((TableRow) findViewById(R.id.customerLastNameLayout))
										.setVisibility(View.VISIBLE);
								((TableRow) findViewById(R.id.customerLastNameSeparator))
										.setVisibility(View.VISIBLE);
							}

							((TableRow) findViewById(R.id.mobilePhoneRow))
									.setVisibility(View.VISIBLE);
							((TableRow) findViewById(R.id.mobilePhoneRowSeparator))
									.setVisibility(View.VISIBLE);
							((TableRow) findViewById(R.id.alternateEmailRow))
									.setVisibility(View.VISIBLE);
							((TableRow) findViewById(R.id.alternateEmailSeparator))
									.setVisibility(View.VISIBLE);
							((TableRow) findViewById(R.id.homePhoneRow))
									.setVisibility(View.VISIBLE);
							((TableRow) findViewById(R.id.homePhoneRowSeparator))
									.setVisibility(View.VISIBLE);
							((TableRow) findViewById(R.id.customerTitleRow))
									.setVisibility(View.VISIBLE);
							((TableRow) findViewById(R.id.customerTitleRowSeparator))
									.setVisibility(View.VISIBLE);
							((TableRow) findViewById(R.id.customerAltPhoneRow))
									.setVisibility(View.VISIBLE);
							((TableRow) findViewById(R.id.customerAltPhoneSeparator))
									.setVisibility(View.VISIBLE);
							((TableRow) findViewById(R.id.webAddressRow))
									.setVisibility(View.GONE);
							((TableRow) findViewById(R.id.homePhoneRowSeparator))
									.setVisibility(View.GONE);

							((TextView) findViewById(R.id.companyMandatory))
									.setVisibility(View.GONE);
						}
					}
				});

		((RadioButton) findViewById(R.id.company))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean checked) {
						if (checked) {

							// The company-name-required marker likewise appears only while the top
							// box is being edited.
							if (((TextView) findViewById(R.id.editTopBox))
									.getText().toString()
									.equalsIgnoreCase("cancel")) {
								((TextView) findViewById(R.id.companyMandatory))
										.setVisibility(View.VISIBLE);
							}

							((TableRow) findViewById(R.id.customerFirstNameLayout))
									.setVisibility(View.GONE);
							((TableRow) findViewById(R.id.customerFirstNameSeparator))
									.setVisibility(View.GONE);
							((TableRow) findViewById(R.id.customerLastNameLayout))
									.setVisibility(View.GONE);
							((TableRow) findViewById(R.id.customerLastNameSeparator))
									.setVisibility(View.GONE);
							((TableRow) findViewById(R.id.mobilePhoneRow))
									.setVisibility(View.GONE);
							((TableRow) findViewById(R.id.mobilePhoneRowSeparator))
									.setVisibility(View.GONE);
							((TableRow) findViewById(R.id.alternateEmailRow))
									.setVisibility(View.GONE);
							((TableRow) findViewById(R.id.alternateEmailSeparator))
									.setVisibility(View.GONE);
							((TableRow) findViewById(R.id.homePhoneRow))
									.setVisibility(View.GONE);
							((TableRow) findViewById(R.id.homePhoneRowSeparator))
									.setVisibility(View.GONE);
							((TableRow) findViewById(R.id.customerTitleRow))
									.setVisibility(View.GONE);
							((TableRow) findViewById(R.id.customerTitleRowSeparator))
									.setVisibility(View.GONE);
							((TableRow) findViewById(R.id.customerAltPhoneRow))
									.setVisibility(View.GONE);
							((TableRow) findViewById(R.id.customerAltPhoneSeparator))
									.setVisibility(View.GONE);
							((TableRow) findViewById(R.id.webAddressRow))
									.setVisibility(View.VISIBLE);
						}
					}
				});

		// Runs after showCustomerDetails because Linkify scans the text already in each view;
		// changing the text afterwards would need the links added again.
		Linkify.addLinks(phoneView, Linkify.PHONE_NUMBERS);
		Linkify.addLinks(alternatePhoneView, Linkify.PHONE_NUMBERS);
		Linkify.addLinks(homePhoneView, Linkify.PHONE_NUMBERS);
		Linkify.addLinks(mobilePhoneView, Linkify.PHONE_NUMBERS);
		Linkify.addLinks(emailView, Linkify.EMAIL_ADDRESSES);
		Linkify.addLinks(alternateEmailView, Linkify.EMAIL_ADDRESSES);
		makeMapLink(addressView);

	}

	/**
	 * Checks the raw, untrimmed text: individuals need first and last names, companies a company
	 * name. The first missing value shows an alert and returns false.
	 */
	@Override
	public final boolean validateFields() {
		// validate the person/company requirements
		if (((RadioButton) findViewById(R.id.individual)).isChecked()) {

			if (firstNameEdit.getText().toString().equals("")) {
				DialogHelper.showAlert(this, "Please Enter First Name!");
				return false;
			}

			if (lastNameEdit.getText().toString().equals("")) {
				DialogHelper.showAlert(this, "Please Enter Last Name!");
				return false;
			}
		} else {
			if (companyNameEdit.getText().toString().equals("")) {
				DialogHelper.showAlert(this, "Please Enter Company Name!");
				return false;
			}
		}

		return true;
	}

	/**
	 * Fetches the full CustomerInfo for the shown customer and, when no statuses were found
	 * locally, chains StatusLoadTask.
	 */
	static final class CustomerLoadTask extends
			NetworkTask<CustomerDetailActivity> {

		public CustomerLoadTask(CustomerDetailActivity context) {
			super(context, true, true, true);
		}

		@Override
		protected final TaskResult runInBackground(Map<String, Object> params)
				throws ServiceException, ConnectionException {

			CustomerDetailActivity context = getContext();
			TaskResult result = new TaskResult(true);

			if (context != null) {
				// The customer id arrives as the "id" parameter.
				String id = (String) (params.get("id").toString());
				CustomerDetailBal customerDetailBal = new CustomerDetailBal();

				// The result is stored straight on the activity, and onDelivered then copies it
				// into the edit fields through refreshFields.
				context.customerInfo = customerDetailBal.fetchCustomerInfo(id,
						context.appState.getLogin());

				// Statuses were already read from the database in afterInitialize, so the status
				// task runs only when that table was empty.
				if (context.statuses == null || context.statuses.size() == 0) {
					joinTask(new StatusLoadTask(context));
				}
			}
			return result;
		}

		@Override
		protected final void onDelivered(TaskResult result) {
			CustomerDetailActivity context = getContext();

			if (context != null) {

				context.refreshFields();

				// Set after refreshing, so later setSectionTitle calls refill sections instead of
				// starting another load.
				context.customerLoaded = true;
			}
		}
	}

	/**
	 * Makes sure customer statuses exist in the local database, downloading them when the table is
	 * empty, then rebuilds the spinner and selects the customer's status.
	 */
	static final class StatusLoadTask extends
			NetworkTask<CustomerDetailActivity> {

		public StatusLoadTask(CustomerDetailActivity context) {
			super(context, true, "Getting status list...");
		}

		@Override
		protected final void onBeforeExecute() {
			CustomerDetailActivity context = getContext();

			if (context != null) {
				// Rebinds the spinner before the background work so onDelivered can attach the new
				// adapter to it.
				context.statusSpinner = (Spinner) context
						.findViewById(R.id.customerStatus);
			}
		}

		@Override
		protected final TaskResult runInBackground(Map<String, Object> params)
				throws ServiceException, ConnectionException {

			CustomerDetailActivity context = getContext();
			TaskResult result = new TaskResult(true);

			if (context != null) {
				CustomerStatusBal customerStatusBal = new CustomerStatusBal();

				DBAdapter db = context.getDbAdapter();

				context.statuses = db.getCustomerStatuses();

				// A download is stored in the database but not in the statuses field; onDelivered
				// re-reads the table to pick it up.
				if (context.statuses.size() == 0) {
					db.saveCustomerStatuses(customerStatusBal
							.fetchCustomerStatuses(context.appState.getLogin()));
				}

			}

			return result;
		}

		@Override
		protected final void onDelivered(TaskResult result) {
			CustomerDetailActivity context = getContext();

			if (context != null) {

				DBAdapter db = context.getDbAdapter();

				// Empties the list the old adapter was built on before the field is pointed at a
				// fresh read.
				context.statuses.clear();

				context.statuses = db.getCustomerStatuses();

				// A new adapter on the new list keeps spinner positions matching the indexes the
				// selection listener uses.
				context.statusAdapter = new ArrayAdapter<CustomerStatus>(
						context, android.R.layout.simple_spinner_item,
						context.statuses);

				context.statusAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				context.statusSpinner.setAdapter(context.statusAdapter);
				context.statusAdapter.notifyDataSetChanged();

				// Prefers the loaded detail record's status and falls back to the summary
				// record's; findStatusPosition also sets selectedStatus.
				if (context.customerInfo == null) {

					context.statusSpinner.setSelection(context
							.findStatusPosition(context.customer
									.getEntityStatus()));
				} else {

					context.statusSpinner.setSelection(context
							.findStatusPosition(context.customerInfo
									.getEntityStatus()));
				}

				// The alert appears only when the list is still empty and no network is available.
				if (context.statuses != null && context.statuses.size() == 0
						&& !ConnectivityChecker.getInstance().isNetworkAvailable(context))
					DialogHelper.showAlert(context,
							"Unable to Fetch Customer Status.");
			}
		}

	}

	/**
	 * Builds a CustomerInfo from every edit field, sends it to the service, copies the returned
	 * record into the activity's customer and updates local lead/prospect data.
	 */
	static final class CustomerSaveTask extends
			SaveTask<CustomerDetailActivity> {

		public CustomerSaveTask(CustomerDetailActivity context) {
			super(context);
		}

		@Override
		protected final TaskResult runInBackground(Map<String, Object> params)
				throws ServiceException, ConnectionException {

			CustomerDetailActivity context = getContext();
			TaskResult result = new TaskResult(true);

			if (context != null) {
				CustomerBal customerBal = new CustomerBal();

				CustomerInfo customerInfo = new CustomerInfo();

				customerInfo.setFirstName(context.firstNameEdit.getText()
						.toString().trim());
				customerInfo.setLastName(context.lastNameEdit.getText()
						.toString().trim());
				customerInfo.setEmail(context.emailEdit.getText().toString()
						.trim());

				// The status id is sent only when statuses exist; it comes from selectedStatus,
				// not straight from the spinner.
				if (context.statusSpinner != null && context.statuses != null
						&& context.statuses.size() != 0)
					customerInfo.setEntityStatus(context.selectedStatus
							.getInternalId());

				customerInfo.setCompanyName(context.companyNameEdit.getText()
						.toString().trim());
				customerInfo.setPhone(context.phoneEdit.getText().toString()
						.trim());
				customerInfo.setComments(context.commentsEdit.getText()
						.toString().trim());
				customerInfo.setHomePhone(context.homePhoneEdit.getText()
						.toString().trim());
				customerInfo.setAlternatePhone(context.altPhoneEdit.getText()
						.toString().trim());
				customerInfo.setAlternateEmail(context.altEmailEdit.getText()
						.toString().trim());
				customerInfo.setMobilePhone(context.mobilePhoneEdit.getText()
						.toString().trim());
				customerInfo.setUrl(context.webAddressEdit.getText().toString()
						.trim());
				customerInfo.setInternalId(context.customer.getInternalId());
				customerInfo
						.setTitle(context.titleEdit.getText().toString().trim());
				customerInfo.setFax(context.faxEdit.getText().toString().trim());

				// Inactive is derived from the active radio: an unchecked active radio means
				// "true".
				if (((RadioButton) context.findViewById(R.id.activeRadio))
						.isChecked()) {
					customerInfo.setIsInactive("false");
				} else {
					customerInfo.setIsInactive("true");
				}

				// For companies, the person-only fields are sent as empty strings whatever the
				// edits contain.
				if (((RadioButton) context.findViewById(R.id.individual))
						.isChecked()) {
					customerInfo.setIsPerson("true");
				} else {
					customerInfo.setIsPerson("false");

					customerInfo.setFirstName("");
					customerInfo.setLastName("");

					customerInfo.setHomePhone("");
					customerInfo.setMobilePhone("");

					customerInfo.setAlternateEmail("");
				}

				// Only custom fields reported as changed by the base class are sent.
				customerInfo
						.setCustomFields(context.collectChangedFieldData());

				Customer customer = customerBal.saveCustomer(customerInfo,
						context.appState.getLogin(), "editCustomer", 1);

				// Copies the returned fields into the activity's existing customer object, so
				// other holders of that object see the saved values.
				ReflectiveCopier.getInstance().copyFields(Customer.class,
						context.customer, customer);

				DBAdapter db = context.getDbAdapter();

				// With no selected status the stage is empty, so none of the branches below match.
				String selectedStatusStageId = context.selectedStatus != null ? context.selectedStatus
						.getStage() : "";

				// Local bookkeeping is skipped for customers opened from a search. A "_lead" or
				// "_prospect" stage lowers the customer count and records the customer, then
				// inserts the matching lead or prospect row and raises its count.
				if (!context.searchedCustomer) {
					if (selectedStatusStageId.equals("_lead")
							|| selectedStatusStageId.equals("_prospect")) {
						db.decrementCustomerCount(context.appState.getLogin());

						db.saveCustomerRecord(context.customer.getInternalId(),
								context.appState.getLogin().getUserId(),
								context.appState.getLogin().getUserRoleInternalId());
					}

					if (selectedStatusStageId.equals("_lead")) {
						db.insertLead(customer, context.appState.getLogin()
								.getUserRoleInternalId(), context.appState.getLogin()
								.getUserId().toString());
						db.incrementLeadCount(context.appState.getLogin());
					} else if (selectedStatusStageId.equals("_prospect")) {
						db.insertProspect(customer, context.appState.getLogin()
								.getUserRoleInternalId(), context.appState.getLogin()
								.getUserId().toString());
						db.incrementProspectCount(context.appState.getLogin());
					}
				}
			}

			return result;
		}

		@Override
		protected final void onDelivered(TaskResult result) {
			CustomerDetailActivity context = getContext();

			if (context != null) {
				// Showing the message also finishes the activity, so the user returns to the
				// previous screen after a save.
				DialogHelper.showMessageWithFinish(context, "Success",
						"Customer has been edited successfully!", true);
			}
		}
	}

	/**
	 * Only the map item is added here, on top of whatever the base class adds.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, menuShowMapId, 0, "Show Address on Map").setIcon(
				R.drawable.menu_location);

		return true;
	}

	/**
	 * Writes the same three keys that afterInitialize reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		outState.putSerializable("customer", customer);
		outState.putBoolean("isSearched", searchedCustomer);
		outState.putString("hashKey", hashKey);

	}

	/**
	 * The base class obtains the save task through this method.
	 */
	@Override
	public final BaseTask<CustomerDetailActivity> createSaveTask() {
		return new CustomerSaveTask(this);
	}

	/**
	 * Shows the shared save link whenever any section enters edit mode; it is hidden again only
	 * when editCount reaches 0.
	 */
	@Override
	public final void onEditModeEntered() {
		saveAllView.setVisibility(View.VISIBLE);
		saveAllView.setEnabled(true);
		saveAllView.setTextColor(Color.parseColor("#2e3e59"));
	}

	@Override
	public final void onEditModeExited() {
		// only once no section is being edited any more
		if (editCount == 0) {
			// Once the last section closes, the shared link is hidden and both the display views
			// and the edit fields are reloaded from the current records.
			saveAllView.setVisibility(View.GONE);
			saveAllView.setEnabled(false);
			saveAllView.setTextColor(Color.parseColor("#999999"));

			showCustomerDetails();

			refreshFields();
		}
	}

	@Override
	public final boolean hasCustomFields() {
		return true;
	}

	/**
	 * Uses the custom fields of the loaded detail record when available, otherwise those of the
	 * summary record.
	 */
	@Override
	public final List<CustomFieldData> getCustomFieldData() {
		return customerInfo != null ? customerInfo.getCustomFields() : customer
				.getCustomFields();
	}

	@Override
	public final String getRecordId() {
		return "customer";
	}

	@Override
	public final boolean canEdit() {
		return true;
	}

}
