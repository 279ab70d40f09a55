/*
 * Lists locally stored customers a page at a time and refreshes them from the server through a
 * paged download task. Local reads go through the database adapter with the current login and
 * filter. Clicking a row opens the customer detail screen, while a row with no customer opens the
 * server search form. The options menu offers refresh, add, cancel sync and server search, and
 * onPrepareOptionsMenu swaps refresh and cancel depending on whether a sync is running.
 * FetchCustomersTask fetches, parses and saves each page. On page 1 it resets the stored record
 * and replaces the items shown.
 */
package com.talbemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galrilin.orchid.activity.generic.BaseCustomerListActivity;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.business.CustomerBal;
import com.galrilin.orchid.entity.EntityType;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.serialization.parsers.CustomerXmlParser;
import com.galrilin.orchid.task.DownloadTask;
import com.galrilin.orchid.task.ItemResult;
import com.galrilin.orchid.task.PagedTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.AppLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NodeList;

@SuppressWarnings("unchecked")
public class CustomerListActivity extends BaseCustomerListActivity {
	
	/**
	 * Record count comes from the stored count metadata for the user, while getTotalCount counts
	 * the customer rows themselves.
	 */
	@Override
	protected int getRecordCount(Login user) {
		return ApplicationStateData.getInstance().getDbAdapter().getCustomerCountMeta(user);
	}

	@Override
	protected boolean supportsPaging() {
		return true;
	}

	@Override
	protected boolean showsRefreshHint() {
		return true;
	}
	
	@Override
	protected boolean hasMorePages() {
		return false;
	}

	/**
	 * Restarts at page 1 and rereads from the database with the current filters, then rebinds and
	 * refreshes the adapter.
	 */
	@Override
	protected void sortItems() {
		this.currentPage = 1;
		List<Customer> items = ApplicationStateData.getInstance().getDbAdapter().getCustomers(login, currentPage, this.filterParams);
		this.replaceItems(items);
		this.applyAdapter();
		this.notifyAdapter();
	}

	@Override
	protected boolean isSyncEnabled() {
		return true;
	}	

	@Override
	protected Map<String, List<String>> recycleViews(View view) {
		return super.recycleViews(view);
	}

	@Override
	protected void addFilterLayout(ViewGroup group) {
		super.addFilterLayout(group);
	}
	
	/**
	 * The selected customer is passed both as an intent extra and in app state under
	 * "local_customer", the same key used by getListKey and the sync task.
	 */
	@Override
	public void onItemClicked(int position) {
		AppLog.verbose("CustomerList", "onListItemClick");
		ListView listView = this.getListView();
        Customer selection = (Customer) listView.getItemAtPosition(position);
        if (selection != null) {
            Intent intent = new Intent(this, CustomerDetailActivity.class);
            intent.putExtra("name", selection.getName());
            intent.putExtra("address", selection.getAddress());
            intent.putExtra("url", selection.getUrl());
            intent.putExtra("customer", selection);
            intent.putExtra("listPosition", position);
            intent.putExtra("hashKey", "local_customer");
            appState.putCustomer("local_customer", selection);
            startActivityForResult(intent, 0);
        }
        else {
        	// EMPTY DATA CLICKED. start search activity.
        	Intent intent = new Intent(this, CustomerSearchFormActivity.class);
        	intent.putExtra("query", "");
        	startActivity(intent);
        }
	}

	@Override
	protected String getListKey() {
		return "local_customer";
	}

	@Override
	protected String getPluralName() {
		return "Customers";
	}
	
	@Override
	protected int getDefaultScreen() {
		return EntityType.CUSTOMERS.getId();
	}

	@Override
	protected int getTotalCount(Login user) {
		return ApplicationStateData.getInstance().getDbAdapter().countCustomers(user);
	}

	@Override
	protected List<Customer> fetchPage(int pageNum, boolean sortData, Map<String, List<String>> filter) {
		List<Customer> items;
		
		if (sortData) {
			items = ApplicationStateData.getInstance().getDbAdapter().getCustomers(login, pageNum, filter);
		} else {
			items = ApplicationStateData.getInstance().getDbAdapter().getCustomers(login, pageNum, filter);
		}
		
		return items;
	}
	
	@Override
	protected int getDefaultTab() {
		return EntityType.CUSTOMERS.getId();
	}
	
	/**
	 * Sets the layout and caches the login, which the database reads and the refresh menu item
	 * depend on.
	 */
	@Override
	public void onInitialize(Bundle savedInstanceState) {
		setContentView(R.layout.generic_list_view);

		appState.setPageIndex(EntityType.CUSTOMERS.getId());
		appState.setLastResultCount(EntityType.CUSTOMERS.getId());

		login = appState.getLogin();
	}
	
	/**
	 * Only the add item, id 1, requires a license.
	 */
	@Override
	public boolean requiresLicense(MenuItem item) {
		boolean retVal = false;
		
		switch (item.getItemId()) {
		case 1: // add
			retVal = true;
			break;
		}

		return retVal;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// Item ids 0, 1, 2 and 4 must match the cases in handleMenuItem and the lookups in
		// onPrepareOptionsMenu.
		menu.add(0, 0, 0, "Refresh").setIcon(R.drawable.menu_refresh);
		menu.add(0, 1, 0, "Add Customer").setIcon(R.drawable.menu_add);
		menu.add(0, 2, 0, "Cancel Sync").setIcon(R.drawable.menu_cancel);
		menu.add(0, 4, 0, "Search at Server").setIcon(R.drawable.menu_search);
		
		return true;
	}
	
	@Override
	public boolean handleMenuItem(MenuItem item) {
		boolean retVal = true;
		Intent intent;
		
		switch (item.getItemId()) {
		case 0: // Refresh list
			// Refresh starts a sync with fromStart false, and only when a login is cached.
			if (login != null) {
				startSync(false);
			}

		break;
		
		case 1: // Add Customer
			intent = new Intent(this, CustomerAddActivity.class);
			startActivityForResult(intent, 0);
		break;
		
		case 2: // Cancel Sync
			clearCache();
			break;
			
		case 4:
			intent = new Intent(this, CustomerSearchFormActivity.class);
			intent.putExtra("query", "");
			startActivity(intent);
			break;
			
		// Unknown item ids fall back to the platform's onOptionsItemSelected.
		default:
			retVal = super.onOptionsItemSelected(item);
		}

		return retVal;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);

	    MenuItem refreshItem = menu.findItem(0);
	    MenuItem cancelSyncItem = menu.findItem(2);

	    // While a sync runs, refresh is hidden and cancel is shown. The "local_customer" flag
	    // decides whether cancel is still offered or shows that cancelling is under way.
	    if (isSyncInProgress()) {
	    	refreshItem.setVisible(false);
	    	refreshItem.setEnabled(false);

	    	cancelSyncItem.setVisible(true);
            if (appState.getFlag("local_customer")) {
            	cancelSyncItem.setTitle("Cancel Sync");
            	cancelSyncItem.setEnabled(true);
            }
            else {
            	cancelSyncItem.setTitle("Canceling Sync ...");
            	cancelSyncItem.setEnabled(false);
            }
	    }
	    else {
		    refreshItem.setVisible(true);
		    refreshItem.setEnabled(true);

		    cancelSyncItem.setVisible(false);
		    cancelSyncItem.setEnabled(false);
	    }

	    return true;
	}


	/**
	 * Each sync uses a new FetchCustomersTask, which passes fromStart on to DownloadTask.
	 */
	@Override
	protected PagedTask<?> createSyncTask(boolean fromStart) {
		return new CustomerListActivity.FetchCustomersTask(this, fromStart);
	}

	/**
	 * Task to Download Customer Records from the Server.
	 */
	static final class FetchCustomersTask extends DownloadTask<CustomerListActivity> {
		public FetchCustomersTask(CustomerListActivity activity, boolean fromStart) {
			super(activity, fromStart, "local_customer");
		}

		/**
		 * Requests one page from the server, passing the page number in the params, then parses
		 * the result under the current login and saves it locally. Page 1 first resets the user's
		 * customer record and clears the items shown, then shows the parsed list. Later pages are
		 * only saved. If the login is gone after the request, nothing is parsed or saved, but the
		 * result index is still set.
		 */
		@Override
		protected ItemResult loadItem(int pageToLoad) throws ServiceException, ConnectionException {
			CustomerListActivity activity = getContext();
			ItemResult fullList = new ItemResult();

			if (activity != null) {
				Login user = ApplicationStateData.getInstance().getLogin();
				CustomerBal loader = new CustomerBal();
				List<Customer> list = null;

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("action", "getCustomers");
				params.put("url", "https://sync.example/live_3_4/index.php?");
				params.put("current_page", String.valueOf(pageToLoad));

				NodeList results = loader.searchCustomers(user, params);

				if (activity.appState.getLogin() != null) {
					list = CustomerXmlParser.getInstance().parseLocalCustomers(
							results, "getCustomers", activity.appState.getLogin()); 

					if (pageToLoad == 1) {
						ApplicationStateData.getInstance().getDbAdapter().insertCustomerRecord(user.getUserId(), user.getUserRoleInternalId());

						if (activity != null) {
							activity.clearItems();
						}
					}

					// Save this page.
					ApplicationStateData.getInstance().getDbAdapter().saveCustomers(list, user.getUserRoleInternalId(), user.getUserId().toString());

					if (activity != null && pageToLoad == 1 && list != null) {
						activity.replaceItems(list);
					}

					AppLog.verbose("CustomerListActivity", "Customer List Fetched Successfully");
				}

				// The result index carries the page count that the parser stored for this list.
				fullList.setIndex(getStoredCount());
			}
			return fullList;
		}

		/**
		 * Makes sure the list adapter exists before pages arrive.
		 */
		@Override
		protected void prepare() {
			CustomerListActivity activity = getContext();
			if (activity != null) {
				activity.ensureAdapter();
			}
		}

		/**
		 * Refreshes the list and ends the loading state once a result is merged.
		 */
		@Override
		protected void merge(TaskResult result) {
			CustomerListActivity activity = getContext();
			if (activity != null) {
				activity.notifyAdapter();
				activity.finishLoad();
			}
		}

		/**
		 * A failed download also ends the loading state, so the list does not stay in loading
		 * mode.
		 */
		@Override
		protected void onDownloadFailed() {
			CustomerListActivity activity = getContext();
			if (activity != null) {
				activity.finishLoad();
			}
		}

		/**
		 * Binds the adapter after page 1 and always returns true.
		 */
		@Override
		protected boolean hasNextPage(int loadedPage) {
			CustomerListActivity activity = getContext();
			if (loadedPage == 1 && activity != null) {
				activity.applyAdapter();
			}		

			return true;
		}

		@Override
		protected PagedTask isSuccess() {
			// Returns a new download task for the same activity, reusing this task's
			// finish-on-close flag.
			return new CustomerListActivity.FetchCustomersTask(getContext(), isFinishOnClose());
		}
	}

}
