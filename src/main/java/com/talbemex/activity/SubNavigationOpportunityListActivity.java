/*
 * Lists one customer's opportunities from the local database and refreshes them through a paged
 * download. createSyncTask builds an OpportunityListLoader: its prepare makes sure the adapter
 * exists, loadItem pulls a page through OpportunityBal and writes it to the database, and merge or
 * onDownloadFailed call finishLoad. Page 1 first deletes the stored opportunities for this user,
 * customer and role and clears the list, so the table holds only the fresh download. fetchPage and
 * sortItems read back from the database with the current filter. customerId and customer come from
 * the launch intent or saved state, and the menu offers refresh, add, cancel sync and search.
 */
package com.talbemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseOpportunityListActivity;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.Opportunity;
import com.galrilin.orchid.business.OpportunityBal;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.DownloadTask;
import com.galrilin.orchid.task.ItemResult;
import com.galrilin.orchid.task.PagedTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.entity.EntityType;
import com.galrilin.orchid.utilities.AppLog;

import java.util.List;
import java.util.Map;

public class SubNavigationOpportunityListActivity extends BaseOpportunityListActivity implements AbsListView.OnScrollListener
{

	/**
	 * Holds this activity after onInitialize and serves as the Context for the intents in
	 * onItemClicked.
	 */
	private SubNavigationOpportunityListActivity	activity20;
	/**
	 * The customer whose opportunities are shown, also part of every key built from
	 * "sub_nav_oppor".
	 */
	private String									customerId;
	private Customer								customer;
	private String									query;

	/**
	 * Loads an opportunity list from the network and inserts into the database.
	 * 
	 */
	public static final class OpportunityListLoader extends DownloadTask<SubNavigationOpportunityListActivity>
	{
		/**
		 * Used for the task key, the OpportunityBal request, the database delete and any follow-on
		 * loader.
		 */
		String	customerId;

		public OpportunityListLoader(SubNavigationOpportunityListActivity activity, boolean finishOnClose, String customerId)
		{
			// The key "sub_nav_oppor" plus customer id is the same string getListKey returns and
			// onPrepareOptionsMenu checks with appState.getFlag.
			super(activity, finishOnClose, "sub_nav_oppor" + customerId);
			this.customerId = customerId;
		}

		@Override
		protected final void onDownloadFailed()
		{
			// getContext can be null once the activity is gone, so every callback checks it before
			// touching the activity.
			SubNavigationOpportunityListActivity activity = (SubNavigationOpportunityListActivity) this.getContext();

			if (activity != null)
			{
				activity.finishLoad();
			}
		}

		@Override
		protected final boolean hasNextPage(int pageSize)
		{
			SubNavigationOpportunityListActivity activity = (SubNavigationOpportunityListActivity) this.getContext();

			// Refreshes the adapter only when called with a page size of 1. It always returns
			// true, so this method never ends the paging itself.
			if (pageSize == 1 && activity != null)
			{
				activity.notifyAdapter();
			}
			return true;
		}

		@Override
		protected final PagedTask isSuccess()
		{
			SubNavigationOpportunityListActivity activity = (SubNavigationOpportunityListActivity) this.getContext();
			// Builds the next loader with the same finishOnClose setting and customer id.
			return new SubNavigationOpportunityListActivity.OpportunityListLoader(activity, this.isFinishOnClose(), customerId);
		}

		@Override
		protected final void prepare()
		{
			SubNavigationOpportunityListActivity activity = (SubNavigationOpportunityListActivity) this.getContext();

			if (activity != null)
			{
				// Makes sure the adapter exists before loadItem adds items to it.
				activity.ensureAdapter();
			}
		}

		@Override
		protected final ItemResult loadItem(int pageIndex) throws ServiceException, ConnectionException
		{
			SubNavigationOpportunityListActivity activity = (SubNavigationOpportunityListActivity) this.getContext();
			ItemResult result = new ItemResult();
			if (activity != null)
			{
				OpportunityBal bal = new OpportunityBal();
				Login login = activity.appState.getLogin();
				// The login is checked on the activity's appState, but the request and the
				// database calls read the login from the ApplicationStateData singleton.
				if (login != null)
				{
					List<Opportunity> opportunityList = bal.getCustomerOpportunities(ApplicationStateData.getInstance().getLogin(), customerId, pageIndex);
					// The delete runs only after page 1 has downloaded, so a first request that
					// throws leaves the stored list untouched.
					if (pageIndex == 1)
					{
						ApplicationStateData.getInstance().getDbAdapter()
								.deleteOpportunities(ApplicationStateData.getInstance().getLogin().getUserId().toString(), customerId, ApplicationStateData
										.getInstance().getLogin().getUserRoleInternalId());
						if (activity != null)
						{
							activity.clearItems();
						}
					}
					// Every non-null page is saved, with role id and user id passed to the
					// adapter.
					if (opportunityList != null)
					{
						ApplicationStateData.getInstance().getDbAdapter()
								.saveOpportunities(opportunityList, ApplicationStateData.getInstance().getLogin().getUserRoleInternalId(),
										ApplicationStateData.getInstance().getLogin().getUserId().toString());
					}
					// Only page 1's items go straight into the visible list; later pages are only
					// saved to the database.
					if (activity != null && pageIndex == 1)
					{
						if (opportunityList != null)
						{
							activity.addItems(opportunityList);
						}
					}
				}

				// The index is set from getStoredCount; with no activity the result goes back
				// without one.
				result.setIndex(this.getStoredCount());
			}
			return result;
		}

		@Override
		protected final void merge(TaskResult result)
		{
			SubNavigationOpportunityListActivity activity = (SubNavigationOpportunityListActivity) this.getContext();

			if (activity != null)
			{
				activity.finishLoad();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.galrilin.orchid.activity.generic.BaseOpportunityListActivity#isSyncEnabled()
	 */
	@Override
	protected final boolean isSyncEnabled()
	{
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.galrilin.orchid.activity.generic.BaseOpportunityListActivity#createSyncTask(boolean)
	 */
	@Override
	protected final PagedTask<?> createSyncTask(boolean foreground)
	{
		// The foreground flag is not used, and every loader built here has finishOnClose set to
		// true.
		return new SubNavigationOpportunityListActivity.OpportunityListLoader(this, true, customerId);
	}

	/*
	 * (non-Javadoc)
	 * @see com.galrilin.orchid.activity.generic.BaseOpportunityListActivity#isSyncRequired()
	 */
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
	protected void onRestoreInstanceState(Bundle bundle)
	{
		super.onRestoreInstanceState(bundle);
		// Reads the keys written in onSaveInstanceState, where customer is stored as a
		// Serializable.
		customerId = bundle.getString("customerId");
		customer = (Customer) bundle.get("customer");
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		bundle.putString("customerId", customerId);
		bundle.putSerializable("customer", customer);
	}

	/*
	 * (non-Javadoc)
	 * @see com.galrilin.orchid.activity.generic.BaseOpportunityListActivity#getListKey()
	 */
	@Override
	protected final String getListKey()
	{
		return "sub_nav_oppor" + customerId;
	}

	/*
	 * (non-Javadoc)
	 * @see com.galrilin.orchid.activity.generic.BaseOpportunityListActivity#getTotalCount(com.galrilin.orchid.beans.Login)
	 */
	@Override
	protected final int getTotalCount(Login login)
	{
		return ApplicationStateData.getInstance().getDbAdapter().countOpportunities(customerId, login);
	}

	@Override
	protected final int getRecordCount(Login login)
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see com.galrilin.orchid.activity.generic.BaseOpportunityListActivity#fetchPage(int, boolean,
	 * java.util.Map)
	 */
	@Override
	protected final List<Opportunity> fetchPage(int pageSize, boolean foreground, Map<String, List<String>> filterParams)
	{
		// uses the activity's current filter rather than the passed map
		return ApplicationStateData.getInstance().getDbAdapter()
				.getOpportunities(customerId, login.getUserRoleInternalId(), login.getUserId().toString(), pageSize, foreground, this.filterParams);
	}

	@Override
	public final void onItemClicked(int position)
	{
		Opportunity opportunity = (Opportunity) getListView().getItemAtPosition(position);

		// A position with no opportunity opens the search form instead of a detail screen.
		if (opportunity == null)
		{
			Intent i = new Intent(activity20, OpportunitySearchFormActivity.class);
			i.putExtra("query", query);
			startActivity(i);
		}
		else
		{
			Intent i = new Intent(activity20, OpportunityDetailActivity.class);
			i.putExtra("opportunity", opportunity);
			i.putExtra("customer", customer);
			// customer must be set at this point, since its internal id is read.
			i.putExtra("customerId", customer.getInternalId());
			i.putExtra("hashKey", "sub_nav_oppor" + customerId);
			// The opportunity is stored in appState under the same key sent as hashKey.
			appState.putOpportunity("sub_nav_oppor" + customerId, opportunity);
			startActivityForResult(i, 0);
		}
	}

	@Override
	public final void onInitialize(Bundle state)
	{
		setContentView(R.layout.generic_list_view);
		this.activity20 = this;
		TextView t = (TextView) findViewById(R.id.topBarText);
		t.setText("Opportunity List");
		login = appState.getLogin();
		if (state != null)
		{
			// Reuses onRestoreInstanceState so the restore path and the recreate path read the
			// same keys.
			onRestoreInstanceState(state);
		}
		else
		{
			Intent i = getIntent();
			// A fresh launch needs extras holding "customerId" and "customer".
			Bundle b = i.getExtras();
			customerId = b.getString("customerId");
			customer = (Customer) b.get("customer");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuItem m;

		// Item ids 0 to 3 are the ones matched in handleMenuItem, onPrepareOptionsMenu and
		// requiresLicense.
		m = menu.add(0, 0, 0, "Refresh");

		m.setIcon(R.drawable.menu_refresh);

		m = menu.add(0, 1, 0, "Add Opportunity");

		m.setIcon(R.drawable.menu_add);

		m = menu.add(0, 2, 0, "Cancel Sync");
		m.setIcon(R.drawable.menu_cancel);

		m = menu.add(0, 3, 0, "Search");
		m.setIcon(R.drawable.menu_search);

		return true;
	}

	@Override
	public final boolean handleMenuItem(MenuItem item)
	{
		switch (item.getItemId())
		{
		case 0:
		{
			AppLog.info("opprotunity", "opportunity refresh");
			// A sync starts only when there is a login, but the adapter is notified either way.
			if (login != null)
			{
				this.startSync(false);
			}
			this.notifyAdapter();
			break;
		}
		case 1:
		{
			Intent i = new Intent(this, OpportunityAddActivity.class);
			i.putExtra("customer", customer);
			startActivityForResult(i, 0);
			break;
		}
		case 3:
		{
			this.onSearchRequested();
			break;
		}
		case 2:
		{
			// Cancel Sync is handled by clearCache.
			this.clearCache();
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
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		MenuItem refresh = menu.findItem(0);
		MenuItem cancel = menu.findItem(2);
		MenuItem add = menu.findItem(1);

		// Only refresh is null-checked; cancel is used without a check, so the cancel item must
		// exist whenever refresh does.
		if (refresh != null)
		{
			// While a sync runs, refresh is hidden and cancel shown, and otherwise the reverse.
			if (this.isSyncInProgress())
			{
				refresh.setVisible(false);
				refresh.setEnabled(false);
				cancel.setVisible(true);
				// disable menu option if the sync has been requested to be cancelled
				if (appState.getFlag("sub_nav_oppor" + customerId))
				{
					cancel.setTitle("Cancel Sync");
					cancel.setEnabled(true);
				}
				else
				{
					cancel.setTitle("Canceling Sync ...");
					cancel.setEnabled(false);
				}
			}
			else
			{
				refresh.setVisible(true);
				refresh.setEnabled(true);
				cancel.setVisible(false);
				cancel.setEnabled(false);
			}
		}

		// An inactive customer, whose getIsInactive is the string "true", gets no Add Opportunity
		// item; add must exist for this call.
		if (customer.getIsInactive().equals("true"))
		{
			add.setVisible(false);
			add.setEnabled(false);
		}

		return true;
	}

	@Override
	public final boolean requiresLicense(MenuItem item)
	{
		// Only Add Opportunity, id 1, needs a license.
		return item.getItemId() == 1;
	}

	@Override
	public boolean onSearchRequested()
	{
		// The customer id is handed over through appState, and the search activity reads it back
		// with getSearchId.
		appState.setSearchId(customerId);
		return super.onSearchRequested();
	}

	@Override
	protected final void sortItems()
	{
		// Reloads with a page size of 1 and foreground true under the current filter, then
		// replaces the list and refreshes the adapter and the info text.
		List<Opportunity> opportunityList = ApplicationStateData.getInstance().getDbAdapter()
				.getOpportunities(customerId, login.getUserRoleInternalId(), login.getUserId().toString(), 1, true, filterParams);
		replaceItems(opportunityList);
		this.notifyAdapter();
		this.updateInfoText();
	}

	@Override
	protected final String getEmptyMessage()
	{
		String emptyMsg = super.getEmptyMessage();

		// One trailing period is cut and spaces are trimmed, so a base message "No items." becomes
		// "No items" and then "No items for this Customer.".
		if (emptyMsg.endsWith("."))
		{
			emptyMsg = emptyMsg.substring(0, emptyMsg.length() - 1).trim();
		}

		// The suffix follows the current page index; any other page keeps the message without its
		// period.
		if (appState.getPageIndex() == EntityType.CUSTOMERS.getId())
		{
			emptyMsg += " for this Customer.";
		}
		else if (appState.getPageIndex() == EntityType.PROSPECTS.getId())
		{
			emptyMsg += " for this Prospect.";
		}
		else if (appState.getPageIndex() == EntityType.LEADS.getId())
		{
			emptyMsg += " for this Lead.";
		}
		return emptyMsg;
	}

}
