/*
 * Shows the quotes stored in the local database for the logged-in user and role, and rebuilds that
 * store from the server through the nested QuoteSyncTask. Page 1 of the task deletes the stored
 * quotes and clears the visible list before saving, later pages are only saved, and when the
 * finished sync leaves the list empty an info text says so. Local reads in fetchPage and sortItems
 * query the database adapter with the login's role internal id and user id. Menu ids 0, 2 and 4
 * link onCreateOptionsMenu, onPrepareOptionsMenu and handleMenuItem, and "local_quote" keys the
 * task, the flags and the detail screen.
 */
package com.talbemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseQuoteListActivity;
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

/**
 * Activity to show list of Quotes which are available in database (Local Database)
 *
 * It allows search locally as well as on server
 *
 */
public class LocalQuoteListActivity extends BaseQuoteListActivity {

    // Instance variables ...
    private LocalQuoteListActivity thisActivity;
    /**
     * Sent as the "query" extra when a clicked position has no quote.
     */
    private String searchQuery;

    /**
     * Custom task class that is used for synchronizing quotes with the server. See the base
     * class DownloadTask.
     */
    public static final class QuoteSyncTask
            extends DownloadTask<LocalQuoteListActivity> {

        /**
         * Passes the refresh flag and the "local_quote" key, which matches getListKey and the flag
         * read in onPrepareOptionsMenu.
         */
        public QuoteSyncTask(final LocalQuoteListActivity context,
                                final boolean refresh) {
            super(context, refresh, "local_quote");
        }

        /**
         * Makes sure the activity has a list adapter before loading; like every callback here it
         * does nothing when getContext returns null.
         */
        @Override
        protected final void prepare() {

            LocalQuoteListActivity activity = getContext();
            if (activity != null) {
                activity.ensureAdapter();
            }
        }

        /**
         * Fetches one server page and stores it. On page 1 the user's stored quotes for the role
         * are deleted and the list cleared first, then the page is saved and shown; for example a
         * first page of 15 quotes leaves those 15 stored and listed. Later pages are saved but not
         * added to the list. With no login nothing is fetched and only the stored count is
         * returned.
         */
        @Override
        protected final ItemResult loadItem(final int index)
                throws ServiceException, ConnectionException {

            LocalQuoteListActivity activity = getContext();
            ItemResult result = new ItemResult();
            if (activity != null) {
                QuoteBal bal = new QuoteBal();
                if (activity.appState.getLogin() != null) {
                    List<Quote> items = bal.getQuotes(ApplicationStateData.getInstance().getLogin(), index);

                    // The delete follows the fetch, so an exception from getQuotes leaves the
                    // stored quotes in place.
                    if (index == 1) {
                        ApplicationStateData.getInstance()
                                .getDbAdapter()
                                .deleteQuotes(ApplicationStateData
                                        .getInstance().getLogin().getUserId().toString(), null,
                                        ApplicationStateData.getInstance().getLogin().
                                                getUserRoleInternalId());

                        if (activity != null) {
                            activity.clearItems();
                        }
                    }

                    // Saves whatever the page returned, using the role and user id from the
                    // activity's login field rather than from the application state.
                    ApplicationStateData.getInstance().getDbAdapter().saveQuotes(items,
                            activity.login.getUserRoleInternalId(), activity.login.getUserId().toString());

                    if(activity != null && index == 1 && items != null) {
                        activity.addItems(items);
                    }
                }
                result.setIndex(this.getStoredCount());
            }
            return result;
        }

        /**
         * Syncs the stored quotes for the activity's login and finishes the load; if the list then
         * holds no items, the info text is made visible with "No Quotes found".
         */
        @Override
        protected final void merge(final TaskResult result) {

            LocalQuoteListActivity activity = getContext();
            if (activity != null) {
                LocalQuoteListActivity.getDbAdapter().syncQuotes(activity.login);
                activity.finishLoad();
                if(activity.getItemCount() == 0) {
                    TextView tv = (TextView)activity.findViewById(R.id.infoTextView);
                    tv.setVisibility(View.VISIBLE);
                    tv.setText("No Quotes found");
                }
            }
        }

        /**
         * A failed download only finishes the load, so neither the sync nor the empty-list message
         * runs.
         */
        @Override
        protected final void onDownloadFailed() {

            LocalQuoteListActivity activity = getContext();
            if (activity != null) {
                activity.finishLoad();
            }
        }

        /**
         * Notifies the adapter after page 1 so it shows while loading continues; the true result
         * does not depend on the index.
         */
        @Override
        protected final boolean hasNextPage(final int loadedIndex) {

            LocalQuoteListActivity activity = getContext();
            if (loadedIndex == 1 && activity != null) {
                activity.notifyAdapter();
            }
            return true;
        }

        /**
         * Returns a fresh task for the same activity, passing this task's isFinishOnClose value as
         * its refresh argument.
         */
        @Override
        protected final PagedTask isSuccess() {
            LocalQuoteListActivity activity = getContext();
            return new LocalQuoteListActivity.QuoteSyncTask(activity, this.isFinishOnClose());
        }
    }

    /**
     * Only menu id 1 requires a license; this screen's own menu does not add that id.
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
     * A position with no quote opens the server search form with the query. Otherwise the quote is
     * passed as an extra with its position under "contactListPosition", stored in appState under
     * "local_quote", and the detail screen is started for a result with request code 0.
     */
    @Override
    public final void onItemClicked(final int position) {
        Quote item = (Quote)getListView().getItemAtPosition(position);
        if(item == null) { // No item: open the server search form
            Intent intent = new Intent(thisActivity,
                    QuoteSearchFormActivity.class);
            intent.putExtra("query", this.searchQuery);
            startActivity(intent);
        } else {
            Intent intent = new Intent(thisActivity,
                    QuoteDetailActivity.class);

            intent.putExtra("quote", item);
            intent.putExtra("contactListPosition", position);
            intent.putExtra("hashKey", "local_quote");

            appState.putQuote("local_quote", item);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Id 0 logs, starts a non-refresh sync when logged in and notifies the adapter either way; id
     * 2 calls clearCache, the menu's Cancel Sync; id 4 opens the server search form with an empty
     * company name; other ids go to super.onOptionsItemSelected.
     */
    @Override
    public final boolean handleMenuItem(final MenuItem item) {
        boolean handled = true;
        switch(item.getItemId()) {

            case 0: {
                AppLog.info("contact", "contact refresh");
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
                Intent searcWe = new Intent(this,
                        QuoteSearchFormActivity.class);
                searcWe.putExtra("companyName", "");
                startActivity(searcWe);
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

        this.thisActivity = this;

        ((TextView)findViewById(R.id.topBarText)).setText("Quote List");

        // Load the preferences
        this.appState.getDialogProvider(EntityType.QUOTES.getLabel());
        this.appState.setLastResultCount(EntityType.QUOTES.getId());

        // Setting login here gives fetchPage, sortItems and the sync task the role and user id
        // they read.
        this.login = appState.getLogin();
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
        return "local_quote";
    }

    @Override
    protected final PagedTask<?> createSyncTask(final boolean refresh) {
        return new LocalQuoteListActivity.QuoteSyncTask(this, refresh);
    }

    @Override
    protected final boolean isSyncEnabled() {
        return true;
    }

    /**
     * Returns the adapter's quote count meta for the login, whereas getTotalCount below counts
     * stored quotes through countQuotes.
     */
    @Override
    protected final int getRecordCount(final Login loginData) {
        return ApplicationStateData.getInstance().getDbAdapter().getQuoteCountMeta(loginData);
    }

    @Override
    protected final int getTotalCount(final Login loginData) {
        return ApplicationStateData
                .getInstance()
                .getDbAdapter()
                .countQuotes(null, loginData);
    }

    /**
     * Reads page index for the login's role and user id with reset, passing the activity's
     * filterParams field.
     */
    @Override
    protected final List<Quote> fetchPage(final int index, final boolean reset,
                                             Map<String, List<String>> filterParms) {
        return ApplicationStateData.getInstance().getDbAdapter()
                .getQuotes(null, login.getUserRoleInternalId(), login.getUserId().toString(),
                        index, reset, filterParams);
    }

    /**
     * Re-reads page 1 with reset true and the current filters, replaces all list items with it and
     * notifies the adapter.
     */
    @Override
    protected final void sortItems() {
        replaceItems(ApplicationStateData
                .getInstance()
                .getDbAdapter()
                .getQuotes(null, login.getUserRoleInternalId(), login.getUserId().toString(),
                        1, true, filterParams));
        notifyAdapter();
    }

    /**
     * Adds Refresh, Cancel Sync and Search at Server after the base menu, all in group 0 with
     * order 0.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(0, 0, 0, "Refresh").
                setIcon(R.drawable.menu_refresh);

        menu.add(0, 2, 0, "Cancel Sync").
                setIcon(R.drawable.menu_cancel);

        menu.add(0, 4, 0, "Search at Server").
                setIcon(R.drawable.menu_search);

        return true;
    }

    /**
     * While a sync is in progress, Refresh is hidden and Cancel Sync shown, enabled under that
     * title only while getFlag("local_quote") is true and otherwise disabled as "Canceling Sync
     * ..."; with no sync running the visibility is reversed. Nothing changes when item 0 is
     * absent.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem refresh = menu.findItem(0);
        MenuItem cancel = menu.findItem(2);
        if (refresh != null) {
            // Sync state comes from isSyncInProgress here, not from appState.isOneTimeFlagSet.
            if (isSyncInProgress()) {
                refresh.setVisible(false);
                refresh.setEnabled(false);

                cancel.setVisible(true);
                if (appState.getFlag("local_quote")) {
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
