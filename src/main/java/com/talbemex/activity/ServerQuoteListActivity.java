/*
 * Searches quotes on the server by the company name and status passed in the launching intent, and
 * shows them without storing them. onInitialize reads the login and criteria, then startSync
 * brings in QuoteSearchTask. The task fetches each page through QuoteBal, appends rows, and on the
 * first page warns about very large or empty results. Tapping a row opens QuoteDetailActivity,
 * with the quote sent in the intent and also kept in appState under "server_quote".
 */
package com.talbemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseQuoteListActivity;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.Quote;
import com.galrilin.orchid.business.QuoteBal;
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
 * Server-side quote search by company name and status, keyed "server_quote"; results are shown,
 * not stored.
 */
public class ServerQuoteListActivity extends BaseQuoteListActivity {
    /**
     * Holds the same object as this. It is used only to build the navigation bar.
     */
    private ServerQuoteListActivity activity;
    /**
     * Set from the intent extras in onInitialize and sent to searchQuotes on every page, so both
     * must be set before startSync.
     */
    private String companyName;
    private String quoteStatus;

    @Override
    protected final boolean isSyncEnabled() {
        // This, and the false answers from supportsPaging, isLoadable and hasMorePages, tell the
        // parent class there is no local sync, paging or loading; rows come only from
        // QuoteSearchTask.
        return false;
    }

    @Override
    protected final boolean supportsPaging() {
        return false;
    }

    @Override
    protected final String getListKey() {
        return "server_quote";
    }

    @Override
    protected final boolean shouldClearCache() {
        return true;
    }

    @Override
    public final void onItemClicked(final int position) {
        final Quote quote = (Quote) this.getListView().getItemAtPosition(position);
        final Intent intent = new Intent(ServerQuoteListActivity.this, QuoteDetailActivity.class);
        intent.putExtra("quote", quote);
        // The tapped position travels with the quote under the extra name "contactListPosition".
        intent.putExtra("contactListPosition", position);
        // Searched quotes are not stored locally, so the detail screen lists their items from the
        // server.
        intent.putExtra("isSearched", true);
        intent.putExtra("hashKey", "server_quote");
        // Stored under the same key that is sent as hashKey, so the key in the intent refers to
        // this appState entry.
        appState.putQuote("server_quote", quote);
        startActivityForResult(intent, 0);
    }

    @Override
    protected final boolean isLoadable() {
        return false;
    }

    @Override
    protected final int getTotalCount(final Login login) {
        // Search results have no local counts, so both counts are 0 and fetchPage returns null.
        return 0;
    }

    @Override
    protected final int getRecordCount(final Login login) {
        return 0;
    }

    @Override
    protected final List<Quote> fetchPage(final int pageId, final boolean useCachedData,
                                          final Map<String, List<String>> filterParams) {
        return null;
    }

    @Override
    protected final PagedTask<?> createSyncTask(final boolean fireAndForget) {
        // Builds a new task on every call. Its constructor reads login, so login has to be set
        // first.
        return new QuoteSearchTask(this, fireAndForget);
    }

    @Override
    public final boolean requiresLicense(final MenuItem item) {
        // This screen adds no menu items of its own, and none needs a license.
        return false;
    }

    @Override
    protected final boolean hasMorePages() {
        return false;
    }

    @Override
    public final void onInitialize(final Bundle savedInstanceState) {
        setContentView(R.layout.search);
        activity = this;
        ((TextView) findViewById(R.id.topBarText)).setText("Quote List");
        NavigationBar.buildNavigation(activity);

        // login and the criteria are set before startSync, because the task reads all three.
        login = appState.getLogin();
        final Bundle bundle = this.getIntent().getExtras();
        companyName = bundle.getString("companyName");
        quoteStatus = bundle.getString("quoteStatus");
        ensureAdapter();
        startSync(true);
    }

    static final class QuoteSearchTask extends SearchTask<ServerQuoteListActivity> {

        public QuoteSearchTask(final ServerQuoteListActivity context,
                               final boolean fireAndForget) {
            // Passes the list key and this login's list threshold to SearchTask.
            super(context, fireAndForget, "server_quote", ServerQuoteListActivity.getDbAdapter().getListThreshold(context.login));
        }

        @Override
        protected final ItemResult searchItem(final int pageId) throws ServiceException, ConnectionException {
            final ServerQuoteListActivity context = getContext();
            final ItemResult result = new ItemResult();
            if (context != null) {
                // Sends "server_quote" with the criteria and the page number. A null list adds no
                // rows, but the index is still reported.
                final List<Quote> quotes = new QuoteBal().searchQuotes(context.login, "server_quote",
                        context.companyName, context.quoteStatus, pageId);
                if (quotes != null) {
                    context.addItems(quotes);
                }
                // The index is getStoredCount, read after this page's rows were added.
                result.setIndex(getStoredCount());
            }
            return result;
        }

        @Override
        protected final void onSearchResult() {
            final ServerQuoteListActivity context = getContext();
            if (context != null) {
                context.endLoading(false);
            }
        }

        @Override
        protected final boolean hasNextPage(final int pageId) {
            final ServerQuoteListActivity context = getContext();
            if (context == null) {
                return false;
            }
            context.notifyAdapter();
            // Only page 1 checks the total in appState under "server_quote". For "2400" the info
            // line reads "Displaying 1000 records of 2400". For null or "0" an error dialog
            // reports no result. Counts from 1 to 1000 show nothing.
            if (pageId == 1) {
                final String recordCount = context.appState.getExtra("server_quote");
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
        protected final PagedTask<ServerQuoteListActivity> isSuccess() {
            // Makes a fresh task for the same activity and keeps its finish-on-close flag.
            return new QuoteSearchTask(getContext(), isFinishOnClose());
        }

        @Override
        protected final void onSearchComplete() {
            final ServerQuoteListActivity context = getContext();
            if (context != null) {
                context.endLoading(false);
            }
        }

        @Override
        protected final int getLimit() {
            final ServerQuoteListActivity context = getContext();
            // The limit is the number of rows already listed, or 0 once the activity is gone.
            return context != null ? context.getItemCount() : 0;
        }
    }
}
