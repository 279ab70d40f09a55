/*
 * Lists one customer's opportunities, fetched from the server page by page and not stored.
 * onInitialize reads the customer and its id from the intent, then startSync brings in LoadTask,
 * which calls OpportunityBal for each page and appends rows while the activity exists. Tapping a
 * row opens OpportunityDetailActivity marked as searched, with the opportunity also kept in
 * appState under the per-customer key.
 */
package com.talbemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.galrilin.orchid.activity.generic.BaseOpportunityListActivity;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.Opportunity;
import com.galrilin.orchid.business.OpportunityBal;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.ItemResult;
import com.galrilin.orchid.task.PagedTask;
import com.galrilin.orchid.task.SearchTask;

import java.util.List;
import java.util.Map;

/**
 * Opportunities of a customer found by a server search: read from the server page by page and
 * shown, not stored.
 */
public class ServerSubNavigationOpportunityListActivity extends BaseOpportunityListActivity {
	/**
	 * Appended to the list key and sent with every page request. It must be set before the task
	 * constructor calls getListKey.
	 */
	private String customerId;
	private Customer customer;

	@Override
	protected final boolean isSyncEnabled() {
		// This, and the false answers from supportsPaging, isLoadable and hasMorePages, tell the
		// parent there is no local sync, paging or loading; rows come only from LoadTask.
		return false;
	}

	@Override
	protected final boolean supportsPaging() {
		return false;
	}

	@Override
	protected final String getListKey() {
		// For customerId "42" the key is "sub_nav_oppor42", so each customer's list has its own
		// key.
		return "sub_nav_oppor" + customerId;
	}

	@Override
	protected final boolean shouldClearCache() {
		return true;
	}

	@Override
	protected final boolean isLoadable() {
		return false;
	}

	@Override
	protected final boolean hasMorePages() {
		return false;
	}

	@Override
	protected final int getTotalCount(Login login) {
		// Server results have no local counts, so both counts are 0 and fetchPage returns null.
		return 0;
	}

	@Override
	protected final int getRecordCount(Login login) {
		return 0;
	}

	@Override
	protected final List<Opportunity> fetchPage(int page, boolean cached, Map<String, List<String>> filter) {
		return null;
	}

	@Override
	protected final PagedTask<?> createSyncTask(boolean fireAndForget) {
		return new LoadTask(this, fireAndForget);
	}

	@Override
	public final boolean requiresLicense(MenuItem item) {
		return false;
	}

	@Override
	public final void onItemClicked(int position) {
		Opportunity item = (Opportunity) getListView().getItemAtPosition(position);
		Intent intent = new Intent(this, OpportunityDetailActivity.class);
		intent.putExtra("opportunity", item);
		intent.putExtra("customer", customer);
		intent.putExtra("customerId", customerId);
		intent.putExtra("isSearched", true);
		intent.putExtra("hashKey", getListKey());
		// Stored in appState under the same key that is sent as hashKey.
		appState.putOpportunity(getListKey(), item);
		startActivityForResult(intent, 0);
	}

	@Override
	public final void onInitialize(Bundle savedInstanceState) {
		setContentView(R.layout.search);
		// login and customerId are read before startSync, because the task constructor uses both.
		login = appState.getLogin();
		Bundle bundle = getIntent().getExtras();
		customerId = bundle.getString("customerId");
		customer = (Customer) bundle.get("customer");
		ensureAdapter();
		startSync(true);
	}

	static final class LoadTask extends SearchTask<ServerSubNavigationOpportunityListActivity> {

		public LoadTask(ServerSubNavigationOpportunityListActivity context, boolean fireAndForget) {
			// Takes the per-customer list key and this login's list threshold.
			super(context, fireAndForget, context.getListKey(), getDbAdapter().getListThreshold(context.login));
		}

		@Override
		protected final ItemResult searchItem(int page) throws ServiceException, ConnectionException {
			ServerSubNavigationOpportunityListActivity context = getContext();
			ItemResult result = new ItemResult();
			if (context != null) {
				// Fetches one page of the customer's opportunities. A null result adds nothing,
				// but the index is still set.
				List<Opportunity> items = new OpportunityBal().getCustomerOpportunities(context.login, context.customerId, page);
				if (items != null) {
					context.addItems(items);
				}
				result.setIndex(getStoredCount());
			}
			return result;
		}

		@Override
		protected final boolean hasNextPage(int page) {
			ServerSubNavigationOpportunityListActivity context = getContext();
			if (context != null) {
				context.notifyAdapter();
			}
			// Refreshes the adapter and returns true for as long as the activity exists.
			return context != null;
		}

		@Override
		protected final void onSearchResult() {
			// Both callbacks end in finishLoad.
			onSearchComplete();
		}

		@Override
		protected final void onSearchComplete() {
			ServerSubNavigationOpportunityListActivity context = getContext();
			if (context != null) {
				context.finishLoad();
			}
		}

		@Override
		protected final PagedTask<ServerSubNavigationOpportunityListActivity> isSuccess() {
			// Makes a fresh task for the same activity and keeps the finish-on-close flag.
			return new LoadTask(getContext(), isFinishOnClose());
		}

		@Override
		protected final int getLimit() {
			ServerSubNavigationOpportunityListActivity context = getContext();
			// The limit is the current row count, or 0 once the activity is gone.
			return context != null ? context.getItemCount() : 0;
		}
	}
}
