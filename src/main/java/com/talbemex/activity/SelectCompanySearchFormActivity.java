/*
 * Lets the user edit a company search query and run it on the server. onSessionReady restores the
 * filter flags and prefills the field with the "query" extra. It also wires the two buttons.
 * Search checks the network and appState.canStartProcess before starting ServerCompanyListActivity
 * with request code 3. A customer returned from there is passed back to the caller under "company"
 * with result code 2.
 */
package com.talbemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterActivity;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.ConnectivityChecker;
import com.galrilin.orchid.utilities.DialogHelper;

public class SelectCompanySearchFormActivity extends MasterActivity {
    private EditText searchField;
    private Button searchButton;
    private Button cancelButton;
    /**
     * Self-reference used inside the anonymous click listeners.
     */
    private SelectCompanySearchFormActivity activity;
    private String query;
    private boolean showIndividuals = false;
    private boolean showLeads = true;

    public SelectCompanySearchFormActivity() {
        super(false);
    }

    @Override
    public final void onSessionReady(final Bundle savedInstanceState) {
        setContentView(R.layout.company_search_form);
        activity = this;
        final TextView tv = (TextView) findViewById(R.id.topBarText);
        tv.setText("Search at Server");

        // Saved state wins over intent extras; absent keys keep the defaults false and true.
        if (savedInstanceState != null) {
            this.showIndividuals = savedInstanceState.getBoolean("showIndividuals", this.showIndividuals);
            this.showLeads = savedInstanceState.getBoolean("showLeads", this.showLeads);
        } else {
            final Bundle bundle = this.getIntent().getExtras();
            this.showIndividuals = bundle.getBoolean("showIndividuals", this.showIndividuals);
            this.showLeads = bundle.getBoolean("showLeads", this.showLeads);
        }

        // Read with getSerializable because the caller stores the query as a String extra; it may
        // be null if that extra is missing.
        query = (String) this.getIntent().getExtras().getSerializable("query");
        searchField = (EditText) findViewById(R.id.searchText);
        searchButton = (Button) findViewById(R.id.search);
        cancelButton = (Button) findViewById(R.id.cancel);


        searchField.setText(query);
        searchButton.setEnabled(true);


        searchButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {

                // The network is checked first, then the concurrent-process limit; if either
                // fails, only an alert is shown and nothing is launched.
                if (!ConnectivityChecker.getInstance().isNetworkAvailable(activity)) {
                    DialogHelper.showAlert(activity, "No Network Available. Please Try Later.");
                } else if (appState.canStartProcess()) {
                    // The field's text at click time replaces the query and is sent as "name",
                    // which ServerCompanyListActivity reads as the company name.
                    query = searchField.getText().toString();
                    final Intent serverCompanyListActivity = new Intent(activity,
                            ServerCompanyListActivity.class);
                    serverCompanyListActivity.putExtra("name", query);
                    serverCompanyListActivity.putExtra("showIndividuals", showIndividuals);
                    serverCompanyListActivity.putExtra("showLeads", showLeads);
                    startActivityForResult(serverCompanyListActivity, 3);
                } else {
                    DialogHelper.showAlert(activity, "The limit for maximum allowed syncs at a time, is reached. Please try again later.");
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                finish();
            }
        });
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppLog.verboseInt("Request Code", requestCode);
        AppLog.verboseInt("Result Code", resultCode);


        // Returning without data leaves this form open; any data is treated as a selected
        // customer.
        if (data != null) {

            final Customer myCustomer = (Customer) data.getExtras().get("company");

            final Intent resultIntent = new Intent();
            resultIntent.putExtra("company", myCustomer);
            // The customer is not stored in appState here; SelectCompanyListActivitySearch does
            // that when it receives this result.
            this.setResult(2, resultIntent);

            finish();
        }


    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        outState.putBoolean("showIndividuals", this.showIndividuals);
        outState.putBoolean("showLeads", this.showLeads);
        super.onSaveInstanceState(outState);
    }

}
