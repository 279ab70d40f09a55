/*
 * Shows one customer's contacts from the local database, which a network download keeps filled.
 * ContactListLoader pages through ContactService.fetchContactsByCustomer. Page 1 deletes the
 * cached contacts for this user, customer and role and clears the list, every page is inserted
 * into the database, and only page 1 goes straight into the adapter. The activity reads pages back
 * through fetchPage and counts them with countContacts. The key "sub_nav_contact" plus customerId
 * links the loader, the cancel flag and the detail screen. A search menu item and the search key
 * both hand the customer id to the search screen through appState's user key before searching.
 */
package com.talbemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseContactListActivity;
import com.galrilin.orchid.beans.Contact;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.business.ContactService;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.entity.EntityType;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.DownloadTask;
import com.galrilin.orchid.task.ItemResult;
import com.galrilin.orchid.task.PagedTask;
import com.galrilin.orchid.task.TaskResult;

import java.util.List;
import java.util.Map;

/**
 * Contacts for one customer. The list is synced from the network into the local cache and shown
 * from there; the search key opens SubNavigationContactListActivitySearch.
 */
public class SubNavigationContactListActivity extends BaseContactListActivity
{
	private String		customerId;
	private Customer	customer;

	/**
	 * Loads a customer's contacts from the network and inserts them into the database.
	 */
	public static final class ContactListLoader extends DownloadTask<SubNavigationContactListActivity>
	{
		/**
		 * Kept on the task so the successor built in isSuccess gets the same customer.
		 */
		String	customerId;

		public ContactListLoader(SubNavigationContactListActivity activity, boolean finishOnClose, String customerId)
		{
			// Must match getListKey, since onPrepareOptionsMenu reads the sync flag under that
			// key.
			super(activity, finishOnClose, "sub_nav_contact" + customerId);
			this.customerId = customerId;
		}

		@Override
		protected final ItemResult loadItem(int pageIndex) throws ServiceException, ConnectionException
		{
			SubNavigationContactListActivity activity = getContext();
			ItemResult result = new ItemResult();
			if (activity != null)
			{
				// Login comes from global state. When it is null no fetch or delete happens, yet
				// the index is still set.
				Login login = ApplicationStateData.getInstance().getLogin();
				if (login != null)
				{
					List<Contact> contacts = new ContactService().fetchContactsByCustomer(login, customerId, pageIndex);
					// Page 1 replaces the customer's cached contacts.
					if (pageIndex == 1)
					{
						// The delete covers only this user id, customer and role, so other
						// customers' cached contacts stay.
						activity.appState.getDbAdapter().deleteContact(login.getUserId().toString(), customerId, login.getUserRoleInternalId());
						activity.clearItems();
					}
					// Every page is stored with the role and user id that fetchPage filters on
					// later.
					activity.appState.getDbAdapter().insertContacts(contacts, login.getUserRoleInternalId(), login.getUserId().toString());
					// Only page 1 goes straight into the adapter; later pages reach the list through fetchPage.
					if (pageIndex == 1 && contacts != null)
					{
						activity.addItems(contacts);
					}
				}
				// The index reported to the task is the count getStoredCount returns.
				result.setIndex(getStoredCount());
			}
			return result;
		}

		@Override
		protected final void prepare()
		{
			SubNavigationContactListActivity activity = getContext();
			if (activity != null)
			{
				// The adapter has to exist before page 1 calls addItems.
				activity.ensureAdapter();
			}
		}

		@Override
		protected final boolean hasNextPage(int page)
		{
			SubNavigationContactListActivity activity = getContext();
			if (page == 1 && activity != null)
			{
				// Only page 1 changed the in-memory list, so only it triggers a refresh.
				activity.notifyAdapter();
			}
			// Never ends the download itself; DownloadTask decides when to stop.
			return true;
		}

		@Override
		protected final void merge(TaskResult result)
		{
			SubNavigationContactListActivity activity = getContext();
			if (activity != null)
			{
				// Both success and failure call finishLoad, so the load is closed either way.
				activity.finishLoad();
			}
		}

		@Override
		protected final void onDownloadFailed()
		{
			SubNavigationContactListActivity activity = getContext();
			if (activity != null)
			{
				activity.finishLoad();
			}
		}

		@Override
		protected final PagedTask<?> isSuccess()
		{
			// Builds the next loader for the same activity, flag and customer.
			return new ContactListLoader(getContext(), isFinishOnClose(), customerId);
		}
	}

	@Override
	protected final boolean isSyncEnabled()
	{
		return true;
	}

	@Override
	protected final boolean isSyncRequired()
	{
		return true;
	}

	@Override
	protected final boolean requiresSync()
	{
		return true;
	}

	@Override
	protected final PagedTask<?> createSyncTask(boolean foreground)
	{
		// foreground is ignored; the loader always gets finishOnClose true.
		return new ContactListLoader(this, true, customerId);
	}

	@Override
	protected final String getListKey()
	{
		return "sub_nav_contact" + customerId;
	}

	@Override
	protected final int getTotalCount(Login login)
	{
		// The total is counted from the database, not taken from the server.
		return ApplicationStateData.getInstance().getDbAdapter().countContacts(customerId, login);
	}

	@Override
	protected final int getRecordCount(Login login)
	{
		return 0;
	}

	@Override
	protected final List<Contact> fetchPage(int page, boolean sorted, Map<String, List<String>> filter)
	{
		return ApplicationStateData.getInstance().getDbAdapter()
				.getContacts(customerId, login.getUserRoleInternalId(), login.getUserId().toString(), page, sorted, filterParams);
	}

	@Override
	protected final void sortItems()
	{
		// Re-reads page 1 in sorted order and swaps it in before refreshing the adapter and info
		// text.
		replaceItems(fetchPage(1, true, filterParams));
		notifyAdapter();
		updateInfoText();
	}

	@Override
	public final void onItemClicked(int position)
	{
		Contact contact = (Contact) getListView().getItemAtPosition(position);
		if (contact != null)
		{
			Intent i = new Intent(this, ContactDetailActivity.class);
			i.putExtra("customerInternalId", customerId);
			i.putExtra("customer", customer);
			i.putExtra("contact", contact);
			// The list position travels with the contact, next to the key under which appState
			// stores it.
			i.putExtra("contactListPosition", position);
			i.putExtra("hashKey", "sub_nav_contact" + customerId);
			appState.putContact("sub_nav_contact" + customerId, contact);
			startActivityForResult(i, 0);
		}
	}

	@Override
	public final void onInitialize(Bundle state)
	{
		setContentView(R.layout.generic_list_view);
		((TextView) findViewById(R.id.topBarText)).setText("Contact List");
		login = appState.getLogin();
		// Saved state is preferred over the intent extras. It holds the same keys that
		// onSaveInstanceState writes.
		Bundle b = state != null ? state : getIntent().getExtras();
		customerId = b.getString("customerId");
		customer = (Customer) b.get("customer");
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		bundle.putString("customerId", customerId);
		bundle.putSerializable("customer", customer);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, "Refresh").setIcon(R.drawable.menu_refresh);
		menu.add(0, 2, 0, "Cancel Sync").setIcon(R.drawable.menu_cancel);
		// Ids 0, 2 and 3 are the ones handleMenuItem and onPrepareOptionsMenu look up.
		menu.add(0, 3, 0, "Search").setIcon(R.drawable.menu_search);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		boolean syncing = isSyncInProgress();
		menu.findItem(0).setVisible(!syncing).setEnabled(!syncing);
		// A cleared flag means the cancel has already been requested.
		boolean cancellable = syncing && appState.getFlag(getListKey());
		// Example: syncing with the flag set gives an enabled "Cancel Sync". Syncing with the flag
		// cleared gives a disabled "Canceling Sync ...". With no sync the item is hidden.
		menu.findItem(2).setVisible(syncing).setEnabled(cancellable).setTitle(!syncing || cancellable ? "Cancel Sync" : "Canceling Sync ...");
		return true;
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
		case 0:
			if (login != null)
			{
				// The sync needs a login, but the adapter is refreshed in any case.
				startSync(false);
			}
			notifyAdapter();
			return true;
		case 2:
			clearCache();
			return true;
		case 3:
			// The menu item goes through onSearchRequested, so it sets the user key just as the
			// search key does.
			return onSearchRequested();
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onSearchRequested()
	{
		// SubNavigationContactListActivitySearch reads the customer id back through getUserKey.
		appState.setUserKey(customerId);
		// The user key has to be set before the search screen starts.
		return super.onSearchRequested();
	}

	@Override
	protected final String getEmptyMessage()
	{
		String message = super.getEmptyMessage();
		// The base message must be non-empty, because its last character (expected to be the
		// period) is cut before the suffix. "No items." becomes "No items for this Lead.". With no
		// matching page index, the message is returned shortened.
		message = message.substring(0, message.length() - 1);
		if (appState.getPageIndex() == EntityType.CUSTOMERS.getId())
		{
			message += " for this Customer.";
		}
		else if (appState.getPageIndex() == EntityType.PROSPECTS.getId())
		{
			message += " for this Prospect.";
		}
		else if (appState.getPageIndex() == EntityType.LEADS.getId())
		{
			message += " for this Lead.";
		}
		return message;
	}
}
