/*
 * Lets the user pick a company from the locally stored customers and return it to the calling
 * screen. In single-select mode a tap returns that customer as "company" with result code 1 and
 * finishes. In multi-select mode taps are collected, and Back returns them as "companies" with
 * RESULT_OK. The showIndividuals, showLeads and multiSelect options come from the intent extras on
 * first launch and from saved state after recreation. FetchCompaniesTask loads the customers in
 * the background, sorts them and binds the list. onReady also returns any customer left in the
 * application state, then clears it.
 */
package com.talbemex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterListActivity;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.TaskResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * SelectCompanyListActivity class is used to create
 * Company list for selecting one or more companies.
 * It extends MasterList Activity Class
 * @see MasterListActivity
 */
public class SelectCompanyListActivity extends MasterListActivity
{
	/**
	 * List of Companies 
	 */
	private List<Customer> companies;

	/**
	 * List of Selected companies
	 */
	private List<Customer> selectedCompanies;

	/**
	 * Boolean variable useful for altering company list
	 */
	private boolean showIndividuals = false;

	/**
	 * Boolean variable useful for altering lead list
	 */
	private boolean showLeads = true;

	/**
	 * Boolean variable to represent multiple selection of companies
	 */
	private boolean multiSelect = false;

	/**
	 * SelectCompanyListActivity constructor.
	 */
	public SelectCompanyListActivity()
	{
		super(false);
	}

	@Override
	public final void initialize(Bundle savedInstanceState)
	{
		setContentView(R.layout.company_list_view);
		activity = this;

		((TextView)findViewById(R.id.topBarText)).setText("Company List");
		LinearLayout layout = new LinearLayout(this);
		LayoutInflater inflator = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflator.inflate(R.layout.list_header, layout, true);
		// The header is added only when none exists, so running initialize again never stacks a
		// second header. It is added as non-selectable.
		if (getListView().getHeaderViewsCount() <= 0)
		{
			getListView().addHeaderView(layout, null, false);
		}

		// Saved state takes precedence over the intent. Missing keys keep the field defaults:
		// showIndividuals false, showLeads true, multiSelect false.
		if (savedInstanceState != null)
		{
			this.showIndividuals = savedInstanceState.getBoolean("showIndividuals", this.showIndividuals);
			this.showLeads = savedInstanceState.getBoolean("showLeads", this.showLeads);
			this.multiSelect = savedInstanceState.getBoolean("multiSelect", this.multiSelect);
		}
		else
		{
			Bundle params = getIntent().getExtras();
			this.showIndividuals = params.getBoolean("showIndividuals", this.showIndividuals);
			this.showLeads = params.getBoolean("showLeads", this.showLeads);
			this.multiSelect = params.getBoolean("multiSelect", this.multiSelect);
		}

		FetchCompaniesTask task = new FetchCompaniesTask(this);
		task.start();
	}

	/**
	 * Selects the clicked company
	 */
	@Override
	public final void onItemClicked(int position)
	{
		Customer customer = (Customer)getListView().getItemAtPosition(position);
		if (this.multiSelect)
		{
			if (this.selectedCompanies == null)
			{
				this.selectedCompanies = new ArrayList<Customer>();
			}
			// Each tap appends without a duplicate check, so tapping the same company twice lists
			// it twice in the result.
			this.selectedCompanies.add(customer);
		}
		else
		{
			Intent intent = new Intent();
			intent.putExtra("company", customer);
			// The result code is 1, not RESULT_OK, so callers of single-select mode must test for
			// 1.
			setResult(1, intent);
			finish();
		}

	}

	@Override
	public final boolean requiresLicense(MenuItem menuItem)
	{
		return false;
	}

	@Override
	public void onBackPressed()
	{
		// The result must be set before super.onBackPressed finishes the activity. No taps give an
		// empty list rather than null, and the list is copied into a new ArrayList.
		if (this.multiSelect)
		{
			Intent intent = new Intent();
			intent.putExtra("companies", this.selectedCompanies == null ? new ArrayList<Customer>() : new ArrayList<Customer>(this.selectedCompanies));
			setResult(Activity.RESULT_OK, intent);
		}
		super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean("showIndividuals", this.showIndividuals);
		outState.putBoolean("showLeads", this.showLeads);
		outState.putBoolean("multiSelect", this.multiSelect);
		super.onSaveInstanceState(outState);
	}
   	
	/** 
	 * It overrides the Search Requested event
	 */
	@Override
	public boolean onSearchRequested()
	{
		// showIndividuals is stored in the application state before the search UI starts.
		this.appState.putStateValue("selectCompanyShowIndividuals", this.showIndividuals);
		return super.onSearchRequested();
	}

	/**
	 * Returns the customer held in the application state as the selected company
	 */
	@Override
	public final void onReady()
	{
		// A customer left in the application state is returned as the selection. It is cleared
		// first so it is not returned again on the next onReady.
		Customer customer = this.appState.getCustomer();
		if (customer != null)
		{
			Intent intent = new Intent();
			intent.putExtra("company", customer);
			setResult(1, intent);
			this.appState.setCustomer((Customer) null);
			finish();
		}
	}

	/**
	 * Loads the company list in the background
	 */
	static final class FetchCompaniesTask extends NetworkTask<SelectCompanyListActivity>
	{
		public FetchCompaniesTask(SelectCompanyListActivity context)
		{
			super(context,true,true,true);
		}

		@Override
		protected final TaskResult runInBackground(Map<String, Object> inputParams)
		{
			SelectCompanyListActivity context = this.getContext();
			TaskResult returnObject = new TaskResult();

			if (context != null)
			{
				// Runs off the UI thread and reads customers for the current user and role,
				// filtered by the individuals and leads options.
				context.companies = getDbAdapter().getCustomers(context.appState.getLogin().getUserId().toString(), context.appState.getLogin().getUserRoleInternalId(), context.showIndividuals, context.showLeads);
			}

			return returnObject;
		}

		@Override
		protected final void onDelivered(TaskResult result)
		{
			SelectCompanyListActivity context = this.getContext();

			if (context != null)
			{
				// Sorting uses Customer's natural ordering and happens on delivery, just before
				// the adapter is bound.
				Collections.sort(context.companies);
				context.setListAdapter(new ArrayAdapter<Customer>(context, R.layout.company_list_item, context.companies));
			}
		}
	}
}
