/*
 * Shows locally stored customers that match a search query and lets the user open one or go on to
 * a server search. The query comes from saved state when the screen is recreated, otherwise from
 * the launching intent, which carries either a typed search or voice recognition results;
 * onNewIntent replaces it. searchCustomers passes that query and the base class's filters to the
 * database adapter. onInitialize must run first, since it sets the login and query that the search
 * and count methods use.
 */
package com.talbemex.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseCustomerListActivitySearch;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.utilities.NavigationBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomerListActivitySearch extends
		BaseCustomerListActivitySearch {
	/**
	 * Always this activity, set in onInitialize and passed to the navigation bar builder.
	 */
	private CustomerListActivitySearch hostActivity;
	/**
	 * Current search text, saved under "query" and used by searchCustomers and by the
	 * server-search shortcut in onItemClicked.
	 */
	private String searchQuery;

	
	@Override
	public final void onInitialize(Bundle savedInstanceState) {
		
		setContentView(R.layout.generic_list_view);
		hostActivity = this;
		// CustomerSearchFormActivity compares this page index with entity type ids to choose its
		// status list and its target list screen.
		appState.setPageIndex(1000);
		NavigationBar.buildNavigation(hostActivity);
		TextView topBarText = (TextView) this.findViewById(R.id.topBarText);
		topBarText.setText("Customer Searched List");
		login = appState.getLogin();
		// Saved state takes priority, so a recreated screen keeps its last query instead of
		// re-reading the original intent.
		if(savedInstanceState != null) {
			searchQuery = savedInstanceState.getString("query");
		}
		else {
			Intent recievedIntent = getIntent();
			searchQuery = extractQuery(recievedIntent);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);    
		// These item ids (1 and 4) must match the cases in requiresLicense and handleMenuItem.
		MenuItem mPeferences = menu.add(Menu.NONE,1, Menu.NONE,"Add Customer");
		mPeferences.setIcon(R.drawable.menu_add);
		MenuItem mPeferences1 = menu.add(Menu.NONE,4, Menu.NONE,"Search at Server");
		mPeferences1.setIcon(R.drawable.menu_search);
		return true;
	}

	/**
	 * ACTION_SEARCH yields the typed query; any other action is treated as voice results, whose
	 * first match is the query. getAction() must not be null here.
	 */
	private static String extractQuery(Intent intent){
		String result=null;
		if(intent.getAction().equals(Intent.ACTION_SEARCH)){
			result=intent.getStringExtra(SearchManager.QUERY);
		} else {// intent is from the voice recognition activity
			
			/*
			 * The list of all possible matches returned by speech recognition.
			 * With {@link RecognizerIntent#EXTRA_LANGUAGE_MODEL} of
			 * {@link RecognizerIntent#LANGUAGE_MODEL_FREE_FORM}, contains the list of
			 * speech recognition results, sorted by probability descending, or
			 * {@code null} if speech recognition is not possible.
			 */
			ArrayList<String>possibleSpeeches=intent.getStringArrayListExtra("android.speech.extra.RESULTS");
			// Starting from "" rather than null lets the equals checks below run safely when there
			// are no speech results.
			result="";
			if(possibleSpeeches!=null && !possibleSpeeches.isEmpty()){
				// Only the first, likeliest recognition result is used.
				result+=possibleSpeeches.get(0);
			}

			// Falls back to "user_query", then to the plain search query, only when the
			// speech text is empty.
			if(result.equals("")) result=intent.getStringExtra("user_query");
			if(result==null || result.equals("")) result=intent.getStringExtra(SearchManager.QUERY);
		}
		return result;
	}
	@Override 
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later searches and saved state use the new intent's query from here on.
		searchQuery = extractQuery(intent);
	}

	


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("query", searchQuery);
		super.onSaveInstanceState(outState); 
	}
	@Override
	protected final String getPluralName() {
		return "Customers";
	}

	@Override
	public final boolean requiresLicense(MenuItem item) {
		boolean returnValue = false;
		// Only item 1 (Add Customer) requires a license; every other id returns false.
		switch(item.getItemId()){ 
		case 1:
			returnValue = true;
			break;

		default:
			break;

		}
		return returnValue;
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		boolean returnValue = true;
		Intent i;
		switch(item.getItemId()){

		case 1:
			i = new Intent(this,CustomerAddActivity.class);
			startActivityForResult(i, 0);
			break;
		case 4:
			i = new Intent(this,CustomerSearchFormActivity.class);
			// Starts the server form blank, whereas onItemClicked pre-fills it with the current
			// query.
			i.putExtra("query", "");
			startActivity(i);
			break;

		default:
			// Ids not handled here go to the framework's default menu handling, and its result is
			// returned.
			returnValue = super.onOptionsItemSelected(item);
		} 
		return returnValue;
	}

	@Override
	public final void onItemClicked(int item)
	{

		// A position with no Customer sends the user to the server search form, pre-filled with
		// the current query.
		Customer customer = (Customer) (this.getListView()).getItemAtPosition(item); 
		if(customer == null) {
			Intent i = new Intent(this,CustomerSearchFormActivity.class);
			i.putExtra("query", searchQuery);
			startActivity(i);
		}
		else {
			Intent i = new Intent(this,CustomerDetailActivity.class);
			i.putExtra("name",customer.getName());
			i.putExtra("address",customer.getAddress());
			i.putExtra("url", customer.getUrl());
			i.putExtra("customer", customer);
			// The customer is put in app state under "local_customer", the same key getListKey
			// returns, and that key is sent as "hashKey".
			i.putExtra("hashKey", "local_customer");
			appState.putCustomer("local_customer", customer);
			startActivityForResult(i, 0);
		}

		
	}

	@Override
	protected final boolean requiresSync()
	{
		return true;
	}

	@Override
	protected final boolean shouldShowFooter() {
		return true;
		
	}

	@Override
	protected final boolean isSyncEnabled() {
		return false;
	}

	@Override
	protected final String getListKey() {
		return "local_customer";
	}

	@Override
	protected final List<Customer> searchCustomers(Map<String, List<String>> filters){
		// Relies on login and searchQuery having been set in onInitialize or onNewIntent.
		List<Customer> customers = ApplicationStateData.getInstance().getDbAdapter().searchCustomers(login, searchQuery, filters);
		return customers;
	}

	@Override
	protected final int getRecordCount(Login login) {
		return ApplicationStateData.getInstance().getDbAdapter().getCustomerCountMeta(login);
	}
	
	@Override
	protected final int getTotalCount(Login login) {
		return ApplicationStateData.getInstance().getDbAdapter().countCustomers(login);
	}
}
