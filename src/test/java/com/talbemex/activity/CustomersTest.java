package com.talbemex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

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
import org.robolectric.shadows.ShadowAlertDialog;

/** Customers, prospects and leads: lists, detail/edit, add, server search, sub-lists (issue 5). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomersTest {

	@Before
	public void logIn() {
		assertNotNull(Sessions.loginBob());
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> type, EntityType page, Intent intent) {
		ApplicationStateData.getInstance().setPageIndex(page.getId());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		TestServer.idle();
		return controller;
	}

	/** The screen the given one started last, opened. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		TestServer.idle();
		return activity;
	}

	private static List<String> names(BaseListActivity<Customer> list) {
		return list.getItems().stream().map(Customer::getName).collect(Collectors.toList());
	}

	private static String lastMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static CustomerListActivity syncedCustomers() {
		return open(CustomerListActivity.class, EntityType.CUSTOMERS, null).get();
	}

	private static Map<String, String> record(String field, String value) {
		for (Map<String, String> r : TestServer.store().records("customer")) {
			if (value.equals(r.get(field))) {
				return r;
			}
		}
		return null;
	}

	private static void select(Spinner spinner, String text) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
				spinner.setSelection(i);
			}
		}
	}

	/**
	 * Robolectric's spinner reports a selection even with no items (a device does not), which the
	 * detail screens' status listeners can't take: have the statuses stored before opening one.
	 */
	private static void storeStatuses() throws Exception {
		ApplicationStateData.getInstance().getAnalyticsTracker().saveCustomerStatuses(
				new CustomerStatusBal().fetchCustomerStatuses(ApplicationStateData.getInstance().getLogin()));
	}

	@Test
	public void syncsCustomerList() {
		CustomerListActivity list = syncedCustomers();
		Screens.png(list, "customers-list");
		// A prospect won by another test joins the customers, so only the seeded ones are checked.
		assertTrue(names(list).containsAll(List.of("Acme Corp", "Globex Canada", "Jane Doe")));
		assertFalse(names(list).contains("Umbrella LLC"));
	}

	@Test
	public void editsCustomerSeenOnServerAndInList() throws Exception {
		ActivityController<CustomerListActivity> controller = open(CustomerListActivity.class, EntityType.CUSTOMERS, null);
		CustomerListActivity list = controller.get();
		storeStatuses();
		list.getListView().performItemClick(null, 0, 0);
		Intent opened = shadowOf(list).peekNextStartedActivity();
		CustomerDetailActivity detail = next(list, CustomerDetailActivity.class);
		detail.findViewById(R.id.editCommentBox).performClick();
		TestServer.idle();
		((EditText) detail.findViewById(R.id.customerCommentsText)).setText("Renewal due in May");
		detail.findViewById(R.id.saveCommentBox).performClick();
		TestServer.idle();
		assertEquals("Customer has been edited successfully!", lastMessage());
		assertEquals("Renewal due in May", record("id", "101").get("comments"));
		shadowOf(list).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		controller.pause().resume();
		TestServer.idle();
		assertEquals("Renewal due in May", ((Customer) list.getItems().get(0)).getComments());
	}

	private static void add(Class<? extends Activity> type, EntityType page, String company, String status, String message) {
		Activity form = open(type, page, null).get();
		select((Spinner) form.findViewById(R.id.customerStatus), status);
		form.findViewById(R.id.company).performClick();
		((EditText) form.findViewById(R.id.customerCompanyNameText)).setText(company);
		form.findViewById(R.id.submit).performClick();
		TestServer.idle();
		assertEquals(message, lastMessage());
		Map<String, String> added = record("companyName", company);
		assertEquals(status, TestServer.store().records("customerStatus").stream()
				.filter(s -> s.get("id").equals(added.get("status"))).findFirst().get().get("name"));
		TestServer.store().remove("customer", added.get("id"));
	}

	@Test
	public void addsCustomerProspectAndLead() {
		add(CustomerAddActivity.class, EntityType.CUSTOMERS, "Stark Industries", "Closed Won", "Customer has been added successfully!");
		add(ProspectAddActivity.class, EntityType.PROSPECTS, "Wayne Enterprises", "Proposal", "Prospect has been added successfully!");
		add(LeadAddActivity.class, EntityType.LEADS, "Cyberdyne Systems", "Qualified", "Lead has been added successfully!");
		CustomerAddActivity empty = open(CustomerAddActivity.class, EntityType.CUSTOMERS, null).get();
		empty.findViewById(R.id.submit).performClick();
		assertEquals("Please Enter First Name!", lastMessage());
	}

	@Test
	public void searchesCustomersOnServerByName() {
		CustomerSearchFormActivity form = open(CustomerSearchFormActivity.class, EntityType.CUSTOMERS,
				new Intent().putExtra("query", "acme")).get();
		form.findViewById(R.id.search).performClick();
		assertEquals(List.of("Acme Corp"), names(next(form, ServerCustomerListActivity.class)));
	}

	@Test
	public void opensCustomersOpportunitiesAndContacts() {
		CustomerListActivity list = syncedCustomers();
		list.getListView().performItemClick(null, 0, 0);
		CustomerDetailActivity detail = next(list, CustomerDetailActivity.class);
		detail.findViewById(R.id.opportunitySubNav).performClick();
		List<?> opportunities = next(detail, SubNavigationOpportunityListActivity.class).getItems();
		assertEquals("Installation services", ((Opportunity) opportunities.get(0)).getTitle());
		detail.findViewById(R.id.contactsSubNav).performClick();
		List<?> contacts = next(detail, SubNavigationContactListActivity.class).getItems();
		assertEquals(2, contacts.size());
		assertEquals("John Smith", ((Contact) contacts.get(0)).getEntityId());
	}

	// ---- rules the jobs rest on ----

	@Test
	public void statusFilterLoadsStatusesAndApplyNeedsLicence() {
		CustomerListActivity list = syncedCustomers();
		list.findViewById(R.id.checkBoxesHeaderLayout).performClick();
		TestServer.idle();
		ViewGroup checks = list.findViewById(R.id.statusChecks);
		assertEquals(2, checks.getChildCount());
		assertEquals("Closed Won", ((CheckBox) checks.getChildAt(0)).getText().toString());
		list.findViewById(R.id.applySortBtn).performClick();
		assertEquals(LicenseActivationActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchKeySearchesStoredLeads() {
		open(LeadListActivity.class, EntityType.LEADS, null);
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "umb");
		assertEquals(List.of("Umbrella LLC"), names(open(LeadListActivitySearch.class, EntityType.LEADS, search).get()));
	}

	@Test
	public void prospectSearchDoesNotFindCustomers() {
		CustomerSearchFormActivity form = open(CustomerSearchFormActivity.class, EntityType.PROSPECTS,
				new Intent().putExtra("query", "acme")).get();
		form.findViewById(R.id.search).performClick();
		assertEquals(0, next(form, ServerProspectListActivity.class).getItems().size());
		assertEquals("No result found.", lastMessage());
	}

	@Test
	public void searchedCustomerOpensServerSubLists() {
		CustomerSearchFormActivity form = open(CustomerSearchFormActivity.class, EntityType.CUSTOMERS,
				new Intent().putExtra("query", "acme")).get();
		form.findViewById(R.id.search).performClick();
		ServerCustomerListActivity found = next(form, ServerCustomerListActivity.class);
		found.getListView().performItemClick(null, 0, 0);
		CustomerDetailActivity detail = next(found, CustomerDetailActivity.class);
		detail.findViewById(R.id.contactsSubNav).performClick();
		assertEquals(2, next(detail, ServerSubNavigationContactListActivity.class).getItems().size());
	}

	@Test
	public void wonProspectMovesToStoredCustomers() throws Exception {
		storeStatuses();
		ProspectListActivity list = open(ProspectListActivity.class, EntityType.PROSPECTS, null).get();
		list.getListView().performItemClick(null, 0, 0);
		ProspectDetailActivity detail = next(list, ProspectDetailActivity.class);
		detail.findViewById(R.id.editTopBox).performClick();
		TestServer.idle();
		select((Spinner) detail.findViewById(R.id.customerStatus), "Closed Won");
		detail.findViewById(R.id.saveTopBox).performClick();
		TestServer.idle();
		assertEquals("Prospect has been edited successfully!", lastMessage());
		DBAdapter db = ApplicationStateData.getInstance().getAnalyticsTracker();
		Login login = ApplicationStateData.getInstance().getLogin();
		assertEquals(0, db.getSortedProspects(login, 1, null).size());
		assertTrue(db.getCustomers(login, 1, null).stream().anyMatch(c -> c.getName().equals("Initech")));
	}
}
