/*
 * Lists locally stored inventory items page by page from the database and refreshes them with the
 * base class's LoadInventoryItemsTask. The flags read under "local_inventory_items_list" switch
 * the menu between Refresh and Cancel Sync. The Search at Server item opens the inventory search
 * form. Clicking an item opens its detail screen with the item as the "object" extra. No menu item
 * is reported as needing a license.
 */
package com.talbemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.galrilin.orchid.activity.generic.BaseInventoryItemListActivity;
import com.galrilin.orchid.beans.InventoryItem;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.entity.EntityType;
import com.galrilin.orchid.task.PagedTask;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.ApplicationStateUtility;

import java.util.List;
import java.util.Map;

public class LocalInventoryItemListActivity extends
		BaseInventoryItemListActivity {

	@Override
	protected final boolean shouldClearCache() {

		return false;
	}

	@Override
	protected final boolean isSyncEnabled() {
		return true;
	}

	@Override
	protected final boolean supportsPaging() {
		return true;
	}

	@Override
	protected final boolean showsRefreshHint() {
		return true;
	}

	@Override
	protected final void sortItems() {
		// Reloads page 1 from the database with the current filterParams and replaces the shown
		// items before notifying the adapter.
		replaceItems(ApplicationStateData.getInstance().getDbAdapter().getInventoryItems(
				login.getUserRoleInternalId(), login.getUserId().toString(), 1, true, filterParams));
		notifyAdapter();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, "Refresh").setIcon(R.drawable.menu_refresh);
		menu.add(0, 2, 0, "Cancel Sync").setIcon(R.drawable.menu_cancel);
		menu.add(0, 4, 0, "Search at Server").setIcon(R.drawable.menu_search);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem refreshItem = menu.findItem(0);
		MenuItem cancelItem = menu.findItem(2);
		if (refreshItem != null) {
			// While the one-time flag is set, Refresh is hidden and Cancel shows; Cancel is
			// enabled only while getFlag is also true, and otherwise it reads "Canceling Sync ..."
			// and is disabled. With the flag clear, the reverse holds.
			if (appState.isOneTimeFlagSet("local_inventory_items_list")) {
				refreshItem.setVisible(false);
				refreshItem.setEnabled(false);
				cancelItem.setVisible(true);
				if (appState.getFlag("local_inventory_items_list")) {
					cancelItem.setTitle("Cancel Sync");
					cancelItem.setEnabled(true);
				} else {
					cancelItem.setTitle("Canceling Sync ...");
					cancelItem.setEnabled(false);
				}
			} else {
				refreshItem.setVisible(true);
				refreshItem.setEnabled(true);
				cancelItem.setVisible(false);
				cancelItem.setEnabled(false);
			}
		}
		return true;
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case 0:
			// Sync needs a login, but the adapter is notified either way.
			if (login != null) {
				startSync(false);
			}
			notifyAdapter();
			break;
		case 2:
			this.clearCache();
			break;
		case 4:

			Intent intentSearch = new Intent(this,
					InventoryItemSearchFormActivity.class);
			intentSearch.putExtra("item", "");
			startActivity(intentSearch);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public final boolean requiresLicense(MenuItem item) {
		return false;
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected final PagedTask<?> createSyncTask(boolean clearCache) {
		// Raw-type and unchecked warnings are suppressed because the task is built without type
		// arguments.
		return new BaseInventoryItemListActivity.
				LoadInventoryItemsTask(this, clearCache);
	}

	@Override
	protected final int getTotalCount(Login login) {
		return ApplicationStateData.getInstance().getDbAdapter().countInventoryItems(login);
	}

	@Override
	protected final int getRecordCount(Login login) {
		return ApplicationStateData.getInstance().getDbAdapter().getInventoryItemCount(login);
	}

	@Override
	protected final List<InventoryItem> fetchPage(int pageIndex, boolean useCache,
			Map<String, List<String>> filterCriteria) {
		// Returns page pageIndex of the user's items for the login's role and user id, with
		// useCache passed through.
		return 
			ApplicationStateData.getInstance().getDbAdapter().getInventoryItems(
				login.getUserRoleInternalId(), login.getUserId().toString(), pageIndex, useCache, filterParams);
	}

	@Override
	public final void onItemClicked(int pos) {

		InventoryItem item = (InventoryItem) getListView().getItemAtPosition(
				pos);
		// A position without an item does nothing here, unlike in the contact and case lists.
		if (item != null) {
			AppLog.debug("LocalInventoryItemListActivity",
					"Starting inventory item detail activity");

			ApplicationStateUtility.launchActivityWithExtra(activity,
					InventoryItemsDetailsActivity.class, "object",
					item);

		}

	}

	@Override
	protected final String getTopBarText() {

		return "Inventory Item List";

	}

	@Override
	public final void onInitialize(Bundle savedBundle) {
		setContentView(R.layout.generic_list_view);

		// The page index and the last result count are both set from the INVENTORY entity type id.
		appState.setPageIndex(
				EntityType.INVENTORY.getId());
		appState.setLastResultCount(
				EntityType.INVENTORY.getId());

	}

	
	@Override
	protected final String getListKey() {
		// The same key the menu flags are read under.
		return "local_inventory_items_list";
	}
}
