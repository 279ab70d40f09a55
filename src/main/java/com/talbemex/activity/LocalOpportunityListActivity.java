/*
 * Shows the opportunities stored in the local database for the logged-in user and role, and
 * refreshes that store from the server through the nested OpportunitySyncTask. When the task loads
 * page 1, it deletes the stored opportunities and clears the visible list before saving the new
 * page, so both are rebuilt from server data; later pages are saved to the database only. Local
 * reads in fetchPage and sortItems query the database adapter with the login's role internal id
 * and user id. Menu ids 0, 1, 2 and 4 are shared by onCreateOptionsMenu, onPrepareOptionsMenu,
 * handleMenuItem and requiresLicense, and the key "local_opportunity" links the task, the sync
 * flags and the detail screen.
 */
package com.talbemex.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseOpportunityListActivity;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.Opportunity;
import com.galrilin.orchid.business.OpportunityBal;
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
 * Activity to show list of Opportunities which are available in database (Local Database)
 * It allows search locally as well as on server
 *
 */
public class LocalOpportunityListActivity extends BaseOpportunityListActivity
        implements DialogInterface.OnClickListener {

    // Instance variables ...
    private LocalOpportunityListActivity thisActivity;
    /**
     * Passed as the "query" extra when a clicked position holds no opportunity and the server
     * search form is opened instead.
     */
    private String searchQuery;

    /**
     * Custom task class that is used for synchronizing opportunities with the server. See the base
     * class DownloadTask.
     */
    public static final class OpportunitySyncTask
            extends DownloadTask<LocalOpportunityListActivity> {

        /**
         * The refresh flag goes straight to DownloadTask along with the "local_opportunity" key,
         * the same key returned by getListKey and read in onPrepareOptionsMenu.
         */
        public OpportunitySyncTask(final LocalOpportunityListActivity context,
                                final boolean refresh) {
            super(context, refresh, "local_opportunity");
        }

        /**
         * Makes sure the activity has a list adapter before any page is loaded; like every
         * callback in this task it reads the activity through getContext and does nothing with it
         * when that returns null.
         */
        @Override
        protected final void prepare() {

            LocalOpportunityListActivity activity = getContext();
            if (activity != null) {
                activity.ensureAdapter();
            }
        }

        /**
         * Fetches one server page for the login and writes it to the database. For page 1 the
         * order is fetch, delete the user's stored opportunities for that role, clear the list,
         * save the page, then add it to the list; for example a first page of 20 opportunities
         * leaves exactly those 20 stored and shown. For page 2 or later the page is only saved, so
         * the visible list keeps the page-1 items.
         */
        @Override
        protected final ItemResult loadItem(final int index)
                throws ServiceException, ConnectionException {

            LocalOpportunityListActivity activity = getContext();
            ItemResult result = new ItemResult();
            if (activity != null) {
                OpportunityBal bal = new OpportunityBal();
                if (activity.appState.getLogin() != null) {
                    List<Opportunity> items = bal.getOpportunities(
                            ApplicationStateData.getInstance().getLogin(), index);

                    // The delete runs only after getOpportunities has returned, so a
                    // ServiceException or ConnectionException from the fetch leaves the stored
                    // opportunities untouched.
                    if (index == 1) {
                        ApplicationStateData.getInstance().getDbAdapter()
                                .deleteOpportunities(ApplicationStateData.getInstance()
                                                .getLogin().getUserId().toString(), null,
                                        ApplicationStateData.getInstance()
                                                .getLogin().getUserRoleInternalId());
                        if (activity != null) {
                            activity.clearItems();
                        }
                    }
                    // A null or empty page saves nothing; on page 1 the store and the list then
                    // stay empty after the delete above.
                    if (items != null && items.size() > 0) {
                        ApplicationStateData.getInstance().getDbAdapter()
                                .saveOpportunities(items,
                                        ApplicationStateData.getInstance().getLogin().
                                                getUserRoleInternalId(),
                                        ApplicationStateData.getInstance().getLogin().
                                                getUserId().toString());
                    }
                    if (activity != null && index == 1 && items != null) {
                        activity.addItems(items);
                    }
                }
                // The result index comes from getStoredCount, not from the page index that was
                // passed in.
                result.setIndex(this.getStoredCount());
            }
            return result;
        }

        /**
         * Syncs the stored opportunities for the activity's login before finishing the load.
         */
        @Override
        protected final void merge(final TaskResult result) {

            LocalOpportunityListActivity activity = getContext();
            if (activity != null) {
                LocalOpportunityListActivity.getDbAdapter().syncOpportunities(activity.login);
                activity.finishLoad();
            }
        }

        /**
         * A failed download only finishes the load; the sync step in merge is skipped.
         */
        @Override
        protected final void onDownloadFailed() {

            LocalOpportunityListActivity activity = getContext();
            if (activity != null) {
                activity.finishLoad();
            }
        }

        /**
         * After page 1 the adapter is notified so the first page shows while later pages load. The
         * result is true for every index, so stopping the paging is not decided here.
         */
        @Override
        protected final boolean hasNextPage(final int loadedIndex) {

            LocalOpportunityListActivity activity = getContext();
            if (loadedIndex == 1 && activity != null) {
                activity.notifyAdapter();
            }
            return true;
        }

        /**
         * Builds a new sync task for the same activity, passing this task's isFinishOnClose value
         * as the new task's refresh argument.
         */
        @Override
        protected final PagedTask isSuccess() {
            LocalOpportunityListActivity activity = getContext();
            return new LocalOpportunityListActivity.OpportunitySyncTask(activity,
                    this.isFinishOnClose());
        }
    }

    /**
     * Only menu id 1, Add Opportunity, requires a license; every other item returns false.
     */
    @Override
    public final boolean requiresLicense(final MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                return true;
        }

        return false;
    }

    /**
     * A position with no opportunity opens the server search form with the current query.
     * Otherwise the opportunity goes to the detail screen both as an extra and in appState under
     * "local_opportunity", and that screen is started for a result with request code 0.
     */
    @Override
    public final void onItemClicked(final int position) {
        Opportunity item = (Opportunity) getListView().getItemAtPosition(position);
        if (item == null) { // No item: open the server search form
            Intent intent = new Intent(thisActivity,
                    OpportunitySearchFormActivity.class);
            intent.putExtra("query", this.searchQuery);
            startActivity(intent);
        } else {
            Intent intent = new Intent(thisActivity,
                    OpportunityDetailActivity.class);

            intent.putExtra("opportunity", item);
            intent.putExtra("hashKey", "local_opportunity");

            appState.putOpportunity("local_opportunity", item);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Id 0 starts a non-refresh sync only when logged in but notifies the adapter either way; id 2
     * calls clearCache, which the menu labels Cancel Sync; id 4 opens the server search form with
     * an empty company name; id 1 starts the add screen for a result; any other id goes to
     * super.onOptionsItemSelected.
     */
    @Override
    public final boolean handleMenuItem(final MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {

            case 0: {
                if (this.login != null) {
                    this.startSync(false);
                }
                this.notifyAdapter();
                break;
            }

            case 2:
                this.clearCache();
                break;

            case 4: {
                Intent searchWe = new Intent(this,
                        OpportunitySearchFormActivity.class);
                searchWe.putExtra("companyName", "");
                startActivity(searchWe);
                break;
            }
            case 1: {
                Intent add = new Intent(this, OpportunityAddActivity.class);
                startActivityForResult(add, 0);
                break;
            }

            default: {
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }
        return handled;
    }

    @Override
    public final void onInitialize(final Bundle savedState) {

        this.setContentView(R.layout.generic_list_view);

        // Kept for use as the Intent context in onItemClicked.
        this.thisActivity = this;

        ((TextView) findViewById(R.id.topBarText)).setText("Opportunity List");

        // Load the preferences
        this.appState.getDialogProvider(EntityType.OPPORTUNITIES.getLabel());
        // The last result count is set to the opportunities entity id.
        this.appState.setLastResultCount(EntityType.OPPORTUNITIES.getId());

    }

    @Override
    protected final boolean showsRefreshHint() {
        return true;
    }

    @Override
    protected final boolean supportsPaging() {
        return true;
    }

    /**
     * No further local pages are reported, although paging is supported.
     */
    @Override
    protected final boolean hasMorePages() {
        return false;
    }

    /**
     * returns the key for the list that is hosted by this class.
     *
     * @return the key for the list.
     */
    @Override
    protected final String getListKey() {
        return "local_opportunity";
    }

    @Override
    protected final PagedTask<?> createSyncTask(final boolean refresh) {
        return new LocalOpportunityListActivity.OpportunitySyncTask(this, refresh);
    }

    @Override
    protected final boolean isSyncEnabled() {
        return true;
    }

    /**
     * Returns the adapter's opportunity count meta for the login, whereas getTotalCount below
     * counts stored opportunities through countOpportunities.
     */
    @Override
    protected final int getRecordCount(final Login loginData) {
        return ApplicationStateData.getInstance().getDbAdapter()
                .getOpportunityCountMeta(loginData);
    }

    @Override
    protected final int getTotalCount(final Login loginData) {
        return ApplicationStateData
                .getInstance()
                .getDbAdapter()
                .countOpportunities(null, loginData);
    }

    /**
     * Reads page index from the database for the login's role and user id, passing reset and the
     * activity's filterParams field.
     */
    @Override
    protected final List<Opportunity> fetchPage(final int index, final boolean reset,
                                                Map<String, List<String>> filterParams) {
        return ApplicationStateData.getInstance().getDbAdapter()
                .getOpportunities(null, login.getUserRoleInternalId(),
                        login.getUserId().toString(),
                        index, reset, this.filterParams);
    }


    /**
     * Re-reads page 1 with reset true and the current filters, replaces every list item with it
     * and notifies the adapter.
     */
    @Override
    protected final void sortItems() {
        replaceItems(ApplicationStateData
                .getInstance()
                .getDbAdapter()
                .getOpportunities(null, login.getUserRoleInternalId(),
                        login.getUserId().toString(),
                        1, true, filterParams));
        notifyAdapter();
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    /**
     * The four items are added after the base class menu, all in group 0 with order 0; their ids
     * are the ones handleMenuItem switches on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(0, 0, 0, "Refresh").
                setIcon(R.drawable.menu_refresh);

        menu.add(0, 1, 0, "Add Opportunity").
                setIcon(R.drawable.menu_add);

        menu.add(0, 2, 0, "Cancel Sync").
                setIcon(R.drawable.menu_cancel);

        menu.add(0, 4, 0, "Search at Server").
                setIcon(R.drawable.menu_search);
        return true;
    }

    /**
     * While the "local_opportunity" one-time flag is set, Refresh is hidden and Cancel Sync shown,
     * enabled under that title only while getFlag for the same key is true and otherwise disabled
     * as "Canceling Sync ...". With the one-time flag clear, Refresh is shown and Cancel Sync
     * hidden. Nothing changes when item 0 is absent.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem refresh = menu.findItem(0);
        MenuItem cancel = menu.findItem(2);
        if (refresh != null) {
            if (appState.isOneTimeFlagSet("local_opportunity")) {
                refresh.setVisible(false);
                refresh.setEnabled(false);

                cancel.setVisible(true);
                if (appState.getFlag("local_opportunity")) {
                    cancel.setTitle("Cancel Sync");
                    cancel.setEnabled(true);
                } else {
                    cancel.setTitle("Canceling Sync ...");
                    cancel.setEnabled(false);
                }
            } else {
                refresh.setVisible(true);
                refresh.setEnabled(true);

                cancel.setVisible(false);
                cancel.setEnabled(false);
            }
        }
        return true;
    }
}
