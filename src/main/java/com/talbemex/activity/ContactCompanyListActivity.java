/*
 * Shows the companies linked to one contact, named by the "contactId" extra, reading them from the
 * local database first and downloading them page by page from the sync service when none are
 * stored. When the one-time flag for the key "company_list" plus the contact id is set in the
 * shared application state, initialize reattaches the adapter the loader stored under that key
 * instead of querying again. The nested loader replaces the stored rows on page 1 and appends each
 * later page to both the database and the activity's list. When the loader finishes or fails, it
 * hides the progress bar and publishes the list to the application state, where the search screen
 * reads it. The options menu swaps Refresh and Cancel Sync based on that same flag.
 */
package com.talbemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterListActivity;
import com.galrilin.orchid.adapter.ContactCompanyAdapter;
import com.galrilin.orchid.beans.ContactCompany;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.business.ContactCompanyService;
import com.galrilin.orchid.task.DownloadTask;
import com.galrilin.orchid.task.ItemResult;
import com.galrilin.orchid.task.PagedTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.ConnectivityChecker;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.NavigationBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactCompanyListActivity  extends MasterListActivity {

	  private ProgressBar progressBar;

	  /**
	   * Rows shown by the adapter; the loader clears and refills this same list object, so an
	   * adapter built over it sees new rows after notifyDataSetChanged. It stays null when
	   * initialize reattaches a stored adapter.
	   */
	  private List<ContactCompany> companies;

	  /**
	   * Also part of the key that names this contact's sync flags and stored adapter.
	   */
	  private String contactId;

	  private ContactCompanyAdapter adapter;

	  private ContactCompanyListActivity activity2;

	  private DBAdapter dataAccess;

	  public ContactCompanyListActivity() {
	    super(false);
	  }

	  @Override
	  public final void initialize(Bundle state) {
	    setContentView(R.layout.contact_company_list_view);

	    this.activity2 = this;
	    this.dataAccess = ApplicationStateData.getInstance().getDbAdapter();

	    NavigationBar.buildNavigation(this);
	    ((TextView) this.findViewById(R.id.topBarText)).setText("Company List");

	    Login loggedInUser = this.appState.getLogin();

	    // Requires the launching intent to carry extras with a "contactId" entry.
	    contactId = (String) getIntent().getExtras().getSerializable("contactId");

	    // The menu also treats this one-time flag as a sync in progress; when it is set, the
	    // adapter that prepare() stored under the same key is reattached and the progress bar
	    // shown, with no database query.
	    if (this.appState.isOneTimeFlagSet("company_list"+contactId)) {
	      this.adapter = (ContactCompanyAdapter) this.appState.getAdapter("company_list"+contactId);
	      progressBar = (ProgressBar) findViewById(R.id.topBarProgress);
	      progressBar.setVisibility(View.VISIBLE);
	      adapter.notifyDataSetChanged();
	      this.setListAdapter(this.adapter);
	    } else {
	      // Local rows are scoped by user id, role and contact; a null result becomes an empty
	      // list so the loader can add to it later.
	      this.companies = this.dataAccess.getContactCompanies(loggedInUser.getUserId().toString(),loggedInUser.getUserRoleInternalId(), contactId);
	      if (this.companies == null) {
	        this.companies = new ArrayList<ContactCompany>();
	      }
	      if (companies == null || companies.size() == 0) {
	        // No Local Data Found
	        ConnectivityChecker cm = ConnectivityChecker.getInstance();
	        if (!cm.isNetworkAvailable(this.activity2)) {
	          DialogHelper.showMessageWithFinish(ContactCompanyListActivity.this, "Error", "No Network Available. Please Try Later.", true);
	        } else {
	          // The adapter is built over the empty list so the screen has a list to show
	          // before the loader replaces it in prepare().
	          if (adapter == null) {
	            this.adapter = new ContactCompanyAdapter(this, companies);
	            this.setListAdapter(this.adapter);
	          }
	          // With automatic sync the loader starts with forceSync true; otherwise the user is
	          // told to use Refresh, which starts it with false.
	          if (this.dataAccess.isAutoStartSyncEnabled(this.appState.getLogin())) {
	            new CompanyListLoader(this, true).start();
	          } else {
	            TextView infotext = (TextView) this.findViewById(R.id.infoTextView);
	            infotext.setVisibility(View.VISIBLE);
	            infotext.setText("No Companies found. If you want to sync your list please press refresh from menu");
	          }
	        }
	      } else {
	        // Local rows found: they are shown and published to the application state for the
	        // search screen, and no download is started.
	        this.adapter = new ContactCompanyAdapter(this.activity2, companies);
	        this.setListAdapter(this.adapter);
	        this.appState.setContactCompanies(this.companies);

	      }
	    }
	  }

	  /**
	   * Paged download for one contact, keyed by "company_list" plus the contact id so the flags,
	   * the stored adapter and the menu state all refer to the same sync. Each hook fetches the
	   * activity through getContext() and skips its work when that is null.
	   */
	  static final class CompanyListLoader extends DownloadTask<ContactCompanyListActivity> {

	    DBAdapter dataStore;
	    String contactId;

	    public CompanyListLoader(ContactCompanyListActivity activity, boolean forceSync) {
	      // This key must match the string built in initialize, onPrepareOptionsMenu and
	      // handleMenuItem.
	      super(activity, forceSync, "company_list" + activity.contactId);
	      // Copied at construction so loadItem can build its request from it.
	      this.contactId = activity.contactId;
	      this.dataStore = ContactCompanyListActivity.getDbAdapter();
	    }

	    /**
	     * Fetches one page, sending the contact id and page number as request parameters. A null
	     * response leaves the database and the list untouched; every non-null page is inserted
	     * into the database and appended to the activity's list.
	     */
	    @Override
	    protected final ItemResult loadItem(int page) throws ServiceException, ConnectionException {

	      ContactCompanyListActivity activity = this.getContext();
	      ItemResult result = new ItemResult();

	      if (activity != null) {
	        ContactCompanyService contactCompanyService = new ContactCompanyService();
	        HashMap<String, String> params = new HashMap<String, String>();

	        params.put("url", "https://sync.example/live_3_4/index.php?");
	        params.put("contact_id", contactId);
	        params.put("current_page", String.valueOf(page));

	        List<ContactCompany> companies = contactCompanyService.fetchContactCompanies(activity.appState.getLogin(), params);
	        AppLog.verbose("CompanyListActivity", "Got ArrayList object");

	        if (companies != null) {
	          // Page 1 first deletes this user, role and contact's stored rows and clears the
	          // on-screen list, so a refresh replaces rows instead of duplicating them. Example: a
	          // refresh over pages 1, 2 and 3 wipes the old rows on page 1 and inserts its own,
	          // then pages 2 and 3 only append.
	          if (page == 1) {
	            dataStore.deleteContactCompanies(activity.appState.getLogin().getUserId().toString(),activity.appState.getLogin().getUserRoleInternalId(), contactId);
	            if (activity != null && activity.companies != null) {
	              activity.companies.clear();
	            }
	          }
	          dataStore.insertContactCompanies(companies, contactId, activity.appState.getLogin().getUserId().toString(),activity.appState.getLogin().getUserRoleInternalId());
	          if (activity != null) {
	            activity.companies.addAll(companies);
	          }
	        }

	        // The index comes from the task's getStoredCount(), not from the size of this page.
	        result.setIndex(this.getStoredCount());
	      }

	      return result;
	    }

	    /**
	     * Shows the progress bar, hides the info text and builds a fresh adapter over the
	     * activity's list. It stores that adapter in the application state under the task key,
	     * which is what initialize reattaches while the flag for this key is set.
	     */
	    @Override
	    protected final void prepare() {
	      ContactCompanyListActivity activity = this.getContext();
	      if (activity != null) {
	        activity.progressBar = (ProgressBar) activity.findViewById(R.id.topBarProgress);
	        activity.progressBar.setVisibility(View.VISIBLE);
	        TextView infotext = (TextView) activity.findViewById(R.id.infoTextView);
	        infotext.setVisibility(View.GONE);
	        activity.adapter = new ContactCompanyAdapter(activity, activity.companies);
	        activity.setListAdapter(activity.adapter);
	        activity.appState.putAdapter(this.getKey(), activity.adapter);
	      }
	    }

	    /**
	     * Shows the no-company message only when the whole list ended up empty. It then refreshes
	     * the list and hides progress, which also publishes the list for searching.
	     */
	    @Override
	    protected final void merge(TaskResult result) {
	      ContactCompanyListActivity activity = this.getContext();
	      if (activity != null) {
	        if (activity.companies == null || activity.companies.size() == 0) {
	          TextView infotext = (TextView) activity.findViewById(R.id.infoTextView);
	          infotext.setVisibility(View.VISIBLE);
	          infotext.setText("No Company found for this Contact.");
	        }
	        activity.adapter.notifyDataSetChanged();
	        this.getKey();
	        activity.hideSyncProgress();
	      }
	    }

	    /**
	     * Rows already loaded stay in place; it only hides progress and republishes the list.
	     */
	    @Override
	    protected final void onDownloadFailed() {
	      ContactCompanyListActivity activity = this.getContext();
	      if (activity != null) {
	        this.getKey();
	        activity.hideSyncProgress();
	      }
	    }

	    /**
	     * Returns a new loader for the same activity and key, passing isFinishOnClose() as its
	     * second constructor argument.
	     */
	    @Override
	    protected final PagedTask isSuccess() {
	      return new CompanyListLoader(this.getContext(), this.isFinishOnClose());
	    }

	    /**
	     * Refreshes the list after each page so rows appear as they arrive; the return value is
	     * true for every page.
	     */
	    @Override
	    protected final boolean hasNextPage(int currentPage) {
	      ContactCompanyListActivity activity = this.getContext();
	      if (activity != null) {
	        activity.adapter.notifyDataSetChanged();
	      }
	      return true;
	    }
	  }

	  /**
	   * Passes name, address and url as separate extras and the whole ContactCompany under
	   * "customer", so that bean must be Serializable or Parcelable for putExtra to accept it.
	   */
	  @Override
	  public final void onItemClicked(int index) {

	    ContactCompany companySelected = (ContactCompany) this.getListView().getItemAtPosition(index);
	    Intent contactCompanyDetailIntent = new Intent(ContactCompanyListActivity.this, CompanyDetailActivity.class);
	    contactCompanyDetailIntent.putExtra("name", companySelected.getName());
	    contactCompanyDetailIntent.putExtra("address", companySelected.getAddress());
	    contactCompanyDetailIntent.putExtra("url", companySelected.getUrl());
	    contactCompanyDetailIntent.putExtra("customer", companySelected);
	    startActivity(contactCompanyDetailIntent);

	  }

	  /**
	   * Menu ids 0, 2 and 3 are matched by number in onPrepareOptionsMenu and handleMenuItem.
	   */
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    menu.add(Menu.NONE, 0, Menu.NONE, "Refresh").setIcon(R.drawable.menu_refresh);
	    menu.add(Menu.NONE, 2, Menu.NONE, "Cancel Sync").setIcon(R.drawable.menu_cancel);
	    menu.add(Menu.NONE, 3, Menu.NONE, "Search").setIcon(R.drawable.menu_search);
	    return (true);
	  }

	  /**
	   * Refresh and Cancel Sync never show together. While the one-time flag for this contact is
	   * set, Refresh is hidden and Cancel Sync shows. The plain flag then tells whether cancel has
	   * been asked for: when it is false, the item reads "Canceling Sync ..." and is disabled.
	   */
	  @Override
	  public boolean onPrepareOptionsMenu(Menu menu) {
	    super.onPrepareOptionsMenu(menu);

	    MenuItem refreshMenu = menu.findItem(0);
	    MenuItem cancelSyncMenu = menu.findItem(2);

	    if (refreshMenu != null) {
	      if (this.appState.isOneTimeFlagSet("company_list" + this.contactId)) {
	        refreshMenu.setVisible(false);
	        refreshMenu.setEnabled(false);
	        cancelSyncMenu.setVisible(true);
	        if (this.appState.getFlag("company_list" + this.contactId)) {
	          cancelSyncMenu.setTitle("Cancel Sync");
	          cancelSyncMenu.setEnabled(true);
	        } else {
	          cancelSyncMenu.setTitle("Canceling Sync ...");
	          cancelSyncMenu.setEnabled(false);
	        }
	      } else {
	        refreshMenu.setVisible(true);
	        refreshMenu.setEnabled(true);
	        cancelSyncMenu.setVisible(false);
	        cancelSyncMenu.setEnabled(false);
	      }
	    }

	    return (true);
	  }

	  /**
	   * Refresh (0) clears the info text and starts a loader with forceSync false, and Search (3)
	   * opens the system search. Cancel Sync (2) sets this contact's flag false, which
	   * onPrepareOptionsMenu then shows as canceling, and passes on to the default handler.
	   */
	  @Override
	  public final boolean handleMenuItem(MenuItem item) {
	    switch (item.getItemId()) {
	    case 0:
	      TextView infotext = (TextView) findViewById(R.id.infoTextView);
	      infotext.setText("");
	      infotext.setVisibility(View.GONE);
	      new CompanyListLoader(this, false).start();
	      if (adapter != null) {
	        adapter.notifyDataSetChanged();
	      }
	      return true;
	    case 3:
	      onSearchRequested();
	      return true;
	    case 2:
	      this.appState.setFlagFalse("company_list" + this.contactId);
	      // falls through to the default handling
	    default:
	      return super.onOptionsItemSelected(item);
	    }
	  }

	  /**
	   * Called at the end of both merge and onDownloadFailed. Besides hiding the bar, it publishes
	   * the current list to the application state, which the search screen filters.
	   */
	  protected final void hideSyncProgress() {
	    progressBar = (ProgressBar) findViewById(R.id.topBarProgress);
	    progressBar.setVisibility(View.GONE);
	    this.appState.setContactCompanies(this.companies);
	  }

	  @Override
	  public final boolean requiresLicense(MenuItem item) {
	    return false;
	  }

	}
