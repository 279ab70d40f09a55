/*
 * Shows one customer's contacts whose entity id contains a search query, matched without regard to
 * case. onInitialize must run first. It sets login and takes the customer id and query either from
 * a saved Bundle or from appState and the launching intent, and onNewIntent later replaces the
 * query. searchContacts reads the customer's contacts from the database adapter, keeps the matches
 * and sorts them. A row click opens the contact detail screen, or the search form when the row
 * holds no contact, and onSaveInstanceState keeps query and customer id across recreation.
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

public class SubNavigationContactListActivitySearch extends BaseContactListActivitySearch
{
	/**
	 * Points at this activity once onInitialize runs, and serves as the Context for the intents
	 * built in onItemClicked.
	 */
	private SubNavigationContactListActivitySearch	activity19;
	private String									query;
	private String									customerInternalId;

	@Override
	protected final boolean isSyncEnabled()
	{
		return false;
	}

	/**
	 * Counts every stored contact for the customer, not only those matching the query, because the
	 * query is not passed to the adapter.
	 */
	@Override
	protected final int getTotalCount(Login login)
	{
		return ApplicationStateData.getInstance().getDbAdapter().countContacts(customerInternalId, login);
	}

	@Override
	protected final String getListKey()
	{
		return "sub_nav_contact" + customerInternalId;
	}

	/*
	 * (non-Javadoc)
	 * @see com.galrilin.orchid.activity.generic.BaseContactListActivitySearch#searchContacts(java.util.Map)
	 */
	@Override
	protected final List<Contact> searchContacts(Map<String, List<String>> filterParams)
	{
		List<Contact> dbContactList = ApplicationStateData.getInstance().getDbAdapter()
				.getContacts(customerInternalId, login.getUserRoleInternalId(), login.getUserId().toString(), filterParams);
		List<Contact> contactList = new ArrayList<Contact>();

		// A null query, which extractQuery can return, leaves the result empty, while an empty
		// query keeps every contact because indexOf of "" is 0.
		if (query != null)
		{
			for (Contact tmpData : dbContactList)
			{
				// This is a case-insensitive substring test: query "ac" upper-cases to "AC" and
				// matches an entity id "Acme" through "ACME".
				if (tmpData.getEntityId().toUpperCase().indexOf(query.toUpperCase()) >= 0)
				{
					contactList.add(tmpData);
				}
			}
		}
		// Sorting uses the natural order of Contact.
		Collections.sort(contactList);
		return contactList;
	}

	@Override
	public final void onItemClicked(int position)
	{

		Contact contact = (Contact) getListView().getItemAtPosition(position);

		if (contact == null)
		{
			Intent i = new Intent(activity19, ContactSearchFormActivity.class);

			i.putExtra("query", query);
			startActivity(i);

		}
		else
		{

			Intent i = new Intent(activity19, ContactDetailActivity.class);
			i.putExtra("customerInternalId", customerInternalId);
			i.putExtra("contact", contact);
			i.putExtra("contactListPosition", position);
			// The contact is also stored in appState under the same fixed key passed as hashKey,
			// without the customer id that getListKey appends.
			i.putExtra("hashKey", "sub_nav_contact");
			appState.putContact("sub_nav_contact", contact);

			startActivityForResult(i, 0);
		}

	}

	@Override
	public final void onInitialize(Bundle state)
	{

		setContentView(R.layout.generic_list_view);
		this.activity19 = this;
		TextView t = (TextView) findViewById(R.id.topBarText);
		t.setText("Contact Searched List");
		login = appState.getLogin();

		// A non-null state means the activity is being recreated, so values come from the keys
		// written in onSaveInstanceState.
		if (state != null)
		{
			customerInternalId = state.getString("customerInternalId");
			query = state.getString("query");
		}
		else
		{
			customerInternalId = appState.getUserKey();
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
		// Only the query changes here; no reload of the list is started.
		query = extractQuery(intent);
	}

	/**
	 * Get the search query from an intent
	 */
	private static String extractQuery(Intent intent)
	{

		String queryStr = "";

		// A search action reads SearchManager.QUERY directly. Any other action falls back in turn
		// to the first voice result, then the "user_query" extra, then the "query" extra.
		if (intent.getAction().equals(Intent.ACTION_SEARCH))
		{
			queryStr = intent.getStringExtra(SearchManager.QUERY);
		}
		else
		{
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

			// The "user_query" lookup may return null, so both null and empty send it on to
			// "query", and the returned value can still be null.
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
		outState.putString("customerInternalId", customerInternalId);
		super.onSaveInstanceState(outState);
	}

}
