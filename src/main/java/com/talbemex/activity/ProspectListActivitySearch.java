/*
 * Shows local prospects that match a search query and does not sync them itself. The query comes
 * from saved state when the activity is recreated, and otherwise from the launching intent, which
 * may be a text search or a voice search with several fallbacks. A new intent replaces the query,
 * and the query is saved again on each state save. Tapping a prospect opens its detail screen.
 * Tapping a position with no customer opens the server search form prefilled with the query,
 * unless a license is required and the reminder interval is not 1, in which case it opens license
 * activation.
 */
package com.talbemex.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseCustomerListActivitySearch;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.utilities.ApplicationStateUtility;
import com.galrilin.orchid.utilities.NavigationBar;

import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")

public class ProspectListActivitySearch extends BaseCustomerListActivitySearch 
{
	private ProspectListActivitySearch selfSearchActivity;

	/**
	 * Search Query
	 */
	private String searchQuery;

	@Override
	protected final boolean isSyncEnabled() {
		return false;
	}

	@Override
	protected final String getListKey() {
		return "local_prospect";
	}
	
	@Override
	protected final int getTotalCount(Login login)
	{
		return ApplicationStateData.getInstance().getDbAdapter().countProspects(login);
	}

	@Override
	protected final List<Customer> searchCustomers(Map<String,List<String>> extras) 
	{
		// Reads the matching rows from the database using the login and the searchQuery set in
		// onInitialize, plus the filter map from the caller.
		return ApplicationStateData.getInstance().getDbAdapter().getCustomersByStatus(login, searchQuery,extras);
	}

	@Override
	public final boolean handleMenuItem(MenuItem item)
	{
		switch(item.getItemId())
		{

		// These ids match the items added in onCreateOptionsMenu: 1 is Add Prospect and 4 is
		// Search at Server.
		case 1:
			Intent intent = new Intent(this, ProspectAddActivity.class);
			startActivityForResult(intent, 0);
			break;
		
		case 4:
			Intent intentSearch = new Intent(this, CustomerSearchFormActivity.class);
			intentSearch.putExtra("query", "");
			startActivity(intentSearch);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected final int getRecordCount(Login login)
	{
		return ApplicationStateData.getInstance().getDbAdapter().getProspectCountMeta(login);
	}

	@Override
	protected final String getPluralName()
	{
		return "Prospects";
	}

	@Override
	public final void onItemClicked(int position)
	{
		Customer customer = (Customer)getListView().getItemAtPosition(position);
		if (customer == null)
		{
			// The server search opens only when no license is required or the reminder interval
			// equals 1. In every other case the user is sent to license activation.
			if (!this.licenseRequired || this.appState.getReminderInterval() == 1)
			{
				Intent intent = new Intent(this, CustomerSearchFormActivity.class);
				// The current query is passed on so the server search form starts with the same
				// text.
				intent.putExtra("query", searchQuery );
				startActivity(intent);
			}

			else
			{
				ApplicationStateUtility.launchActivity(this, LicenseActivationActivity.class);
			}
		}
		else
		{
			Intent intent = new Intent(this, ProspectDetailActivity.class);
			intent.putExtra("name", customer.getName());
			intent.putExtra("address", customer.getAddress());
			intent.putExtra("url", customer.getUrl());
			intent.putExtra("customer", customer);
			intent.putExtra("hashKey", "local_prospect");
			// Like the main prospect list, the tapped customer is stored under the shared list key
			// as well as sent as an extra.
			appState.putCustomer("local_prospect", customer);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public final void onInitialize(Bundle savedInstanceState)
	{
		setContentView(R.layout.generic_list_view);
		selfSearchActivity = this;
		
		appState.setLastResultCount(1000);
		
		NavigationBar.buildNavigation(selfSearchActivity);
		((TextView)findViewById(R.id.topBarText)).setText("Prospect Searched List");
		
		login = appState.getLogin();

		// On recreation the saved query takes precedence over the intent, so a later state restore
		// never re-reads a stale launch intent.
		if (savedInstanceState != null)
		{
			this.searchQuery = savedInstanceState.getString("query");
		}
		else
		{
			this.searchQuery = extractQuery(getIntent());
		}
	}

	/**
	 * As in the main list, only Add Prospect (id 1) is license-gated.
	 */
	@Override
	public final boolean requiresLicense(MenuItem menuItem)
	{
		boolean retval;

		switch (menuItem.getItemId())
		{
		case 1:
			retval = true;
			break;

		default:
			retval = false;
			break;
		}
		return retval;
	}

	@Override
	protected final boolean shouldShowFooter()
	{
		return true;
	}

	@Override
	protected final boolean requiresSync()
	{
		return true;
	}

	/**
	 * Adding the menu items of Prospect List Activity Search
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		
		menu.add(0, 1, 0, "Add Prospect").setIcon(R.drawable.menu_add);
		menu.add(0, 4, 0, "Search at Server").setIcon(R.drawable.menu_search);
		return true;
	}

	/**
	 * Extracting Query of the search
	 */
	private static String extractQuery(Intent intent)
	{
		String retval = "";
	
		// A text search reads SearchManager.QUERY directly. Any other action goes through the
		// fallback chain below.
		if (intent.getAction().equals(Intent.ACTION_SEARCH)) 
		{
			retval = intent.getStringExtra(SearchManager.QUERY);
		}
		else
		{
			// A voice search takes the first match.
			List<String> matches = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			retval = "";
			if (matches != null && !matches.isEmpty())
			{
				// Only the first, likeliest recognition result is used.
				retval += matches.get(0);
			}
			// Fallback order: first voice result, then the user_query extra, then
			// SearchManager.QUERY. For example, with no voice results and user_query set to
			// "acme", the result is "acme". If all three are absent, null is returned.
			if (retval.equals(""))
			{
				retval = intent.getStringExtra("user_query"); 
			}
			if (retval == null || retval.equals(""))
			{
				retval = intent.getStringExtra(SearchManager.QUERY);
			}
		}
		return retval;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// A search delivered to an existing instance replaces the stored query.
		this.searchQuery = extractQuery(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle)
	{
		// Saved under the same "query" key that onInitialize reads back.
		bundle.putString("query", this.searchQuery);
		super.onSaveInstanceState(bundle);
	}
}
