/*
 * Shows locally stored cases whose titles contain a search text taken from a typed search or from
 * voice recognition. The text is read from the launching intent in onInitialize, replaced by
 * onNewIntent and kept across recreation under the "query" key of the saved-state bundle.
 * searchCases loads the user's cases from the local database, keeps only the title matches and
 * sorts them. Clicking a row opens the case detail, and the options lead to adding a case or to
 * the server search form.
 */
package com.talbemex.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseCaseListActivitySearch;
import com.galrilin.orchid.beans.Case;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.utilities.NavigationBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LocalCaseListActivitySearch extends BaseCaseListActivitySearch {

	private LocalCaseListActivitySearch thisActivity;
	private String query;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so that onInitialize restores this text on recreation instead of re-reading the
		// launching intent, which keeps any text that onNewIntent put in place.
		outState.putString("query", query);
		super.onSaveInstanceState(outState);
	}

	// Reads the search text from a typed search or from voice recognition results.
	private static String getQueryFromIntent(Intent intent) {
		String query;
		// Any action other than ACTION_SEARCH is handled as a voice result; for ACTION_SEARCH the
		// text is QUERY as given, which may be null.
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
			// Falls back to the typed user query, then to QUERY, only when the voice result
			// is empty.
			if (query.equals("")) {
				query = intent.getStringExtra(SearchManager.USER_QUERY);
			}
			// Example: with no recognition results and no USER_QUERY, query is null here, so QUERY
			// is tried; if that is absent too, null is returned and searchCases keeps nothing.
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
				.getCasesCountMeta(login);
	}

	@Override
	public final void onInitialize(Bundle savedBundle) {
		setContentView(R.layout.generic_list_view);
		thisActivity = this;
		((TextView) findViewById(R.id.topBarText))
				.setText("Case Searched List");

		appState.setLastResultCount(1000);
		NavigationBar.buildNavigation(thisActivity);
		login = appState.getLogin();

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
		// Menu id 1 adds a case and id 4 opens the server search form; handleMenuItem and
		// requiresLicense switch on these same ids.
		menu.add(0, 1, 0, "Add Case").setIcon(R.drawable.menu_add);
		menu.add(0, 4, 0, "Search at Server").setIcon(R.drawable.menu_search);
		return true;
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case 1:

			Intent intentCase = new Intent(this, CaseAddActivity.class);
			startActivityForResult(intentCase, 0);
			break;
		case 4:

			Intent intentSearch = new Intent(this, CaseSearchFormActivity.class);
			intentSearch.putExtra("title", "");
			startActivity(intentSearch);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public final boolean requiresLicense(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case 1:
			handled = true;
			break;
		}
		return handled;
	}

	@Override
	protected final List<Case> searchCases(Map<String, List<String>> filterCriteria) {
		List<Case> items = 
			ApplicationStateData.getInstance().getDbAdapter().getCases(
				null,
				login.getUserRoleInternalId(), 			
				login.getUserId().toString(),filterCriteria);
		List<Case> itemsFiltered = new ArrayList<Case>();
		// A null query yields an empty list. Matching ignores case: query "pump" keeps the title
		// "Water PUMP check" because "WATER PUMP CHECK".indexOf("PUMP") is 6. An empty query
		// matches every title, since indexOf("") is 0.
		if(query != null)
		{
		for (Case pg : items) {

			if (pg.getTitle().toUpperCase().indexOf(query.toUpperCase()) >= 0) {

				itemsFiltered.add(pg);

			}

		}
		}
		// Sorted by the natural ordering of Case, so the result does not follow the database
		// order.
		Collections.sort(itemsFiltered);
		return itemsFiltered;
	}

	@Override
	protected final boolean shouldShowFooter() {
		return true;
	}

	@Override
	protected final int getTotalCount(Login login) {
		return ApplicationStateData.getInstance().getDbAdapter().countCases(
				null, login);
	}

	@Override
	public final void onItemClicked(int pos) {

		Case item = (Case) getListView().getItemAtPosition(pos);

		// A position with no Case item opens the search form with the current query instead of a
		// detail screen.
		if (item == null) {
			Intent intent = new Intent(thisActivity, CaseSearchFormActivity.class);
			intent.putExtra("query", query);
			startActivityForResult(intent, 0);
		} else {

			Intent intent = new Intent(thisActivity, CaseDetailActivity.class);
			intent.putExtra("case", item);
			intent.putExtra("hashKey", "local_case");
			// The case is passed as an extra and also stored in app state under "local_case", the
			// key given as hashKey and returned by getListKey.
			appState.putCase("local_case", item);
			startActivityForResult(intent, 0);

		}
	}

	@Override
	protected final String getListKey() {
		return "local_case";
	}
}
