package com.galrilin.orchid.activity.generic;

import android.content.Intent;

import com.galrilin.orchid.beans.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base class for contact list activities in search mode. These activities
 * lack support for paging: only the first page returns results.
 */
public abstract class BaseContactListActivitySearch extends BaseContactListActivity
{
	/**
	 * Set to true when a new intent arrives. Never reset.
	 */
	private boolean searchRequested = false;
	
	/**
	 * Start 1 is the first page; later starts return an empty list, which ends paging.
	 */
	@Override
	protected final
			List<Contact>
			fetchPage(int start, boolean updateCache, Map<String, List<String>> filterOptions)
	{
		if (start == 1) {
			return searchContacts(filterOptions);
		}
		
		else {
			return new ArrayList<Contact>();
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
					List<Contact>
					searchContacts(Map<String, List<String>> filterOptions);
	
	
	/**
	 * True once any new intent has arrived; it is never reset.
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
	 * Records that a search was requested for getEditMade.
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
