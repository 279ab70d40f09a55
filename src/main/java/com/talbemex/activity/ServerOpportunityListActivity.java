/*
 * Searches opportunities on the server by the company name and status passed in the launching
 * intent, and shows them without storing them. onInitialize reads the login and criteria, then
 * starts OpportunitySearchTask through startSync. The task fetches each page with OpportunityBal,
 * appends rows with addItems, and on the first page warns about very large or empty results.
 * Tapping a row hands the opportunity to OpportunityDetailActivity both in the intent and in
 * appState. A menu item with id 1 opens OpportunityAddActivity.
 */
package com.talbemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseOpportunityListActivity;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.Opportunity;
import com.galrilin.orchid.business.OpportunityBal;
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
 * Server-side opportunity search by company name or status, keyed "server_oppor"; results are
 * shown, not stored.
 */
public class ServerOpportunityListActivity extends BaseOpportunityListActivity {
    /**
     * Holds the same object as this. It is set in onInitialize and used only as the argument to
     * NavigationBar.buildNavigation.
     */
    private ServerOpportunityListActivity activity;
    /**
     * Copied from the intent extras in onInitialize and read by the task's searchItem, so both
     * must be set before startSync is called.
     */
    private String companyName;
    private String opportunityStatus;

    @Override
    protected final boolean isSyncEnabled() {
        // This, and the false answers from supportsPaging, isLoadable and hasMorePages, tell the
        // parent class there is no local sync, paging or loading here; rows arrive only when
        // OpportunitySearchTask calls addItems.
        return false;
    }

    @Override
    protected final boolean supportsPaging() {
        return false;
    }

    @Override
    protected final String getListKey() {
        return "server_oppor";
    }

    @Override
    protected final boolean shouldClearCache() {
        return true;
    }

    @Override
    public final void onItemClicked(final int position) {
        final Opportunity opportunity = (Opportunity) this.getListView().getItemAtPosition(position);
        final Intent intent = new Intent(ServerOpportunityListActivity.this, OpportunityDetailActivity.class);
        intent.putExtra("opportunity", opportunity);
        intent.putExtra("hashKey", "server_oppor");
        // The row is also put into appState under "server_oppor", the same key sent as hashKey,
        // because a search result has no local copy to look up.
        appState.putOpportunity("server_oppor", opportunity);
        startActivityForResult(intent, 0);
    }

    @Override
    protected final boolean isLoadable() {
        return false;
    }

    @Override
    protected final int getTotalCount(final Login login) {
        // Search results have no local counts, so both counts are 0 and fetchPage returns null;
        // the list is filled only by the search task.
        return 0;
    }

    @Override
    protected final int getRecordCount(final Login login) {
        return 0;
    }

    @Override
    protected final List<Opportunity> fetchPage(final int pageId, final boolean useCachedData,
                                                final Map<String, List<String>> filterParams) {
        return null;
    }

    @Override
    protected final PagedTask<?> createSyncTask(final boolean fireAndForget) {
        // Builds a new task on every call. Its constructor reads login, so login has to be set
        // first.
        return new OpportunitySearchTask(this, fireAndForget);
    }

    @Override
    public final boolean requiresLicense(final MenuItem item) {
        // Item 1 is "Add Opportunity", the only item that needs a license.
        return item.getItemId() == 1;
    }

    @Override
    public final boolean handleMenuItem(final MenuItem item) {
        boolean success = true;
        // Id 1 is the item added in onCreateOptionsMenu. Any other id, including the parent's own
        // items, goes to super, and super's answer is returned.
        switch (item.getItemId()) {
            case 1:
                this.startActivityForResult(new Intent(this, OpportunityAddActivity.class), 0);
                break;
            default:
                success = super.handleMenuItem(item);
                break;
        }
        return success;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Added after the parent's items. Id 1 has to match the checks in requiresLicense and
        // handleMenuItem.
        menu.add(Menu.NONE, 1, Menu.NONE, "Add Opportunity").setIcon(R.drawable.menu_add);
        return true;
    }

    @Override
    protected final boolean hasMorePages() {
        return false;
    }

    @Override
    public final void onInitialize(final Bundle savedInstanceState) {
        setContentView(R.layout.search);
        activity = this;
        ((TextView) findViewById(R.id.topBarText)).setText("Opportunity List");
        NavigationBar.buildNavigation(activity);

        // Order matters here: login and the search criteria are set before startSync, because the
        // task constructor reads login and searchItem reads the criteria.
        login = appState.getLogin();
        final Bundle bundle = this.getIntent().getExtras();
        companyName = bundle.getString("companyName");
        opportunityStatus = bundle.getString("opportunityStatus");
        ensureAdapter();
        startSync(true);
    }

    static final class OpportunitySearchTask extends SearchTask<ServerOpportunityListActivity> {

        public OpportunitySearchTask(final ServerOpportunityListActivity context,
                                     final boolean fireAndForget) {
            // Passes the list key and the threshold that getListThreshold returns for this login
            // to SearchTask.
            super(context, fireAndForget, "server_oppor", ServerOpportunityListActivity.getDbAdapter().getListThreshold(context.login));
        }

        @Override
        protected final ItemResult searchItem(final int pageId) throws ServiceException, ConnectionException {
            final ServerOpportunityListActivity context = getContext();
            final ItemResult result = new ItemResult();
            // When getContext returns null, no request is made and an empty ItemResult is
            // returned.
            if (context != null) {
                final List<Opportunity> opportunities = new OpportunityBal().searchOpportunities(context.login,
                        context.companyName, context.opportunityStatus, pageId);
                if (opportunities != null) {
                    context.addItems(opportunities);
                }
                // Reports getStoredCount as the index, read after this page's rows were added.
                result.setIndex(getStoredCount());
            }
            return result;
        }

        @Override
        protected final void onSearchResult() {
            final ServerOpportunityListActivity context = getContext();
            if (context != null) {
                context.endLoading(false);
            }
        }

        @Override
        protected final boolean hasNextPage(final int pageId) {
            final ServerOpportunityListActivity context = getContext();
            if (context == null) {
                return false;
            }
            context.notifyAdapter();
            // Only the first page checks the total kept in appState under "server_oppor". For
            // "1500" the info line reads "Displaying 1000 records of 1500". For null or "0" an
            // error dialog says no result was found. Counts from 1 to 1000 show nothing.
            if (pageId == 1) {
                final String recordCount = context.appState.getExtra("server_oppor");
                if ((recordCount != null) && (Integer.parseInt(recordCount) > 1000)) {
                    final TextView textView = (TextView) context.findViewById(R.id.infoTextView);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("Your search returned too many results. Displaying 1000 records of " + recordCount);
                } else if ((recordCount == null) || (Integer.parseInt(recordCount) == 0)) {
                    DialogHelper.showMessageWithFinish(context, "Error", "No result found.", true);
                }
            }
            // Always true while the activity exists, so this method never ends the search by
            // itself.
            return true;
        }

        @Override
        protected final PagedTask<ServerOpportunityListActivity> isSuccess() {
            // Makes a fresh task for the same activity and keeps its finish-on-close flag.
            return new OpportunitySearchTask(getContext(), isFinishOnClose());
        }

        @Override
        protected final void onSearchComplete() {
            final ServerOpportunityListActivity context = getContext();
            if (context != null) {
                context.endLoading(false);
            }
        }

        @Override
        protected final int getLimit() {
            final ServerOpportunityListActivity context = getContext();
            // The limit is the number of rows already in the list, or 0 once the activity is gone.
            return context != null ? context.getItemCount() : 0;
        }
    }
}
