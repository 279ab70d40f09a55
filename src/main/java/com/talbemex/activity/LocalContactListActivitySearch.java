/*
 * Shows locally stored contacts whose entity id contains a search text taken from a typed search
 * or from voice recognition. The text comes from the launching intent in onInitialize, is replaced
 * by onNewIntent and is kept across recreation in the "query" entry of the saved-state bundle.
 * searchContacts loads the user's contacts from the local database with the filter criteria, keeps
 * the matches and sorts them. Clicking a row opens the contact detail screen.
 */
package com.talbemex.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseContactListActivitySearch;
import com.galrilin.orchid.beans.Contact;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LocalContactListActivitySearch extends BaseContactListActivitySearch {

	private LocalContactListActivitySearch thisActivity;

	private String query;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back in onInitialize when the activity is recreated.
		outState.putString("query", query);
		
		super.onSaveInstanceState(outState);
	}

	// Reads the search text from a typed search or from voice recognition results.
	private static String getQueryFromIntent(Intent intent) {
		String query;
		// Any action other than ACTION_SEARCH is handled as a voice result; ACTION_SEARCH uses
		// QUERY directly, including when it is null.
		if (intent.getAction().equals(Intent.ACTION_SEARCH)) {
			query = intent.getStringExtra(SearchManager.QUERY);
		} else {
			ArrayList<String> sentences = intent
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			query = "";
			if (sentences != null && !sentences.isEmpty()) {
				// Only the first, likeliest recognition result is used.
				query = query + sentences.get(0);
			}
			// Falls back to USER_QUERY, then to QUERY, only while the text is still empty.
			if (query.equals("")) {
				query = intent.getStringExtra(SearchManager.USER_QUERY);
			}
			// Example: the results ["open ledger", "open leader"] give "open ledger", and both
			// fallbacks are skipped; an empty list with no USER_QUERY leaves null, so QUERY is
			// read.
			if (query == null || query.equals("")) {
				query = intent.getStringExtra(SearchManager.QUERY);
			}
		}
		return query;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		query = getQueryFromIntent(intent);
	}

	@Override
	protected final int getRecordCount(Login login) {
		return ApplicationStateData.getInstance().getDbAdapter()
				.getContactCountMeta(login);
	}

	@Override
	public final void onInitialize(Bundle savedBundle) {
		setContentView(R.layout.generic_list_view);
		thisActivity = this;
		((TextView) findViewById(R.id.topBarText))
				.setText("Contact Searched List");

		appState.setLastResultCount(1000);
		login = appState.getLogin();

		// A saved bundle takes precedence over the intent.
		if (savedBundle != null) {
			query = savedBundle.getString("query");
		} else {
			query = getQueryFromIntent(getIntent());
		}
	}

	@Override
	protected final boolean isSyncEnabled() {
		return false;
	}

	@Override
	protected final boolean requiresSync() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 0, "Add Contact").setIcon(R.drawable.menu_add);
		menu.add(0, 4, 0, "Search at Server").setIcon(R.drawable.menu_search);
		return true;
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case 1:

			Intent intentContact = new Intent(this, ContactAddActivity.class);
			startActivityForResult(intentContact, 0);
			break;
		case 4:

			Intent intentSearch = new Intent(this, ContactSearchFormActivity.class);
			intentSearch.putExtra("name", "");
			startActivity(intentSearch);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public final boolean requiresLicense(MenuItem item) {
		// Only Add Contact (id 1) is reported as needing a license.
		boolean handled = false;
		switch (item.getItemId()) {
		case 1:
			handled = true;
			break;
		}
		return handled;
	}

	@Override
	protected final boolean shouldShowFooter() {
		return true;
	}

	@Override
	protected final int getTotalCount(Login login) {
		return ApplicationStateData.getInstance().getDbAdapter().countContacts(
				null, login);
	}

	@Override
	public final void onItemClicked(int pos) {

		Contact item = (Contact) getListView().getItemAtPosition(pos);

		// With no Contact at the position, the search form opens with the current query.
		if (item == null) {
			Intent intent = new Intent(thisActivity, ContactSearchFormActivity.class);
			intent.putExtra("query", query);
			startActivity(intent);
		} else {

			Intent intent = new Intent(thisActivity, ContactDetailActivity.class);
			intent.putExtra("contact", item);
			intent.putExtra("contactListPosition", pos);

			intent.putExtra("hashKey", "local_contact");
			// Stored in app state under "local_contact", the same key given as hashKey and
			// returned by getListKey.
			appState.putContact("local_contact", item);
			startActivityForResult(intent, 0);

		}
	}

	@Override
	protected final String getListKey() {
		return "local_contact";
	}

	@Override
	protected final List<Contact> searchContacts(
			Map<String, List<String>> filterCriteria) {
		List<Contact> items =
		ApplicationStateData.getInstance().getDbAdapter().getContacts(
				null,
				login.getUserRoleInternalId(), 			
				login.getUserId().toString(),filterCriteria); 
			
		List<Contact> itemsFiltered = new ArrayList<Contact>();
		// Matching is on getEntityId and ignores case: query "ab" keeps the id "X-AB-7" because
		// "X-AB-7".indexOf("AB") is 2. A null query keeps nothing, and an empty one keeps all.
		if(query != null)
		{
		for (Contact pg : items) {

			if (pg.getEntityId().toUpperCase().indexOf(query.toUpperCase()) >= 0) {

				itemsFiltered.add(pg);

			}

		}
		}
		// Sorted by the natural ordering of Contact before it is returned.
		Collections.sort(itemsFiltered);
		return itemsFiltered;
	}
 

}
