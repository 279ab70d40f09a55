/*
 * Presents a form for searching opportunities on the server by company name or by status, and
 * hands the chosen criterion to ServerOpportunityListActivity. The launching intent supplies the
 * prefilled query and a no-result flag that shows an info banner. The status spinner is filled
 * from the local database with an "Any Status" entry in front. The search button checks the
 * network, then the process limit in appState, then that only one criterion is set, before
 * starting the list activity.
 */
package com.talbemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterActivity;
import com.galrilin.orchid.beans.OpportunityStatus;
import com.galrilin.orchid.utilities.ConnectivityChecker;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.NavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class OpportunitySearchFormActivity contains the code for the interface
 * from where user can search any opportunity.
 */
public class OpportunitySearchFormActivity extends MasterActivity {

	/** The activity. */
	private OpportunitySearchFormActivity activity;

	/** The search button. */
	private Button searchButton;

	/** The cancel button. */
	private Button cancelButton;

	/** The company name field. */
	private EditText companyNameField;

	/** The status spinner. */
	private Spinner statusSpinner;

	/** The status. */
	private List<OpportunityStatus> statuses;

	/** The status adapter. */
	private ArrayAdapter<OpportunityStatus> statusAdapter;

	/** The search query. */
	private String searchQuery;

	/** The has no result. */
	private boolean hasNoResult = false;

	/**
	 * Instantiates a new opportunity search form activity.
	 */
	public OpportunitySearchFormActivity() {
		super(false);
	}

	@Override
	public final void onSessionReady(final Bundle savedInstanceState) {
		setContentView(R.layout.opportunity_search_form);
		activity = this;
		NavigationBar.buildNavigation(activity);
		((TextView) findViewById(R.id.topBarText))
				.setText("Search at Server");
		Intent intent = getIntent();
		// Both extras are read directly from the bundle, so the launching intent must carry one;
		// "query" prefills the company name field.
		searchQuery = (String) intent.getExtras().getSerializable("query");
		hasNoResult = intent.getExtras().getBoolean("noResult");
		String infoText = "No result found.";
		if (this.hasNoResult) {
			// When the one-time "local_opportunity" flag is set, the banner also warns that a sync
			// is running and results may be incomplete.
			if (appState.isOneTimeFlagSet("local_opportunity")) {
				infoText = "No result found. Sync is in progress. The result may be incomplete.";
			}
			final TextView infoTextView = (TextView) findViewById(R.id.infoTextView);
			infoTextView.setVisibility(View.VISIBLE);
			infoTextView.setText(infoText);
		}
		companyNameField = (EditText) findViewById(R.id.companyNameText);
		statusSpinner = (Spinner) findViewById(R.id.opportunitySpinner);
		searchButton = (Button) findViewById(R.id.search);
		cancelButton = (Button) findViewById(R.id.cancel);
		companyNameField.setText(searchQuery);
		searchButton.setEnabled(true);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// getSelectedItem is null when the spinner has no entries; that searches as
				// "Any Status".
				OpportunityStatus selectedStatus = (OpportunityStatus) statusSpinner
						.getSelectedItem();
				// "-1" is the same id given to the "Any Status" entry, so an empty spinner and
				// that entry are treated alike.
				String statusId = selectedStatus != null ? selectedStatus.getInternalId() : "-1";
				if (!ConnectivityChecker.getInstance().isNetworkAvailable(activity)) {
					DialogHelper.showAlert(activity,
							"No Network Available. Please Try Later.");
				} else {
					if (!appState.canStartProcess()) {
						DialogHelper
								.showAlert(
										activity,
										"The limit for maximum allowed syncs at a time, is reached. Please try again later.");
					} else {
						// Allows the search when no real status is picked or the trimmed name is
						// blank. Status "-1" with name "Acme" searches by name, and a real status
						// with a blank name searches by status. Both blank sends "-1" and ""
						// together, while a real status together with a name is refused.
						if (statusId.equals("-1")
								|| companyNameField.getText().toString().trim()
										.equals("")) {
							Intent intent = new Intent(activity,
									ServerOpportunityListActivity.class);
							intent.putExtra("opportunityStatus", statusId);
							// The name is sent trimmed, matching the blank test above.
							intent.putExtra("companyName",
									companyNameField.getText().toString()
											.trim());
							startActivity(intent);
						} else {
							DialogHelper.showAlert(activity,
									"Please use one search criteria");
						}

					}

				}

			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});

		statuses = getDbAdapter().getOpportunityStatuses();
		if (statuses != null && statuses.size() != 0) {
			Button search = (Button) findViewById(R.id.search);
			search.setEnabled(true);
			// Prepended only when statuses exist, so it becomes the first and default entry; with
			// no statuses the spinner stays empty and the click handler falls back to "-1".
			statuses.add(0, new OpportunityStatus("-1", "Any Status"));
		}
		// A null status list is replaced by an empty one before it reaches the adapter.
		statusAdapter = new ArrayAdapter<OpportunityStatus>(activity,
				android.R.layout.simple_spinner_item,
				statuses != null ? statuses : new ArrayList<OpportunityStatus>());
		statusAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		statusSpinner.setAdapter(statusAdapter);

		statusAdapter.notifyDataSetChanged();
	}

}
