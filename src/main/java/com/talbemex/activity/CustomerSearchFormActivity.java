/*
 * Form for searching the server for customers, prospects or leads; the page index in app state
 * selects which of the three applies. The index decides which local status list fills the spinner,
 * which one-time flag the no-result message checks, and which server list screen the Search button
 * opens. When no statuses are stored locally, StatusLoader shows a placeholder, fetches the
 * statuses from the server, saves them, and then reloads the list for the current index.
 * populateStatuses puts "Any Status" at the top and enables the Search button whenever statuses
 * exist. Search first checks the network, then the process limit, and only then opens the list
 * screen with "name" and "status" extras.
 */
package com.talbemex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterActivity;
import com.galrilin.orchid.beans.CustomerStatus;
import com.galrilin.orchid.business.CustomerStatusBal;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.entity.EntityType;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.ConnectivityChecker;
import com.galrilin.orchid.utilities.DialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomerSearchFormActivity extends MasterActivity {
	private Spinner statusSpinner;
	private EditText searchText;
	private String query;
	private Button searchButton;
	private Button cancelButton;
	private DBAdapter dataStore;
	private Activity activity;
	/**
	 * Starts empty, so the spinner has a list to hold the loader's placeholder before any statuses
	 * are read.
	 */
	private List<CustomerStatus> statuses = new ArrayList<CustomerStatus>();
	private ArrayAdapter<CustomerStatus> statusAdapter;
	
	/**
	 * Read from the "noResult" extra; Bundle.getBoolean gives false when it is absent, so no
	 * message is shown.
	 */
	private boolean noResult;
	
	public CustomerSearchFormActivity() {
		super(false);
	}
	
	@Override
	public final void onSessionReady(Bundle savedInstanceState)
	{
		setContentView(R.layout.customer_search_form);
		activity = this;
		dataStore = getDbAdapter();
		TextView topBarText = (TextView) this.findViewById(R.id.topBarText);
		topBarText.setText("Search at Server");
		Intent detailIntent = getIntent();
		Bundle extras = detailIntent.getExtras();
		// The launching intent must carry extras; both launch paths in CustomerListActivitySearch
		// put a "query" string.
		query = (String) extras.getSerializable("query");
		noResult = extras.getBoolean("noResult");
		statusSpinner = (Spinner) findViewById(R.id.customerStatus);
		searchText = (EditText) findViewById(R.id.searchText);
		searchButton = (Button) findViewById(R.id.search);
		cancelButton = (Button) findViewById(R.id.cancel);
		searchText.setText(query);
		
		// If the index matches none of the three types, statuses stays the empty initial list and
		// the loader is started below.
		if(appState.getPageIndex() == EntityType.CUSTOMERS.getId())
		{
			statuses = dataStore.getActiveCustomerStatuses();
			if(noResult) {
				showNoResult("local_customer");
			}
		}
		else if(appState.getPageIndex() == EntityType.PROSPECTS.getId())
		{
			statuses = dataStore.getProspectStatuses();
			if(noResult) {
				showNoResult("local_prospect");
			}
		}
		else if(appState.getPageIndex() == EntityType.LEADS.getId())
		{
			statuses = dataStore.getLeadStatuses();
			if(noResult) {
				showNoResult("local_lead");
			}
		}
		
		// Null or empty means nothing is cached locally, so statuses are fetched over the network;
		// otherwise the spinner is filled at once.
		if(statuses == null || statuses.size() == 0){
			StatusLoader loader = new StatusLoader(this);
			loader.start();
		} else {
			populateStatuses();
		}
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in order: network first, then the concurrent-process limit. The typed
				// text is read only after both pass.
				if(!ConnectivityChecker.getInstance().isNetworkAvailable(activity)){
					DialogHelper.showAlert(activity, "No Network Available. Please Try Later.");
				} else if (!appState.canStartProcess()){
					DialogHelper.showAlert(activity, "The limit for maximum allowed syncs at a time, is reached. Please try again later.");
				} else {
					query = searchText.getText().toString();
					Intent i = null;
					if(appState.getPageIndex() == EntityType.CUSTOMERS.getId())
					{
						i = new Intent(CustomerSearchFormActivity.this, ServerCustomerListActivity.class);
					}
					else if(appState.getPageIndex() == EntityType.PROSPECTS.getId())
					{
						i = new Intent(CustomerSearchFormActivity.this, ServerProspectListActivity.class);
					}
					else if(appState.getPageIndex() == EntityType.LEADS.getId())
					{
						i = new Intent(CustomerSearchFormActivity.this, ServerLeadListActivity.class);
					}
					// This may be the "Any Status" entry with internal id "-1" that
					// populateStatuses adds.
					CustomerStatus selectedStatus = (CustomerStatus) statusSpinner.getSelectedItem();
					i.putExtra("name", query);
					i.putExtra("status", selectedStatus);
					startActivity(i);
				}
				
		        }
		       });
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
		        }
		       });
	}
	
	private void showNoResult(String key) {
		String message = null;
		// The one-time flag for this entity's key means a sync is running, so an empty result may
		// be incomplete.
		if(appState.isOneTimeFlagSet(key)) {
			message = "No result found. Sync is in progress. The result may be incomplete.";
		}
		else {
			message = "No result found.";
		}
		TextView infoTextView = (TextView) this.findViewById(R.id.infoTextView);
        infoTextView.setVisibility(View.VISIBLE);
        infoTextView.setText(message);
	}

	@Override
	public final void onSessionResumed() {
		
	}
	/**
	 * Static nested task that reaches the activity only through getContext; each step checks for
	 * null and skips its work when the activity is gone.
	 */
	static final class StatusLoader extends NetworkTask<CustomerSearchFormActivity>{


		public StatusLoader(CustomerSearchFormActivity context) {
			super(context, true, true, true);
			
		}

		@Override
		protected final TaskResult runInBackground(Map<String, Object> cache)throws ServiceException, ConnectionException 
		{
			
			CustomerSearchFormActivity activityContext = getContext();
			TaskResult result = new TaskResult(true);
			if(activityContext != null) {
			
				CustomerStatusBal customerBal = new CustomerStatusBal();
				DBAdapter dataStore = activityContext.getDbAdapter();
				List<CustomerStatus> customerStatuses = customerBal.fetchCustomerStatuses(activityContext.appState.getLogin());
				// Fetched statuses are only written to the database; onDelivered reads the list
				// back for the current page index instead of using this result directly.
				dataStore.saveCustomerStatuses(customerStatuses);
			}
			
			return result;
		}
		@Override
		protected final void onBeforeExecute()
		{
			CustomerSearchFormActivity activityContext = getContext();
			if(activityContext != null) {
				// Placeholder entry with id "0" that shows in the spinner while the fetch runs.
				CustomerStatus customerStatus = new CustomerStatus(); 
				customerStatus.setInternalId("0");
				customerStatus.setName("Getting Statuses...Please wait");
				activityContext.statuses.add(customerStatus);
				activityContext.statusAdapter = new ArrayAdapter<CustomerStatus>(activityContext, android.R.layout.simple_spinner_item,
	            		activityContext.statuses);
	            activityContext.statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	            activityContext.statusSpinner.setAdapter(activityContext.statusAdapter);
			}
		}
		@Override
		protected final void onDelivered(TaskResult result)
		{
			CustomerSearchFormActivity activityContext = getContext();
			if(activityContext != null) {
				DBAdapter dataStore = activityContext.getDbAdapter();
				if(activityContext.appState.getPageIndex() == EntityType.CUSTOMERS.getId())
				{
					// Assigning a fresh list drops the placeholder added in onBeforeExecute.
					activityContext.statuses = dataStore.getActiveCustomerStatuses();
				}
				else if(activityContext.appState.getPageIndex() == EntityType.PROSPECTS.getId())
				{
					activityContext.statuses = dataStore.getProspectStatuses();
				}
				else if(activityContext.appState.getPageIndex() == EntityType.LEADS.getId())
				{
					activityContext.statuses = dataStore.getLeadStatuses();
				}
				activityContext.populateStatuses();
				
			}
		}
	}
	public final void populateStatuses() {
		// With no statuses the Search button is not enabled here and no "Any Status" entry is
		// added, but the spinner adapter is still rebuilt.
		if(statuses != null && statuses.size() != 0){
			
			Button button = (Button) this.findViewById(R.id.search);
			button.setEnabled(true);
			CustomerStatus customerStatus = new CustomerStatus("-1", "Any Status", ""); 

			// Putting the entry at index 0 makes "Any Status" the spinner's default selection.
			statuses.add(0,customerStatus);
		}
		// A new adapter is built on every call because the statuses field may now point to a
		// different list object.
		statusAdapter = new ArrayAdapter<CustomerStatus>(activity, android.R.layout.simple_spinner_item,
        		statuses);
		statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		statusSpinner.setAdapter(statusAdapter);
		statusAdapter.notifyDataSetChanged();
	}
}
