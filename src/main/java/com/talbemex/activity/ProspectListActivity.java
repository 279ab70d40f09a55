/*
 * Shows the signed-in user's prospects from the local database in a paged list and refreshes them
 * from the server with a paged download task. The list hooks read counts, plain pages and sorted
 * pages from the shared database adapter using the login that onInitialize loads, so onInitialize
 * must run before any of them. Refresh, once the login, sync-limit and network checks pass, caches
 * the current items and starts FetchProspectsTask. That task requests each page, parses and stores
 * it, and on page one clears and refills the on-screen list. While a sync runs, the menu swaps
 * Refresh for Cancel Sync, and tapping a row opens the prospect's detail screen.
 */
package com.talbemex.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseCustomerListActivity;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.business.CustomerBal;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.entity.EntityType;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.serialization.parsers.CustomerXmlParser;
import com.galrilin.orchid.task.DownloadTask;
import com.galrilin.orchid.task.ItemResult;
import com.galrilin.orchid.task.PagedTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.ConnectivityChecker;
import com.galrilin.orchid.utilities.DialogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NodeList;

/**
 * ProspectListActivity class is used to create
 * Prospect list & its related menus.
 * @see BaseCustomerListActivity
 */
public class ProspectListActivity extends BaseCustomerListActivity implements DialogInterface.OnClickListener
{
	/**
	 * Object of ProspectListActivity
	 */
	private ProspectListActivity selfActivity;

	@Override
	protected final boolean hasMorePages() {
		return false;
	}

	@Override
	protected final boolean isSyncEnabled() {
		return true;
	}
	
	@Override
	protected final String getListKey() {
		// This key is also passed to the download task, sent as the detail screen's hashKey extra,
		// used to store the tapped customer, and checked as the sync flag in onPrepareOptionsMenu,
		// so all of these must use the same string.
		return "local_prospect";
	}

	@Override
	protected final int getDefaultScreen()
	{
		return EntityType.PROSPECTS.getId();
	}

	@Override
	protected final int getDefaultTab()
	{
		return EntityType.PROSPECTS.getId();
	}
	
	@Override
	protected final int getTotalCount(Login login)
	{
		return ApplicationStateData.getInstance().getDbAdapter().countProspects(login);
	}

	@Override
	protected final String getTopBarText()
	{
		return "Prospects";
	}

	@Override
	protected final List<Customer> fetchPage(int page, boolean sorted, Map<String, List<String>> filters)
	{
		// The sorted flag picks the sorted query. Both queries read the login field set in
		// onInitialize and the filters given by the caller.
		return sorted ? ApplicationStateData.getInstance().getDbAdapter().getSortedProspects(login, page, filters)
				: ApplicationStateData.getInstance().getDbAdapter().getProspects(login, page, filters);
	}

	@Override
	protected final int getRecordCount(Login login)
	{
		// getRecordCount reads the stored metadata count, while getTotalCount counts the prospect
		// rows themselves.
		return ApplicationStateData.getInstance().getDbAdapter().getProspectCountMeta(login);
	}

	@Override
	protected final String getPluralName()
	{
		return "Prospects";
	}

	@Override
	public final void onInitialize(Bundle bundle)
	{
		setContentView(R.layout.generic_list_view);

		// Kept as the Context for intents and for the network check in the menu and click
		// handlers.
		selfActivity = this;

		((TextView)findViewById(R.id.topBarText)).setText("Prospect List");

		// Both the page index and the last result count are keyed by the prospects entity id, so
		// they match getDefaultScreen.
		appState.setPageIndex(EntityType.PROSPECTS.getId());
		appState.setLastResultCount(EntityType.PROSPECTS.getId());
		// fetchPage, sortItems and FetchProspectsTask read this field, and the Refresh item does
		// nothing while it is null.
		login = appState.getLogin();
	}

	@Override
	protected final PagedTask<?> createSyncTask(boolean finishOnComplete)
	{
		return new FetchProspectsTask(this,finishOnComplete);
	}

	@Override
	protected final boolean supportsPaging()
	{
		return true;
	}

	@Override
	protected final boolean shouldShowFooter()
	{
		return true;
	}

	@Override
	protected final void sortItems()
	{
		// Sorting restarts from page 1 and replaces the items with the first sorted page. The
		// adapter is then applied and notified so the view shows the new order from the top.
		currentPage = 1;
		replaceItems(ApplicationStateData.getInstance().getDbAdapter().getSortedProspects(login,this.currentPage,filterParams));
		applyAdapter();
		notifyAdapter();
	}

	@Override
	public final void onItemClicked(int position) {
		Customer customer = (Customer)getListView().getItemAtPosition(position);
		// A position that holds no customer opens the server search form with an empty query
		// instead of a detail screen.
		if (customer != null)
		{
			Intent intent = new Intent(selfActivity, ProspectDetailActivity.class);
			intent.putExtra("name", customer.getName());
			intent.putExtra("address", customer.getAddress());
			intent.putExtra("url", customer.getUrl());
			// The customer is sent as an intent extra and is also stored in the application state
			// under the list key.
			intent.putExtra("customer", customer);
			intent.putExtra("listPosition", position);
			intent.putExtra("hashKey", "local_prospect");
			appState.putCustomer("local_prospect", customer);
			// Request code 0 is used for both this screen and the Add Prospect screen.
			startActivityForResult(intent, 0);
		} 
		else
		{
			Intent intent = new Intent(selfActivity, CustomerSearchFormActivity.class);
			intent.putExtra("query", "");
			startActivity(intent);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{

	}

	/**
	 * Adding the menu items of Prospect List Activity
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		// The item ids are 0 Refresh, 1 Add Prospect, 2 Cancel Sync and 4 Search at Server.
		// onPrepareOptionsMenu, handleMenuItem and requiresLicense all look items up by these ids.
		menu.add(0, 0, 0, "Refresh").setIcon(R.drawable.menu_refresh);
		menu.add(0, 1, 0, "Add Prospect").setIcon(R.drawable.menu_add);
		
		menu.add(Menu.NONE, 2,0,"Cancel Sync").setIcon(R.drawable.menu_cancel);
		
		menu.add(0, 4, 0, "Search at Server").setIcon(R.drawable.menu_search);
		return true;
	}

	/**
	 * Configuring Prospect items like Refresh,Cancel Sync etc
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		MenuItem refreshMenuItem = menu.findItem(0);
		MenuItem cancelMenuItem  = menu.findItem(2);

		// During a sync, Refresh is hidden and Cancel is shown. Cancel stays enabled only while
		// the list's flag is still set; once it has been cleared, the item reads "Canceling Sync
		// ..." and is disabled.
		if(isSyncInProgress())
		{
			refreshMenuItem.setVisible(false);
			refreshMenuItem.setEnabled(false);
			cancelMenuItem.setVisible(true);
			if(appState.getFlag("local_prospect"))
			{
				cancelMenuItem.setTitle("Cancel Sync");
				cancelMenuItem.setEnabled(true);
			}
			else
			{
				cancelMenuItem.setTitle("Canceling Sync ...");
				cancelMenuItem.setEnabled(false);
			}
		}
		else
		{
			refreshMenuItem.setVisible(true);
			refreshMenuItem.setEnabled(true);
			cancelMenuItem.setVisible(false);
			cancelMenuItem.setEnabled(false);
		}

		return true;
	}

	/**
	 * Handling Prospect items like Refresh,Cancel Sync etc
	 */
	@Override
	public final boolean handleMenuItem(MenuItem item)
	{
		switch(item.getItemId())
		{
		case 0:
			if (login != null)
			{
				// canStartProcess enforces the limit on concurrent syncs. When it refuses, an
				// error is shown and no task starts.
				if (appState.canStartProcess())
				{
					if (!ConnectivityChecker.getInstance().isNetworkAvailable(this.selfActivity))
					{
						DialogHelper.showMessageWithFinish(this,"Error", "No Network Available. Please Try Later.", false);
					}
					else
					{
						hideInfoText();
						// The current items are cached before the download starts, because page
						// one of the task clears the on-screen list.
						saveItemsToCache();
						// Passing false means the screen is not finished when the sync completes.
						FetchProspectsTask syncTask = new FetchProspectsTask(this,false);
						syncTask.start();
					}
				}
				else
					DialogHelper.showMessageWithFinish(this, "Error", "The limit for maximum allowed syncs at a time, is reached. Please try again later.", false);
			}
			break;
		case 1:
			Intent intent = new Intent(selfActivity, ProspectAddActivity.class);
			startActivityForResult(intent, 0);
			break;
		case 2:
			// Cancel Sync clears the list's running flag, which stops the sync before its next
			// page; the menu shows it as "Canceling" until the sync sees it.
			clearCache();
			break;
	
		case 4:
			Intent intentSearch = new Intent(this, CustomerSearchFormActivity.class);
			intentSearch.putExtra("query", "");
			startActivity(intentSearch);
			break;
		default:
			// Ids not handled here, such as those added by the superclass menu, go to the default
			// options handling.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public final boolean requiresLicense(MenuItem menuItem) {
		boolean retval;

		// Only Add Prospect (id 1) needs a license; every other item returns false.
		switch (menuItem.getItemId()) {
		case 1:
			retval = true;
			break;

		default:
			retval = false;
			break;
		}
		return retval;
	}
	
	/**
	 * FetchProspectsTask is an Inner static class which is used to download prospects
	 * @see PagedTask
	 */
	static final class FetchProspectsTask extends DownloadTask<ProspectListActivity>
	{
		public FetchProspectsTask(ProspectListActivity context,boolean finishOnComplete)
		{
			// Passes the shared list key so the base task works on the same key that the menu's
			// cancel check reads.
			super(context,finishOnComplete,"local_prospect");
		}

		/**
		 * Downloads one page of prospects and stores it
		 */
		@Override
		protected final ItemResult loadItem(int pageNumber) throws ServiceException, ConnectionException
		{

			ProspectListActivity context = this.getContext();
			ItemResult retval = new ItemResult();

			// With no context, an empty ItemResult is returned and no request is made.
			if (context != null)
			{
				CustomerBal customerOperations = new CustomerBal();
				HashMap<String, String> extras = new HashMap<String, String>();
				extras.put("action", "getProspects");
				extras.put("url", "https://prospects.example/live_3_4/index.php?");
				// The server is asked for one page at a time; pageNumber is sent as current_page.
				extras.put("current_page", String.valueOf(pageNumber));
				NodeList resultNodes = customerOperations.searchCustomers(context.login, extras);
				// The login is checked again before parsing. If it is null, the fetched nodes are
				// dropped, but the index is still set below.
				if(context.appState.getLogin() != null)
				{
					List<Customer> customers = CustomerXmlParser.getInstance().parseLocalCustomers(resultNodes,"getProspects",context.appState.getLogin());
					// Only page one records the prospect metadata row for this user and role, and
					// only page one clears the visible list.
					if(pageNumber == 1)
					{
						ApplicationStateData.getInstance().getDbAdapter().insertProspectRecord(ApplicationStateData.getInstance().getLogin().getUserId(), ApplicationStateData.getInstance().getLogin().getUserRoleInternalId());
						if(context != null)
							context.clearItems();
					}
					// Every page's customers are saved to the database, tagged with the role id
					// and the user id.
					ApplicationStateData.getInstance().getDbAdapter().saveProspects(customers, ApplicationStateData.getInstance().getLogin().getUserRoleInternalId(), ApplicationStateData.getInstance().getLogin().getUserId().toString());
					if(context != null)
					{
						// Only page one's customers are added to the screen; later pages reach the
						// database only. For example, a three-page sync shows page 1 now, and
						// pages 2 and 3 appear only through later fetchPage reads.
						if(pageNumber == 1)
							context.addItems(customers);
					}
					AppLog.verbose("ProspectListActivity", "Customer List Fetched Successfully");
				}

				// The result index is the task's stored count, whether or not anything was parsed.
				retval.setIndex(this.getStoredCount() );
			}

			return retval;
		}

		@Override
		protected final void prepare()
		{
			ProspectListActivity context = this.getContext();
			if(context != null)
			{
				// Makes sure an adapter exists before any page is loaded, because loadItem adds
				// items to the list.
				context.ensureAdapter();
			}
		}

		@Override
		protected final void merge(TaskResult result)
		{
			ProspectListActivity context = this.getContext();
			if(context != null)
			{
				context.notifyAdapter();
				// Both a finished merge and a failed download end the loading state through
				// finishLoad.
				context.finishLoad();
			}
		}

		@Override
		protected final void onDownloadFailed()
		{
			ProspectListActivity context = this.getContext();
			if(context != null)
			{
				context.finishLoad();
			}
		}

		@Override
		protected final boolean hasNextPage(int pageNumber)
		{
			ProspectListActivity context = this.getContext();
			// Applies the adapter once, after page one, so the refilled list is bound. The method
			// returns true for every page number.
			if (pageNumber == 1)
			{	
				if(context != null)
				{
					context.applyAdapter();
				}
			}
			return true;
		}

		@Override
		protected final PagedTask isSuccess()
		{
			ProspectListActivity context = this.getContext();
			// Builds a fresh task for the same activity and keeps the same finish-on-close
			// setting.
			return new FetchProspectsTask(context,this.isFinishOnClose());
		}
	}
}
