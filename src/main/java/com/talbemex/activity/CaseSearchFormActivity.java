/*
 * Shows a case search form and opens ServerCaseListActivity with the entered title and the chosen
 * status's internal id. The launching intent supplies the initial query and a "noResult" flag that
 * makes a notice appear. Statuses come from the local database, or, when none are stored, from the
 * server through LoadStatusesTask. populateStatusSpinner then puts an "Any Status" entry with id
 * "-1" at the top of the list.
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
import com.galrilin.orchid.beans.CaseStatus;
import com.galrilin.orchid.business.CaseBal;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.ConnectivityChecker;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.NavigationBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaseSearchFormActivity extends MasterActivity
{
	private EditText searchText;
	private Button searchButton;
	private Button cancelButton;
	private Spinner statusSpinner;
	private Activity self;
	private ArrayAdapter<CaseStatus> statusAdapter;
	/**
	 * Holds the local list or the server list; it also takes the loading placeholder and the "Any
	 * Status" entry inserted at index 0.
	 */
	private List<CaseStatus> statuses;
	private boolean noResultFlag;
	private String searchQuery;

	public CaseSearchFormActivity()
	{
		super(false);
	}

	@Override
	public void onSessionReady(Bundle savedInstanceState)
	{
		setContentView(R.layout.customer_search_form);
		self = this;
		NavigationBar.buildNavigation(self);

		((TextView) findViewById(R.id.topBarText)).setText("Search at Server");

		// The "query" extra fills the search field. "noResult" shows a notice, which warns that
		// results may be incomplete while the "local_case" one-time flag is set.
		Bundle bundle = getIntent().getExtras();
		searchQuery = ((String) bundle.getSerializable("query"));
		noResultFlag = bundle.getBoolean("noResult");

		if(noResultFlag)
		{
			TextView infoTextView = (TextView) findViewById(R.id.infoTextView);
			String infoText;
			if(appState.isOneTimeFlagSet("local_case"))
				infoText = "No result found. Sync is in progress. The result may be incomplete.";
			else
				infoText = "No result found.";
			infoTextView.setVisibility(View.VISIBLE);
			infoTextView.setText(infoText);
		}

		statusSpinner = (Spinner) findViewById(R.id.customerStatus);
		searchText = (EditText) findViewById(R.id.searchText);

		searchButton = (Button) findViewById(R.id.search);
		cancelButton = (Button) findViewById(R.id.cancel);

		searchButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A search needs the network and a free slot under the app's limit on concurrent
				// syncs; if either check fails, an alert is shown and nothing is launched.
				if(!ConnectivityChecker.getInstance().isNetworkAvailable(self))
				{
					DialogHelper.showAlert(self,
							"No Network Available. Please Try Later.");
					return;
				}
				if(!appState.canStartProcess())
				{
					DialogHelper
							.showAlert(self,
									"The limit for maximum allowed syncs at a time, is reached. Please try again later.");
					return;
				}
				// The selected status's internal id is passed on, and "-1" stands for any status.
				CaseStatus status = (CaseStatus) statusSpinner
						.getSelectedItem();
				searchQuery = searchText.getText().toString();

				Intent i = new Intent(self, ServerCaseListActivity.class);
				i.putExtra("title", searchQuery);
				i.putExtra("status", status.getInternalId());
				startActivity(i);

			}
		});

		searchText.setText(searchQuery);
		// Local statuses are used when present; a null or empty result fetches them from the
		// server instead.
		statuses = getDbAdapter().getCaseStatuses(appState.getLogin().getUserId().toString(), appState.getLogin().getUserRoleInternalId());
		if(statuses == null || statuses.size() == 0)
		{
			new LoadStatusesTask(this).start();
		}
		else
		{
			populateStatusSpinner();
		}

		cancelButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();

			}
		});
	}

	/**
	 * Adds "Any Status" and enables search only for a non-empty list; an empty list leaves the
	 * spinner empty.
	 */
	public void populateStatusSpinner()
	{
		if(statuses != null && statuses.size() != 0)
		{
			((Button) findViewById(R.id.search)).setEnabled(true);
			CaseStatus allStatus = new CaseStatus("-1", "Any Status");
			statuses.add(0, allStatus);
		}

		statusAdapter = new ArrayAdapter<CaseStatus>(self,
				android.R.layout.simple_spinner_item, statuses);
		statusAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		statusSpinner.setAdapter(statusAdapter);
		statusAdapter.notifyDataSetChanged();
	}

	static final class LoadStatusesTask extends
			NetworkTask<CaseSearchFormActivity>
	{

		public LoadStatusesTask(CaseSearchFormActivity context)
		{
			super(context, true, true, true);
		}

		/**
		 * While the server request runs, shows a placeholder entry with id "0", creating the list
		 * first if it is null.
		 */
		@Override
		protected void onBeforeExecute()
		{

			CaseSearchFormActivity handler = getContext();
			if(handler != null)
			{
				CaseStatus tempStatus = new CaseStatus();
				tempStatus.setInternalId("0");
				tempStatus.setName("Getting Statuses...Please wait");
				if(handler.statuses == null)
					handler.statuses = new ArrayList<CaseStatus>();
				handler.statuses.add(tempStatus);

				handler.statusAdapter = new ArrayAdapter<CaseStatus>(handler,
						android.R.layout.simple_spinner_item, handler.statuses);
				handler.statusAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				handler.statusSpinner.setAdapter(handler.statusAdapter);
			}

		}

		/**
		 * Replaces the list with the server's statuses and stores them through the database
		 * adapter; a null reply keeps the current list.
		 */
		@Override
		protected TaskResult runInBackground(Map<String, Object> args)
				throws ServiceException, ConnectionException
		{
			CaseSearchFormActivity handler = getContext();
			TaskResult result = new TaskResult(true);
			if(handler != null)
			{
				CaseBal caseBal = new CaseBal();
				HashMap<String, ArrayList<?>> caseDropDowns = (HashMap<String, ArrayList<?>>) CaseBal
						.getCaseDropDowns("https://server.example/live_3_4/index.php?",
								handler.appState.getLogin());
				if(caseDropDowns != null)
				{
					handler.statuses = (ArrayList<CaseStatus>) caseDropDowns
							.get("status");
					handler.getDbAdapter().saveCaseStatuses(
							handler.appState.getLogin(), handler.statuses);
				}
			}
			return result;
		}

		/**
		 * Rebinds the spinner through populateStatusSpinner with whatever list runInBackground
		 * left.
		 */
		@Override
		protected void onDelivered(TaskResult result)
		{
			CaseSearchFormActivity handler = getContext();
			if(handler != null)
			{
				handler.populateStatusSpinner();
			}
		}

	}
}
