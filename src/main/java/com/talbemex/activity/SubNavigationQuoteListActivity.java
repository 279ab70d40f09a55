/*
 * Shows one customer's quotes from the local database and keeps them current with a sync task that
 * downloads pages from the server. The customer id and customer come from the launching intent or
 * from saved state, and the id drives every database query. The base list class drives paging: it
 * calls fetchPage and getTotalCount to fill the list, and createSyncTask to start a
 * QuoteListLoader. The key "sub_nav_quote" plus the customer id ties together the list, the
 * loader, the app-state cancel flag and the quote handed to the detail screen.
 */
package com.talbemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseQuoteListActivity;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.Quote;
import com.galrilin.orchid.business.QuoteBal;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.entity.EntityType;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.DownloadTask;
import com.galrilin.orchid.task.ItemResult;
import com.galrilin.orchid.task.PagedTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.AppLog;

import java.util.List;
import java.util.Map;

public class SubNavigationQuoteListActivity extends BaseQuoteListActivity implements AbsListView.OnScrollListener {

	private Customer customer;
	/**
	 * Must be set before any query or sync runs; onInitialize sets it from the intent or the
	 * restored bundle.
	 */
	private String customerId;
	private SubNavigationQuoteListActivity context;
	private String query;

	@Override
	public final void onInitialize(Bundle savedInstanceState) {
		setContentView(R.layout.generic_list_view);

		context = this;

		final TextView text = (TextView) findViewById(R.id.topBarText);
		text.setText("Quote List");
		// Read before state is restored, because fetchPage and sortItems dereference login.
		login = appState.getLogin();
		if (savedInstanceState != null) {
			// On recreation the customer comes from the bundle written by onSaveInstanceState, not
			// from the intent.
			onRestoreInstanceState(savedInstanceState);
		} else {
			// The launching intent must carry extras, since args is used without a null check.
			final Bundle args = getIntent().getExtras();
			this.customerId = args.getString("customerId");
			this.customer = (Customer) args.get("customer");

		}
	}

	@Override
	protected final boolean isSyncRequired() {
		return true;
	}

	@Override
	protected final boolean isSyncEnabled() {
		return true;
	}

	@Override
	protected final PagedTask<?> createSyncTask(boolean clear) {
		// Every sync starts a descending loader for the current customer; the clear argument does
		// not change the task built.
		return new QuoteListLoader(this, true, customerId);
	}

	@Override
	protected final boolean hasCompletedSync() {
		return true;
	}

	@Override
	protected final String getListKey() {
		// For example, customer id "42" gives "sub_nav_quote42", the same key the menu flag, the
		// loader and the detail intent use.
		return "sub_nav_quote" + customerId;
	}

	@Override
	protected final int getTotalCount(Login login) {
		return ApplicationStateData.getInstance().getDbAdapter().countQuotes(customerId, login);
	}

	@Override
	protected final int getRecordCount(Login login) {
		return 0;
	}

	@Override
	protected final List<Quote> fetchPage(int pageNum, boolean descending, Map<String, List<String>> filterSet) {
		// Reads the base class's filterParams field rather than the filterSet argument; pageNum
		// and descending pass straight to the database query.
		return ApplicationStateData.getInstance().getDbAdapter().getQuotes(this.customerId, this.login.getUserRoleInternalId(), this.login.getUserId().toString(), pageNum, descending, this.filterParams);
	}

	@Override
	protected final void sortItems() {
		// Re-reads page 1 in descending order and swaps it in for the current items, then
		// refreshes the adapter and the info text.
		List<Quote> sorted = ApplicationStateData.getInstance().getDbAdapter().getQuotes(this.customerId, this.login.getUserRoleInternalId(), this.login.getUserId().toString(), 1, true, this.filterParams);
		replaceItems(sorted);
		notifyAdapter();
		updateInfoText();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The ids 0, 2 and 3 must match the cases in handleMenuItem and the findItem calls in
		// onPrepareOptionsMenu.
		menu.add(0, 0, 0, "Refresh").setIcon(R.drawable.menu_refresh);
		menu.add(0, 2, 0, "Cancel Sync").setIcon(R.drawable.menu_cancel);
		menu.add(0, 3, 0, "Search").setIcon(R.drawable.menu_search);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		final MenuItem refreshItem = menu.findItem(0);
		final MenuItem cancelItem = menu.findItem(2);
		if (refreshItem != null) {
			// While a sync runs, Refresh is hidden and Cancel is shown. Cancel stays enabled only
			// while the app-state flag for this list key is true; otherwise it reads "Canceling
			// Sync ..." and is disabled.
			if (this.isSyncInProgress()) {
				refreshItem.setVisible(false);
				refreshItem.setEnabled(false);
				cancelItem.setVisible(true);
				if (appState.getFlag("sub_nav_quote" + customerId)) {
					cancelItem.setTitle("Cancel Sync");
					cancelItem.setEnabled(true);
				}
				else {
					cancelItem.setTitle("Canceling Sync " + "...");
					cancelItem.setEnabled(false);
				}
			}
			else {
				refreshItem.setVisible(true);
				refreshItem.setEnabled(true);
				cancelItem.setVisible(false);
				cancelItem.setEnabled(false);
			}
		}

		return true;

	}

	@Override
	public final boolean requiresLicense(MenuItem item4) {

		return false;
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		boolean consumed;
		switch (item.getItemId()) {
			case 0:
				AppLog.info("contact", "contact refresh");
				// A sync starts only when there is a login, but the adapter is notified either
				// way.
				if (this.login != null) {
					this.startSync(false);
				}
				notifyAdapter();
				consumed = true;
				break;
			case 2:
				// The Cancel Sync item calls clearCache.
				clearCache();
				consumed = true;
				break;
			case 3:
				this.onSearchRequested();
				consumed = true;
				break;
			default:
				consumed = super.onOptionsItemSelected(item);

		}
		return consumed;
	}

	@Override
	public final void onItemClicked(int position) {
		final ListView listView = this.getListView();
		Quote record = (Quote) listView.getItemAtPosition(position);
		// A position that holds no Quote opens the search form, passing the current query.
		if (record == null) {
			final Intent intent = new Intent(context, QuoteSearchFormActivity.class);
			intent.putExtra("query", this.query);
			startActivity(intent);
		}
		else {
			final Intent intent = new Intent(context, QuoteDetailActivity.class);

			intent.putExtra("customer", this.customer);
			intent.putExtra("customerInternalId", this.customerId);
			intent.putExtra("quote", record);
			intent.putExtra("hashKey", "sub_nav_quote" + customerId);
			// The quote goes both into the intent and into app state, under the same key sent as
			// hashKey.
			appState.putQuote("sub_nav_quote" + customerId, record);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The keys match those written in onSaveInstanceState.
		customerId = savedInstanceState.getString("customerId");
		customer = (Customer) savedInstanceState.get("customer");

	}

	@Override
	protected void onSaveInstanceState(final Bundle outBundle) {
		super.onSaveInstanceState(outBundle);
		outBundle.putString("customerId", customerId);
		outBundle.putSerializable("customer", customer);

	}

	/**
	 * A static nested task, so it holds no implicit reference to the activity and keeps its own
	 * copy of the customer id. getContext may return null, and every method checks for that before
	 * touching the activity.
	 */
	public static final class QuoteListLoader extends DownloadTask<SubNavigationQuoteListActivity> {

		String customerId;

		public QuoteListLoader(SubNavigationQuoteListActivity context, boolean descending, String customerId) {
			super(context, descending, "sub_nav_quote" + customerId);
			this.customerId = customerId;
		}

		@Override
		protected final PagedTask<?> isSuccess() {
			SubNavigationQuoteListActivity activity = getContext();
			// The follow-up loader reuses this one's isFinishOnClose value as its descending flag.
			return new QuoteListLoader(activity, this.isFinishOnClose(), this.customerId);

		}

		/**
		 * Loads one page of the customer's quote list.
		 */
		@Override
		protected final ItemResult loadItem(int page) throws ServiceException, ConnectionException {
			SubNavigationQuoteListActivity activity = getContext();
			ItemResult result = new ItemResult();

			if (activity != null) {
				QuoteBal balQuote = new QuoteBal();

				// Without a login nothing is fetched, but the result index is still set from the
				// stored count.
				if (activity.appState.getLogin() != null) { // check login

					List<Quote> quotes = balQuote.getCustomerQuotes(ApplicationStateData.getInstance().getLogin(), customerId, page);

					// Page 1 first deletes the stored quotes for this user, customer and role and
					// clears the visible list, so a refresh replaces the data instead of appending
					// to it.
					if (page == 1) {
						// page 1 starts a fresh list
						ApplicationStateData.getInstance().getDbAdapter()
								.deleteQuotes(ApplicationStateData.getInstance().getLogin().getUserId().toString(),
										customerId, ApplicationStateData.getInstance().getLogin().getUserRoleInternalId());
						if (activity != null) {
							activity.clearItems();
						}
					}

					// Every page is saved to the database.
					ApplicationStateData.getInstance().getDbAdapter().saveQuotes(quotes,
							ApplicationStateData.getInstance().getLogin().getUserRoleInternalId(),
							ApplicationStateData.getInstance().getLogin().getUserId().toString());
					// Only page 1 quotes go into the visible list directly; later pages reach the
					// screen through the database-backed paging.
					if ((activity != null) && (page == 1) && (quotes != null)) {
						activity.addItems(quotes);
					}
				}
				result.setIndex(this.getStoredCount());
			}

			return result;
		}

		@Override
		protected final void prepare() {
			SubNavigationQuoteListActivity ref = this.getContext();
			if (ref != null) {
				ref.ensureAdapter();
			}
		}
		@Override
		protected final void merge(TaskResult result) {
			SubNavigationQuoteListActivity activity = this.getContext();
			if (activity != null) {
				activity.finishLoad();
			}

		}

		@Override
		protected final boolean hasNextPage(int result) {
			SubNavigationQuoteListActivity context = this.getContext();

			// This always returns true and only refreshes the adapter when the result is 1.
			if ((result == 1) && (context != null)) {
				context.notifyAdapter();
			}
			return true;
		}

		@Override
		protected final void onDownloadFailed() {
			SubNavigationQuoteListActivity context = this.getContext();
			if (context != null) {
				// A failed download ends the loading state in the same way as a successful merge.
				context.finishLoad();
			}
		}
	}

	@Override
	protected final String getEmptyMessage() {
		String msg = super.getEmptyMessage();
		// For example, "No quotes found." becomes "No quotes found for this Customer." when the
		// page index is the CUSTOMERS id. When no entity type matches, the message keeps no
		// trailing period.
		if (msg.endsWith(".")) {
			msg = msg.substring(0, msg.length() - 1).trim();
		}

		if (appState.getPageIndex() == EntityType.CUSTOMERS.getId()) {
			msg += " for this Customer.";
		}
		else if (appState.getPageIndex() == EntityType.PROSPECTS.getId()) {
			msg += " for this Prospect.";
		}
		else if (appState.getPageIndex() == EntityType.LEADS.getId()) {
			msg += " for this Lead.";
		}

		return msg;
	}

	@Override
	public boolean onSearchRequested() {
		// Passes the customer id through the session id, because the search activity reads it from
		// there on a fresh start.
		appState.setSessionId(customerId);
		return super.onSearchRequested();
	}

}
