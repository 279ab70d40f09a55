/*
 * Runs a server customer search by name and optional status, and lists the results without storing
 * them. The list key, server action, fetch call, detail screen and top-bar text are overridable
 * hooks. CustomerSearchTask reads them through the screen on every page, so a subclass changes
 * what is searched and where a tap leads without touching the task. Each page request builds a
 * parameter map, fetches a NodeList through fetchServerItems, parses it with CustomerXmlParser for
 * the current action, and appends the customers. The first page then decides between a
 * too-many-results note, an empty-result dialog or plain display.
 */
package com.talbemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseCustomerListActivity;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.CustomerStatus;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.business.CustomerBal;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.serialization.parsers.CustomerXmlParser;
import com.galrilin.orchid.task.ItemResult;
import com.galrilin.orchid.task.PagedTask;
import com.galrilin.orchid.task.SearchTask;
import com.galrilin.orchid.utilities.DialogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NodeList;

/**
 * Server-side customer search by name and status, keyed "server_customer"; results are shown, not
 * stored. The prospect and lead searches extend it with their own action, key and detail screen.
 */
public class ServerCustomerListActivity extends BaseCustomerListActivity {
	/**
	 * Search text from the "name" extra, sent as customer_name on every page.
	 */
	private String name;
	/**
	 * Optional status filter. When it is null, no customer_status parameter is sent.
	 */
	private CustomerStatus status;

	@Override
	protected final boolean isSyncEnabled() {
		return false;
	}

	@Override
	protected final boolean supportsPaging() {
		return false;
	}

	@Override
	protected String getListKey() {
		return "server_customer";
	}

	/** The server action; CustomerXmlParser files its page count under the list key. */
	protected String getAction() {
		// Sent as the "action" parameter and passed to the parser, so both always use the same
		// name.
		return "getCustomers";
	}

	protected NodeList fetchServerItems(CustomerBal bal, HashMap<String, String> params) throws ServiceException, ConnectionException {
		// Uses the login field, which onInitialize sets before any search starts.
		return bal.fetchServerCustomers(login, params);
	}

	protected Class<?> getDetailClass() {
		return CustomerDetailActivity.class;
	}

	@Override
	protected String getTopBarText() {
		return "Customer List";
	}

	@Override
	protected final boolean shouldClearCache() {
		return true;
	}

	@Override
	public final void onItemClicked(int position) {
		Customer customer = (Customer) getListView().getItemAtPosition(position);
		Intent intent = new Intent(this, getDetailClass());
		intent.putExtra("customer", customer);
		intent.putExtra("listPosition", position);
		// Searched records are not stored locally; the detail screen finds this one under hashKey.
		intent.putExtra("isSearched", true);
		intent.putExtra("hashKey", getListKey());
		// Stored in shared state under the list key, the same value sent as hashKey, so each
		// subclass keeps its own slot; here it is "server_customer".
		appState.putCustomer(getListKey(), customer);
		startActivityForResult(intent, 0);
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
	protected final List<Customer> fetchPage(int page, boolean cached, Map<String, List<String>> filter) {
		return null;
	}

	@Override
	protected final PagedTask<?> createSyncTask(boolean fireAndForget) {
		return new CustomerSearchTask(this, fireAndForget);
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
	public final void onInitialize(Bundle savedInstanceState) {
		setContentView(R.layout.search);
		// login comes first, because both the task constructor and fetchServerItems read it.
		login = appState.getLogin();
		Bundle bundle = getIntent().getExtras();
		name = bundle.getString("name");
		// If the extra is missing, getSerializable yields null and no status filter is sent.
		status = (CustomerStatus) bundle.getSerializable("status");
		ensureAdapter();
		startSync(true);
	}

	static final class CustomerSearchTask extends SearchTask<ServerCustomerListActivity> {

		public CustomerSearchTask(ServerCustomerListActivity context, boolean fireAndForget) {
			// The key comes from getListKey, so a subclass's task registers under that subclass's
			// own key.
			super(context, fireAndForget, context.getListKey(), ServerCustomerListActivity.getDbAdapter().getListThreshold(context.login));
		}

		@Override
		protected final ItemResult searchItem(int page) throws ServiceException, ConnectionException {
			ServerCustomerListActivity context = getContext();
			ItemResult result = new ItemResult();
			if (context != null) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("action", context.getAction());
				params.put("url", "https://sync.example/live_3_4/index.php?");
				params.put("customer_name", context.name);
				// "Any Status" (id "-1") searches every status.
				if (context.status != null && !context.status.getInternalId().equals("-1")) {
					params.put("customer_status", context.status.getInternalId());
				}
				// current_page carries the page number that SearchTask passes in.
				params.put("current_page", String.valueOf(page));
				// The nodes are parsed for the same action that was sent. A null list adds
				// nothing, but the result is still returned.
				List<Customer> customers = CustomerXmlParser.getInstance().parseServerCustomers(
						context.fetchServerItems(new CustomerBal(), params), context.getAction());
				if (customers != null) {
					context.addItems(customers);
				}
				result.setIndex(getStoredCount());
			}
			return result;
		}

		@Override
		protected final void onSearchResult() {
			ServerCustomerListActivity context = getContext();
			if (context != null) {
				context.endLoading(false);
			}
		}

		@Override
		protected final boolean hasNextPage(int page) {
			ServerCustomerListActivity context = getContext();
			if (context == null) {
				return false;
			}
			context.notifyAdapter();
			if (page == 1) {
				// Only the first page checks the count stored under the list key. For example,
				// "1500" shows "Displaying 1000 records of 1500". A missing value or "0" opens an
				// error dialog that finishes the screen. Any count from 1 to 1000 shows the list
				// as it is.
				String recordCount = context.appState.getExtra(context.getListKey());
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
		protected final PagedTask<ServerCustomerListActivity> isSuccess() {
			// A fresh task for the same screen, keeping this task's finish-on-close setting.
			return new CustomerSearchTask(getContext(), isFinishOnClose());
		}

		@Override
		protected final void onSearchComplete() {
			ServerCustomerListActivity context = getContext();
			if (context != null) {
				// The result and completion callbacks both end loading the same way.
				context.endLoading(false);
			}
		}

		@Override
		protected final int getLimit() {
			ServerCustomerListActivity context = getContext();
			// The limit is the current item count, or 0 once the screen is gone.
			return context != null ? context.getItemCount() : 0;
		}
	}
}
