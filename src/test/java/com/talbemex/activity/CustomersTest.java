/*
 * Robolectric tests that drive the customer, prospect and lead screens against TestServer, with
 * Bob logged in before each test. Every screen is opened through open, which records the page in
 * ApplicationStateData, runs the activity through setup and then lets TestServer finish its work,
 * so lists are already synced when the assertions run. Child screens are reached by clicking in
 * the parent and then building the activity it asked for with Ui.start. Results are checked in
 * three places: on screen, in the local database through Ui.db, and in the records TestServer
 * stores. storeStatuses has to run before any detail screen is opened.
 */
package com.talbemex.activity;

import static com.talbemex.testsupport.Ui.db;
import static com.talbemex.testsupport.Ui.message;
import static com.talbemex.testsupport.Ui.record;
import static com.talbemex.testsupport.Ui.select;
import static com.talbemex.testsupport.Ui.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseListActivity;
import com.galrilin.orchid.beans.Contact;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.Opportunity;
import com.galrilin.orchid.business.CustomerStatusBal;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.entity.EntityType;
import com.talbemex.testsupport.Screens;
import com.talbemex.testsupport.Sessions;
import com.talbemex.testsupport.TestServer;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Customers, prospects and leads: lists, detail/edit, add, server search, sub-lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomersTest {

	@Before
	public void logIn() {
		// A null login means the session failed, so the test stops here rather than failing later
		// inside a screen.
		assertNotNull(Sessions.loginBob());
	}

	/**
	 * Shared by every test, with the page set first so it is already in place when setup runs the
	 * activity's lifecycle. Callers pass null when the screen needs no starting intent.
	 */
	private static <T extends Activity> ActivityController<T> open(Class<T> type, EntityType page, Intent intent) {
		ApplicationStateData.getInstance().setPageIndex(page.getId());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		// Setup can leave server calls pending, and idling lets them complete. Without it,
		// getItems could still be empty when it is read.
		TestServer.idle();
		return controller;
	}

	/**
	 * Keeps the adapter order, so comparing the result with a List.of also checks sorting.
	 */
	private static List<String> names(BaseListActivity<Customer> list) {
		return list.getItems().stream().map(Customer::getName).collect(Collectors.toList());
	}

	/**
	 * Opens the customers list with no intent and returns it after the first sync has finished.
	 */
	private static CustomerListActivity syncedCustomers() {
		return open(CustomerListActivity.class, EntityType.CUSTOMERS, null).get();
	}

	/**
	 * Robolectric's spinner reports a selection even with no items (a device does not), which the
	 * detail screens' status listeners can't take: have the statuses stored before opening one.
	 */
	private static void storeStatuses() throws Exception {
		// Fetches the statuses from the server for the current login and saves them locally, so
		// the status spinner has real items.
		db().saveCustomerStatuses(
				new CustomerStatusBal().fetchCustomerStatuses(ApplicationStateData.getInstance().getLogin()));
	}

	@Test
	public void syncsCustomerList() {
		CustomerListActivity list = syncedCustomers();
		Screens.png(list, "customers-list");
		// Order matters here: the three synced names must appear in exactly this sequence.
		assertEquals(List.of("Acme Corp", "Globex Canada", "Jane Doe"), names(list));
	}

	@Test
	public void editsCustomerSeenOnServerAndInList() throws Exception {
		ActivityController<CustomerListActivity> controller = open(CustomerListActivity.class, EntityType.CUSTOMERS, null);
		CustomerListActivity list = controller.get();
		// Placed after the list has opened but before the click that leads to the detail screen,
		// which needs the statuses.
		storeStatuses();
		list.getListView().performItemClick(null, 0, 0);
		// peek leaves the intent queued, so it can still be used to build the detail screen, and
		// it is kept here to pair with the result later.
		Intent opened = shadowOf(list).peekNextStartedActivity();
		CustomerDetailActivity detail = start(list, CustomerDetailActivity.class);
		// Switches the comment box into edit mode; the idle lets whatever that triggers on the
		// server finish before the text is typed.
		detail.findViewById(R.id.editCommentBox).performClick();
		TestServer.idle();
		((EditText) detail.findViewById(R.id.customerCommentsText)).setText("Renewal due in May");
		detail.findViewById(R.id.saveCommentBox).performClick();
		TestServer.idle();
		assertEquals("Customer has been edited successfully!", message());
		// The saved comment must reach the server record for customer 101.
		assertEquals("Renewal due in May", record("customer", "id", "101").get("comments"));
		// The custom field is read back after the edit, so saving the comment must not drop it.
		assertEquals("true", record("customer", "id", "101").get("cf.custentity_vip"));
		assertTrue(((TextView) detail.findViewById(R.id.created)).getText().toString().startsWith("2012-01-10"));
		// Hands the detail screen's result code and intent back to the list as if the detail had
		// finished. The pause and resume then make the list reload before the first row is read.
		shadowOf(list).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		controller.pause().resume();
		TestServer.idle();
		assertEquals("Renewal due in May", ((Customer) list.getItems().get(0)).getComments());
	}

	/**
	 * Shared add flow for the three entity types: pick a status, fill in the company, submit, then
	 * check both the toast and the stored record.
	 */
	private static void add(Class<? extends Activity> type, EntityType page, String company, String status, String message) {
		Activity form = open(type, page, null).get();
		select((Spinner) form.findViewById(R.id.customerStatus), status);
		form.findViewById(R.id.company).performClick();
		((EditText) form.findViewById(R.id.customerCompanyNameText)).setText(company);
		form.findViewById(R.id.submit).performClick();
		TestServer.idle();
		assertEquals(message, message());
		// The new record is found by company name. Its status field holds a status id, which is
		// matched against the stored customerStatus records so the check can compare by name; for
		// example, "Closed Won" must map back to "Closed Won".
		Map<String, String> added = record("customer", "companyName", company);
		assertEquals(status, TestServer.store().records("customerStatus").stream()
				.filter(s -> s.get("id").equals(added.get("status"))).findFirst().get().get("name"));
	}

	@Test
	public void addsCustomerProspectAndLead() {
		add(CustomerAddActivity.class, EntityType.CUSTOMERS, "Stark Industries", "Closed Won", "Customer has been added successfully!");
		add(ProspectAddActivity.class, EntityType.PROSPECTS, "Wayne Enterprises", "Proposal", "Prospect has been added successfully!");
		add(LeadAddActivity.class, EntityType.LEADS, "Cyberdyne Systems", "Qualified", "Lead has been added successfully!");
		// An empty form is submitted without idling, so the validation message must appear
		// synchronously, before any server call.
		CustomerAddActivity empty = open(CustomerAddActivity.class, EntityType.CUSTOMERS, null).get();
		empty.findViewById(R.id.submit).performClick();
		assertEquals("Please Enter First Name!", message());
	}

	@Test
	public void opensCustomersOpportunitiesAndContacts() {
		CustomerListActivity list = syncedCustomers();
		// Clicking row 0 opens that customer's detail; the sub-navigation buttons then open lists
		// limited to that customer.
		list.getListView().performItemClick(null, 0, 0);
		CustomerDetailActivity detail = start(list, CustomerDetailActivity.class);
		detail.findViewById(R.id.opportunitySubNav).performClick();
		List<?> opportunities = start(detail, SubNavigationOpportunityListActivity.class).getItems();
		assertEquals("Installation services", ((Opportunity) opportunities.get(0)).getTitle());
		detail.findViewById(R.id.contactsSubNav).performClick();
		List<?> contacts = start(detail, SubNavigationContactListActivity.class).getItems();
		assertEquals(2, contacts.size());
		// getEntityId holds the contact's display name, which is why it is compared with "John
		// Smith".
		assertEquals("John Smith", ((Contact) contacts.get(0)).getEntityId());
	}

	// ---- rules the jobs rest on ----

	@Test
	public void statusFilterLoadsStatusesAndApplyNeedsLicence() {
		CustomerListActivity list = syncedCustomers();
		// Expanding the header loads the statuses from the server. The two check boxes appear only
		// after the idle.
		list.findViewById(R.id.checkBoxesHeaderLayout).performClick();
		TestServer.idle();
		ViewGroup checks = list.findViewById(R.id.statusChecks);
		assertEquals(2, checks.getChildCount());
		assertEquals("Closed Won", ((CheckBox) checks.getChildAt(0)).getText().toString());
		// Applying the filter without a licence opens the licence activation screen instead of
		// filtering.
		list.findViewById(R.id.applySortBtn).performClick();
		assertEquals(LicenseActivationActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchKeySearchesStoredLeads() {
		// Opening the plain lead list first syncs the leads into the database. The search activity
		// then finds "Umbrella LLC" for the lowercase "umb", so matching ignores case.
		open(LeadListActivity.class, EntityType.LEADS, null);
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "umb");
		assertEquals(List.of("Umbrella LLC"), names(open(LeadListActivitySearch.class, EntityType.LEADS, search).get()));
	}

	@Test
	public void searchedCustomerOpensServerSubLists() {
		// The query travels in the "query" extra; clicking search opens the server-side result
		// list.
		CustomerSearchFormActivity form = open(CustomerSearchFormActivity.class, EntityType.CUSTOMERS,
				new Intent().putExtra("query", "acme")).get();
		form.findViewById(R.id.search).performClick();
		ServerCustomerListActivity found = start(form, ServerCustomerListActivity.class);
		assertEquals(List.of("Acme Corp"), names(found));
		found.getListView().performItemClick(null, 0, 0);
		CustomerDetailActivity detail = start(found, CustomerDetailActivity.class);
		detail.findViewById(R.id.contactsSubNav).performClick();
		// A customer found on the server opens the server variant of the contacts sub-list, which
		// shows two contacts.
		assertEquals(2, start(detail, ServerSubNavigationContactListActivity.class).getItems().size());
	}

	@Test
	public void wonProspectMovesToStoredCustomers() throws Exception {
		// Stored before the prospect list opens, because the prospect detail screen's status
		// spinner needs them too.
		storeStatuses();
		ProspectListActivity list = open(ProspectListActivity.class, EntityType.PROSPECTS, null).get();
		list.getListView().performItemClick(null, 0, 0);
		ProspectDetailActivity detail = start(list, ProspectDetailActivity.class);
		detail.findViewById(R.id.editTopBox).performClick();
		TestServer.idle();
		// Changing the status to "Closed Won" and saving is what converts the prospect.
		select((Spinner) detail.findViewById(R.id.customerStatus), "Closed Won");
		detail.findViewById(R.id.saveTopBox).performClick();
		TestServer.idle();
		assertEquals("Prospect has been edited successfully!", message());
		DBAdapter db = db();
		Login login = ApplicationStateData.getInstance().getLogin();
		// After the conversion no prospects remain stored, and Initech appears among the stored
		// customers.
		assertEquals(0, db.getSortedProspects(login, 1, null).size());
		assertTrue(db.getCustomers(login, 1, null).stream().anyMatch(c -> c.getName().equals("Initech")));
	}
}
