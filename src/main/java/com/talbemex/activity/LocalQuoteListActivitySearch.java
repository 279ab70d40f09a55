/*
 * Searches the quotes stored in the local database by entity, taking the query from a search or
 * voice intent and keeping it across recreation. onInitialize and onNewIntent set searchQuery
 * through extractQuery, onSaveInstanceState stores it, and searchQuotes uses it to filter and sort
 * the records read from the database adapter. Clicks open the quote detail or server search
 * screens under the "local_quote" key, and the menu offers only the server search.
 */
package com.talbemex.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseQuoteListActivitySearch;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.Quote;
import com.galrilin.orchid.dataholder.ApplicationStateData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Activity to show Search Quotes (Locally)
 *
 */
public class LocalQuoteListActivitySearch extends BaseQuoteListActivitySearch {

    // Instance Variables
    private LocalQuoteListActivitySearch thisActivity;
    /**
     * Set from saved state or the intent; also forwarded as the "query" extra to the quote search
     * form.
     */
    private String searchQuery;

    /**
     * ACTION_SEARCH reads SearchManager.QUERY; any other action tries the first voice recognition
     * result, then USER_QUERY, then QUERY, keeping the first non-empty one. For example
     * EXTRA_RESULTS of "north" and "norse" gives "north". The result can be null when the extra
     * read last is absent.
     */
    private static String extractQuery(final Intent intent) {

        String query = "";
        if (intent.getAction().equals(Intent.ACTION_SEARCH)) {

            query = intent.getStringExtra(SearchManager.QUERY);
        } else {

            ArrayList<?> list = intent
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (list != null && !list.isEmpty()) {
                // Only the first recognizer result is used; the other alternative hypotheses
                // are ignored.
                query = query + list.get(0);
            }
            if (query.equals("")) {
                query = intent.getStringExtra(SearchManager.USER_QUERY);
            }
            if (query == null || query.equals("")) {
                query = intent.getStringExtra(SearchManager.QUERY);
            }
        }
        return query;
    }

    /**
     * Only menu id 1 requires a license; this screen's menu adds only id 4.
     */
    @Override
    public final boolean requiresLicense(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                return true;
        }
        return false;
    }

    /**
     * A position with no quote opens the search form with the query; otherwise the quote goes to
     * the detail screen under the "opportunity" extra key, is stored in appState under
     * "local_quote", and the screen starts for a result with request code 0.
     */
    @Override
    public final void onItemClicked(final int position) {
        Quote item = (Quote) getListView().getItemAtPosition(position);
        if (item == null) {   // No item: open the server search form
            Intent intent = new Intent(thisActivity,
                    QuoteSearchFormActivity.class);
            intent.putExtra("query", this.searchQuery);
            startActivity(intent);
        } else {

            Intent intent = new Intent(thisActivity,
                    QuoteDetailActivity.class);

            intent.putExtra("opportunity", item);
            intent.putExtra("hashKey", "local_quote");

            appState.putQuote("local_quote", item);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Only id 4, the server search with an empty company name, is handled here; every other id
     * goes to super.onOptionsItemSelected.
     */
    @Override
    public final boolean handleMenuItem(final MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {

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

    /**
     * The result count is set to 1000 and login is read before the query, which comes from saved
     * "query" state when present and otherwise from the launching intent.
     */
    @Override
    public final void onInitialize(final Bundle savedState) {

        this.setContentView(R.layout.generic_list_view);

        this.thisActivity = this;

        ((TextView)findViewById(R.id.topBarText)).
                setText("Quote Searched List");

        // Load the preferences
        this.appState.setLastResultCount(1000);
        this.login = this.appState.getLogin();

        if (savedState != null) {
            this.searchQuery = savedState.getString("query");
        } else {
            this.searchQuery = LocalQuoteListActivitySearch.extractQuery(this
                    .getIntent());
        }
    }

    @Override
    protected final boolean shouldShowFooter() {
        return true;
    }

    @Override
    protected final boolean requiresSync() {
        return true;
    }

    /**
     * Sync is reported as required but kept disabled on this screen.
     */
    @Override
    protected final boolean isSyncEnabled() {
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(0, 4, 0, "Search at Server").
                setIcon(R.drawable.menu_search);
        return true;
    }

    /**
     * Loads all stored quotes for the login's role, user id and filters, keeps those whose entity
     * contains the query ignoring case, and sorts them by Quote's natural order. For example query
     * "nor" keeps "North Ltd" since "NORTH LTD" contains "NOR". A null query returns an empty
     * list.
     */
    @Override
    protected final List<Quote> searchQuotes(
            final Map<String, List<String>> filterParams) {
        List<Quote> contacts = ApplicationStateData
                .getInstance()
                .getDbAdapter()
                .getQuotes(null, login.getUserRoleInternalId(),
                        login.getUserId().toString(), filterParams);

        List<Quote> filteredList = new ArrayList<>();

        if (searchQuery != null) {
            for (Quote contact : contacts) {

                // Keep only the records whose entity contains the query
                if (contact.getEntity().toUpperCase().indexOf(this.searchQuery.toUpperCase()) >= 0)
                    filteredList.add(contact);
            }
        }

        Collections.sort(filteredList);
        return filteredList;
    }

    /**
     * Replaces the query with the one from the new intent after the base class has handled it.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        this.searchQuery = LocalQuoteListActivitySearch.extractQuery(intent);
    }

    /**
     * The query is saved under "query", the key onInitialize reads back.
     */
    @Override
    protected void onSaveInstanceState(final Bundle savedState) {
        savedState.putString("query", this.searchQuery);
        super.onSaveInstanceState(savedState);
    }
}
