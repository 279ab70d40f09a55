/*
 * Searches the opportunities stored in the local database by company name, taking the query from a
 * search or voice intent and keeping it across recreation through the saved state. onInitialize
 * and onNewIntent fill searchQuery through extractQuery, onSaveInstanceState stores it, and
 * searchOpportunities reads it to filter and sort the records the adapter returns. Menu ids 1 and
 * 4 map to the add and server search actions, and clicks open the same detail and search screens
 * as the local list under the "local_opportunity" key.
 */
package com.talbemex.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseOpportunityListActivitySearch;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.Opportunity;
import com.galrilin.orchid.dataholder.ApplicationStateData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Activity to show Search Opportunities (Locally)
 *
 */
public class LocalOpportunityListActivitySearch extends BaseOpportunityListActivitySearch {
    // Instance variables ...
    private LocalOpportunityListActivitySearch thisActivity;
    /**
     * Set from saved state or the intent; it also becomes the "query" extra for the server search
     * form.
     */
    private String searchQuery;

    /**
     * Takes SearchManager.QUERY for ACTION_SEARCH. For any other action it tries the first voice
     * recognition result, then USER_QUERY, then QUERY, stopping at the first non-empty value; for
     * example an intent whose EXTRA_RESULTS holds "acme" and "acne" yields "acme". The result can
     * be null when the extra read last is absent.
     */
    private static String extractQuery(final Intent intent) {

        String query = "";
        if (intent.getAction().equals(Intent.ACTION_SEARCH)) {

            query = intent.getStringExtra(SearchManager.QUERY);
        } else {

            ArrayList<?> list = intent
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (list != null && !list.isEmpty()) {
                // Only the first, likeliest recognition result is used.
                query = query + list.get(0);
            }
            // Still empty here means the voice results were missing or their first entry was
            // empty.
            if (query.equals("")) {
                query = intent.getStringExtra(SearchManager.USER_QUERY);
            }
            if (query == null || query.equals("")) {
                query = intent.getStringExtra(SearchManager.QUERY);
            }
        }
        return query;
    }

    @Override
    public final boolean requiresLicense(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                return true;
        }
        return false;
    }

    /**
     * Same flow as the local list, but the detail intent also carries the clicked position as
     * "opportunityListPosition".
     */
    @Override
    public final void onItemClicked(final int position) {
        Opportunity item = (Opportunity) getListView().getItemAtPosition(position);
        if (item == null) {   // No item: open the server search form
            Intent intent = new Intent(thisActivity,
                    OpportunitySearchFormActivity.class);
            intent.putExtra("query", this.searchQuery);
            startActivity(intent);
        } else {

            Intent intent = new Intent(thisActivity,
                    OpportunityDetailActivity.class);

            intent.putExtra("opportunity", item);
            intent.putExtra("opportunityListPosition", position);
            intent.putExtra("hashKey", "local_opportunity");

            appState.putOpportunity("local_opportunity", item);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Only id 4, the server search with an empty company name, and id 1, the add screen started
     * for a result, are handled here; other ids go to super.onOptionsItemSelected.
     */
    @Override
    public final boolean handleMenuItem(final MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {

            case 4: {
                Intent searcWe = new Intent(this,
                        OpportunitySearchFormActivity.class);
                searcWe.putExtra("companyName", "");
                startActivity(searcWe);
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

    /**
     * A saved "query" takes precedence over the launching intent, so a recreated activity keeps
     * the query written by onSaveInstanceState.
     */
    @Override
    public final void onInitialize(final Bundle savedState) {

        this.setContentView(R.layout.generic_list_view);

        this.thisActivity = this;

        ((TextView) findViewById(R.id.topBarText))
                .setText("Opportunity Searched List");

        // Load the preferences
        this.appState.setLastResultCount(1000);
        this.login = this.appState.getLogin();

        if (savedState != null) {
            this.searchQuery = savedState.getString("query");
        } else {
            this.searchQuery = extractQuery(this.getIntent());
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
     * This screen reports that sync is required but keeps sync disabled.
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
        return "local_opportunity";
    }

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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(0, 1, 0, "Add Opportunity").
                setIcon(R.drawable.menu_add);

        menu.add(0, 4, 0, "Search at Server").
                setIcon(R.drawable.menu_search);
        return true;
    }

    /**
     * Loads every stored opportunity for the login's role, user id and filters, keeps those whose
     * company name contains the query ignoring case, and sorts the matches by Opportunity's
     * natural order. For example query "ac" keeps "Acme Ltd" because "ACME LTD" contains "AC". A
     * null query gives an empty list.
     */
    @Override
    protected final List<Opportunity> searchOpportunities(
            final Map<String, List<String>> filterParams) {
        List<Opportunity> contacts = ApplicationStateData
                .getInstance()
                .getDbAdapter()
                .getOpportunities(null, login.getUserRoleInternalId(),
                        login.getUserId().toString(),
                        filterParams);

        List<Opportunity> filteredList = new ArrayList<>();

        if (searchQuery != null) {
            for (Opportunity call : contacts) {

                // Keep only the records whose company name contains the query
                if (call.getCompanyName().toUpperCase().indexOf(this.searchQuery.toUpperCase()) >= 0)
                    filteredList.add(call);
            }
        }

        Collections.sort(filteredList);
        return filteredList;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        this.searchQuery = LocalOpportunityListActivitySearch.extractQuery(intent);
    }

    /**
     * Saved under "query", the key onInitialize reads back.
     */
    @Override
    protected void onSaveInstanceState(final Bundle savedState) {
        savedState.putString("query", this.searchQuery);
        super.onSaveInstanceState(savedState);
    }

}
