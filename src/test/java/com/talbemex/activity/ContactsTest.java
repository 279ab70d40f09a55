/*
 * Tests the contact screens under Robolectric against the test server: syncing contacts, finding
 * and editing one, adding one with a picked company, searching at the server and opening a
 * contact's companies, placing a call from a company detail, and picking a company found at the
 * server. openFound finds a synced contact through the local search screen and opens its detail.
 * Most tests sync first through the options menus of the lists, then act as a user would.
 * Afterwards they check the server store, or the intents and results that the screens produce.
 */
package com.talbemex.activity;

import static com.talbemex.testsupport.Ui.count;
import static com.talbemex.testsupport.Ui.db;
import static com.talbemex.testsupport.Ui.menu;
import static com.talbemex.testsupport.Ui.message;
import static com.talbemex.testsupport.Ui.pickCompany;
import static com.talbemex.testsupport.Ui.record;
import static com.talbemex.testsupport.Ui.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrilin.orchid.beans.ContactCompany;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.Login;
import com.talbemex.testsupport.Sessions;
import com.talbemex.testsupport.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@Test
	public void syncOpenEditAndSaveContact() {
		Login login = Sessions.loginAnn();
		// Syncs customers first and then contacts, each through the first menu item on its list.
		menu(Robolectric.buildActivity(CustomerListActivity.class).setup().get(), 0);
		menu(Robolectric.buildActivity(LocalContactListActivity.class).setup().get(), 0);
		// Every contact the store holds for the account is synced, counted here with no filter.
		assertEquals(count("contact", "account", "TSTDRV1001"), db().countContacts(null, login));
		ContactDetailActivity detail = openFound("john smith");
		// Editing waits on the server before the phone field is changed.
		detail.findViewById(R.id.editTopBox).performClick();
		TestServer.idle();
		((EditText) detail.findViewById(R.id.phoneEdit)).setText("650-555-0999");
		detail.findViewById(R.id.saveTopBox).performClick();
		TestServer.idle();
		assertEquals("Contact has been edited successfully!", message());
		// The new phone number reaches the stored contact record.
		assertEquals("650-555-0999", record("contact", "id", "301").get("phone"));
	}

	@Test
	public void addContactWithPickedCompany() {
		Sessions.loginAnn();
		menu(Robolectric.buildActivity(CustomerListActivity.class).setup().get(), 0);
		LocalContactListActivity list = Robolectric.buildActivity(LocalContactListActivity.class).setup().get();
		menu(list, 1);
		ContactAddActivity add = start(list, ContactAddActivity.class);
		add.findViewById(R.id.submit).performClick();
		// Submitting an empty form stops first at the contact id.
		assertEquals("Please Enter Contact Id!", message());

		((EditText) add.findViewById(R.id.contactId)).setText("Nina North");
		((EditText) add.findViewById(R.id.firstName)).setText("Nina");
		((EditText) add.findViewById(R.id.lastName)).setText("North");
		add.findViewById(R.id.company).performClick();
		// The picked company is saved on the new contact by its id.
		pickCompany(add, "Globex Canada");
		add.findViewById(R.id.submit).performClick();
		TestServer.idle();
		assertEquals("Contact has been added successfully!", message());
		assertEquals("102", record("contact", "firstName", "Nina").get("company"));
	}

	@Test
	public void searchContactsAtServerAndOpenTheirCompanies() {
		Sessions.loginAnn();
		LocalContactListActivity list = Robolectric.buildActivity(LocalContactListActivity.class).setup().get();
		// Menu item 4 opens the server search form, as it does on the case list.
		menu(list, 4);
		ContactSearchFormActivity form = start(list, ContactSearchFormActivity.class);
		((EditText) form.findViewById(R.id.searchText)).setText("parker");
		form.findViewById(R.id.search).performClick();
		ServerContactListActivity found = start(form, ServerContactListActivity.class);
		assertEquals(1, found.getItems().size());
		// Server hits are identified by their entity id, which here is the contact's name.
		assertEquals("Peter Parker", found.getItems().get(0).getEntityId());

		shadowOf(found.getListView()).performItemClick(0);
		ContactDetailActivity detail = start(found, ContactDetailActivity.class);
		// The company sub-navigation on a contact found at the server opens the server-side
		// company list.
		detail.findViewById(R.id.companySubNav).performClick();
		ServerContactCompanyListActivity companies = start(detail, ServerContactCompanyListActivity.class);
		assertEquals("Globex Canada", ((ContactCompany) companies.getListView().getItemAtPosition(0)).getName());
	}

	@Test
	public void contactCompanyDetailStartsCall() {
		Sessions.loginAnn();
		menu(Robolectric.buildActivity(LocalContactListActivity.class).setup().get(), 0);
		ContactDetailActivity detail = openFound("mary major");
		detail.findViewById(R.id.companySubNav).performClick();
		// peek leaves the intent queued, so start below can still consume it while a reference is
		// kept for reopening the list.
		Intent open = shadowOf(detail).peekNextStartedActivity();
		start(detail, ContactCompanyListActivity.class);
		// Opened again, the list comes from the companies the first opening stored.
		ContactCompanyListActivity companies = Robolectric.buildActivity(ContactCompanyListActivity.class, open).setup().get();
		// A local search over the stored companies finds a single match.
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "acme");
		assertEquals(1, Robolectric.buildActivity(ContactCompanyListActivitySearch.class, search).setup().get().getListView().getCount());
		shadowOf(companies.getListView()).performItemClick(0);
		CompanyDetailActivity company = start(companies, CompanyDetailActivity.class);
		assertTrue(((TextView) company.findViewById(R.id.created)).getText().toString().startsWith("2012-01-10"));
		company.findViewById(R.id.address).performClick();
		// Clicking the address starts an intent whose data carries the street address.
		assertTrue(shadowOf(company).getNextStartedActivity().getDataString().contains("2955 Campus Drive"));
		company.findViewById(R.id.phone).performClick();
		Intent call = shadowOf(company).getNextStartedActivity();
		// Clicking the phone starts a direct call to the company number rather than opening the
		// dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:650-555-0101", call.getDataString());
	}

	@Test
	public void pickCompanyFoundAtServer() {
		Sessions.loginAnn();
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Init").putExtra("showIndividuals", false);
		SelectCompanyListActivitySearch local = Robolectric.buildActivity(SelectCompanyListActivitySearch.class, search).setup().get();
		TestServer.idle();
		ListView rows = local.getListView();
		// The last row of the local results leads on to a search at the server.
		shadowOf(rows).performItemClick(rows.getCount() - 1);
		SelectCompanySearchFormActivity form = start(local, SelectCompanySearchFormActivity.class);
		form.findViewById(R.id.search).performClick();
		ServerCompanyListActivity found = start(form, ServerCompanyListActivity.class);
		shadowOf(found.getListView()).performItemClick(0);
		// Picking a server result ends that list with result code 3.
		assertEquals(3, shadowOf(found).getResultCode());
		// Hands that result back to the form by replaying its startActivityForResult request,
		// since Robolectric does not deliver results between activities on its own.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, 3, shadowOf(found).getResultIntent());
		// The form then finishes with code 2, carrying the chosen company as a serialized extra.
		assertEquals(2, shadowOf(form).getResultCode());
		assertEquals("103", ((Customer) shadowOf(form).getResultIntent().getSerializableExtra("company")).getInternalId());
	}

	@Test
	public void serverSearchWithoutHitsSaysSoAndCloses() {
		Sessions.loginAnn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServerContactListActivity.class).putExtra("name", "nobody-at-all");
		// Opening the list with a name that matches nothing starts a server search during setup.
		ServerContactListActivity found = Robolectric.buildActivity(ServerContactListActivity.class, intent).setup().get();
		TestServer.idle();
		// An empty search shows a dialog rather than an empty list, and confirming that dialog
		// closes the screen.
		assertEquals("No result found.", message());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.idle();
		assertTrue(found.isFinishing());
	}

	/** Finds the one synced contact named so with the search key, and opens it. */
	static ContactDetailActivity openFound(String name) {
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, name);
		LocalContactListActivitySearch found = Robolectric.buildActivity(LocalContactListActivitySearch.class, search).setup().get();
		// Fails unless the search finds exactly one contact, so the item clicked is always the
		// named one.
		assertEquals(1, found.getItems().size());
		shadowOf(found.getListView()).performItemClick(0);
		return start(found, ContactDetailActivity.class);
	}
}
