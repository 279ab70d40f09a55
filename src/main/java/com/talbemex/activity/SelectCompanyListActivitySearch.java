/*
 * Lists locally stored customers whose names contain a search query and hands the chosen customer
 * back to the caller. The query comes from a typed or spoken search intent. initialize builds the
 * header and footer, reads the query and the individuals/leads filters, then starts
 * LocalCompanySearchTask. That task loads and filters customers in the background and fills the
 * list when delivered. Tapping a row whose item is null opens SelectCompanySearchFormActivity to
 * search the server instead. A customer picked here or returned from that form is stored in
 * appState and sent back under "company" with result code 1.
 */
package com.talbemex.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterListActivity;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SelectCompanyListActivitySearch extends MasterListActivity {
    /**
     * Kept in a field so onDelivered can remove this header when the search finds nothing.
     */
    private LinearLayout headerLayout;
    /**
     * Written by the background task and read on delivery; stays null when the database returns no
     * list.
     */
    private List<Customer> customers;
    /**
     * Defaults only: initialize replaces them from saved state or intent extras, then from
     * appState values when those are set.
     */
    private boolean showIndividuals = false;
    private boolean showLeads = true;
    /**
     * Set in initialize and onNewIntent; passed on to the server search form when a non-customer
     * row is tapped.
     */
    private String query;

    @Override
    public final boolean requiresLicense(final MenuItem item) {
        return false;

    }


    public SelectCompanyListActivitySearch() {
        super(false);
    }

    /**
     * Reads the query from a typed search (ACTION_SEARCH) or, for any other action, from voice
     * recognizer results, of which the first is taken.
     */
    private static String getSearchQuery(final Intent intent) {

        String query = "";

        // ACTION_SEARCH reads only SearchManager.QUERY; every other action goes through the voice
        // fallback chain below.
        if (intent.getAction().equals(Intent.ACTION_SEARCH)) {
            final String queryString = intent.getStringExtra(SearchManager.QUERY);
            query = queryString;
        } else {

            final List<String> strings = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String spokenText = "";

            if (strings != null && !strings.isEmpty()) {
                // Only the first, likeliest recognition result is used.
                spokenText += strings.get(0);
            }

            // Fallback order is the first recognizer result, then SearchManager.USER_QUERY, then
            // SearchManager.QUERY.
            query = spokenText;
            if (query.equals("")) {
                query = intent.getStringExtra(SearchManager.USER_QUERY);
            }

            // USER_QUERY may be absent, so null is checked as well as empty; the method can still
            // return null when no extra is present.
            if (query == null || query.equals("")) {
                query = intent.getStringExtra(SearchManager.QUERY);
            }
        }

        return query;
    }

    @Override
    public final void initialize(final Bundle savedInstanceState) {

        setContentView(R.layout.company_list_view);
        activity = this;
        final TextView tv = (TextView) findViewById(R.id.topBarText);
        tv.setText("Company List");
        this.headerLayout = new LinearLayout(this);
        final LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater2.inflate(R.layout.list_header, this.headerLayout, true);

        // The count check keeps a second header from being added if initialize runs again on the
        // same list view.
        if (this.getListView().getHeaderViewsCount() <= 0) {
            this.getListView().addHeaderView(this.headerLayout, null, false);
        }

        final LinearLayout footerLayout = new LinearLayout(this);
        final LayoutInflater inflater3 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater3.inflate(R.layout.list_footer, footerLayout, true);
        if (this.getListView().getFooterViewsCount() <= 0) {
            this.getListView().addFooterView(footerLayout);
        }

        // Must be read before the task starts, because runInBackground matches customer names
        // against it.
        this.query = getSearchQuery(this.getIntent());

        // Saved state takes precedence over intent extras; a missing key keeps the current
        // default.
        if (savedInstanceState != null) {
            this.showIndividuals = savedInstanceState.getBoolean("showIndividuals", this.showIndividuals);
            this.showLeads = savedInstanceState.getBoolean("showLeads", this.showLeads);
        } else {
            final Bundle bundle = this.getIntent().getExtras();
            this.showIndividuals = bundle.getBoolean("showIndividuals", this.showIndividuals);
            this.showLeads = bundle.getBoolean("showLeads", this.showLeads);
        }

        // Values stored in appState override both sources above, so the filter choice kept there
        // wins.
        if (this.appState.getStateValue("selectCompanyShowIndividuals") != null) {
            this.showIndividuals = (Boolean) this.appState.getStateValue("selectCompanyShowIndividuals");
        }

        if (this.appState.getStateValue("selectCompanyShowLeads") != null) {
            this.showLeads = (Boolean) this.appState.getStateValue("selectCompanyShowLeads");
        }

        // Started only after the query and both filters are set, since the task reads them from
        // this activity.
        new LocalCompanySearchTask(this).start();
    }

    @Override
    public final void onItemClicked(final int position) {
        final Customer customer = (Customer) this.getListView().getItemAtPosition(position);

        // Header and footer rows carry no data item, so a null item opens the server search form
        // with request code 2, carrying the query and filters.
        if (customer == null) {
            final Intent myIntent = new Intent(this, SelectCompanySearchFormActivity.class);
            myIntent.putExtra("query", this.query);
            myIntent.putExtra("showIndividuals", this.showIndividuals);
            myIntent.putExtra("showLeads", this.showLeads);
            this.startActivityForResult(myIntent, 2);

        } else {
            final Intent intent = new Intent();
            intent.putExtra("company", customer);
            // The customer is also put in appState; onReady closes this screen whenever appState
            // already holds a customer.
            this.setResult(1, intent);
            this.appState.setCustomer(customer);
            this.finish();
        }
    }

    @Override
    public final void onReady() {
        // Closes the screen as soon as a customer has been selected, for example on returning
        // after a selection made elsewhere.
        if (this.appState.getCustomer() != null) {
            finish();
        }
    }

    static final class LocalCompanySearchTask extends NetworkTask<SelectCompanyListActivitySearch> {

        public LocalCompanySearchTask(final SelectCompanyListActivitySearch context) {
            super(context, true, true, true);
        }

        @Override
        protected final TaskResult runInBackground(final Map<String, Object> args) {
            final SelectCompanyListActivitySearch activity = getContext();
            final TaskResult result = new TaskResult();
            if (activity != null) {
                // Loads customers for the logged-in user's id and role, filtered by the current
                // individuals and leads flags.
                activity.customers = SelectCompanyListActivitySearch.getDbAdapter().getCustomers(activity.appState.getLogin().getUserId().toString(), activity.appState.getLogin().getUserRoleInternalId(), activity.showIndividuals, activity.showLeads);
                // keep only the companies whose name contains the query, ignoring case
                if (activity.customers != null) {
                    final List<Customer> list = new ArrayList<Customer>();
                    for (final Customer customer : activity.customers) {
                        // Both sides are upper-cased, so query "acme" matches "The Acme Co" at
                        // index 4; an empty query matches every name, because indexOf returns 0.
                        final int indexOf = customer.getName().toUpperCase().indexOf(activity.query.toUpperCase());
                        if (indexOf >= 0) {
                            list.add(customer);
                        }
                    }

                    // The filtered list replaces the full one, so onDelivered sees only matches.
                    activity.customers = list;
                }
            }

            return result;
        }

        @Override
        protected final void onDelivered(final TaskResult result) {
            final SelectCompanyListActivitySearch activity = getContext();
            if (activity != null) {
                // A null search result is not sorted and falls through to the empty check below;
                // Customer must be Comparable.
                if (activity.customers != null) {
                    Collections.sort(activity.customers);
                }
                // The adapter is set before the empty check, so the list is replaced even when
                // there are no results.
                activity.setListAdapter(new ArrayAdapter<Customer>(activity, R.layout.company_list_item, activity.customers));
                if ((activity.customers == null) || (activity.customers.size() == 0)) {
                    final TextView textView = (TextView) activity.findViewById(R.id.infoTextView);
                    textView.setText("No result found.");
                    textView.setVisibility(View.VISIBLE);

                    // Removing the header leaves only the info text visible for an empty result.
                    activity.getListView().removeHeaderView(activity.headerLayout);
                }
            }
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppLog.verboseInt("Request Code", requestCode);
        AppLog.verboseInt("Result Code", resultCode);


        // Any returned data, whatever the request or result code, is treated as a chosen customer
        // and forwarded with result code 1.
        if (data != null) {

            final Customer myCustomer = (Customer) data.getExtras().get("company");

            final Intent resultIntent = new Intent();
            resultIntent.putExtra("company", myCustomer);
            this.setResult(1, resultIntent);
            appState.setCustomer(myCustomer);
            finish();
        }


    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // The query is read before the superclass handles the new intent.
        this.query = getSearchQuery(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Keys match those read back in initialize.
        outState.putBoolean("showIndividuals", this.showIndividuals);
        outState.putBoolean("showLeads", this.showLeads);
        super.onSaveInstanceState(outState);
    }

}
