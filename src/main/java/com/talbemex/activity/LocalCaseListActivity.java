/*
 * Shows the cases stored in the local database for the logged-in user and role, and syncs them
 * from the server page by page. A sync runs CaseListLoader, which downloads each page, stores it,
 * and shows only the first page directly. When the download finishes, merge runs a final database
 * sync and shows an empty-list notice if nothing remains. The key "local_case" ties the list, the
 * download task, the sync flags that drive the menu, and the case handed to the detail screen.
 * Menu ids 0, 1, 2 and 4 are shared between onCreateOptionsMenu, onPrepareOptionsMenu,
 * handleMenuItem and requiresLicense.
 */
package com.talbemex.activity;

import android.content.DialogInterface;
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

public class LocalCaseListActivity extends BaseCaseListActivity implements android.content.DialogInterface.OnClickListener {

    /**
     * Set in onInitialize and used as the Context for the intents in onItemClicked.
     */
    private LocalCaseListActivity context;

    private String searchQuery;

    @Override
    protected final boolean hasMorePages() {
        return false;
    }

    @Override
    protected final boolean isSyncEnabled() {
        return true;
    }

    @Override
    protected final String getListKey() {
        return "local_case";
    }

    /**
     * Counts the stored cases for this login; getRecordCount below uses a separate count query
     * from the database adapter.
     */
    @Override
    protected final int getTotalCount(Login login) {
        return ApplicationStateData.getInstance().getDbAdapter().countCases(null, login);
    }

    @Override
    protected final List<Case> fetchPage(int pageIndex, boolean loadDefault, Map<String, List<String>> sortParams) {
        // Reads one page from the local database for the login's role and user id; sortParams is
        // not passed on, and the current filterParams are used instead.
        return ApplicationStateData.getInstance().getDbAdapter().getCases(null, login.getUserRoleInternalId(), login.getUserId().toString(), pageIndex, loadDefault, filterParams);
    }

    @Override
    public final boolean handleMenuItem(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

        // Refresh starts a sync without clearing the list, and only when someone is logged in; the
        // adapter is refreshed in either case.
        case 0:
            if (login != null) {
                startSync(false);
            }
            notifyAdapter();
            break;
        case 1:
            Intent intent = new Intent(this, CaseAddActivity.class);
            startActivityForResult(intent, 0);
            break;
        // Id 2 is the "Cancel Sync" item, which stops the running sync through clearCache.
        case 2:
            clearCache();
            break;
        case 4:
            Intent intent2 = new Intent(this, CaseSearchFormActivity.class);
            intent2.putExtra("title", "");
            startActivity(intent2);
            break;
        // Ids that are not listed here go to the standard menu handling, whose answer is returned.
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    @Override
    protected final int getRecordCount(Login login) {
        return ApplicationStateData.getInstance().getDbAdapter().getCasesCountMeta(login);
    }

    @Override
    public final void onItemClicked(int position) {
        // A position with no Case behind it opens the server search form with the current search
        // query; a real case opens its detail screen, with the case also stored in app state under
        // "local_case".
        Case item = (Case) getListView().getItemAtPosition(position);
        if (item == null) {
            Intent intent = new Intent(context, CaseSearchFormActivity.class);
            intent.putExtra("query", searchQuery);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, CaseDetailActivity.class);
            intent.putExtra("case", item);
            intent.putExtra("contactListPosition", position);
            intent.putExtra("hashKey", "local_case");
            appState.putCase("local_case", item);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public final void onInitialize(Bundle savedInstanceState) {
        setContentView(R.layout.generic_list_view);
        context = this;
        ((TextView) findViewById(R.id.topBarText)).setText("Case List");
        appState.getDialogProvider(EntityType.CASES.getLabel());
        appState.getPrefLong(EntityType.CASES.getLabel());
        login = appState.getLogin();
    }

    @Override
    public final boolean requiresLicense(MenuItem item) {
        boolean result = false;
        // Only "Add Case" (id 1) needs a license; Refresh, Cancel Sync and Search at Server do
        // not.
        switch (item.getItemId()) {
        case 1:
            result = true;
            break;
        }
        return result;
    }

    @Override
    protected final PagedTask<?> createSyncTask(boolean clearItems) {
        // The clearItems flag becomes the loader's loadAll argument.
        return new CaseListLoader(this, clearItems);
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
        // Re-reads page 1 with loadDefault true and the current filters, and replaces the shown
        // items with it.
        replaceItems(ApplicationStateData.getInstance().getDbAdapter().getCases(null, login.getUserRoleInternalId(), login.getUserId().toString(), 1, true, filterParams));
        notifyAdapter();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 0, 0, "Refresh").setIcon(R.drawable.menu_refresh);
        menu.add(0, 1, 0, "Add Case").setIcon(R.drawable.menu_add);
        menu.add(0, 2, 0, "Cancel Sync").setIcon(R.drawable.menu_cancel);
        menu.add(0, 4, 0, "Search at Server").setIcon(R.drawable.menu_search);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem refresh = menu.findItem(0);
        MenuItem cancel = menu.findItem(2);
        if (refresh != null) {
            // While the one-time "local_case" flag is set (a sync is running), Refresh is hidden
            // and Cancel is shown. Cancel stays enabled while the "local_case" flag is true, and
            // reads "Canceling Sync ..." and is disabled once that flag has been cleared.
            if (appState.isOneTimeFlagSet("local_case")) {
                refresh.setVisible(false);
                refresh.setEnabled(false);

                cancel.setVisible(true);
                if (appState.getFlag("local_case")) {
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

    /**
     * Downloads the case list from the server under the "local_case" key, storing each page in the
     * local database.
     */
    public static final class CaseListLoader extends DownloadTask<LocalCaseListActivity> {

        public CaseListLoader(LocalCaseListActivity context, boolean loadAll) {
            super(context, loadAll, "local_case");
        }

        @Override
        protected final ItemResult loadItem(int pageNo) throws ServiceException, ConnectionException {
            LocalCaseListActivity context = getContext();
            ItemResult result = new ItemResult();
            if (context != null) {
                CaseBal caseBal = new CaseBal();
                if (context.appState.getLogin() != null) {
                    // Page numbers start at 1: page 1 first deletes the stored cases for this user
                    // and role and empties the shown list, so a sync replaces the data rather than
                    // adding to it.
                    List<Case> items = caseBal.getCaseList(ApplicationStateData.getInstance().getLogin(), pageNo);
                    // The first page replaces the stored cases
                    if (pageNo == 1) {
                        ApplicationStateData.getInstance().getDbAdapter().deleteCases(ApplicationStateData.getInstance().getLogin().getUserId().toString(), null, ApplicationStateData.getInstance().getLogin().getUserRoleInternalId());
                        if (context != null) {
                            context.clearItems();
                        }
                    }

                    // Every page is inserted into the database, but only page 1 is added to the
                    // visible list; later pages appear through the database reads in fetchPage and
                    // sortItems.
                    ApplicationStateData.getInstance().getDbAdapter().insertCases(items, ApplicationStateData.getInstance().getLogin().getUserRoleInternalId(), ApplicationStateData.getInstance().getLogin().getUserId().toString());
                    if (context != null && pageNo == 1) {
                        if (items != null) {
                            context.addItems(items);
                        }
                    }
                }
                // The result index is the stored count, which the paging in DownloadTask works
                // from.
                result.setIndex(getStoredCount());
            }
            return result;
        }

        @Override
        protected final void prepare() {
            LocalCaseListActivity context = getContext();
            if (context != null) {
                context.ensureAdapter();
            }
        }

        @Override
        protected final void merge(TaskResult result) {
            LocalCaseListActivity context = getContext();
            if (context != null) {
                // Runs the database sync for this login before ending the load, then shows "No
                // Cases found" when the list is empty.
                LocalCaseListActivity.getDbAdapter().syncCases(context.login);
                context.finishLoad();
                if (context.getItemCount() == 0) {
                    TextView infoText = (TextView) context.findViewById(R.id.infoTextView);
                    infoText.setVisibility(View.VISIBLE);
                    infoText.setText("No Cases found");

                }
            }
        }

        @Override
        protected final void onDownloadFailed() {
            // A failed download only ends the loading state; the cases already stored are left as
            // they are.
            LocalCaseListActivity context = getContext();
            if (context != null) {
                context.finishLoad();
            }
        }

        @Override
        protected final boolean hasNextPage(int lastPage) {
            LocalCaseListActivity context = getContext();
            // Always answers true; after page 1 it also refreshes the adapter so the first page
            // shows before later pages arrive.
            boolean result = true;
            if (lastPage == 1 && context != null) {
                context.notifyAdapter();
            }
            return result;
        }

        @Override
        protected final PagedTask<?> isSuccess() {
            // Builds a new loader for the same activity, passing isFinishOnClose() as its loadAll
            // flag.
            PagedTask<?> result = new LocalCaseListActivity.CaseListLoader(getContext(), isFinishOnClose());
            return result;
        }
    }
}
