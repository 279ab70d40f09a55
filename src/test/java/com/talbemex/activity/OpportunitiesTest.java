/*
 * Exercises the opportunity screens against TestServer: syncing the local list, local search and
 * filters, opening, editing and saving a record, adding one for a picked company, and searching on
 * the server. Each test starts from syncedList(), and open() walks from the list to a detail
 * screen by internal id. Outcomes are checked against the server's records through count() and
 * record(), against the list the screen shows, and against the stored copies read back by role and
 * user id.
 */
package com.talbemex.activity;

import static com.talbemex.testsupport.Ui.box;
import static com.talbemex.testsupport.Ui.count;
import static com.talbemex.testsupport.Ui.db;
import static com.talbemex.testsupport.Ui.menu;
import static com.talbemex.testsupport.Ui.message;
import static com.talbemex.testsupport.Ui.pickCompany;
import static com.talbemex.testsupport.Ui.record;
import static com.talbemex.testsupport.Ui.select;
import static com.talbemex.testsupport.Ui.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.Opportunity;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.talbemex.testsupport.Sessions;
import com.talbemex.testsupport.TestServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OpportunitiesTest {

	/**
	 * Logs in, failing at once if the login is refused, then selects the first options-menu entry;
	 * every test relies on the list holding the account's synced opportunities afterwards.
	 */
	private static LocalOpportunityListActivity syncedList() {
		assertNotNull(Sessions.loginAnn());
		LocalOpportunityListActivity list = Robolectric.buildActivity(LocalOpportunityListActivity.class).setup().get();
		menu(list, 0);
		return list;
	}

	/**
	 * Linear scan for the row with this internal id; an id not in the list runs pos past the end
	 * and throws IndexOutOfBoundsException. The click's started intent then builds the detail
	 * screen.
	 */
	private static OpportunityDetailActivity open(LocalOpportunityListActivity list, String id) {
		int pos = 0;
		while (!id.equals(list.getItems().get(pos).getInternalId())) {
			pos++;
		}
		shadowOf(list.getListView()).performItemClick(pos);
		return start(list, OpportunityDetailActivity.class);
	}

	@Test
	public void syncListsOpportunitiesAndFiltersByStatus() {
		LocalOpportunityListActivity list = syncedList();
		ApplicationStateData.getInstance().setReminderInterval(1); // begins behind the licence gate
		Login login = ApplicationStateData.getInstance().getLogin();
		// The synced list must hold exactly the server's opportunities for account TSTDRV1001, and
		// the stored count for this login must agree with it.
		assertEquals(count("opportunity", "account", "TSTDRV1001"), list.getItems().size());
		assertEquals(list.getItems().size(), db().countOpportunities(null, login));
		LocalOpportunityListActivitySearch found = Robolectric.buildActivity(LocalOpportunityListActivitySearch.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "acme")).setup().get();
		TestServer.idle();
		assertEquals(1, found.getItems().size());
		assertEquals("Acme Corp", found.getItems().get(0).getCompanyName());
		// Opening the second filter header fills in the win/loss reason boxes once queued work
		// runs.
		list.findViewById(R.id.checkBoxesHeader2Layout).performClick();
		TestServer.idle();
		assertNotNull(box(list.findViewById(R.id.winLosReasonChecks), "Relationship"));
		// Tick Proposal under the status header and apply; the list must shrink to the server's
		// records with status "10", and each of them must show Proposal.
		list.findViewById(R.id.checkBoxesHeader1Layout).performClick();
		box(list.findViewById(R.id.statusesChecks), "Proposal").setChecked(true);
		list.findViewById(R.id.applySortBtn).performClick();
		assertEquals(count("opportunity", "status", "10"), list.getItems().size());
		for (Opportunity o : list.getItems()) {
			assertEquals("Proposal", o.getEntityStatus());
		}
	}

	@Test
	public void openItemsThenEditAndSave() {
		OpportunityDetailActivity detail = open(syncedList(), "501");
		detail.findViewById(R.id.itemSubNav).performClick();
		assertEquals(2, start(detail, OpportunityItemListActivity.class).getListAdapter().getCount());
		// Edit mode loads its data as queued work, so idle before typing the new title.
		detail.findViewById(R.id.editTopBox).performClick();
		TestServer.idle();
		((EditText) detail.findViewById(R.id.titleEdit)).setText("Widget roll-out 2013");
		detail.findViewById(R.id.saveTopBox).performClick();
		TestServer.idle();
		assertEquals("Opportunity has been edited successfully!", message());
		// The new title must reach both the server record and the stored copy; the stored lookup
		// under "103" must return this opportunity first.
		assertEquals("Widget roll-out 2013", record("opportunity", "id", "501").get("title"));
		Login login = ApplicationStateData.getInstance().getLogin();
		Opportunity stored = db().getOpportunities("103", login.getUserRoleInternalId(), login.getUserId().toString(), null).get(0);
		assertEquals("Widget roll-out 2013", stored.getTitle());
	}

	@Test
	public void addOpportunityForPickedCompany() {
		LocalOpportunityListActivity list = syncedList();
		menu(list, 1);
		OpportunityAddActivity add = start(list, OpportunityAddActivity.class);
		add.findViewById(R.id.company).performClick();
		assertEquals("You cannot add Opportunities until either you have Companies in Customer/Lead list "
				+ "or you have synchronized your Customer/Prospect/Lead list", message());
		// An empty submit reports the missing close date, so that check comes before the company
		// check.
		add.findViewById(R.id.submit).performClick();
		assertEquals("Please enter Expected Close Date!", message());

		// The first menu entry of CustomerListActivity fills the companies that the picker later
		// offers.
		menu(Robolectric.buildActivity(CustomerListActivity.class).setup().get(), 0);
		((EditText) add.findViewById(R.id.title)).setText("Globex pilot");
		((EditText) add.findViewById(R.id.projectedTotal)).setText("2500");
		add.findViewById(R.id.expectedCloseDate).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2013, 0, 31);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Choosing In Negotiation sets the probability to 75, as
		// choosingAStatusFillsInItsProbability checks, so the saved record must show "75.0".
		select((Spinner) add.findViewById(R.id.status), "In Negotiation");
		add.findViewById(R.id.submit).performClick();
		assertEquals("Please Select a Company!", message());

		add.findViewById(R.id.company).performClick();
		pickCompany(add, "Globex Canada");
		add.findViewById(R.id.submit).performClick();
		TestServer.idle();
		assertEquals("Opportunity has been added successfully!", message());
		Map<String, String> saved = record("opportunity", "title", "Globex pilot");
		assertEquals("102", saved.get("company"));
		assertEquals("11", saved.get("status"));
		assertEquals("75.0", saved.get("probability"));
		assertEquals("2013-01-31", saved.get("expectedCloseDate"));
		// The list screen is not reloaded here, so the stored count must be exactly one above what
		// it shows.
		assertEquals(list.getItems().size() + 1, db().countOpportunities(null, ApplicationStateData.getInstance().getLogin()));
	}

	@Test
	public void searchAtServerByCompanyName() {
		LocalOpportunityListActivity list = syncedList();
		menu(list, 4);
		OpportunitySearchFormActivity form = start(list, OpportunitySearchFormActivity.class);
		((EditText) form.findViewById(R.id.companyNameText)).setText("Initech");
		select((Spinner) form.findViewById(R.id.opportunitySpinner), "Proposal");
		form.findViewById(R.id.search).performClick();
		// A company name together with a status counts as two criteria and is refused; Any Status
		// drops the second one.
		assertEquals("Please use one search criteria", message());
		select((Spinner) form.findViewById(R.id.opportunitySpinner), "Any Status");
		form.findViewById(R.id.search).performClick();
		ServerOpportunityListActivity found = start(form, ServerOpportunityListActivity.class);
		assertEquals(1, found.getItems().size());
		shadowOf(found.getListView()).performItemClick(0);
		OpportunityDetailActivity detail = start(found, OpportunityDetailActivity.class);
		assertEquals(record("opportunity", "id", "501").get("title"),
				((EditText) detail.findViewById(R.id.titleEdit)).getText().toString());
	}

	// ---- rules ----

	@Test
	public void choosingAStatusFillsInItsProbability() {
		OpportunityDetailActivity detail = open(syncedList(), "501");
		detail.findViewById(R.id.editTopBox).performClick();
		TestServer.idle();
		select((Spinner) detail.findViewById(R.id.statusEdit), "In Negotiation");
		// The probability is filled in as soon as the status is chosen, before any save.
		assertEquals("75.0", ((EditText) detail.findViewById(R.id.probabilityEdit)).getText().toString());
	}

	@Test
	public void probabilityOverHundredIsRefused() {
		OpportunityDetailActivity detail = open(syncedList(), "501");
		detail.findViewById(R.id.editAdditionalInfoBox).performClick();
		TestServer.idle();
		((EditText) detail.findViewById(R.id.probabilityEdit)).setText("150");
		detail.findViewById(R.id.saveAdditionalInfoBox).performClick();
		// 150 is refused on save; the message gives 100 as the inclusive limit.
		assertEquals("Probability must be less than or equal to 100!", message());
	}
}
