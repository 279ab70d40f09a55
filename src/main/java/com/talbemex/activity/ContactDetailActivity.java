/*
 * Shows one contact in three sections (top box, additional info, comments) plus custom fields,
 * each switching between read-only text views and edit fields. afterInitialize looks up every
 * view, reads the contact from saved state or intent extras and wires the listeners, so beforeLoad
 * and the bind methods depend on it running first. beforeLoad fills the screen from the list
 * contact; setSectionTitle either binds a section from the fetched ContactInfo or starts
 * ContactLoader, whose onDelivered binds everything and sets dataLoaded. editDepth counts open
 * sections and decides when Save All is hidden. ContactSaver sends all edit fields to
 * ContactService and copies the returned contact back onto contact.
 */
package com.talbemex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterDetailActivity;
import com.galrilin.orchid.beans.Contact;
import com.galrilin.orchid.beans.ContactInfo;
import com.galrilin.orchid.beans.CustomFieldData;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.business.ContactService;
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

import java.util.List;
import java.util.Map;

/**
 * This class represents the activity for showing Contact details.
 * 
 */
public class ContactDetailActivity extends MasterDetailActivity {

	/**
	 * Edit fields for the editable sections: beforeLoad seeds them from the list contact, the bind
	 * methods overwrite them with loaded info, and ContactSaver reads all of them when saving.
	 */
	private EditText jobTitleEdit;
	private EditText phoneEdit;
	private EditText faxEdit;
	private EditText emailEdit;
	private EditText alternateEmailEdit;
	private EditText mobilePhoneEdit;
	private EditText homePhoneEdit;
	private EditText commentsEdit;
	private EditText officePhoneEdit;
	private EditText firstNameEdit;
	private EditText lastNameEdit;
	private EditText contactIdEdit;

	/**
	 * saveAllView is shown while any section is being edited; each of the other three belongs to
	 * one section. All four share one click handler.
	 */
	private TextView saveAllView;
	private TextView saveTopBoxView;
	private TextView saveAdditionalInfoView;
	private TextView saveCommentView;

	/**
	 * The contact on screen, read first from the bundle and then replaced by appState's entry for
	 * hashKey; ContactSaver copies the saved result onto it.
	 */
	Contact contact;
	/**
	 * Full details fetched by ContactLoader; null until then, and every bind method does nothing
	 * while it is null.
	 */
	private ContactInfo contactInfo;
	private Integer contactListPosition;
	/**
	 * Owning customer from the bundle, or looked up by canEdit from the contact's company id. It
	 * decides the edit lock and is the fallback company for validation and saving.
	 */
	private Customer customer;
	private String customerInternalId;
	/**
	 * Key for fetching the contact from appState; kept in saved state so a recreated activity
	 * finds the same contact.
	 */
	private String hashKey;
	/**
	 * Chooses which company list the sub-navigation button opens.
	 */
	boolean searched;
	/**
	 * Set to this in afterInitialize and used as the context inside the anonymous listeners.
	 */
	ContactDetailActivity hostActivity;
	/**
	 * Company chosen for the contact, set from loaded info or the company picker. It takes
	 * precedence over customer when saving.
	 */
	private String companyInternalId;

	private TextView entityText;
	private TextView phoneText;
	private TextView emailText;
	private TextView addressText;
	private TextView jobTitleText;
	private Button companyButton;
	private TextView companyNameText;
	private TextView faxText;
	private TextView inactiveText;
	private TextView alternateEmailText;
	private TextView mobilePhoneText;
	private TextView homePhoneText;
	private TextView officePhoneText;
	private TextView commentsText;
	private TextView createdText;
	private TextView lastModifiedText;
	private TextView supervisorText;
	private TextView assistantText;
	private TextView supervisorPhoneText;
	private TextView assistantPhoneText;
	private TextView fullNameText;
	private Button companySubNavButton;

	/**
	 * The map menu item and the company picker use the literals 0 and 1, which equal these values.
	 */
	private final int showMapMenuId = 0;
	private final int selectCompanyRequestCode = 1;
	/** Set once the full contact info has been loaded. */
	private boolean dataLoaded = false;
	/** Number of sections currently in edit mode. */
	int editDepth = 0;
	boolean firstLoad = true;

	/**
	 * Shows the Top Box text fields and hides First Name, Last Name and the
	 * edit fields.
	 */

	public final void showTopBoxViewFields() {
		((TableRow) this.findViewById(R.id.firstNameRow)).setVisibility(View.GONE);
		((TableRow) this.findViewById(R.id.firstNameSeparator)).setVisibility(View.GONE);
		((TableRow) this.findViewById(R.id.lastNameRow)).setVisibility(View.GONE);
		((TableRow) this.findViewById(R.id.lastNameSeparator)).setVisibility(View.GONE);

		((TableRow) this.findViewById(R.id.nameRow)).setVisibility(View.VISIBLE);
		((TableRow) this.findViewById(R.id.nameSeparator)).setVisibility(View.VISIBLE);

		((LinearLayout) this.findViewById(R.id.entityLayout)).setVisibility(View.GONE);
		// In each pair below, the edit layout is hidden and its text view shown, the reverse of
		// showTopBoxEditFields.
		entityText.setVisibility(View.VISIBLE);

		((LinearLayout) this.findViewById(R.id.jobTitleLayout)).setVisibility(View.GONE);
		jobTitleText.setVisibility(View.VISIBLE);

		((LinearLayout) this.findViewById(R.id.phoneLayout)).setVisibility(View.GONE);
		phoneText.setVisibility(View.VISIBLE);

		((LinearLayout) this.findViewById(R.id.faxLayout)).setVisibility(View.GONE);
		faxText.setVisibility(View.VISIBLE);

		((LinearLayout) this.findViewById(R.id.emailLayout)).setVisibility(View.GONE);
		emailText.setVisibility(View.VISIBLE);

		((LinearLayout) this.findViewById(R.id.companyLayout)).setVisibility(View.GONE);
		companyNameText.setVisibility(View.VISIBLE);

		((TextView) this.findViewById(R.id.contactIdLabel)).setVisibility(View.GONE);
		((TextView) this.findViewById(R.id.companyMandatory)).setVisibility(View.GONE);
	}

	/**
	 * Hides, disables and greys the comments save view, then calls onEditModeExited. That hides
	 * Save All only when editDepth is already zero, so callers must decrement editDepth first, as
	 * the comments listener does.
	 */
	public final void hideCommentSaveButton() {

		((TextView) this.findViewById(R.id.saveCommentSeparator)).setVisibility(View.GONE);
		saveCommentView.setVisibility(View.GONE);
		saveCommentView.setEnabled(false);
		saveCommentView.setTextColor(Color.parseColor("#999999"));
		onEditModeExited();
	}

	/**
	 * Shows the save button for the Top Box
	 */

	public final void showTopBoxSaveButton() {

		((TextView) this.findViewById(R.id.saveTopBoxSeparator)).setVisibility(View.VISIBLE);
		saveTopBoxView.setVisibility(View.VISIBLE);
		saveTopBoxView.setEnabled(true);
		saveTopBoxView.setTextColor(Color.parseColor("#2e3e59"));
		// Save All is shown whatever editDepth is.
		onEditModeEntered();
	}

	/**
	 * Hides the save button for the Top Box
	 */

	public final void hideTopBoxSaveButton() {

		((TextView) this.findViewById(R.id.saveTopBoxSeparator)).setVisibility(View.GONE);
		saveTopBoxView.setVisibility(View.GONE);
		saveTopBoxView.setEnabled(false);
		saveTopBoxView.setTextColor(Color.parseColor("#999999"));
		onEditModeExited();
	}

	/**
	 * Hides the save button for the Additional Info Box
	 */

	public final void hideAdditionalInfoSaveButton() {

		((TextView) this.findViewById(R.id.saveAdditionalInfoSeparator)).setVisibility(View.GONE);
		saveAdditionalInfoView.setVisibility(View.GONE);
		saveAdditionalInfoView.setEnabled(false);
		saveAdditionalInfoView.setTextColor(Color.parseColor("#999999"));
		onEditModeExited();
	}

	/**
	 * Shows the save button for the comments Box
	 */

	public final void showCommentSaveButton() {

		((TextView) this.findViewById(R.id.saveCommentSeparator)).setVisibility(View.VISIBLE);
		saveCommentView.setVisibility(View.VISIBLE);
		saveCommentView.setEnabled(true);
		saveCommentView.setTextColor(Color.parseColor("#2e3e59"));
		onEditModeEntered();
	}

	/**
	 * Shows the save button for the Additional Info Box
	 */

	public final void showAdditionalInfoSaveButton() {

		((TextView) this.findViewById(R.id.saveAdditionalInfoSeparator)).setVisibility(View.VISIBLE);
		saveAdditionalInfoView.setVisibility(View.VISIBLE);
		saveAdditionalInfoView.setEnabled(true);
		saveAdditionalInfoView.setTextColor(Color.parseColor("#2e3e59"));
		onEditModeEntered();
	}

	/**
	 * Shows First Name, Last Name fields and First name and Last Name
	 * separators and the edit fields, and hides the name row and the text
	 * fields.
	 */
	public final void showTopBoxEditFields() {
		((TableRow) this.findViewById(R.id.firstNameRow)).setVisibility(View.VISIBLE);
		((TableRow) this.findViewById(R.id.firstNameSeparator)).setVisibility(View.VISIBLE);
		((TableRow) this.findViewById(R.id.lastNameRow)).setVisibility(View.VISIBLE);
		((TableRow) this.findViewById(R.id.lastNameSeparator)).setVisibility(View.VISIBLE);

		((TableRow) this.findViewById(R.id.nameRow)).setVisibility(View.GONE);
		((TableRow) this.findViewById(R.id.nameSeparator)).setVisibility(View.GONE);

		((LinearLayout) this.findViewById(R.id.entityLayout)).setVisibility(View.VISIBLE);
		entityText.setVisibility(View.GONE);

		((LinearLayout) this.findViewById(R.id.jobTitleLayout)).setVisibility(View.VISIBLE);
		jobTitleText.setVisibility(View.GONE);

		((LinearLayout) this.findViewById(R.id.phoneLayout)).setVisibility(View.VISIBLE);
		phoneText.setVisibility(View.GONE);

		((LinearLayout) this.findViewById(R.id.faxLayout)).setVisibility(View.VISIBLE);
		faxText.setVisibility(View.GONE);

		((LinearLayout) this.findViewById(R.id.emailLayout)).setVisibility(View.VISIBLE);
		emailText.setVisibility(View.GONE);

		((LinearLayout) this.findViewById(R.id.companyLayout)).setVisibility(View.VISIBLE);
		companyNameText.setVisibility(View.GONE);

		((TextView) this.findViewById(R.id.contactIdLabel)).setVisibility(View.VISIBLE);
		((TextView) this.findViewById(R.id.companyMandatory)).setVisibility(View.VISIBLE);
	}

	/**
	 * Shows Alternate Email, Mobile Phone, Home Phone and Office Phone edit
	 * fields and hides their text fields.
	 */
	public final void showAdditionalInfoEditFields() {
		((LinearLayout) this.findViewById(R.id.alternateEmailLayout)).setVisibility(View.VISIBLE);
		alternateEmailText.setVisibility(View.GONE);

		((LinearLayout) this.findViewById(R.id.mobilePhoneLayout)).setVisibility(View.VISIBLE);
		mobilePhoneText.setVisibility(View.GONE);

		((LinearLayout) this.findViewById(R.id.homePhoneLayout)).setVisibility(View.VISIBLE);
		officePhoneText.setVisibility(View.GONE);

		((LinearLayout) this.findViewById(R.id.officePhoneLayout)).setVisibility(View.VISIBLE);
		homePhoneText.setVisibility(View.GONE);

		((LinearLayout) this.findViewById(R.id.alternateEmailLayout)).setVisibility(View.VISIBLE);
		alternateEmailText.setVisibility(View.GONE);
	}

	/**
	 * Hides Alternate Email, Mobile Phone, Home Phone and Office Phone edit
	 * fields and shows their text fields.
	 */

	public final void showAdditionalInfoViewFields() {
		((LinearLayout) this.findViewById(R.id.alternateEmailLayout)).setVisibility(View.GONE);
		alternateEmailText.setVisibility(View.VISIBLE);

		((LinearLayout) this.findViewById(R.id.mobilePhoneLayout)).setVisibility(View.GONE);
		mobilePhoneText.setVisibility(View.VISIBLE);

		((LinearLayout) this.findViewById(R.id.homePhoneLayout)).setVisibility(View.GONE);
		homePhoneText.setVisibility(View.VISIBLE);

		((LinearLayout) this.findViewById(R.id.alternateEmailLayout)).setVisibility(View.GONE);
		officePhoneText.setVisibility(View.VISIBLE);

		((LinearLayout) this.findViewById(R.id.officePhoneLayout)).setVisibility(View.GONE);
		alternateEmailText.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows Comments edit field and hides Comments text field.
	 */
	public final void showCommentsEditFields() {
		((LinearLayout) this.findViewById(R.id.commentsLayout)).setVisibility(View.VISIBLE);
		commentsText.setVisibility(View.GONE);
	}

	/**
	 * Hides Comments edit field and shows Comments text field.
	 */

	public final void showCommentsViewFields() {
		((LinearLayout) this.findViewById(R.id.commentsLayout)).setVisibility(View.GONE);
		commentsText.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the Top Box edit fields from the loaded contact info.
	 */
	private void bindTopBox() {
		// Null values in the loaded info leave the matching edit field holding what beforeLoad
		// put there from the list contact.
		if (contactInfo != null) {
			// Each field is replaced only when the loaded value is non-null, so the beforeLoad
			// value survives a null.
			if (contactInfo.getFirstName() != null) {
				firstNameEdit.setText(contactInfo.getFirstName());
			}

			if (contactInfo.getLastName() != null) {
				lastNameEdit.setText(contactInfo.getLastName());
			}

			if (contactInfo.getContactId() != null) {
				contactIdEdit.setText(contactInfo.getContactId());
			}
			if (contactInfo.getTitle() != null) {
				jobTitleEdit.setText(contactInfo.getTitle());
			}
			if (contactInfo.getEmail() != null) {
				emailEdit.setText(contactInfo.getEmail());
			}
			if (contactInfo.getPhone() != null) {
				phoneEdit.setText(contactInfo.getPhone());
			}
			if (contactInfo.getFax() != null) {
				faxEdit.setText(contactInfo.getFax());
			}
			// Comments are also bound here, so refreshing the top box alone refreshes the comments
			// edit field too.
			if (contactInfo.getComments() != null) {
				commentsEdit.setText(contactInfo.getComments());
			}
			// A null or blank company leaves the button text and companyInternalId unchanged.
			if (contactInfo.getCompany() != null && contactInfo.getCompany().trim().length() > 0) {
				companyButton.setText(contactInfo.getCompany());
				companyInternalId = contactInfo.getCompanyInternalId();
			}

		}
	}

	/**
	 * Fills the Additional Info edit fields from the loaded contact info.
	 */
	private void bindAdditionalInfo() {
		if (contactInfo != null) {
			if (contactInfo.getHomePhone() != null) {
				homePhoneEdit.setText(contactInfo.getHomePhone());
			}
			if (contactInfo.getOfficePhone() != null) {
				officePhoneEdit.setText(contactInfo.getOfficePhone());
			}
			if (contactInfo.getMobilePhone() != null) {
				mobilePhoneEdit.setText(contactInfo.getMobilePhone());
			}
			if (contactInfo.getAlternateEmail() != null) {
				alternateEmailEdit.setText(contactInfo.getAlternateEmail());
			}
		}
	}

	/**
	 * Fills the Comments edit field from the loaded contact info.
	 */
	private void bindComments() {
		if (contactInfo != null) {
			if (contactInfo.getComments() != null) {
				commentsEdit.setText(contactInfo.getComments());
			}
		}
	}

	/**
	 * Refreshes every section's edit fields and the custom field views from contactInfo. The
	 * read-only text views are not touched, so they keep what beforeLoad copied from the list
	 * contact. Does nothing until ContactLoader has stored contactInfo.
	 */
	public final void bindContactDetails() {
		if (contactInfo != null) {

			bindTopBox();
			bindAdditionalInfo();
			bindComments();
			bindCustomFields();
		}
	}

	/**
	 * Creates options menu.
	 * 
	 * @param menu
	 *            The options menu in which you place your items.
	 * 
	 * @return true For the menu to be displayed; if you return false it will not
	 *         be shown.
	 * 
	 * @see Menu
	 * @see MenuItem
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Base menu items are added first; the map item is added with id 0, which
		// handleOptionsItem matches.
		super.onCreateOptionsMenu(menu);

		menu.add(Menu.NONE, 0, Menu.NONE, "Show Address on Map").setIcon(R.drawable.menu_location);

		return true;
	}

	/**
	 * Handles item selections.
	 */
	@Override
	public final boolean handleOptionsItem(MenuItem item) {
		boolean handled = true;

		// Id 0 is the map item; any other id goes to the superclass's onOptionsItemSelected, whose
		// result is returned.
		switch (item.getItemId()) {
		case 0:
			// An empty address shows an alert instead of opening a map.
			if (addressText.getText().equals("")) {
				DialogHelper.showAlert(hostActivity, "Cannot show map with empty address.");
			}

			else {
				// The address text is appended to the geo query. For example, "10 Main St" gives
				// geo:0,0?q=10 Main St, and any app handling ACTION_VIEW for it opens.
				Uri geoURI = Uri.parse("geo:0,0?q=" + addressText.getText());

				Intent geoMap = new Intent(Intent.ACTION_VIEW, geoURI);
				startActivity(geoMap);

			}
			break;

		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public final void afterInitialize(Bundle savedInstanceState) {
		// The layout must be set before any findViewById below. Every view field is looked up
		// here, so the other methods depend on this running first.
		setContentView(R.layout.contact_detail_view);
		hostActivity = this;
		NavigationBar.buildNavigation(hostActivity);
		TextView titleTextView = (TextView) findViewById(R.id.topBarText);
		titleTextView.setText("Contact Detail");

		entityText = (TextView) findViewById(R.id.entityTxt);
		phoneText = (TextView) findViewById(R.id.phoneTxt);
		emailText = (TextView) findViewById(R.id.emailTxt);
		addressText = (TextView) findViewById(R.id.address);
		jobTitleText = (TextView) findViewById(R.id.jobTitle);
		companyNameText = (TextView) findViewById(R.id.companyName);
		companyButton = (Button) findViewById(R.id.companyButton);
		faxText = (TextView) findViewById(R.id.faxTxt);
		inactiveText = (TextView) findViewById(R.id.inactive);
		alternateEmailText = (TextView) findViewById(R.id.alternateEmail);
		officePhoneText = (TextView) findViewById(R.id.officePhone);
		mobilePhoneText = (TextView) findViewById(R.id.mobilePhone);
		homePhoneText = (TextView) findViewById(R.id.homePhone);
		commentsText = (TextView) findViewById(R.id.comments);
		createdText = (TextView) findViewById(R.id.created);
		lastModifiedText = (TextView) findViewById(R.id.lastModified);
		supervisorText = (TextView) findViewById(R.id.supervisor);
		assistantText = (TextView) findViewById(R.id.assistant);
		supervisorPhoneText = (TextView) findViewById(R.id.supervisorPhone);
		assistantPhoneText = (TextView) findViewById(R.id.assistantPhone);
		fullNameText = (TextView) findViewById(R.id.fullName);

		contactIdEdit = (EditText) findViewById(R.id.entityEdit);
		jobTitleEdit = (EditText) findViewById(R.id.jobTitleEdit);
		phoneEdit = (EditText) findViewById(R.id.phoneEdit);
		faxEdit = (EditText) findViewById(R.id.faxEdit);
		emailEdit = (EditText) findViewById(R.id.emailEdit);
		alternateEmailEdit = (EditText) findViewById(R.id.alternateEmailEdit);
		mobilePhoneEdit = (EditText) findViewById(R.id.mobilePhoneEdit);
		homePhoneEdit = (EditText) findViewById(R.id.homePhoneEdit);
		commentsEdit = (EditText) findViewById(R.id.commentsEdit);
		firstNameEdit = (EditText) findViewById(R.id.firstNameEdit);
		lastNameEdit = (EditText) findViewById(R.id.lastNameEdit);
		officePhoneEdit = (EditText) findViewById(R.id.officePhoneEdit);

		saveAllView = (TextView) findViewById(R.id.saveAll);
		saveTopBoxView = (TextView) findViewById(R.id.saveTopBox);
		saveAdditionalInfoView = (TextView) findViewById(R.id.saveAdditionalInfoBox);
		saveCommentView = (TextView) findViewById(R.id.saveCommentBox);
		companySubNavButton = (Button) findViewById(R.id.companySubNav);

		// When countContactsById returns zero for the logged-in user id and role, an alert is
		// shown instead of the picker. Otherwise the company list opens for a result with
		// individuals excluded.
		companyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (getDbAdapter().countContactsById(appState.getLogin().getUserId().toString(), appState
						.getLogin().getUserRoleInternalId()) == 0) {
					DialogHelper
							.showAlert(hostActivity,
									"You cannot add Contacts until either you have Companies in Customer/Lead list or you have synchronized your Customer/Prospect/Lead list");
				} else {

					Intent intent = new Intent(hostActivity, SelectCompanyListActivity.class);

					intent.putExtra("showIndividuals", false);
					// Request code 1; the chosen company comes back through onActivityResult.
					startActivityForResult(intent, 1);
				}
			}
		});
		// A fresh start has no saved state, so the launching intent's extras are read instead.
		// Both carry the keys onSaveInstanceState writes, and one of them must be present for the
		// reads below.
		if (savedInstanceState == null) {
			savedInstanceState = getIntent().getExtras();
		}

		contact = (Contact) savedInstanceState.get("contact");
		contactListPosition = (Integer) savedInstanceState.get("contactListPosition");
		customer = (Customer) savedInstanceState.get("customer");
		customerInternalId = savedInstanceState.getString("customerInternalId");
		searched = savedInstanceState.getBoolean("isSearched");
		hashKey = savedInstanceState.getString("hashKey");
		// Overrides the contact just read from the bundle, so appState must hold the contact under
		// hashKey.
		contact = appState.getContact(this.hashKey);
		// All four save views share this handler, which calls the inherited saveCustomFields, so
		// which section's save is tapped makes no difference.
		View.OnClickListener saveClick = new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				saveCustomFields();
			}
		};

		saveAllView.setOnClickListener(saveClick);
		saveAdditionalInfoView.setOnClickListener(saveClick);
		saveCommentView.setOnClickListener(saveClick);
		saveTopBoxView.setOnClickListener(saveClick);

		// ServerContactCompanyListActivity opens when searched is set, ContactCompanyListActivity
		// otherwise; both receive the contact's internal id as contactId.
		companySubNavButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (searched) {
					Intent companyIntent = new Intent(hostActivity, ServerContactCompanyListActivity.class);
					companyIntent.putExtra("contactId", contact.getInternalId());
					startActivity(companyIntent);
				} else {
					Intent companyIntent = new Intent(hostActivity, ContactCompanyListActivity.class);
					companyIntent.putExtra("contactId", contact.getInternalId());
					startActivity(companyIntent);
				}
			}

		});

		final TextView topBox = (TextView) this.findViewById(R.id.editTopBox);
		final TextView additionalInfo = (TextView) this.findViewById(R.id.editAdditionalInfoBox);
		final TextView commentBox = (TextView) this.findViewById(R.id.editCommentBox);

		// When editing is not allowed, the three edit labels are blanked and get no listeners, so
		// every section stays read-only.
		if (this.canEdit()) {

			topBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(View v) {

					// The label text, Edit or Cancel, is the only record of whether the section is
					// open. Opening increments editDepth, swaps in the edit fields and calls
					// setSectionTitle, which refills them from contactInfo once loaded. Cancelling
					// only swaps visibility back, so typed text stays until the next open rebinds
					// it.
					if (beginEdit()) {
						if (topBox.getText().toString().equalsIgnoreCase("edit")) {
							editDepth++;
							showTopBoxEditFields();
							showTopBoxSaveButton();
							topBox.setText("Cancel");
							setSectionTitle("Top Box");
						} else {
							// Decremented before hideTopBoxSaveButton so onEditModeExited sees the
							// new count.
							editDepth--;
							showTopBoxViewFields();
							hideTopBoxSaveButton();
							topBox.setText("Edit");
						}
					}

				}
			});

			// Same toggle for the Additional Info section, passing its own title to
			// setSectionTitle.
			additionalInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(View v) {

					if (beginEdit()) {
						if (additionalInfo.getText().toString().equalsIgnoreCase("edit")) {
							editDepth++;
							showAdditionalInfoEditFields();
							showAdditionalInfoSaveButton();
							additionalInfo.setText("Cancel");
							setSectionTitle("Additional Info");
						} else {
							editDepth--;
							showAdditionalInfoViewFields();
							hideAdditionalInfoSaveButton();
							additionalInfo.setText("Edit");
						}
					}

				}
			});

			// Same toggle for the Comments section.
			commentBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(View v) {

					if (beginEdit()) {
						if (commentBox.getText().toString().equalsIgnoreCase("edit")) {
							editDepth++;
							showCommentsEditFields();
							showCommentSaveButton();
							commentBox.setText("Cancel");
							setSectionTitle("Comments");
						} else {
							editDepth--;
							showCommentsViewFields();
							hideCommentSaveButton();
							commentBox.setText("Edit");
						}
					}

				}
			});

		} else {
			topBox.setText("");
			additionalInfo.setText("");
			commentBox.setText("");
		}

	}

	/**
	 * Binds the given section once the contact info is loaded, or starts
	 * loading it.
	 */
	@Override
	protected final void setSectionTitle(String title) {
		// A null or unrecognised title binds every section. Before loading finishes, each call
		// starts a new ContactLoader, and the section opened then is filled by onDelivered's
		// bindContactDetails.
		if (dataLoaded) {
			if (title != null) {
				if (title.equals("Top Box")) {
					bindTopBox();
				} else if (title.equals("Additional Info")) {
					bindAdditionalInfo();
				} else if (title.equals("Comments")) {
					bindComments();
				} else if (title.equals("Custom Fields")) {
					bindCustomFields();
				} else {
					bindContactDetails();
				}
			} else {
				bindContactDetails();
			}
		} else {
			new ContactLoader(this).start();
		}
	}

	@Override
	public final void beforeLoad() {
		// Fills both the text views and the edit fields from the list contact, so the screen shows
		// data before ContactLoader returns; later binds replace only the edit fields.
		entityText.setText(contact.getEntityId());
		companyNameText.setText(contact.getCompany());
		contactIdEdit.setText(contact.getEntityId());
		entityText.setText(contact.getEntityId());
		jobTitleText.setText(contact.getTitle());
		jobTitleEdit.setText(contact.getTitle());
		phoneText.setText(contact.getPhone());
		phoneEdit.setText(contact.getPhone());
		faxText.setText(contact.getFax());
		faxEdit.setText(contact.getFax());
		emailText.setText(contact.getEmail());
		emailEdit.setText(contact.getEmail());
		alternateEmailText.setText(contact.getAlternateEmail());
		alternateEmailEdit.setText(contact.getAlternateEmail());
		inactiveText.setText(TextHelper.toYesNo(contact.getIsInactive()));
		mobilePhoneText.setText(contact.getMobilePhone());
		mobilePhoneEdit.setText(contact.getMobilePhone());
		homePhoneText.setText(contact.getHomePhone());
		homePhoneEdit.setText(contact.getHomePhone());
		commentsText.setText(contact.getComments());
		commentsEdit.setText(contact.getComments());
		createdText.setText(DateUtils.formatDateAndTime(contact.getDateCreated()));
		lastModifiedText.setText(DateUtils.formatDateAndTime(contact.getLastModifiedDate()));
		supervisorText.setText(contact.getSupervisor());
		assistantText.setText(contact.getAssistant());
		supervisorPhoneText.setText(contact.getSupervisorPhone());
		assistantPhoneText.setText(contact.getAssistantPhone());
		fullNameText.setText(contact.getFullName());
		officePhoneEdit.setText(contact.getOfficePhone());
		officePhoneText.setText(contact.getOfficePhone());

		// Phone and email are wrapped in underline spans, with null shown as empty text. Linkify
		// then makes matching phone numbers and email addresses tappable.
		SpannableString phone = new SpannableString(contact.getPhone() == null ? "" : contact.getPhone());
		phone.setSpan(new UnderlineSpan(), 0, phone.length(), 0);
		phoneText.setText(phone);

		SpannableString email = new SpannableString(contact.getEmail() == null ? "" : contact.getEmail());
		email.setSpan(new UnderlineSpan(), 0, email.length(), 0);
		emailText.setText(email);

		// The address is set only when it is non-blank, so a blank address leaves the text that
		// handleOptionsItem checks before opening a map.
		if (contact.getDefaultAddress() != null && !contact.getDefaultAddress().trim().equals("")) {
			SpannableString address = new SpannableString(contact.getDefaultAddress());
			address.setSpan(new UnderlineSpan(), 0, address.length(), 0);
			addressText.setText(contact.getDefaultAddress());
		}

		Linkify.addLinks(phoneText, Linkify.PHONE_NUMBERS);
		Linkify.addLinks(officePhoneText, Linkify.PHONE_NUMBERS);
		Linkify.addLinks(mobilePhoneText, Linkify.PHONE_NUMBERS);
		Linkify.addLinks(homePhoneText, Linkify.PHONE_NUMBERS);
		Linkify.addLinks(emailText, Linkify.EMAIL_ADDRESSES);
		Linkify.addLinks(alternateEmailText, Linkify.EMAIL_ADDRESSES);
		makeMapLink(addressText);
	}

	@SuppressWarnings("boxing")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		AppLog.verboseInt("Request Code", requestCode);
		AppLog.verboseInt("Result Code", resultCode);

		// Request and result codes are only logged. A returned intent carrying a company extra
		// updates the button and companyInternalId; no data leaves the selection unchanged.
		if (data != null) {
			Customer company = (Customer) data.getExtras().get("company");

			if (company != null) {
				companyButton.setText(company.getName());
				companyInternalId = company.getInternalId();
			}
		}
	}

	@Override
	public final BaseTask<ContactDetailActivity> createSaveTask() {
		// Gives the inherited save flow a ContactSaver bound to this activity.
		return new ContactSaver(this);
	}

	@Override
	protected void onSaveInstanceState(final Bundle out) {
		// Writes the keys afterInitialize reads back. contactInfo, dataLoaded and editDepth are
		// not stored, so they start from their defaults after recreation.
		super.onSaveInstanceState(out);

		out.putSerializable("contact", contact);
		out.putSerializable("contactListPosition", contactListPosition);
		out.putSerializable("customer", customer);
		out.putString("customerInternalId", customerInternalId);
		out.putBoolean("isSearched", searched);
		out.putString("hashKey", hashKey);

	}

	@Override
	public final boolean validateFields() {
		// The contact id must be non-empty, compared untrimmed, and a company must come from
		// either customer or companyInternalId. Only the first failing check shows an alert.
		boolean isValid = false;
		String enteredContact = contactIdEdit.getText().toString();

		if (enteredContact.equals("")) {
			DialogHelper.showAlert(hostActivity, "Please Enter Contact Id!");
		} else if (customer == null && companyInternalId == null) {
			DialogHelper.showAlert(hostActivity, "Please Select a Company!");
		} else {
			isValid = true;
		}

		return isValid;
	}

	@Override
	public final void onEditModeEntered() {
		// Shown regardless of editDepth; only onEditModeExited at depth zero hides it again.
		saveAllView.setVisibility(View.VISIBLE);
		saveAllView.setEnabled(true);
		saveAllView.setTextColor(Color.parseColor("#2e3e59"));
	}

	@Override
	public final void onEditModeExited() {
		// Save All stays while any section is open. For example, with two sections open,
		// cancelling one leaves editDepth at 1 and the view visible; cancelling the other brings
		// it to 0 and hides it.
		if (editDepth == 0) {
			saveAllView.setVisibility(View.GONE);
			saveAllView.setEnabled(false);
			saveAllView.setTextColor(Color.parseColor("#999999"));
		}
	}

	@Override
	public final boolean hasCustomFields() {
		return true;
	}

	@Override
	public final List<CustomFieldData> getCustomFieldData() {
		// Uses the loaded info's custom fields and falls back to the list contact's until
		// ContactLoader has stored contactInfo.
		List<CustomFieldData> data = null;
		if (contactInfo != null) {
			data = contactInfo.getCustomFields();
		} else {
			data = contact.getCustomFields();
		}
		return data;
	}

	@Override
	public final String getRecordId() {
		return "contact";
	}

	private void bindCustomFields() {
		// The inherited populateFieldViews runs only once contactInfo exists, which is also when
		// getCustomFieldData switches to the loaded fields.
		if (contactInfo != null) {
			populateFieldViews();
		}
	}

	@Override
	public final boolean canEdit() {
		// Editing is allowed unless the owning customer is found and its isInactive value equals
		// "true". A customer missing from the local database allows editing. The lookup result is
		// kept in customer, which validation and saving then use.
		boolean can = true;
		if (customer == null) {
			customer = this.getDbAdapter().getCustomer(this.appState.getLogin(),
					this.contact.getCompanyInternalId());
		}
		if (customer != null) {
			if (customer.getIsInactive().equals("true")) {
				can = false;
			}
		}
		return can;
	}

	/**
	 * This class loads a complete contact.
	 * 
	 */
	static final class ContactLoader extends NetworkTask<ContactDetailActivity> {

		public ContactLoader(final ContactDetailActivity host) {
			super(host, true, true, true);
		}

		@Override
		protected final TaskResult runInBackground(Map<String, Object> context)
				throws ServiceException, ConnectionException {

			// Writes the fetched info straight onto the host for onDelivered to bind. With no
			// host, nothing is fetched and the same TaskResult(true) is returned.
			ContactDetailActivity host = getContext();
			TaskResult result = new TaskResult(true);

			if (host != null) {
				host.contactInfo = new ContactService().fetchContactInfo(host.contact.getInternalId(),
						host.appState.getLogin());

			}

			return result;
		}

		/**
		 * Invoked on successful completion of task and used to update UI. In
		 * this case it binds details of a particular User Contact and make them
		 * visible to the User.
		 */

		@Override
		protected final void onDelivered(final TaskResult result) {
			ContactDetailActivity host = getContext();
			if (host != null) {
				// Binds before setting dataLoaded; from then on, setSectionTitle binds sections
				// directly instead of starting another load.
				host.bindContactDetails();
				host.dataLoaded = true;
			}
		}
	}

	static final class ContactSaver extends SaveTask<ContactDetailActivity> {

		public ContactSaver(final ContactDetailActivity host) {
			super(host);
		}

		@Override
		protected final TaskResult runInBackground(Map<String, Object> context)
				throws ServiceException, ConnectionException {
			// Builds a ContactInfo from every edit field, trimmed, regardless of which section was
			// edited, plus the custom field data from collectChangedFieldData.
			ContactDetailActivity host = getContext();
			TaskResult result = new TaskResult(true);

			if (host != null) {
				ContactService service = new ContactService();

				ContactInfo item = new ContactInfo();
				item.setContactId(host.contactIdEdit.getText().toString().trim());
				item.setFirstName(host.firstNameEdit.getText().toString().trim());
				item.setLastName(host.lastNameEdit.getText().toString().trim());
				item.setEmail(host.emailEdit.getText().toString().trim());
				item.setAlternateEmail(host.alternateEmailEdit.getText().toString().trim());
				item.setPhone(host.phoneEdit.getText().toString().trim());
				item.setOfficePhone(host.officePhoneEdit.getText().toString().trim());
				item.setHomePhone(host.homePhoneEdit.getText().toString().trim());
				item.setMobilePhone(host.mobilePhoneEdit.getText().toString().trim());
				item.setFax(host.faxEdit.getText().toString().trim());
				item.setComments(host.commentsEdit.getText().toString().trim());
				item.setTitle(host.jobTitleEdit.getText().toString().trim());
				item.setInternalId(host.contact.getInternalId());
				item.setCustomFields(host.collectChangedFieldData());

				// companyInternalId, from the picker or loaded info, wins over the customer passed
				// in or looked up; with neither, no company id is set.
				if (host.companyInternalId != null) {
					item.setCompanyInternalId(host.companyInternalId);
				} else if (host.customer != null) {
					item.setCompanyInternalId(host.customer.getInternalId());
				}
				// Saved with the action string "editContact"; the returned contact's fields are
				// then copied onto host.contact by ReflectiveCopier.
				Contact savedContact = service.saveContact(item, host.appState.getLogin(), "editContact");
				ReflectiveCopier.getInstance().copyFields(Contact.class, host.contact, savedContact);
				boolean isSearched = host.searched;
			}

			return result;
		}

		/**
		 * Invoked on successful completion of task; shows a success message.
		 */

		@Override
		protected final void onDelivered(final TaskResult result) {
			ContactDetailActivity host = getContext();
			// With no host, no message is shown.
			if (host != null) {
				DialogHelper.showMessageWithFinish(host, "Success", "Contact has been edited successfully!", true);
			}
		}
	}

}
