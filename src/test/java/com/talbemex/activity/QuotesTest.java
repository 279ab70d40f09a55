/*
 * Robolectric tests for quotes against the in-process TestServer. They cover the local list after
 * a sync, search and filtering by status, opening a quote with its items, editing the memo, and
 * searching at the server. `syncedList` logs Ann in and syncs through menu item 0. `open` finds a
 * quote by internal id, clicks it and builds the detail screen. Expected counts come from the
 * server store's records, so the assertions follow the seeded data.
 */
package com.talbemex.activity;

import static com.talbemex.testsupport.Ui.box;
import static com.talbemex.testsupport.Ui.count;
import static com.talbemex.testsupport.Ui.db;
import static com.talbemex.testsupport.Ui.menu;
import static com.talbemex.testsupport.Ui.message;
import static com.talbemex.testsupport.Ui.record;
import static com.talbemex.testsupport.Ui.select;
import static com.talbemex.testsupport.Ui.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.talbemex.testsupport.Sessions;
import com.talbemex.testsupport.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QuotesTest {

	/**
	 * Menu item 0 syncs quotes from the server into the local database before the list is used.
	 */
	private static LocalQuoteListActivity syncedList() {
		Sessions.loginAnn();
		LocalQuoteListActivity list = Robolectric.buildActivity(LocalQuoteListActivity.class).setup().get();
		menu(list, 0);
		return list;
	}

	private static QuoteDetailActivity open(LocalQuoteListActivity list, String id) {
		int pos = 0;
		// Linear search by internal id. It throws IndexOutOfBoundsException if the quote is not in
		// the list.
		while (!id.equals(list.getItems().get(pos).getInternalId())) {
			pos++;
		}
		shadowOf(list.getListView()).performItemClick(pos);
		return start(list, QuoteDetailActivity.class);
	}

	@Test
	public void syncListsQuotesAndFiltersByQuoteStatus() {
		LocalQuoteListActivity list = syncedList();
		ApplicationStateData.getInstance().setReminderInterval(1); // begins behind the licence gate
		// The list must hold exactly the server's quotes for account TSTDRV1001, and the database
		// count must match it.
		assertEquals(count("quote", "account", "TSTDRV1001"), list.getItems().size());
		assertEquals(list.getItems().size(), db().countQuotes(null, ApplicationStateData.getInstance().getLogin()));
		// A search intent with the query "initech" must find only quote 551.
		LocalQuoteListActivitySearch found = Robolectric.buildActivity(LocalQuoteListActivitySearch.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "initech")).setup().get();
		TestServer.idle();
		assertEquals(1, found.getItems().size());
		assertEquals("551", found.getItems().get(0).getInternalId());
		// Tapping the header opens the status checkboxes. "Closed Won" has none, and ticking "In
		// Negotiation" keeps only quotes of server status 11.
		list.findViewById(R.id.checkBoxesHeaderLayout).performClick();
		ViewGroup statuses = (ViewGroup) list.findViewById(R.id.statusesChecks);
		assertNull(box(statuses, "Closed Won"));
		box(statuses, "In Negotiation").setChecked(true);
		list.findViewById(R.id.applySortBtn).performClick();
		assertEquals(count("quote", "status", "11"), list.getItems().size());
		assertEquals("In Negotiation", list.getItems().get(0).getEntityStatus());
	}

	@Test
	public void openItemsThenEditAndSave() {
		LocalQuoteListActivity list = syncedList();
		QuoteDetailActivity detail = open(list, "551");
		detail.findViewById(R.id.itemSubNav).performClick();
		// Quote 551 has two items, both in the item list and in the database.
		assertEquals(2, start(detail, QuoteItemListActivity.class).getListAdapter().getCount());
		Login login = ApplicationStateData.getInstance().getLogin();
		assertEquals(2, db().getQuoteItems(login.getUserRoleInternalId(), login.getUserId().toString(), "551").size());

		// The close date is saved before editing, so the test can show that the cancelled date
		// edit never reached the server.
		String closes = record("quote", "id", "551").get("expectedCloseDate");
		detail.findViewById(R.id.editAdditionalInfoBox).performClick();
		TestServer.idle();
		detail.findViewById(R.id.expectedCloseDateEdit).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months start at 0, so this is 15 January 2013. The second tap on the edit box cancels
		// the change.
		date.updateDate(2013, 0, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.idle();
		detail.findViewById(R.id.editAdditionalInfoBox).performClick(); // Cancel
		detail.findViewById(R.id.editMemoBox).performClick();
		TestServer.idle();
		((EditText) detail.findViewById(R.id.memoEdit)).setText("Volume pricing, revised");
		// Saving the memo must update the server record and the local quote, while the expected
		// close date keeps its earlier value.
		detail.findViewById(R.id.saveMemoBox).performClick();
		TestServer.idle();
		assertEquals("Quote has been edited successfully!", message());
		assertEquals("Volume pricing, revised", record("quote", "id", "551").get("memo"));
		assertEquals(closes, record("quote", "id", "551").get("expectedCloseDate"));
		assertEquals("Volume pricing, revised", db().getQuotes("103", login.getUserRoleInternalId(),
				login.getUserId().toString(), null).get(0).getMemo());
	}

	@Test
	public void searchAtServerAndListItemsFromServer() {
		LocalQuoteListActivity list = syncedList();
		menu(list, 4);
		QuoteSearchFormActivity form = start(list, QuoteSearchFormActivity.class);
		// `select` picks the spinner entry by its label. Filtering by "Proposal" must find only
		// 551.
		select((Spinner) form.findViewById(R.id.quoteSpinner), "Proposal");
		form.findViewById(R.id.search).performClick();
		ServerQuoteListActivity found = start(form, ServerQuoteListActivity.class);
		assertEquals(1, found.getItems().size());
		assertEquals("551", found.getItems().get(0).getInternalId());

		// The same form is reused. "Any Status" drops the status filter, so only the company name
		// narrows the search.
		select((Spinner) form.findViewById(R.id.quoteSpinner), "Any Status");
		((EditText) form.findViewById(R.id.companyNameText)).setText("Globex");
		form.findViewById(R.id.search).performClick();
		found = start(form, ServerQuoteListActivity.class);
		assertEquals(1, found.getItems().size());
		shadowOf(found.getListView()).performItemClick(0);
		QuoteDetailActivity detail = start(found, QuoteDetailActivity.class);
		detail.findViewById(R.id.itemSubNav).performClick();
		// The quote found at the server lists its items from the server, and it has one.
		assertEquals(1, start(detail, ServerQuoteItemListActivity.class).getListAdapter().getCount());
	}
}
