/*
 * Searches the server for contacts matching a name passed in as an extra, and lists them without
 * storing them. The overrides put the base list class into search-only mode: sync, paging and
 * loading are off, and the local count and page methods return zero or null. createSyncTask
 * supplies the ContactSearchTask that fetches the results. onInitialize builds the navigation bar,
 * reads the login and name, and starts that task. Each page of results is appended to the screen's
 * items. The first page then decides between a too-many-results note, an empty-result dialog or
 * plain display.
 */
package com.talbemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseContactListActivity;
import com.galrilin.orchid.beans.Contact;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.business.ContactService;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.ItemResult;
import com.galrilin.orchid.task.PagedTask;
import com.galrilin.orchid.task.SearchTask;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.NavigationBar;

import java.util.List;
import java.util.Map;

/**
 * Server-side contact search by name, keyed "server_contact"; results are shown, not stored.
 */
public class ServerContactListActivity extends BaseContactListActivity {
	/**
	 * The screen itself, set in onInitialize and passed to the navigation bar.
	 */
	private ServerContactListActivity activity;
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
		return "server_contact";
	}

	@Override
	protected final boolean shouldClearCache() {
		return true;
	}

	@Override
	public final void onItemClicked(int pos) {
		Contact item = (Contact) getListView().getItemAtPosition(pos);
		Intent intent = new Intent(this, ContactDetailActivity.class);
		intent.putExtra("contact", item);
		intent.putExtra("contactListPosition", pos);
		// Searched contacts are not stored locally, so the detail screen opens their companies
		// from the server.
		intent.putExtra("isSearched", true);
		intent.putExtra("hashKey", "server_contact");
		// The contact is stored in shared state under the same key sent as hashKey.
		appState.putContact("server_contact", item);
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
	protected final List<Contact> fetchPage(int pageIndex, boolean useCache,
			Map<String, List<String>> filterCriteria) {
		return null;
	}

	@Override
	protected final PagedTask<?> createSyncTask(boolean fireAndForget) {
		return new ContactSearchTask(this, fireAndForget);
	}

	@Override
	public final boolean requiresLicense(MenuItem item) {
		// Only the Add Contact item, id 1, needs a licence. The id matches the one added in
		// onCreateOptionsMenu.
		return item.getItemId() == 1;
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case 1:
			startActivityForResult(new Intent(this, ContactAddActivity.class), 0);
			break;
		default:
			// Other ids go to the inherited onOptionsItemSelected, and its result is returned.
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Added after the base menu, with id 1, which both handleMenuItem and requiresLicense
		// check.
		menu.add(Menu.NONE, 1, Menu.NONE, "Add Contact").setIcon(R.drawable.menu_add);
		return true;
	}

	@Override
	protected final boolean hasMorePages() {
		return false;
	}

	@Override
	public final void onInitialize(Bundle savedBundle) {
		setContentView(R.layout.search);
		activity = this;
		((TextView) findViewById(R.id.topBarText)).setText("Contact List");
		NavigationBar.buildNavigation(activity);

		// login must be set before startSync, because the search task's constructor reads it for
		// the list threshold.
		login = appState.getLogin();
		// The name extra is required, because getExtras is read without a null check.
		name = getIntent().getExtras().getString("name");
		ensureAdapter();
		startSync(true);
	}

	static final class ContactSearchTask extends SearchTask<ServerContactListActivity> {

		public ContactSearchTask(ServerContactListActivity context, boolean fireAndForget) {
			super(context, fireAndForget, "server_contact", ServerContactListActivity.getDbAdapter().getListThreshold(context.login));
		}

		@Override
		protected final ItemResult searchItem(int page) throws ServiceException, ConnectionException {
			ServerContactListActivity context = getContext();
			ItemResult result = new ItemResult();
			if (context != null) {
				// The page number is forwarded unchanged to searchContacts with the login and
				// name. A null reply adds nothing.
				List<Contact> contacts = new ContactService().searchContacts(context.login, context.name, page);
				if (contacts != null) {
					context.addItems(contacts);
				}
				result.setIndex(getStoredCount());
			}
			return result;
		}

		@Override
		protected final void onSearchResult() {
			ServerContactListActivity context = getContext();
			if (context != null) {
				context.endLoading(false);
			}
		}

		@Override
		protected final boolean hasNextPage(int page) {
			ServerContactListActivity context = getContext();
			if (context == null) {
				return false;
			}
			context.notifyAdapter();
			// Only the first page is judged, using the record count kept in appState under
			// "server_contact". For example, "2500" shows the note that 1000 of 2500 are
			// displayed. A missing value or "0" opens an error dialog that finishes the screen.
			// Any count from 1 to 1000 shows the list with no message.
			if (page == 1) {
				String recordCount = context.appState.getExtra("server_contact");
				if (recordCount != null && Integer.parseInt(recordCount) > 1000) {
					TextView textView = (TextView) context.findViewById(R.id.infoTextView);
					textView.setVisibility(View.VISIBLE);
					textView.setText("Your search returned too many results. Displaying 1000 records of " + recordCount);
				} else if (recordCount == null || Integer.parseInt(recordCount) == 0) {
					DialogHelper.showMessageWithFinish(context, "Error", "No result found.", true);
				}
			}
			// Returns true whenever the screen still exists, and false only once it is gone.
			return true;
		}

		@Override
		protected final PagedTask<ServerContactListActivity> isSuccess() {
			// Builds a fresh task for the same screen and keeps this task's finish-on-close
			// setting.
			return new ContactSearchTask(getContext(), isFinishOnClose());
		}

		@Override
		protected final void onSearchComplete() {
			ServerContactListActivity context = getContext();
			if (context != null) {
				// The result and completion callbacks both end loading the same way.
				context.endLoading(false);
			}
		}

		@Override
		protected final int getLimit() {
			ServerContactListActivity context = getContext();
			// The limit is the number of items the screen already holds, or 0 once the screen is
			// gone.
			return context != null ? context.getItemCount() : 0;
		}
	}
}
