/*
 * Searches the server for companies by the "name" extra and returns the tapped one under "company"
 * with result code 3. initialize sets up an adapter over the companies list, shows the top-bar
 * progress bar and starts ServerCompanyLoadTask. Before executing, the task raises the
 * running-process count and sets the "server_company" flags. It fetches customers in the
 * background, appends them on delivery and notifies the adapter. hideLoading undoes the count and
 * flags, and onDestroy clears the flag if it is still set.
 */
package com.talbemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterListActivity;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.business.CustomerBal;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerCompanyListActivity extends MasterListActivity {
    private ServerCompanyListActivity activity;
    private String companyName;
    /**
     * True until the first cleanup; gates the flag setup in onBeforeExecute and the record-count
     * check in onCleanup.
     */
    private boolean loading;
    private Login login;
    /**
     * Backed directly by companies, so appending to that list and notifying the adapter updates
     * the view.
     */
    private ArrayAdapter<Customer> adapter;
    /**
     * Created in the constructor and only appended to by the task.
     */
    private List<Customer> companies;
    private ProgressBar topBarProgress;
    private boolean showIndividuals;
    private boolean showLeads;

    @Override
    public final boolean requiresLicense(final MenuItem item) {
        return false;
    }

    public ServerCompanyListActivity() {
        super(true);
        this.showLeads = true;
        this.showIndividuals = false;
        this.companies = new ArrayList<Customer>();
    }


    /**
     * Reverses what onBeforeExecute set up: decrements the process count, hides the progress bar
     * and clears the flags and temp string for "server_company".
     */
    private static void hideLoading(final ServerCompanyListActivity context) {

        context.appState.decrementRunningProcesses();
        context.topBarProgress.setVisibility(View.GONE);
        context.appState.setFlagFalse("server_company");
        context.appState.clearOneTimeFlag("server_company");
        context.appState.removeTempString("server_company");
    }

    @Override
    public final void initialize(final Bundle savedInstanceState) {
        setContentView(R.layout.company_list_view);
        activity = this;
        final TextView tv = (TextView) findViewById(R.id.topBarText);
        tv.setText("Company List");
        this.login = this.appState.getLogin();
        final Bundle bundle = this.getIntent().getExtras();
        // Sent as the request's "companyName"; null if the extra is missing.
        this.companyName = bundle.getString("name");

        // Must be true before the task starts, so onBeforeExecute registers the running process.
        this.loading = true;
        this.adapter = new ArrayAdapter<Customer>(activity, R.layout.company_list_item, companies);
        this.setListAdapter(this.adapter);
        this.topBarProgress = (ProgressBar) findViewById(R.id.topBarProgress);
        this.topBarProgress.setVisibility(View.VISIBLE);

        // Saved state is used first, then intent extras, then the constructor defaults.
        if (savedInstanceState != null) {
            this.showIndividuals = savedInstanceState.getBoolean("showIndividuals", this.showIndividuals);
            this.showLeads = savedInstanceState.getBoolean("showLeads", this.showLeads);
        } else {
            this.showIndividuals = getIntent().getBooleanExtra("showIndividuals", this.showIndividuals);
            this.showLeads = getIntent().getBooleanExtra("showLeads", this.showLeads);
        }

        new ServerCompanyLoadTask(this).start();
    }

    @Override
    public final void onItemClicked(final int position) {
        final Customer customer = (Customer) this.getListView().getItemAtPosition(position);
        final Intent intent = new Intent();
        intent.putExtra("company", customer);
        // Result code 3 goes back to the search form, which forwards any returned customer to its
        // own caller.
        this.setResult(3, intent);
        this.finish();
    }


    static final class ServerCompanyLoadTask extends NetworkTask<ServerCompanyListActivity> {

        @Override
        protected final void onBeforeExecute() {
            final ServerCompanyListActivity context = getContext();
            if (context != null && context.loading) {
                // The sync is marked as running right away, so hideLoading and
                // onDestroy handle the flags from this point.
                context.appState.incrementRunningProcesses();
                context.appState.setFlagTrue("server_company");
                context.appState.setOneTimeFlag("server_company");
            }
        }


        /** Results read in the background, added to the shared list on delivery. */
        private volatile List<Customer> found;

        public ServerCompanyLoadTask(final ServerCompanyListActivity context) {
            super(context, true, "NSDroid is currently searching for records ...");
        }

        @Override
        protected final TaskResult runInBackground(final Map<String, Object> params) throws ServiceException, ConnectionException {
            final ServerCompanyListActivity context = getContext();
            final TaskResult result = new TaskResult();

            if (context != null) {

                final CustomerBal customer = new CustomerBal();
                // The request names the action and company name; the individuals and leads filters
                // are passed as separate arguments.
                final HashMap<String, String> requestData = new HashMap<String, String>();
                requestData.put("action", "getCompanies");
                requestData.put("url", "https://api.example/live_3_4/index.php?");
                requestData.put("companyName", context.companyName);
                final List<Customer> list = CustomerBal.listCustomers(context.login, requestData, context.showIndividuals, context.showLeads);
                // A null list leaves found null, so onDelivered adds nothing and shows "No result
                // found." if the list is still empty.
                if (list != null) {
                    // The results are kept here and appended to the shared list in onDelivered,
                    // where the adapter is notified.
                    found = list;
                }
            }
            return result;

        }

        @Override
        protected final void onDelivered(final TaskResult result) {
            final ServerCompanyListActivity context = getContext();
            if (context != null) {
                if (context.companies != null) {
                    if (found != null) {
                        context.companies.addAll(found);
                        // Cleared after appending so a repeated delivery cannot add the same
                        // results twice.
                        found = null;
                        if (context.adapter != null) {
                            context.adapter.notifyDataSetChanged();
                        }
                    }
                    // The whole list is checked, so results from an earlier delivery suppress the
                    // message.
                    if (context.companies.size() == 0) {
                        DialogHelper.showMessageWithFinish(context, "Error", "No result found.", true);
                    }
                    hideLoading(context);
                }
            }
        }

        @Override
        protected final void setMessage(final String messgae) {

            final ServerCompanyListActivity context = getContext();
            if (context != null) {
                hideLoading(context);
            }
        }

        @Override
        protected final void onCleanup() {
            final ServerCompanyListActivity context = getContext();
            if (context != null) {
                if (context.loading) {
                    context.loading = false;
                    final String recordCount = context.appState.getExtra("server_company");
                    // For example, "2500" shows "Displaying 1000 records of 2500", while a missing
                    // count or "0" shows "No result found." and finishes the screen.
                    if ((recordCount != null) && (Integer.parseInt(recordCount) > 1000)) {
                        final TextView textView = (TextView) context.findViewById(R.id.infoTextView);
                        textView.setVisibility(View.VISIBLE);
                        textView.setText("Your search returned too many results. Displaying 1000 records of " + recordCount);
                    } else if ((recordCount == null) || (Integer.parseInt(recordCount) == 0)) {
                        DialogHelper.showMessageWithFinish(context, "Error", "No result found.", true);
                    }

                }
                if (context.adapter != null) {
                    // Refreshes the list on every cleanup, whether or not this was the first load.
                    context.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.verbose(getClass().toString(), "inside onDestroy()");
        // A flag that is still true means hideLoading did not run, so the temp string and flag are
        // cleared here.
        if (appState.getFlag("server_company")) {
            appState.removeTempString("server_company");
            appState.setFlagFalse("server_company");
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        outState.putBoolean("showIndividuals", this.showIndividuals);
        outState.putBoolean("showLeads", this.showLeads);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onReady() {
        // Redraws the list from the current companies whenever the activity reports ready.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
