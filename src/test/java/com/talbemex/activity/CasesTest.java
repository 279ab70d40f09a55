/*
 * Tests the support-case screens under Robolectric against the test server: syncing cases into the
 * local database, searching for one and opening it, editing and adding cases, searching at the
 * server, and paging through a sync larger than one page. Helpers from Ui start the activity an
 * earlier one launched, choose menu items, read the latest message and look up server store
 * records. Each test therefore walks the screens a user would, then checks the local database or
 * the store. Syncs are started from the options menu of the list.
 */
package com.talbemex.activity;

import static com.talbemex.testsupport.Ui.count;
import static com.talbemex.testsupport.Ui.db;
import static com.talbemex.testsupport.Ui.menu;
import static com.talbemex.testsupport.Ui.message;
import static com.talbemex.testsupport.Ui.pickCompany;
import static com.talbemex.testsupport.Ui.record;
import static com.talbemex.testsupport.Ui.select;
import static com.talbemex.testsupport.Ui.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrilin.orchid.beans.Case;
import com.galrilin.orchid.beans.CustomFieldData;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.business.CaseBal;
import com.talbemex.testsupport.Sessions;
import com.talbemex.testsupport.TestServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CasesTest {

	@Test
	public void syncOpenChangeStatusAndSave() {
		// The returned login is what the local database's counts and type lookups are keyed by.
		Login login = Sessions.loginAnn();
		menu(Robolectric.buildActivity(CustomerListActivity.class).setup().get(), 0);
		LocalCaseListActivity list = Robolectric.buildActivity(LocalCaseListActivity.class).setup().get();
		menu(list, 0);
		// The sync brings down every case the store holds for the account, counted here with no
		// filter.
		assertEquals(count("case", "account", "TSTDRV1001"), db().countCases(null, login));

		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "start-up");
		LocalCaseListActivitySearch found = Robolectric.buildActivity(LocalCaseListActivitySearch.class, search).setup().get();
		assertEquals(1, found.getItems().size());
		// Opening the one hit starts the detail screen, which start then follows from the started
		// intent.
		shadowOf(found.getListView()).performItemClick(0);
		CaseDetailActivity detail = start(found, CaseDetailActivity.class);
		// The last reopened date is shown as two-digit month, two-digit day and four-digit year.
		assertEquals("04/11/2012", ((TextView) detail.findViewById(R.id.lastReopenedDateTxt)).getText().toString());
		// Editing loads its choices from the server, so the server is idled before the status
		// spinner is used.
		detail.findViewById(R.id.editTopBox).performClick();
		TestServer.idle();
		select((Spinner) detail.findViewById(R.id.status), "Escalated");
		EditText email = detail.findViewById(R.id.emailEdit);
		String typed = email.getText().toString();
		// Clears the email to check the required-field message, then restores the typed value so
		// that the second save passes.
		email.setText("");
		detail.findViewById(R.id.saveTopBox).performClick();
		assertEquals("Please enter Email!", message());
		email.setText(typed);
		detail.findViewById(R.id.saveTopBox).performClick();
		TestServer.idle();
		assertEquals("Case has been edited successfully!", message());
		// The store holds the chosen status as its value, 3, rather than as its label.
		assertEquals("3", record("case", "id", "401").get("status"));
		// Three case types are kept locally for this user and role.
		assertEquals(3, db().getCaseTypes(login.getUserId().toString(), login.getUserRoleInternalId()).size());
	}

	@Test
	public void addCaseForPickedCompany() {
		Sessions.loginAnn();
		menu(Robolectric.buildActivity(CustomerListActivity.class).setup().get(), 0);
		LocalCaseListActivity list = Robolectric.buildActivity(LocalCaseListActivity.class).setup().get();
		// Menu item 1 on the case list starts the add form.
		menu(list, 1);
		CaseAddActivity add = start(list, CaseAddActivity.class);
		add.findViewById(R.id.submit).performClick();
		// Submitting an empty form stops at the first missing field, the subject.
		assertEquals("Please enter Subject!", message());

		((EditText) add.findViewById(R.id.title)).setText("Widget arrives scratched");
		((EditText) add.findViewById(R.id.email)).setText("ops@acme.example");
		// The button opens the date picker; updateDate below takes a zero-based month, so 4 is
		// stored as month 05.
		add.findViewById(R.id.incidentDateButton).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2012, 4, 7);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		add.findViewById(R.id.company).performClick();
		// Chooses the named company in the picker that the company field opened; the case stores
		// it by its id.
		pickCompany(add, "Acme Corp");
		add.findViewById(R.id.submit).performClick();
		TestServer.idle();
		assertEquals("Case has been added successfully!", message());
		Map<String, String> saved = record("case", "title", "Widget arrives scratched");
		assertEquals("101", saved.get("company"));
		assertEquals("2012-05-07", saved.get("startDate"));
	}

	@Test
	public void searchCasesAtServer() {
		Sessions.loginAnn();
		LocalCaseListActivity list = Robolectric.buildActivity(LocalCaseListActivity.class).setup().get();
		// Menu item 4 opens the server search form.
		menu(list, 4);
		CaseSearchFormActivity form = start(list, CaseSearchFormActivity.class);
		((EditText) form.findViewById(R.id.searchText)).setText("tax");
		form.findViewById(R.id.search).performClick();
		ServerCaseListActivity found = start(form, ServerCaseListActivity.class);
		assertEquals(1, found.getItems().size());
		assertEquals("402", found.getItems().get(0).getInternalId());
	}

	@Test
	public void syncFetchesEveryPageAndScrollingShowsEveryCase() throws Exception {
		Login login = Sessions.loginBob();
		// Tops the store up to 30 cases for the account through the app's own save path; at 25 per
		// page the sync then needs a second page, and a store already holding 30 or more gets
		// nothing added.
		for (int i = count("case", "account", "TSTDRV1001"); i < 30; i++) { // two pages of 25
			Case c = new Case();
			c.setCustomFields(new ArrayList<CustomFieldData>());
			c.setTitle("Paging case " + i);
			c.setCompanyInternalId("102");
			HashMap<String, Object> add = new HashMap<String, Object>();
			// The save call takes its request URL and action from the map, alongside the case
			// itself.
			add.put("url", "https://server.example/live_3_4/index.php?");
			add.put("action", "addCase");
			add.put("case_instance", c);
			new CaseBal().saveCase(login, add);
		}
		LocalCaseListActivity list = Robolectric.buildActivity(LocalCaseListActivity.class).setup().get();
		menu(list, 0);
		int total = count("case", "account", "TSTDRV1001");
		// Every case from both pages reaches the local database.
		assertEquals(total, db().countCases(null, login));
		ListView view = list.getListView();
		// Two scroll calls, the first at the top and the second with the last ten rows visible,
		// drive the list to load all of its items.
		list.onScroll(view, 0, 10, list.getItems().size());
		list.onScroll(view, list.getItems().size() - 10, 10, list.getItems().size());
		Set<String> ids = new HashSet<String>();
		for (Case c : list.getItems()) {
			ids.add(c.getInternalId());
		}
		// The distinct ids must number the total, so no page is missing from the list.
		assertEquals(total, ids.size());
	}

}
