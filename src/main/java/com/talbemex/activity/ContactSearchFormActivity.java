/*
 * Form for sending a contact name search to the server. It prefills the text field with the
 * "query" extra and, when the "noResult" extra is true, says the local search found nothing,
 * adding a warning while the "local_contact" one-time flag is set. Search needs a network and a
 * true appState.canStartProcess() before it opens the server result list with the typed text as
 * "name"; Cancel just closes the form.
 */
package com.talbemex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterActivity;
import com.galrilin.orchid.utilities.ConnectivityChecker;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.NavigationBar;

public class ContactSearchFormActivity extends MasterActivity {

	private EditText searchText;
	private Button searchButton;
	private Button cancelButton;
	private String query;
	private boolean noResult;
	private Activity context;

	public ContactSearchFormActivity() {
		super(false);
	}

	@Override
	public final void onSessionReady(Bundle state) {
		setContentView(R.layout.contact_search_form);
		this.context = this;
		NavigationBar.buildNavigation(this.context);

		((TextView) this.findViewById(R.id.topBarText)).setText("Search at Server");

		// Requires extras; a missing "noResult" entry reads as false.
		Bundle extras = this.getIntent().getExtras();
		this.query = (String) extras.getSerializable("query");
		this.noResult = extras.getBoolean("noResult");

		if (this.noResult) {
			String info = "No result found.";
			// The message treats a set "local_contact" flag as a sync in progress, so an empty
			// local search may be incomplete.
			if (this.appState.isOneTimeFlagSet("local_contact")) {
				info = "No result found. Sync is in progress. The result may be incomplete.";
			}
			TextView svInfo = (TextView) this.findViewById(R.id.infoTextView);
			svInfo.setVisibility(View.VISIBLE);
			svInfo.setText(info);
		}

		this.searchText = (EditText) this.findViewById(R.id.searchText);
		this.searchButton = (Button) this.findViewById(R.id.search);
		this.cancelButton = (Button) this.findViewById(R.id.cancel);

		this.searchText.setText(this.query);
		this.searchButton.setEnabled(true);
		this.searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View arg0) {
				ConnectivityChecker cm = ConnectivityChecker.getInstance();
				if (!cm.isNetworkAvailable(context)) {
					DialogHelper.showAlert(context, "No Network Available. Please Try Later.");
				} else {
					if (appState.canStartProcess()) {
						// The field is read at click time, so edits made after prefilling are what
						// gets sent.
						query = searchText.getText().toString();
						Intent serverContactListActivityIntent = new Intent(context, ServerContactListActivity.class);
						serverContactListActivityIntent.putExtra("name", query);
						startActivity(serverContactListActivityIntent);
					} else {
						DialogHelper.showAlert(context, "The limit for maximum allowed syncs at a time, is reached. Please try again later.");
					}
				}
			}
		});

		this.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View arg0) {
				finish();
			}
		});
	}

}
