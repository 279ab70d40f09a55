/*
 * Shows a text form for searching inventory items on the server, prefilled from the "query" extra.
 * When the "noResult" extra is set, a notice appears above the form, worded differently while the
 * "local_inventory_items_list" sync flag is raised. The search button checks network availability
 * and the app state's process limit before starting ServerInventoryItemListActivity with the typed
 * text as the "name" extra; cancel just finishes.
 */
package com.talbemex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterActivity;
import com.galrilin.orchid.utilities.ConnectivityChecker;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.NavigationBar;

/**
 * Activity for displaying a search form that searches inventory items at the server.
 */

public class InventoryItemSearchFormActivity extends MasterActivity {
	/** The search text box to provide text input. */
	private EditText searchText;
	/** The search query. */
	private String query;
	/** This activity, used as context in the listeners. */
	private Activity activity;
	/** The search button. */
	private Button searchButton;
	/** The cancel button. */
	private Button cancelButton;
	/** The Top bar text. */
	private TextView topBarText;
	/** Whether the previous search returned no result. */
	private boolean noResult;
	
	
	public InventoryItemSearchFormActivity() {
		super(false);
	}
	@Override
	public void onSessionReady(final Bundle savedInstanceState) {
		setContentView(R.layout.contact_search_form);
		TextView infoTextView = (TextView) findViewById(R.id.infoTextView);
		// Holds this instance so the anonymous listeners can pass it as a context.
		activity = this;
		NavigationBar.buildNavigation(activity);
		topBarText = (TextView) findViewById(R.id.topBarText);
		infoTextView.setText("Search at Server");
		// Both values come from the starting intent's extras; a missing "noResult" reads as false,
		// which leaves the top bar text untouched.
		final Bundle params = getIntent().getExtras();

		query = (String) params.getSerializable("query");
		noResult = params.getBoolean("noResult");

		if (noResult) {
			String message;

			if (appState
					.getFlag("local_inventory_items_list")) {
				message = "No result found. Sync is in progress. The result may be incomplete.";
			} else {
				message = "No result found.";
			}

			topBarText.setVisibility(View.VISIBLE);
			topBarText.setText(message);
		}

		searchText = (EditText) findViewById(R.id.searchText);
		searchButton = (Button) findViewById(R.id.search);
		cancelButton = (Button) findViewById(R.id.cancel);
		searchText.setText(query);
		searchButton.setEnabled(true);

		searchButton.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {

				// Checks run in order, network first and then canStartProcess(); only when both
				// pass is the text read and the server list started.
				if (!ConnectivityChecker.getInstance()
						.isNetworkAvailable(activity)) {

					DialogHelper.showAlert(activity,
							"No Network Available. Please Try Later.");
				} else if (!appState.canStartProcess()) {

					DialogHelper.showAlert(
							activity,
							"The limit for maximum allowed syncs at a time, is reached. Please try again later.");

				} else {
					// The query field is updated only here, from the text box contents at the
					// moment of the search.
					query = searchText.getText().toString();
					final Intent intent = new Intent(activity,
							ServerInventoryItemListActivity.class);
					intent.putExtra("name", query);

					startActivity(intent);
				}

			}

		});

		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {

				finish();
			}
		});
	}
}
