/*
 * Lists the items of one opportunity from the local DB. initialize reads the opportunity id from
 * the launching intent and loads that opportunity's items for the current user and role. The items
 * go to OpportunityItemAdapter, and a notice is shown when the list is empty.
 */
package com.talbemex.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterListActivity;
import com.galrilin.orchid.adapter.OpportunityItemAdapter;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.OpportunityItem;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.utilities.NavigationBar;

import java.util.List;

public class OpportunityItemListActivity extends MasterListActivity {

	private List<OpportunityItem> items;

	private String opportunityId;

	private DBAdapter itemService;

	private Login login;

	private OpportunityItemListActivity thisActivity;

	public OpportunityItemListActivity() {
		super(false);
	}

	@Override
	public void initialize(Bundle Bundle) {
		setContentView(R.layout.opportunity_item_list_view);

		thisActivity = this;
		TextView headerView = (TextView) findViewById(R.id.topBarText);
		headerView.setText("Opportunity Item List");
		NavigationBar.buildNavigation(thisActivity);

		// Retrieve bundle
		Bundle extras = getIntent().getExtras();
		// The intent must carry extras. The id read here filters the DB query below.
		opportunityId = extras.getString("opportunityId");
		extras.getString("customerId");

		login = appState.getLogin();
		itemService = ApplicationStateData.getInstance().getDbAdapter();
		items = itemService.getOpportunityItems(login.getUserRoleInternalId(), login.getUserId().toString(), opportunityId);
		setListAdapter(new OpportunityItemAdapter(thisActivity, items));
		// The notice shows only for a non-null empty list; a null list shows nothing.
		if (items != null && items.size() == 0) {
			TextView msgView = (TextView) findViewById(R.id.infoTextView);
			msgView.setVisibility(View.VISIBLE);
			msgView.setText("No Opportunity Items found");
		}
	}

	@Override
	public boolean requiresLicense(MenuItem item) {
		return false;
	}
}
