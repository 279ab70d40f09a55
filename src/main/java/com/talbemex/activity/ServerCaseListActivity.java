/*
 * Shows cases fetched from the server for the title and status passed in the intent, with
 * base-class sync, paging and loading turned off. onInitialize reads the login, title and status,
 * creates the adapter and calls startSync(true). That reaches createSyncTask and runs a
 * CaseLoadTask. The task calls CaseBal.getServerCaseList per page and adds results to the list. On
 * page 1 it reports when the server count is over 1000 or zero. Tapping a case stores it in
 * appState under "server_case" and opens CaseDetailActivity; menu item 1 opens CaseAddActivity and
 * requires a license.
 */
package com.talbemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseCaseListActivity;
import com.galrilin.orchid.beans.Case;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.business.CaseBal;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.ItemResult;
import com.galrilin.orchid.task.PagedTask;
import com.galrilin.orchid.task.SearchTask;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.NavigationBar;

import java.util.List;
import java.util.Map;

public class ServerCaseListActivity extends BaseCaseListActivity {
    private ServerCaseListActivity activity;
    private String title;
    private String status;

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
        // The same key is used for appState.putCase, the detail intent's "hashKey", the task's
        // list name and the record-count extra.
        return "server_case";
    }

    @Override
    protected final boolean shouldClearCache() {
        return true;
    }

    @Override
    public final void onItemClicked(final int position) {
        // The position and key are passed so the detail screen can locate the case stored in
        // appState under the same key.
        final Case myCase = (Case) this.getListView().getItemAtPosition(position);
        final Intent intent = new Intent(ServerCaseListActivity.this, CaseDetailActivity.class);
        intent.putExtra("case", myCase);
        intent.putExtra("contactListPosition", position);
        intent.putExtra("isSearched", true);
        intent.putExtra("hashKey", "server_case");
        appState.putCase("server_case", myCase);
        startActivityForResult(intent, 0);


    }

    @Override
    protected final boolean isLoadable() {
        return false;
    }

    /**
     * These overrides return 0 and null; items reach the list only through CaseLoadTask.searchItem
     * calling addItems.
     */
    @Override
    protected final int getTotalCount(final Login login) {

        return 0;
    }

    @Override
    protected final int getRecordCount(final Login login) {

        return 0;
    }

    @Override
    protected final List<Case> fetchPage(final int pageId, final boolean useCachedData,
                                         final Map<String, List<String>> filterXrefMap) {

        return null;
    }

    @Override
    protected final PagedTask<?> createSyncTask(final boolean fireAndForget) {
        return new CaseLoadTask(this, fireAndForget);
    }

    @Override
    public final boolean requiresLicense(final MenuItem item) {

        // Only item id 1, the Add Case entry created in onCreateOptionsMenu, requires a license.
        switch (item.getItemId()) {
            case 1:
                return true;

            default:
                return false;
        }

    }


    @Override
    public final boolean handleMenuItem(final MenuItem item) {
        boolean success = false;
        switch (item.getItemId()) {
            case 1:
                this.startActivityForResult(new Intent(this, CaseAddActivity.class), 0);
                success = true;
                break;
            default:
                // Other items go to the superclass's onOptionsItemSelected, whose return value
                // becomes the result.
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        super.onCreateOptionsMenu(menu);

        // Id 1 must match the cases in handleMenuItem and requiresLicense.
        menu.add(Menu.NONE, 1, Menu.NONE, "Add Case").setIcon(
                R.drawable.menu_add);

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

        final TextView tv = (TextView) findViewById(R.id.topBarText);
        tv.setText("Case List");
        NavigationBar.buildNavigation(activity);

        login = appState.getLogin();
        final Bundle bundle = this.getIntent().getExtras();

        // Title and status are passed unchanged to every server page request; they are null if the
        // extras are absent.
        title = bundle.getString("title");
        status = bundle.getString("status");
        ensureAdapter();
        startSync(true);

    }

    /**
     * Fetches server cases page by page into the list, updates info text or finishes the screen
     * based on the record count, and ends loading on result or completion.
     */
    static final class CaseLoadTask extends SearchTask<ServerCaseListActivity> {

        public CaseLoadTask(final ServerCaseListActivity context,
                            final boolean fireAndForget) {
            // The list threshold is read for login when the task is created, so login must be set
            // first.
            super(context, fireAndForget, "server_case", ServerCaseListActivity.getDbAdapter().getListThreshold(context.login));
        }

        @Override
        protected final ItemResult searchItem(final int pageId) throws ServiceException, ConnectionException {
            final ServerCaseListActivity context = (ServerCaseListActivity) getContext();
            final ItemResult result = new ItemResult();
            if (context != null) {

                final CaseBal caseBal = new CaseBal();

                // A null result adds nothing, but the index is still set from the stored count.
                final List<Case> cases = caseBal.getServerCaseList(context.login, context.title, context.status, pageId);

                if (cases != null) {
                    context.addItems(cases);
                }
                result.setIndex(getStoredCount());
            }
            return result;
        }

        @Override
        protected final void onSearchResult() {
            final ServerCaseListActivity context = (ServerCaseListActivity) getContext();
            if (context != null) {
                context.endLoading(false);
            }
        }

        @Override
        protected final boolean hasNextPage(final int pageId) {
            final ServerCaseListActivity context = (ServerCaseListActivity) getContext();

            if (context != null) {
                context.notifyAdapter();
                // The count check runs only for page 1. For example, "1500" shows "Displaying 1000
                // records of 1500", while a missing count or "0" shows "No result found." and
                // finishes the screen.
                if (pageId == 1) {
                    final String recordCount = context.appState.getExtra("server_case");
                    if ((recordCount != null) && (Integer.parseInt(recordCount) > 1000)) {
                        final TextView textView = (TextView) context.findViewById(R.id.infoTextView);
                        textView.setVisibility(View.VISIBLE);
                        textView.setText("Your search returned too many results. Displaying 1000 records of " + recordCount);
                    } else if ((recordCount == null) || (Integer.parseInt(recordCount) == 0)) {
                        DialogHelper.showMessageWithFinish(context, "Error", "No result found.", true);
                    }

                }
                // Returns true whenever the activity still exists and false once it is gone.
                return true;
            }
            return false;

        }

        @Override
        protected final PagedTask<ServerCaseListActivity> isSuccess() {
            // Builds a fresh task for the same activity, carrying over isFinishOnClose().
            return new CaseLoadTask((ServerCaseListActivity) getContext(), isFinishOnClose());
        }

        @Override
        protected final void onSearchComplete() {
            final ServerCaseListActivity context = (ServerCaseListActivity) getContext();
            if (context != null) {
                context.endLoading(false);
            }
        }

        @Override
        protected final int getLimit() {
            final ServerCaseListActivity context = (ServerCaseListActivity) getContext();
            // The limit is the list's current item count, or 0 once the activity is gone.
            return context != null ? context.getItemCount() : 0;
        }
    }
}
