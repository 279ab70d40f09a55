/*
 * Turns the paged quote list into a single search: page 1 runs searchQuotes with the filter map,
 * later pages return empty lists, paging is reported off, and a new intent sets the flag
 * getEditMade reports.
 */
package com.galrilin.orchid.activity.generic;

import android.content.Intent;

import com.galrilin.orchid.beans.Quote;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseQuoteListActivitySearch extends BaseQuoteListActivity {
	private boolean searchRequested = false;

	@Override
	protected final List<Quote> fetchPage(int page, boolean forceRefresh, Map<String, List<String>> filterValues) {
		if (page == 1)
			return searchQuotes(filterValues);
		else
			return new ArrayList<Quote>();
	}

	protected abstract List<Quote> searchQuotes(Map<String, List<String>> filterValues);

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
