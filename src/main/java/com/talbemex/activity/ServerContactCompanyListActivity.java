/*
 * Shows the companies linked to one contact by paging them in from the server, and opens a detail
 * screen for a tapped company. initialize reads the contactId extra, binds an adapter to the
 * screen's company list and starts a CompanyListLoader. The loader appends each fetched page to
 * that shared list and refreshes the adapter as pages arrive. When loading ends it either shows a
 * no-companies message or just hides the top-bar progress. Every task callback reaches the screen
 * through getContext and skips its work when that returns null.
 */
package com.talbemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterListActivity;
import com.galrilin.orchid.adapter.ContactCompanyAdapter;
import com.galrilin.orchid.beans.ContactCompany;
import com.galrilin.orchid.business.ContactCompanyService;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.DownloadTask;
import com.galrilin.orchid.task.ItemResult;
import com.galrilin.orchid.task.PagedTask;
import com.galrilin.orchid.task.TaskResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the companies of a contact found by a server search. The contact is not stored locally,
 * so the companies are always read from the server page by page and are not saved.
 */
public class ServerContactCompanyListActivity extends MasterListActivity {

	private List<ContactCompany> companies;

	private String contactId;

	private ContactCompanyAdapter adapter;

	public ServerContactCompanyListActivity() {
		super(false);
		// Created in the constructor so the adapter built in initialize and the loader both work
		// on this same list object.
		this.companies = new ArrayList<ContactCompany>();
	}

	@Override
	public final void initialize(Bundle state) {
		setContentView(R.layout.contact_company_list_view);
		((TextView) this.findViewById(R.id.topBarText)).setText("Company List");

		// The contactId extra is required, because getExtras is read without a null check.
		contactId = getIntent().getExtras().getString("contactId");

		this.adapter = new ContactCompanyAdapter(this, companies);
		this.setListAdapter(this.adapter);
		// Loading starts only after the adapter is set, so pages added by the loader appear when
		// the adapter is notified.
		new CompanyListLoader(this).start();
	}

	/**
	 * Paged loader keyed "company_list" plus the contact id, the key ContactCompanyService keeps
	 * the page count under.
	 */
	static final class CompanyListLoader extends DownloadTask<ServerContactCompanyListActivity> {

		/**
		 * Copied at construction, so every page request uses the contact this loader was built
		 * for.
		 */
		private String contactId;

		public CompanyListLoader(ServerContactCompanyListActivity activity) {
			// The key is "company_list" followed by the id, e.g. "company_list42" for contact 42.
			super(activity, true, "company_list" + activity.contactId);
			this.contactId = activity.contactId;
		}

		@Override
		protected final ItemResult loadItem(int page) throws ServiceException, ConnectionException {
			ServerContactCompanyListActivity activity = this.getContext();
			ItemResult result = new ItemResult();

			if (activity != null) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("url", "https://sync.example/live_3_4/index.php?");
				params.put("contact_id", contactId);
				// The page number comes from DownloadTask and is sent unchanged as current_page.
				params.put("current_page", String.valueOf(page));

				List<ContactCompany> companies = new ContactCompanyService().fetchContactCompanies(activity.appState.getLogin(), params);
				// A null reply leaves the list unchanged, and the result is still returned.
				if (companies != null) {
					activity.companies.addAll(companies);
				}
				// The index is the count DownloadTask has stored, not the number of companies
				// added by this call.
				result.setIndex(this.getStoredCount());
			}
			return result;
		}

		@Override
		protected final void prepare() {
			ServerContactCompanyListActivity activity = this.getContext();
			if (activity != null) {
				activity.findViewById(R.id.topBarProgress).setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected final void merge(TaskResult result) {
			ServerContactCompanyListActivity activity = this.getContext();
			if (activity != null) {
				// The empty check looks at the whole list, so the message appears only when no
				// page added any company.
				if (activity.companies.size() == 0) {
					TextView infotext = (TextView) activity.findViewById(R.id.infoTextView);
					infotext.setVisibility(View.VISIBLE);
					infotext.setText("No Company found for this Contact.");
				}
				// Hiding the progress also refreshes the adapter one last time.
				activity.hideSyncProgress();
			}
		}

		@Override
		protected final void onDownloadFailed() {
			ServerContactCompanyListActivity activity = this.getContext();
			if (activity != null) {
				activity.hideSyncProgress();
			}
		}

		@Override
		protected final PagedTask isSuccess() {
			// Returns a fresh loader bound to the same screen, not this instance.
			return new CompanyListLoader(this.getContext());
		}

		@Override
		protected final boolean hasNextPage(int currentPage) {
			ServerContactCompanyListActivity activity = this.getContext();
			if (activity != null) {
				// The adapter is refreshed each time a page is checked, so companies show up page
				// by page. The method returns true whenever it runs.
				activity.adapter.notifyDataSetChanged();
			}
			return true;
		}
	}

	@Override
	public final void onItemClicked(int index) {
		ContactCompany companySelected = (ContactCompany) this.getListView().getItemAtPosition(index);
		Intent contactCompanyDetailIntent = new Intent(this, CompanyDetailActivity.class);
		// Name, address and url go as separate extras, and the whole ContactCompany goes under the
		// "customer" key.
		contactCompanyDetailIntent.putExtra("name", companySelected.getName());
		contactCompanyDetailIntent.putExtra("address", companySelected.getAddress());
		contactCompanyDetailIntent.putExtra("url", companySelected.getUrl());
		contactCompanyDetailIntent.putExtra("customer", companySelected);
		startActivity(contactCompanyDetailIntent);
	}

	protected final void hideSyncProgress() {
		((ProgressBar) findViewById(R.id.topBarProgress)).setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public final boolean requiresLicense(MenuItem item) {
		// No menu item on this screen is gated by a licence.
		return false;
	}
}
