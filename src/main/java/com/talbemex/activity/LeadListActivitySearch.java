/*
 * Shows locally stored leads that match one search query, which comes from a search or voice
 * intent or from saved instance state and is kept in searchQuery. The base class calls the
 * overrides here for the list key, the counts and the results; searchCustomers hands the query,
 * the login and the filters to the database adapter. The menu adds a lead or opens the server
 * search form, and tapping a row opens the lead detail. onInitialize sets login and searchQuery
 * before any search runs, onNewIntent replaces the query, and onSaveInstanceState keeps it under
 * "query".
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

public class LeadListActivitySearch extends BaseCustomerListActivitySearch {

    private LeadListActivitySearch activity4;
    private String searchQuery;

    /**
     * Turns a search or voice intent into one query string. An ACTION_SEARCH intent uses
     * SearchManager.QUERY directly. Any other action takes the first voice result.
     */
    private static String extractQuery(Intent intent) {
        String query;
	    if (intent.getAction().equals(Intent.ACTION_SEARCH)) {
		    query = intent.getStringExtra(SearchManager.QUERY);
	    } else {
		    List<String> voiceResults = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		    // Starting from an empty string lets the voice text be appended and the empty checks
		    // below work when there are no voice results.
		    query = "";
		    if (voiceResults != null && !voiceResults.isEmpty()) {
			    // Only the first, likeliest recognition result is used.
			    query += voiceResults.get(0);
		    }
            // The USER_QUERY and then QUERY fallbacks are tried only while the voice text
            // is still empty.
            if (query.equals("")) {
                query = intent.getStringExtra(SearchManager.USER_QUERY);
            }
            // USER_QUERY may be absent, so null is tested before falling back to QUERY.
            if (query == null || query.equals("")) {
                query = intent.getStringExtra(SearchManager.QUERY);
            }
	    }

        // Can be null when the extras being read are all missing; for example, voice results
        // ["acme corp", "acne"] give "acme corp".
        return query;
    }

    @Override
    protected final boolean isSyncEnabled() {
        return false;
    }

    @Override
    protected final String getListKey() {
        // The same "local_lead" key is used as the hashKey extra and the appState cache key when a
        // lead is opened.
        return "local_lead";
    }

    @Override
    protected final int getTotalCount(Login login) {
        return ApplicationStateData.getInstance().getDbAdapter().countLeads(login);
    }

    @Override
    protected final List<Customer> searchCustomers(Map<String,List<String>> filters) {
	    // login is the inherited field set in onInitialize, and searchQuery may be null or empty
	    // depending on the intent.
	    return ApplicationStateData.getInstance().getDbAdapter().getLeadsByStatus(login, searchQuery, filters);
    }

	@Override
	public final boolean handleMenuItem(MenuItem item)
    {
        // Items 1 and 4 are consumed here and return true; any other id returns whatever
        // super.onOptionsItemSelected reports.
        boolean shouldReturn1 = true;
		switch (item.getItemId())
        {
            case 1:
                Intent i = new Intent(this, LeadAddActivity.class);
                startActivityForResult(i, 0);
                break;
            case 4:
                // An empty query is sent here, while a tap on a position with no Customer passes
                // the current searchQuery instead.
                Intent searchIntent = new Intent(this, CustomerSearchFormActivity.class);
                searchIntent.putExtra(SearchManager.QUERY, "");
                startActivity(searchIntent);
                break;
            default:
                shouldReturn1 = super.onOptionsItemSelected(item);
		}

        return shouldReturn1;
    }

    @Override
    protected final int getRecordCount(Login login) {
        return ApplicationStateData.getInstance().getDbAdapter().getLeadCountMeta(login);
    }

    @Override
    protected final String getPluralName() {
        return "Leads";
    }

    @Override
    public final void onItemClicked(int pos) {
        Customer customer = (Customer)getListView().getItemAtPosition(pos);
        // A position with no Customer item leads to license activation or to the server search
        // form rather than to a detail screen.
        if (null == customer) {
	        // LicenseActivationTask sets the reminder interval to 1 on success, so after
	        // activation this branch goes to the server search instead.
	        if (licenseRequired && appState.getReminderInterval() != 1) {
		        ApplicationStateUtility.launchActivity(this, LicenseActivationActivity.class);
	        } else {
		        Intent searchIntent = new Intent(this, CustomerSearchFormActivity.class);
		        searchIntent.putExtra(SearchManager.QUERY, searchQuery);
		        startActivity(searchIntent);
	        }
        } else {
	        Intent intent = new Intent(this, LeadDetailActivity.class);
            intent.putExtra("name", customer.getName());
            intent.putExtra("address", customer.getAddress());
            intent.putExtra("url", customer.getUrl());
            intent.putExtra("customer", customer);
	        intent.putExtra("hashKey", "local_lead");
	        // The customer is passed both as an intent extra and through appState under the list
	        // key.
	        appState.putCustomer("local_lead", customer);
	        startActivityForResult(intent, 0);
        }
    }

    @Override
    public final void onInitialize(Bundle savedInstanceState) {
        setContentView(R.layout.generic_list_view);

        activity4 = this;

        appState.setLastResultCount(1000);

        NavigationBar.buildNavigation(activity4);

        final TextView topBarText = (TextView)this.findViewById(R.id.topBarText);
        topBarText.setText("Lead Searched List");

        login = appState.getLogin();

        // getIntent() keeps returning the first intent even after onNewIntent, so restoring from
        // the bundle keeps the latest query across re-creation.
        if (savedInstanceState != null) {
	        searchQuery = savedInstanceState.getString("query");
        } else {
	        searchQuery = extractQuery(getIntent());
        }
    }

    @Override
    public final boolean requiresLicense(MenuItem item) {
        boolean requiresLicense;
        switch (item.getItemId()) {
            case 1:
                requiresLicense = true;
                break;
            default:
                requiresLicense = false;
        }
        return requiresLicense;
    }

    @Override
	protected final boolean shouldShowFooter() {
        return true;
    }

    @Override
    protected final boolean requiresSync() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // These item ids must match the cases in handleMenuItem and requiresLicense.
        menu.add(Menu.NONE, 1, Menu.NONE, "Add Lead").setIcon(R.drawable.menu_add);
	    menu.add(Menu.NONE, 4, Menu.NONE, "Search at Server").setIcon(R.drawable.menu_search);
        
        return (true);
    }
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		searchQuery = extractQuery(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored under the same "query" key that onInitialize reads back.
		outState.putString("query", searchQuery);
		super.onSaveInstanceState(outState);
	}
}
