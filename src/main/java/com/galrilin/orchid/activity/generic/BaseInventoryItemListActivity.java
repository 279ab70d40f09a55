/*
 * Supplies the inventory-item parts of the generic list screen: its adapter, title, scroll key,
 * filter drawer and a paged download task. LoadInventoryItemsTask fetches pages through
 * InventoryBAL. On page 1 it replaces the stored copy in the database, and it saves every
 * non-empty page. Only page 1 goes into the activity's in-memory list. When the download ends,
 * merge syncs stored items for the activity's login and calls finishLoad, which sorts and redraws;
 * a failed download also calls finishLoad. The drawer's two checkboxes become an "inactive" filter
 * parameter through recycleViews.
 */
package com.galrilin.orchid.activity.generic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.galrilin.orchid.adapter.InventoryItemAdapter;
import com.galrilin.orchid.beans.InventoryItem;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.DownloadTask;
import com.galrilin.orchid.task.ItemResult;
import com.galrilin.orchid.task.PagedTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.business.InventoryBAL;
import com.galrilin.orchid.utilities.AppLog;
import com.talbemex.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseInventoryItemListActivity extends BaseListActivity<InventoryItem> {
	public BaseInventoryItemListActivity() {
		super(false);
	}
	
	@Override
	protected final ArrayAdapter<InventoryItem> createAdapter(List<InventoryItem> items) {
		return new InventoryItemAdapter(this, items);
	}

	@Override
	protected String getTopBarText() {
		return "Inventory Item";
	}
	
	@Override
	protected final String getItemKey(InventoryItem inventoryItem) {
		// The key's first character drives the letter overlay in onScroll; a null item yields a
		// null key, which onScroll skips.
		return inventoryItem != null ? inventoryItem.getItemId() : null;
	}

	/**
	 * Reaches the activity only through getContext(), and most callbacks check it for null, so
	 * they do nothing once the activity is gone.
	 */
	public static final class LoadInventoryItemsTask extends DownloadTask<BaseInventoryItemListActivity> {
		public LoadInventoryItemsTask(BaseInventoryItemListActivity listActivity, boolean cacheable) {
			super(listActivity, cacheable, "local_inventory_items_list");
		}
		
		@SuppressWarnings({ "unchecked" }) 
		@Override
		protected ItemResult loadItem(int page) throws ServiceException, ConnectionException {
			AppLog.debug("BaseInventoryItemListActivity", "InventoryItemAsyncTask doServerTaskInBackground..");

			BaseInventoryItemListActivity activity = getContext();
			ItemResult result = new ItemResult();
			List<InventoryItem> list;
			
			if (activity != null && activity.appState.getLogin() != null) {
				InventoryBAL inventoryBAL = new InventoryBAL();
				list = inventoryBAL.getInventoryItems(ApplicationStateData.getInstance().getLogin(), page);
	
				// Page 1 starts a fresh download: stored items for this user and role are deleted
				// and the in-memory list is cleared, which also resets currentPage to 1, before
				// the new page is saved.
				if(page == 1){
					ApplicationStateData.getInstance().getDbAdapter().deleteAllInventoryItems(ApplicationStateData.getInstance().getLogin().getUserId().toString(), ApplicationStateData.getInstance().getLogin().getUserRoleInternalId());
					if(activity != null){
						activity.clearItems();	
					}
				}
	
				if(list != null && list.size() > 0){
					ApplicationStateData.getInstance().getDbAdapter().saveInventoryItems(list, ApplicationStateData.getInstance().getLogin().getUserRoleInternalId(), ApplicationStateData.getInstance().getLogin().getUserId().toString());
				}
					
				// Only page 1 is added to the in-memory list here; later pages are only saved to
				// the database.
				if (activity != null && page == 1 && list != null) {
					activity.addItems(list);
				}
	
				result.setIndex(getStoredCount());
			}
			
			return result;
		}
	
		@Override
		protected void merge(TaskResult result) {
			BaseInventoryItemListActivity activity = getContext();
			
			if (activity != null) {
				BaseInventoryItemListActivity.getDbAdapter().syncInventoryItems(activity.login);
				activity.finishLoad();
			}
		}
		
		@Override
		protected void onDownloadFailed() {
			BaseInventoryItemListActivity activity = getContext();
			if(activity != null){
				activity.finishLoad();
			}
		}
		
		/**
		 * Answers true for every page number; for page 1 it also tells the adapter to redraw.
		 */
		@Override
		protected boolean hasNextPage(int nextPage) {
			BaseInventoryItemListActivity activity = getContext();
			if(nextPage == 1 && activity != null){
				activity.notifyAdapter();
			}
			
			return true;
		}
		

		@Override
		protected PagedTask<?> isSuccess() {
			BaseInventoryItemListActivity activity = getContext();
			
			return new BaseInventoryItemListActivity.LoadInventoryItemsTask(activity, isFinishOnClose());
		}

		@Override
		protected void prepare() {
			BaseInventoryItemListActivity activity = getContext();
			
			if (activity != null) {
				activity.ensureAdapter();
			}
		}
	}
	
	@Override
	protected final List<? extends TextProvider> getFilterOptions(int index) {
		return super.getFilterOptions(index);
	}

	@Override
	protected final Map<String, List<String>> recycleViews(View view) {
		AppLog.debug("BaseInventoryItemListActivity", "getFilterParams");
		List<String> searchParams = null;
		CheckBox active = (CheckBox) view.findViewById(R.id.yes);
		CheckBox inActive = (CheckBox) view.findViewById(R.id.no);

		Map<String, List<String>> searchMap = new HashMap<String, List<String>>();

		searchParams = new ArrayList<String>();
		if (active.isChecked()) {
			searchParams.add("false");
			AppLog.debug("BaseInventoryItemListActivity", "adding check for inactive");
		}
		if (inActive.isChecked()) {
			searchParams.add("true");
			AppLog.debug("BaseInventoryItemListActivity", "adding check for active");
		}

		searchMap.put("inactive", searchParams);
		return searchMap;
	}

	@Override
	protected final void addFilterLayout(ViewGroup parent) {
		// Caches the login that merge and the paging checks read; initialize calls this once it
		// finds the drawer.
		this.login = this.appState.getLogin();
		getLayoutInflater().inflate(R.layout.filter_contacts_layout, parent);
	}

	@Override
	protected final String getPluralName() {
		return "Inventory Items";
	}
}
