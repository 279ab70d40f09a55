package com.galrilin.orchid.activity.generic;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.galrilin.orchid.beans.Customer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base class for customer list activities in search mode. These activities
 * lack support for paging: only the first page returns results.
 */
public abstract class BaseCustomerListActivitySearch extends BaseCustomerListActivity
{
	/**
	 * Set to true when a new intent arrives. Never reset.
	 */
	private boolean searchRequested = false;
	
	@Override
	protected String getPluralName()
	{
		return "Customers";
	}
	
	/**
	 * Only start 1 runs the search; other starts return an empty list, so nothing is paged.
	 */
	@Override
	protected final
			List<Customer>
			fetchPage(int start, boolean updateCache, Map<String, List<String>> filterOptions)
	{
		if (start == 1) {
			return searchCustomers(filterOptions);
		}
		else {
			return new ArrayList<Customer>();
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
			List<Customer>
			searchCustomers(Map<String, List<String>> filterOptions);
	
	/**
	 * Final here so subclasses keep the parent's filter map.
	 */
	@Override
	protected final
			Map<String, List<String>>
			recycleViews(View layout)
	{
		// Reuse functionality from parent class
		return super.recycleViews(layout);
	}
	
	/**
	 * Final here so subclasses keep the parent's filter layout and sales rep spinner.
	 */
	@Override
	protected final
			void
			addFilterLayout(ViewGroup insertionPoint)
	{
		// Add the filter layout defined in the parent class.
		super.addFilterLayout(insertionPoint);
	}
	
	/**
	 * True after any new intent; it is never reset.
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
	 * Flags a search request for getEditMade.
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
