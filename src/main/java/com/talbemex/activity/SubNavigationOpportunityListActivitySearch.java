/*
 * Shows opportunities for one customer whose company name contains a search query, ignoring case.
 * onInitialize must run first. It sets login and takes the customer id and query from a saved
 * Bundle or, on a fresh start, from appState.getSearchId and the launching intent, and onNewIntent
 * replaces the query. searchOpportunities reads that customer's opportunities from the database
 * adapter with the given filter, keeps the matches and sorts them. A row click opens the detail
 * screen, or the search form when the row holds no opportunity.
 */
package com.talbemex.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseOpportunityListActivitySearch;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.Opportunity;
import com.galrilin.orchid.dataholder.ApplicationStateData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SubNavigationOpportunityListActivitySearch extends BaseOpportunityListActivitySearch
{
	/**
	 * Holds this activity after onInitialize and serves as the Context for the intents in
	 * onItemClicked.
	 */
	private SubNavigationOpportunityListActivitySearch	activity21;
	private String										query;
	private String										customerInternalId;

	@Override
	protected final boolean isSyncEnabled()
	{
		return false;
	}

	/**
	 * Counts all stored opportunities for the customer, not just those matching the query.
	 */
	@Override
	protected final int getTotalCount(Login login)
	{
		return ApplicationStateData.getInstance().getDbAdapter().countOpportunities(customerInternalId, login);
	}

	@Override
	protected final String getListKey()
	{
		return "sub_nav_oppor" + customerInternalId;
	}

	/*
	 * (non-Javadoc)
	 * @see com.galrilin.orchid.activity.generic.BaseOpportunityListActivitySearch#searchOpportunities(java.util.Map)
	 */
	@Override
	protected final List<Opportunity> searchOpportunities(Map<String, List<String>> filterParams)
	{
		List<Opportunity> dbOpportunityList = ApplicationStateData.getInstance().getDbAdapter()
				.getOpportunities(customerInternalId, login.getUserRoleInternalId(), login.getUserId().toString(), filterParams);
		List<Opportunity> opportunityList = new ArrayList<Opportunity>();

		// A null query gives an empty result, while an empty query keeps every opportunity, since
		// indexOf of "" is 0.
		if (query != null)
		{

			for (Opportunity tmpData : dbOpportunityList)
			{
				// For example, query "tech" upper-cases to "TECH" and matches a company name
				// "Fintech Ltd" through "FINTECH LTD".
				if (tmpData.getCompanyName().toUpperCase().indexOf(query.toUpperCase()) >= 0)
				{
					opportunityList.add(tmpData);
				}

			}
		}
		// Sorting uses the natural order of Opportunity.
		Collections.sort(opportunityList);
		return opportunityList;
	}

	@Override
	public final void onItemClicked(int position)
	{
		Opportunity opportunity = (Opportunity) getListView().getItemAtPosition(position);

		if (opportunity == null)
		{
			Intent i = new Intent(activity21, OpportunitySearchFormActivity.class);
			i.putExtra("query", query);
			startActivity(i);

		}
		else
		{

			Intent i = new Intent(activity21, OpportunityDetailActivity.class);

			i.putExtra("customerInternalId", customerInternalId);
			i.putExtra("opportunity", opportunity);
			i.putExtra("opportunityListPosition", position);
			i.putExtra("hashKey", "sub_nav_oppor");
			// The opportunity goes into appState under the fixed key also sent as hashKey, without
			// the customer id that getListKey appends.
			appState.putOpportunity("sub_nav_oppor", opportunity);

			startActivityForResult(i, 0);
		}
	}




	@Override
	public final void onInitialize(Bundle state)
	{

		setContentView(R.layout.generic_list_view);
		this.activity21 = this;
		TextView t = (TextView) findViewById(R.id.topBarText);
		t.setText("Opportunity Searched List");
		login = appState.getLogin();

		if (state != null)
		{
			customerInternalId = state.getString("customerInternalId");
			query = state.getString("query");
		}
		else
		{
			// SubNavigationOpportunityListActivity stores this id with setSearchId in its
			// onSearchRequested before the search starts.
			customerInternalId = appState.getSearchId();
			query = extractQuery(getIntent());
		}
	}

	@Override
	public final boolean requiresLicense(MenuItem item)
	{
		return false;
	}

	@Override
	public final boolean handleMenuItem(MenuItem item)
	{
		switch (item.getItemId())
		{

		// Id 3 is the Search item added in onCreateOptionsMenu.
		case 3:
		{
			onSearchRequested();
			break;
		}
		default:
		{
			return super.onOptionsItemSelected(item);
		}
		}
		return true;
	}

	@Override
	protected final boolean requiresSync()
	{
		return true;
	}

	@Override
	protected final int getRecordCount(Login login)
	{
		return 0;
	}

	@Override
	protected final boolean hasCompletedSync()
	{
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		super.onCreateOptionsMenu(menu);
		MenuItem m;
		m = menu.add(0, 3, 0, "Search");
		m.setIcon(R.drawable.menu_search);
		return true;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Only the query changes here; no reload is started.
		query = extractQuery(intent);
	}

	/**
	 * Get the search query from an intent
	 */
	private static String extractQuery(Intent intent)
	{

		String queryStr = "";

		// A search action reads SearchManager.QUERY and skips all the fallbacks below.
		if (intent.getAction().equals(Intent.ACTION_SEARCH))
		{
			queryStr = intent.getStringExtra(SearchManager.QUERY);
		}
		else
		{
			// A voice search takes the first result. After that, "user_query" and then
			// "query" are tried while the string is still empty.
			List<String> srchResult = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			if (srchResult != null && !srchResult.isEmpty())
			{
				// Only the first, likeliest recognition result is used.
				queryStr += srchResult.get(0);
			}

			if (queryStr.equals(""))
			{
				queryStr = intent.getStringExtra("user_query");
			}

			// "user_query" may be missing, so both null and empty fall back to "query", and the
			// returned value can still be null.
			if (queryStr == null || queryStr.equals(""))
			{
				queryStr = intent.getStringExtra("query");
			}
		}

		return queryStr;

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putString("query", query);
		// These keys match the ones onInitialize reads when the activity is recreated.
		outState.putString("customerInternalId", customerInternalId);
		super.onSaveInstanceState(outState);
	}

}
