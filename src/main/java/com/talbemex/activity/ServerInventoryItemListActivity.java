/*
 * Runs a server search for inventory items by name, and lists the results without storing them
 * locally. The overrides put the base list class into search-only mode: sync, paging and loading
 * are off, and the local count and page methods return zero or null. createSyncTask hands back an
 * InventoryItemSearchTask. onInitialize shows the navigation bar, reads the login and name, and
 * starts that task. The task appends each page to the screen's items and checks the first page's
 * record count. A tap opens the item's details.
 */
package com.talbemex.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseInventoryItemListActivity;
import com.galrilin.orchid.beans.InventoryItem;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.business.InventoryBAL;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.ItemResult;
import com.galrilin.orchid.task.PagedTask;
import com.galrilin.orchid.task.SearchTask;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.ApplicationStateUtility;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.NavigationBar;

import java.util.List;
import java.util.Map;

/**
 * Server-side inventory item search by item name, keyed "server_inventory_item"; results are
 * shown, not stored.
 */
public class ServerInventoryItemListActivity extends BaseInventoryItemListActivity {
	/**
	 * The screen itself, set in onInitialize before the search starts. It is used for the
	 * navigation bar and for launching the detail screen.
	 */
	private ServerInventoryItemListActivity thisActivity;
	/**
	 * Search text from the "name" extra, read by every page request.
	 */
	private String name;

	@Override
	protected final boolean isSyncEnabled() {
		return false;
	}

	@Override
	protected final boolean supportsPaging() {
		return false;
	}

	@Override
	protected final String getListKey() {
		return "server_inventory_item";
	}

	@Override
	protected final boolean shouldClearCache() {
		return true;
	}

	@Override
	public final void onItemClicked(int pos) {
		InventoryItem item = (InventoryItem) getListView().getItemAtPosition(pos);
		// Nothing opens when the list view returns no item for the position.
		if (item != null) {
			AppLog.debug("ServerInventoryItemListActivity", "Starting inventory item detail activity");
			// The whole item goes to the detail screen under the "object" extra.
			ApplicationStateUtility.launchActivityWithExtra(thisActivity, InventoryItemsDetailsActivity.class, "object", item);
		}
	}

	@Override
	protected final boolean isLoadable() {
		return false;
	}

	@Override
	protected final int getTotalCount(Login login) {
		return 0;
	}

	@Override
	protected final int getRecordCount(Login login) {
		return 0;
	}

	@Override
	protected final List<InventoryItem> fetchPage(int pageIndex, boolean useCache,
			Map<String, List<String>> filterCriteria) {
		return null;
	}

	@Override
	protected final PagedTask<?> createSyncTask(boolean fireAndForget) {
		return new InventoryItemSearchTask(this, fireAndForget);
	}

	@Override
	public final boolean requiresLicense(MenuItem item) {
		return false;
	}

	@Override
	protected final boolean hasMorePages() {
		return false;
	}

	@Override
	protected final String getTopBarText() {
		return "Inventory Item List";
	}

	@Override
	public final void onInitialize(Bundle savedBundle) {
		setContentView(R.layout.search);
		thisActivity = this;
		// The bar is filled only when the search layout has a navigationBar container; otherwise
		// the call returns at once.
		NavigationBar.buildNavigation(thisActivity);

		// login must be set before startSync, because the task constructor reads it for the list
		// threshold.
		login = appState.getLogin();
		// The name extra is required, because getExtras is read without a null check.
		name = getIntent().getExtras().getString("name");
		ensureAdapter();
		startSync(true);
	}

	static final class InventoryItemSearchTask extends SearchTask<ServerInventoryItemListActivity> {

		public InventoryItemSearchTask(ServerInventoryItemListActivity context, boolean fireAndForget) {
			super(context, fireAndForget, "server_inventory_item", ServerInventoryItemListActivity.getDbAdapter().getListThreshold(context.login));
		}

		@Override
		protected final ItemResult searchItem(int page) throws ServiceException, ConnectionException {
			ServerInventoryItemListActivity context = getContext();
			ItemResult result = new ItemResult();
			if (context != null) {
				// The name and page number go to InventoryBAL with the login. A null result adds
				// nothing.
				List<InventoryItem> items = new InventoryBAL().getServerInventoryItem(context.login, context.name, page);
				if (items != null) {
					context.addItems(items);
				}
				result.setIndex(getStoredCount());
			}
			return result;
		}

		@Override
		protected final void onSearchResult() {
			ServerInventoryItemListActivity context = getContext();
			if (context != null) {
				context.endLoading(false);
			}
		}

		@Override
		protected final boolean hasNextPage(int page) {
			ServerInventoryItemListActivity context = getContext();
			if (context == null) {
				return false;
			}
			context.notifyAdapter();
			// Only the first page checks the count stored under "server_inventory_item". A count
			// over 1000, e.g. 1200, shows "Displaying 1000 records of 1200". A missing value or 0
			// opens an error dialog that finishes the screen. Any other count just shows the list.
			if (page == 1) {
				String recordCount = context.appState.getExtra("server_inventory_item");
				if (recordCount != null && Integer.parseInt(recordCount) > 1000) {
					TextView textView = (TextView) context.findViewById(R.id.infoTextView);
					textView.setVisibility(View.VISIBLE);
					textView.setText("Your search returned too many results. Displaying 1000 records of " + recordCount);
				} else if (recordCount == null || Integer.parseInt(recordCount) == 0) {
					DialogHelper.showMessageWithFinish(context, "Error", "No result found.", true);
				}
			}
			// True whenever the screen still exists, and false only once it is gone.
			return true;
		}

		@Override
		protected final PagedTask<ServerInventoryItemListActivity> isSuccess() {
			// A fresh task for the same screen, keeping this task's finish-on-close setting.
			return new InventoryItemSearchTask(getContext(), isFinishOnClose());
		}

		@Override
		protected final void onSearchComplete() {
			ServerInventoryItemListActivity context = getContext();
			if (context != null) {
				// The result and completion callbacks both end loading the same way.
				context.endLoading(false);
			}
		}

		@Override
		protected final int getLimit() {
			ServerInventoryItemListActivity context = getContext();
			// The limit is the current item count, or 0 once the screen is gone.
			return context != null ? context.getItemCount() : 0;
		}
	}
}
