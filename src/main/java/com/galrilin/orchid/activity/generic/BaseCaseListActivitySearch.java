package com.galrilin.orchid.activity.generic;

import android.content.Intent;

import com.galrilin.orchid.beans.Case;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base class for case list activities in search mode. These activities
 * lack support for paging: only the first page returns results.
 */
public abstract class BaseCaseListActivitySearch extends BaseCaseListActivity
{
	/**
	 * Set to true when a new intent arrives. Never reset.
	 */
	private boolean searchRequested = false;
	
	
	/**
	 * Start 1 is treated as the first page; any other start returns an empty list, so no second
	 * page ever has results.
	 */
	@Override
	protected final
			List<Case>
			fetchPage(int start, boolean updateCache, Map<String, List<String>> filterOptions)
	{
		if (start == 1) {
			return searchCases(filterOptions);
		}
		
		else {
			return new ArrayList<Case>();
		}
	}
	
	
	/**
	 * Performs the search for this particular search page.
	 * 
	 * @param filterOptions
	 *            the selected filter values.
	 * 
	 * @return a list of search results.
	 */
	abstract protected
					List<Case>
					searchCases(Map<String, List<String>> filterOptions);
	
	
	/**
	 * True once any new intent has arrived since this activity was created.
	 */
	@Override
	public final
			boolean
			getEditMade()
	{
		return searchRequested;
	}
	
	@Override
	protected final
			boolean
			supportsPaging()
	{
		// Paging is not supported in search mode.
		return false;
	}
	
	
	/**
	 * Marks that a search was requested, so getEditMade reports it.
	 */
	@Override
	protected
			void
			onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		this.searchRequested = true;
		
	}
}
