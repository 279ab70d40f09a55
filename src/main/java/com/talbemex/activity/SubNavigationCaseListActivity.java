/*
 * Shows one customer's cases from the local database, which a network download keeps filled.
 * CaseListLoader pages through CaseBal.getSubNavCaseList. Page 1 deletes the cached cases for this
 * user, customer and role and clears the list. Every page is inserted into the database, but only
 * page 1 goes straight into the adapter. The activity reads rows back through fetchPage and counts
 * them with countCases, both keyed by customerId and the login. The key "sub_nav_case" plus
 * customerId ties together the loader, the cancel-sync flag and the detail screen.
 */
package com.talbemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseCaseListActivity;
import com.galrilin.orchid.beans.Case;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.business.CaseBal;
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
 * Cases for one customer. The list is synced from the network into the local cache and shown
 * from there.
 */
public class SubNavigationCaseListActivity extends BaseCaseListActivity
{
	private String		customerId;
	private Customer	customer;

	/**
	 * Loads a customer's cases from the network and inserts them into the database.
	 */
	public static final class CaseListLoader extends DownloadTask<SubNavigationCaseListActivity>
	{
		/**
		 * Kept on the task so isSuccess can build the next loader without reading the activity's
		 * field.
		 */
		String	customerId;

		public CaseListLoader(SubNavigationCaseListActivity activity, boolean finishOnClose, String customerId)
		{
			// Built the same way as getListKey; the two must stay equal for the sync flag to
			// match.
			super(activity, finishOnClose, "sub_nav_case" + customerId);
			this.customerId = customerId;
		}

		@Override
		protected final ItemResult loadItem(int pageIndex) throws ServiceException, ConnectionException
		{
			SubNavigationCaseListActivity activity = getContext();
			ItemResult result = new ItemResult();
			if (activity != null)
			{
				// Login is read from global state. When it is null nothing is fetched or deleted,
				// but the index is still set.
				Login login = ApplicationStateData.getInstance().getLogin();
				if (login != null)
				{
					List<Case> cases = new CaseBal().getSubNavCaseList(login, customerId, pageIndex);
					// Page 1 replaces the customer's cached cases.
					if (pageIndex == 1)
					{
						// The delete is limited to this user id, customer and role, so other
						// customers' cached cases survive.
						activity.appState.getDbAdapter().deleteCases(login.getUserId().toString(), customerId, login.getUserRoleInternalId());
						activity.clearItems();
					}
					// Every page, including page 1 after the delete, is written with the role and
					// user id that fetchPage later filters on.
					activity.appState.getDbAdapter().insertCases(cases, login.getUserRoleInternalId(), login.getUserId().toString());
					// Only page 1 goes straight into the adapter; later pages reach the list through fetchPage.
					if (pageIndex == 1 && cases != null)
					{
						activity.addItems(cases);
					}
				}
				result.setIndex(getStoredCount());
			}
			return result;
		}

		@Override
		protected final void prepare()
		{
			SubNavigationCaseListActivity activity = getContext();
			if (activity != null)
			{
				// Makes sure the adapter exists before page 1 tries to add items to it.
				activity.ensureAdapter();
			}
		}

		@Override
		protected final boolean hasNextPage(int page)
		{
			SubNavigationCaseListActivity activity = getContext();
			if (page == 1 && activity != null)
			{
				// The adapter is refreshed only after page 1, the only page that changes the
				// in-memory list.
				activity.notifyAdapter();
			}
			// Always true: this method never ends the download; that decision belongs to
			// DownloadTask.
			return true;
		}

		@Override
		protected final void merge(TaskResult result)
		{
			SubNavigationCaseListActivity activity = getContext();
			if (activity != null)
			{
				// Success and failure both call finishLoad, so the load is closed on either
				// outcome.
				activity.finishLoad();
			}
		}

		@Override
		protected final void onDownloadFailed()
		{
			SubNavigationCaseListActivity activity = getContext();
			if (activity != null)
			{
				activity.finishLoad();
			}
		}

		@Override
		protected final PagedTask<?> isSuccess()
		{
			// The follow-up loader keeps the same activity, flag and customer.
			return new CaseListLoader(getContext(), isFinishOnClose(), customerId);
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
		// The foreground argument is not used; every loader is built with finishOnClose true.
		return new CaseListLoader(this, true, customerId);
	}

	@Override
	protected final String getListKey()
	{
		return "sub_nav_case" + customerId;
	}

	@Override
	protected final int getTotalCount(Login login)
	{
		return ApplicationStateData.getInstance().getDbAdapter().countCases(customerId, login);
	}

	@Override
	protected final int getRecordCount(Login login)
	{
		return 0;
	}

	@Override
	protected final List<Case> fetchPage(int page, boolean sorted, Map<String, List<String>> filter)
	{
		return ApplicationStateData.getInstance().getDbAdapter()
				.getCases(customerId, login.getUserRoleInternalId(), login.getUserId().toString(), page, sorted, filterParams);
	}

	@Override
	protected final void sortItems()
	{
		// Re-reads page 1 sorted and replaces the list, then refreshes the adapter and the info
		// text.
		replaceItems(fetchPage(1, true, filterParams));
		notifyAdapter();
		updateInfoText();
	}

	@Override
	public final void onItemClicked(int position)
	{
		Case item = (Case) getListView().getItemAtPosition(position);
		if (item != null)
		{
			Intent i = new Intent(this, CaseDetailActivity.class);
			i.putExtra("customerId", customerId);
			i.putExtra("customer", customer);
			i.putExtra("case", item);
			i.putExtra("hashKey", "sub_nav_case" + customerId);
			// The case is stored under the same key that travels as "hashKey".
			appState.putCase("sub_nav_case" + customerId, item);
			startActivityForResult(i, 0);
		}
	}

	@Override
	public final void onInitialize(Bundle state)
	{
		setContentView(R.layout.generic_list_view);
		((TextView) findViewById(R.id.topBarText)).setText("Case List");
		login = appState.getLogin();
		// Saved state wins over the intent extras. onSaveInstanceState writes the same two keys,
		// so a recreated screen keeps its customer.
		Bundle b = state != null ? state : getIntent().getExtras();
		customerId = b.getString("customerId");
		customer = (Customer) b.get("customer");
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		bundle.putString("customerId", customerId);
		// Saved as Serializable and read back in onInitialize through get plus a cast.
		bundle.putSerializable("customer", customer);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Ids 0 and 2 are matched again in onPrepareOptionsMenu and handleMenuItem.
		menu.add(0, 0, 0, "Refresh").setIcon(R.drawable.menu_refresh);
		menu.add(0, 2, 0, "Cancel Sync").setIcon(R.drawable.menu_cancel);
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
		// Example: while syncing with the flag set, "Cancel Sync" is enabled. While syncing with
		// the flag cleared, "Canceling Sync ..." is disabled. When no sync runs, the item is
		// hidden.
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
				// Without a login the sync is skipped, but the adapter is still refreshed.
				startSync(false);
			}
			notifyAdapter();
			return true;
		case 2:
			clearCache();
			return true;
		default:
			// Unknown ids fall through to onOptionsItemSelected.
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected final String getEmptyMessage()
	{
		String message = super.getEmptyMessage();
		// The base message must be non-empty. Its last character is dropped before a suffix is
		// added, so a base such as "No items." becomes "No items for this Customer.". When the
		// page index matches none of the three types, the message comes back shortened with no
		// suffix.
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
