/*
 * Lists leads from the local database and refreshes them from the server one page at a time. The
 * base list activity drives it through these overrides: fetchPage and sortItems read stored leads,
 * and the options menu starts a sync, opens the add form, calls clearCache or opens the server
 * search. createSyncTask supplies LeadPageLoader, which requests a page, parses it, and saves the
 * leads locally. On page 1 it first deletes the stored leads for the user and role and clears the
 * shown list, so a sync replaces the leads instead of appending to them. The key "local_lead"
 * links the loader, the app-state flag read by the menu, and the customer handed to the detail
 * screen.
 */
package com.talbemex.activity;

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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NodeList;

public class LeadListActivity extends BaseCustomerListActivity {

	/**
	 * Set to this activity in onInitialize and used as the context for the add and detail intents.
	 */
	private LeadListActivity activity3;

	@Override
	protected final String getListKey() {
		String key = "local_lead";
		return key;
	}

	@Override
	protected final int getTotalCount(Login login) {
		int count = ApplicationStateData.getInstance().getDbAdapter()
				.countLeads(login);
		return count;
	}

	@Override
	protected final int getRecordCount(Login login) {
		return ApplicationStateData.getInstance().getDbAdapter()
				.getLeadCountMeta(login);
	}

	@Override
	protected final boolean hasMorePages() {
		boolean hasMore = false;
		return hasMore;
	}

	@Override
	protected final boolean supportsPaging() {
		boolean support = true;
		return support;
	}

	@Override
	protected final boolean showsRefreshHint() {
		boolean show = true;
		return show;
	}

	@Override
	protected final boolean isSyncEnabled() {
		boolean enabled = true;
		return enabled;
	}

	@Override
	protected final int getDefaultScreen() {
		int screen = EntityType.LEADS.getId();
		return screen;
	}

	@Override
	protected final int getDefaultTab() {
		int defaultTab = EntityType.LEADS.getId();
		return defaultTab;
	}

	@Override
	protected final List<Customer> fetchPage(int page, boolean fromSync,
			Map<String, List<String>> filters) {
		List<Customer> items;
		if (fromSync) {
			items = ApplicationStateData.getInstance().getDbAdapter().getSortedLeads(
					login, page, filters);
		} else {
			items = ApplicationStateData.getInstance().getDbAdapter().getLeads(
					login, page, filters);
		}
		return items;
	}

	@Override
	protected final String getTopBarText() {
		String text = "Leads";
		return text;
	}

	@Override
	protected final String getPluralName() {
		String name = "Leads";
		return name;
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		boolean found = true;

		switch (item.getItemId()) {
		case 0:
			// A refresh starts a sync only when a login is present.
			if (this.login != null) {
				startSync(false);
			}
			break;

		case 1:
			Intent newIntent = new Intent(activity3, LeadAddActivity.class);
			startActivityForResult(newIntent, 0);
			break;

		case 4:
			Intent i = new Intent(this, CustomerSearchFormActivity.class);
			i.putExtra("query", "");
			startActivity(i);
			break;

		case 2:
			clearCache();
			break;

		default:
			found = super.onOptionsItemSelected(item);
		}

		return found;
	}

	/**
	 * Holds the last server response, written by LeadPageLoader and then parsed into leads.
	 */
	private NodeList responseNodes;

	@Override
	protected final PagedTask<?> createSyncTask(boolean fromStart) {
		return new LeadPageLoader(this, fromStart);
	}

	@Override
	public final boolean requiresLicense(MenuItem item) {
		boolean requiresLicense = false;
		switch (item.getItemId()) {
		case 1:
			requiresLicense = true;
			break;
		}
		return requiresLicense;
	}

	@Override
	public final void onInitialize(Bundle savedInstanceState) {
		setContentView(R.layout.generic_list_view);
		activity3 = this;

		((TextView) findViewById(R.id.topBarText)).setText("Lead List");
		appState.setPageIndex(EntityType.LEADS.getId());
		appState.setLastResultCount(EntityType.LEADS.getId());
		login = appState.getLogin();
	}

	@Override
	public final void onItemClicked(int position) {
		// The tapped customer travels in the intent extras and is also stored in app state under
		// the "local_lead" key. A null item opens the server search form instead.
		Customer customer = (Customer) getListView().getItemAtPosition(position);
		if (customer != null) {
			Intent intent = new Intent(activity3, LeadDetailActivity.class);
			intent.putExtra("name", customer.getName());
			intent.putExtra("address", customer.getAddress());
			intent.putExtra("url", customer.getUrl());
			intent.putExtra("customer", customer);
			intent.putExtra("listPosition", position);

			String hashKey = "local_lead";
			intent.putExtra("hashKey", hashKey);

			appState.putCustomer(hashKey, customer);

			this.startActivityForResult(intent, 0);
		} else {
			Intent i = new Intent(this, CustomerSearchFormActivity.class);
			i.putExtra("query", "");
			this.startActivity(i);
		}
	}

	static final class LeadPageLoader extends DownloadTask<LeadListActivity> {

		public LeadPageLoader(LeadListActivity owner, boolean fromStart) {
			super(owner, fromStart, "local_lead");
		}

		@Override
		protected final ItemResult loadItem(int pageIndex)
				throws ServiceException, ConnectionException {
			// Each call fetches a single page, whose number is sent as current_page.
			LeadListActivity owner = (LeadListActivity) getContext();
			ItemResult result = new ItemResult();
			if (owner != null) {
				CustomerBal customerBal = new CustomerBal();
				HashMap<String, String> filters = new HashMap<String, String>();
				filters.put("action", "getLeads");
				filters.put("url", "https://api.example/live_3_4/index.php?");
				filters.put("current_page", String.valueOf(pageIndex));
				owner.responseNodes = customerBal.searchCustomers(owner.login,
						filters);
				if (owner.appState.getLogin() != null) {
					List<Customer> leads = CustomerXmlParser.getInstance()
							.parseLocalCustomers(owner.responseNodes,
									"getLeads",
									owner.appState.getLogin());
					// Page 1 wipes the stored leads for this user and role and empties the shown
					// list before saving, so a full sync does not keep stale leads.
					if (pageIndex == 1) {
						ApplicationStateData
								.getInstance()
								.getDbAdapter()
								.deleteLeads(owner.login.getUserId(),
										owner.login.getUserRoleInternalId());
						if (owner != null) {
							owner.clearItems();
						}
					}
					// This runs after the owner null check above, so the login fields it reads
					// belong to a live owner.
					ApplicationStateData.getInstance().getDbAdapter()
							.saveLeads(leads,
									owner.login.getUserRoleInternalId(),
									owner.login.getUserId().toString());
					// Only page 1 leads go straight into the visible list; leads from later pages
					// are only saved to the database.
					if (owner != null && pageIndex == 1 && leads != null) {
						owner.addItems(leads);
					}
					AppLog.verbose("LeadListActivity",
							"Lead List Fetched Successfully");
				}
				result.setIndex(getStoredCount());
			}
			return result;
		}

		@Override
		protected final void onDownloadFailed() {
			LeadListActivity owner = (LeadListActivity) getContext();
			if (owner != null) {
				owner.finishLoad();
			}
		}

		@Override
		protected final void merge(TaskResult result) {
			LeadListActivity owner = (LeadListActivity) getContext();
			if (owner != null) {
				owner.notifyAdapter();
				owner.finishLoad();
			}
		}

		@Override
		protected final PagedTask isSuccess() {
			// Builds a new loader for the same owner, passing isFinishOnClose() as its fromStart
			// argument.
			LeadListActivity owner = (LeadListActivity) getContext();
			return new LeadPageLoader(owner, isFinishOnClose());
		}

		@Override
		protected final boolean hasNextPage(int pageIndex) {
			// This loader always reports another page; page 1 is also when the list adapter is
			// applied.
			boolean valid = true;
			LeadListActivity owner = (LeadListActivity) getContext();

			if (pageIndex == 1 && owner != null) {
				owner.applyAdapter();
			}

			return valid;
		}

		@Override
		protected final void prepare() {
			LeadListActivity owner = (LeadListActivity) getContext();
			if (owner != null) {
				owner.ensureAdapter();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The ids given here are the ones handleMenuItem, requiresLicense and onPrepareOptionsMenu
		// switch on.
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, "Refresh").setIcon(
				R.drawable.menu_refresh);
		menu.add(0, 1, 0, "Add Lead").setIcon(R.drawable.menu_add);
		menu.add(0, 2, 0, "Cancel Sync").setIcon(
				R.drawable.menu_cancel);
		menu.add(0, 4, 0, "Search at Server").setIcon(
				R.drawable.menu_search);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem refresh = menu.findItem(0);
		MenuItem cancel = menu.findItem(2);
		// While a sync runs, refresh is hidden and cancel is shown. If the "local_lead" flag is
		// false, cancel reads "Canceling Sync ..." and is disabled, so it cannot be pressed twice.
		final boolean inProgress = this.isSyncInProgress();

		// Changing Sync and Cancel Sync Menu Items UI
		if (inProgress) {
			refresh.setVisible(false);
			refresh.setEnabled(false);
			cancel.setVisible(true);
			boolean canBeCanceled = appState.getFlag("local_lead");
			if (canBeCanceled) {
				cancel.setTitle("Cancel Sync");
				cancel.setEnabled(true);
			} else {
				cancel.setTitle("Canceling Sync ...");
				cancel.setEnabled(false);
			}
		} else {
			refresh.setVisible(true);
			refresh.setEnabled(true);
			cancel.setVisible(false);
			cancel.setEnabled(false);
		}
		return true;
	}

	@Override
	protected final void sortItems() {
		this.currentPage = 1;
		this.replaceItems(ApplicationStateData.getInstance()
				.getDbAdapter().getSortedLeads(login, currentPage, this.filterParams));
		applyAdapter();
		this.notifyAdapter();
	}

}
