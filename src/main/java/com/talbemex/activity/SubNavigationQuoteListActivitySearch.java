/*
 * Searches one customer's locally stored quotes by text. It loads all of the customer's quotes for
 * the user and role under the given filters, keeps those whose entity contains the query, ignoring
 * case, and returns them sorted. The customer id arrives through the app-state session id, which
 * the list activity sets before searching. The query comes from a typed or voice search intent,
 * and both values are saved across recreation. Sync is turned off for this screen.
 */
package com.talbemex.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseQuoteListActivitySearch;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.Quote;
import com.galrilin.orchid.dataholder.ApplicationStateData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SubNavigationQuoteListActivitySearch extends BaseQuoteListActivitySearch {

	private String customerId;
	private SubNavigationQuoteListActivitySearch context;
	private String query;

	/**
	 * An ACTION_SEARCH intent yields the SearchManager.QUERY extra. Any other action is treated as
	 * voice: the first recognition result, then the "user_query" extra, then the QUERY extra. The
	 * result may be null, and the intent must have an action because getAction is dereferenced.
	 */
	private static String parseQuery(final Intent intent) {
		String searchQuery = "";

		if (intent.getAction().equals(Intent.ACTION_SEARCH)) {
			searchQuery = intent.getStringExtra(SearchManager.QUERY);

		}
		else { // otherwise, assume it is voice search
			List<String> results = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			if (results != null && !results.isEmpty()) {
				// Only the first, likeliest recognition result is used.
				searchQuery += results.get(0);
			}

			if (searchQuery.equals("")) {
				searchQuery = intent.getStringExtra("user_query");
			}
			if (searchQuery == null || searchQuery.equals("")) {
				searchQuery = intent.getStringExtra(SearchManager.QUERY);
			}
		}
		return searchQuery;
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
	protected final boolean hasCompletedSync() {
		return true;
	}

	@Override
	protected final String getListKey() {
		return "sub_nav_quote" + customerId;
	}

	@Override
	protected final int getTotalCount(Login login) {
		return ApplicationStateData.getInstance().getDbAdapter().countQuotes(customerId, login);

	}

	@Override
	protected final int getRecordCount(Login login) {
		return 0;
	}

	@Override
	protected final List<Quote> searchQuotes(Map<String, List<String>> filters) {

		List<Quote> quotes = ApplicationStateData.getInstance().getDbAdapter().getQuotes(this.customerId, login.getUserRoleInternalId(), this.login.getUserId().toString(), filters);
		List<Quote> filteredQuotes = new ArrayList<Quote>();

		// With a null query no quote is kept and the list is empty. For example, the query "bay"
		// matches the entity "Harbor Bay Ltd".
		if (this.query != null) {
			for (Quote quote : quotes) {
				if (quote.getEntity().toUpperCase().indexOf(this.query.toUpperCase()) >= 0) {
					filteredQuotes.add(quote);
				}
			}
		}
		// Sorts by Quote's natural ordering.
		Collections.sort(filteredQuotes);
		return filteredQuotes;
	}

	@Override
	public final boolean requiresLicense(MenuItem item) {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 3, 0, "Search").setIcon(R.drawable.menu_search);
		return true;
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {
			case 3:
				this.onSearchRequested();
				consumed = true;
				break;
			default:
				consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	@Override
	public final void onItemClicked(int position) {
		final ListView listView = this.getListView();
		Quote record = (Quote) listView.getItemAtPosition(position);

		if (record == null) {
			final Intent intent = new Intent(context, QuoteSearchFormActivity.class);
			intent.putExtra("query", this.query);
			startActivity(intent);
		}
		else {
			final Intent intent = new Intent(context, QuoteDetailActivity.class);
			intent.putExtra("customerInternalId", this.customerId);
			intent.putExtra("quote", record);
			intent.putExtra("quoteListPosition", position);
			// Unlike the list activity, this hashKey and app-state key carry no customer id, and
			// the list position is also passed.
			intent.putExtra("hashKey", "sub_nav_quote");
			appState.putQuote("sub_nav_quote", record);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public final void onInitialize(Bundle savedInstanceState) {
		setContentView(R.layout.generic_list_view);
		this.context = this;
		final TextView text = (TextView) findViewById(R.id.topBarText);
		text.setText("Quote Searched List");
		this.login = appState.getLogin();
		if (savedInstanceState != null) {
			// The keys match those written in onSaveInstanceState.
			this.customerId = savedInstanceState.getString("customerInternalId");
			this.query = savedInstanceState.getString("query");
		}
		else {
			// A fresh start relies on onSearchRequested in the list activity having stored the
			// customer id as the session id.
			this.customerId = appState.getSessionId();
			this.query = parseQuery(this.getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the query is replaced; the customer id stays from the first start.
		this.query = parseQuery(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outBundle) {
		outBundle.putString("query", this.query);
		outBundle.putString("customerInternalId", this.customerId);
		super.onSaveInstanceState(outBundle);
	}

}
