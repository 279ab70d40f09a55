/*
 * Lists the user's locally stored contacts page by page from the database and refreshes them from
 * the server with ContactSyncTask. A refresh starts the task, which downloads pages through
 * ContactService. On the first page it replaces the stored contacts, then inserts each page and
 * shows the first one at once. When the download ends, merge syncs the database and finishes
 * loading, and shows a message if the list is still empty. The one-time flag and the plain flag
 * read under "local_contact" decide whether the menu offers Refresh or Cancel Sync.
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

public class LocalContactListActivity extends BaseContactListActivity {

	private LocalContactListActivity thisActivity;

	private String query;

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
		// Reloads page 1 from the database with the current filterParams, replaces what is shown,
		// then notifies the adapter so the list redraws.
		replaceItems(ApplicationStateData.getInstance().getDbAdapter().getContacts(null,
				login.getUserRoleInternalId(), login.getUserId().toString(), 1, true, filterParams));
		notifyAdapter();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, "Refresh").setIcon(R.drawable.menu_refresh);
		menu.add(0, 1, 0, "Add Contact").setIcon(R.drawable.menu_add);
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
			// Three menu states: with the one-time flag for "local_contact" set, Refresh is hidden
			// and Cancel shows, and Cancel is enabled only while getFlag is also true; otherwise
			// it reads "Canceling Sync ..." and is disabled. With the flag clear, Refresh shows
			// and Cancel is hidden.
			if (appState.isOneTimeFlagSet("local_contact")) {
				refreshItem.setVisible(false);
				refreshItem.setEnabled(false);
				cancelItem.setVisible(true);
				if (appState.getFlag("local_contact")) {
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

			AppLog.info("contact", "contact refresh");
			// Sync starts only when there is a login, but the adapter is notified in either case.
			if (login != null) {
				startSync(false);
			}
			notifyAdapter();
			break;
		case 1:

			Intent intentContact = new Intent(this, ContactAddActivity.class);
			startActivityForResult(intentContact, 0);
			break;
		case 2:
			this.clearCache();
			break;
		case 4:

			Intent intentSearch = new Intent(this,
					ContactSearchFormActivity.class);
			intentSearch.putExtra("name", "");
			startActivity(intentSearch);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public final boolean requiresLicense(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case 1:
			handled = true;
			break;
		}
		return handled;
	}

	@Override
	protected final int getTotalCount(Login login) {
		return ApplicationStateData.getInstance().getDbAdapter().countContacts(null, login);
	}

	@Override
	protected final int getRecordCount(Login login) {
		return ApplicationStateData.getInstance().getDbAdapter().getContactCountMeta(login);
	}

	@Override
	protected final List<Contact> fetchPage(int pageIndex, boolean useCache,
			Map<String, List<String>> filterCriteria) {
		// Reads page pageIndex of the user's contacts from the database for the login's role and
		// user id; useCache is passed through.
		return 
			ApplicationStateData.getInstance().getDbAdapter().getContacts(
				null,
				login.getUserRoleInternalId(), login.getUserId().toString(), pageIndex, useCache, filterParams);
		}

	@Override
	protected final PagedTask<?> createSyncTask(boolean clearCache) {
		return new ContactSyncTask(this, clearCache);
	}

	/**
	 * Download task keyed "local_contact", the same key the menu state reads. getContext can yield
	 * null, so every callback except isSuccess checks the activity before using it.
	 */
	public static final class ContactSyncTask extends DownloadTask<LocalContactListActivity> {

		public ContactSyncTask(LocalContactListActivity context,
				boolean clearCache) {
			super(context, clearCache, "local_contact");
		}

		@Override
		protected final ItemResult loadItem(int page) throws ServiceException,
				ConnectionException {

			LocalContactListActivity activity = getContext();
			// Returned empty when there is no activity; otherwise its index is set to
			// getStoredCount().
			ItemResult itemResult = new ItemResult();

			if (activity != null) {
				ContactService contactService = new ContactService();

				List<Contact> items = null;

				if (activity.appState.getLogin() != null) {
					items = contactService.fetchContacts(
							ApplicationStateData.getInstance().getLogin(), Integer.valueOf(page));
					// Before the first page is inserted, the user's stored contacts for this role
					// are deleted and the shown items are cleared, so page 1 replaces the old data
					// instead of adding to it; later pages only append to the database.
					if (page == 1) {
						ApplicationStateData.getInstance()
								.getDbAdapter()
								.deleteContact(
										ApplicationStateData.getInstance()
												.getLogin().getUserId()
												.toString(),
										null,
										ApplicationStateData
												.getInstance().getLogin()
												.getUserRoleInternalId());

						if (activity != null) {
							activity.clearItems();
						}
					}

					activity.appState.getDbAdapter()
							.insertContacts(items,
									ApplicationStateData.getInstance()
											.getLogin().getUserRoleInternalId(),
									ApplicationStateData.getInstance()
											.getLogin().getUserId().toString());

					// Only page 1 goes straight into the visible list; hasNextPage notifies the
					// adapter for that page and returns true for every page.
					if (activity != null && page == 1 && items != null) {
						activity.addItems(items);
					}
				}
				itemResult.setIndex(this.getStoredCount());
			}
			return itemResult;
		}

		@Override
		protected final boolean hasNextPage(int page) {
			LocalContactListActivity activity = getContext();

			if (page == 1 && activity != null) {
				activity.notifyAdapter();
			}

			return true;
		}

		@Override
		protected final void prepare() {
			LocalContactListActivity activity = getContext();
			if (activity != null) {
				activity.ensureAdapter();
			}
		}

		@Override
		protected final void merge(TaskResult syncResult) {
			LocalContactListActivity activity = getContext();
			if (activity != null) {
				// After the download, syncContacts runs on the database for the login before
				// finishLoad; an empty list then shows "No Contacts found" in infoTextView.
				LocalContactListActivity.getDbAdapter().syncContacts(activity.login);
				activity.finishLoad();

				 if (activity.getItemCount() == 0) {
						TextView empTextView = (TextView) activity.findViewById(R.id.infoTextView);

						empTextView.setVisibility(View.VISIBLE);
						empTextView.setText("No Contacts found");
					}
			}
		}

		@Override
		protected final void onDownloadFailed() {
			LocalContactListActivity activity = getContext();
			if (activity != null) {
				// A failed download still calls finishLoad, so loading ends.
				activity.finishLoad();
			}
		}

		@Override
		protected final PagedTask isSuccess() {
			LocalContactListActivity activity = getContext();
			// Builds a fresh task for the same activity and passes isFinishOnClose() as its
			// clearCache argument.
			return new ContactSyncTask(activity, isFinishOnClose());
		}
	}

	@Override
	public final void onItemClicked(int pos) {

		Contact item = (Contact) getListView().getItemAtPosition(pos);

		// A position with no Contact item opens the search form instead of a detail screen.
		if (item == null) {
			Intent intent = new Intent(thisActivity, ContactSearchFormActivity.class);
			intent.putExtra("query", query);
			startActivity(intent);
		} else {

			Intent intent = new Intent(thisActivity, ContactDetailActivity.class);
			intent.putExtra("contact", item);
			// The list position travels with the contact, which is also stored in app state under
			// "local_contact".
			intent.putExtra("contactListPosition", pos);

			intent.putExtra("hashKey", "local_contact");
			appState.putContact("local_contact", item);
			startActivityForResult(intent, 0);

		}
	}

	@Override
	public final void onInitialize(Bundle savedBundle) {
		setContentView(R.layout.generic_list_view);
		thisActivity = this;
		((TextView) findViewById(R.id.topBarText))
				.setText("Contact List");

		// The page index and the last result count are both set from the CONTACTS entity type id.
		appState.setPageIndex(
				EntityType.CONTACTS.getId());
		appState.setLastResultCount(
				EntityType.CONTACTS.getId());
		login = appState.getLogin();

	}

	@Override
	protected final String getListKey() {
		return "local_contact";
	}
}
