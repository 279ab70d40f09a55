/*
 * Turns the paged opportunity list into a single search: page 1 runs searchOpportunities with the
 * filter map, later pages return empty lists, paging is reported off, and a new intent sets the
 * flag reported by getEditMade.
 */
package com.galrilin.orchid.activity.generic;

import android.content.Intent;

import com.galrilin.orchid.beans.Opportunity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseOpportunityListActivitySearch extends BaseOpportunityListActivity {
	private boolean searchRequested = false;
	
	@Override
	protected final List<Opportunity> fetchPage(int page, boolean forceRefresh, Map<String, List<String>> filterValues) {
		if (page == 1)
			return searchOpportunities(filterValues);
		else
			return new ArrayList<Opportunity>();
	}
	
	protected abstract List<Opportunity> searchOpportunities(Map<String, List<String>> filterValues);
	
	@Override
	public final boolean getEditMade() {
		return searchRequested;
	}

	@Override
	protected final boolean supportsPaging() {
		return false;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Stays true for the rest of this activity's life.
		searchRequested = true;
	}
}
