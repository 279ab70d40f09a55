/*
 * Lists the line items of one quote, taking them from the local database and downloading them from
 * the server when none are stored. initialize reads the quote and customer ids from the intent
 * extras and loads the login, so the menu and the task depend on it running first. Refresh empties
 * the in-memory list, deletes stored items and starts FetchQuoteItemsTask. When the server returns
 * items, the task replaces the stored rows for the quote and the in-memory list; the task's
 * delivery step then binds the adapter and shows a no-results message for an empty list.
 */
package com.talbemex.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterListActivity;
import com.galrilin.orchid.adapter.QuoteItemAdapter;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.QuoteItem;
import com.galrilin.orchid.business.QuoteBal;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.NavigationBar;

import java.util.List;
import java.util.Map;

/**
 * QuoteItemListActivity class is used to create
 * QuoteItem List & its related menus
 * It extends MasterList Activity Class
 * @see MasterListActivity
 *
 */
public class QuoteItemListActivity extends MasterListActivity
{
	/**
	 * Object of QuoteItemListActivity
	 */
	private QuoteItemListActivity quoteActivity;

	/**
	 * DBAdapter Object
	 */
	private DBAdapter dataStore;

	/**
	 * List of QuoteItems
	 */
	private List<QuoteItem> quoteItems;

	/**
	 * Login Object 
	 */
	private Login login;

	/**
	 * Quote Id
	 */
	private String quoteId;

	/**
	 * Customer Id
	 */
	private String customerId;	

	/**
	 * QuoteItemListActivity constructor.
	 */
	public QuoteItemListActivity()
	{
		super(false);
	}

	@Override
	public final void initialize(Bundle savedInstanceState)
	{
		setContentView(R.layout.opportunity_item_list_view);
		quoteActivity = this;
		((TextView)findViewById(R.id.topBarText)).setText("Quote Item List");

		NavigationBar.buildNavigation(quoteActivity);
		
		Bundle navigationParameters = getIntent().getExtras();
		// quoteId keys both the local read below and the server fetch in the task.
		quoteId = 	  navigationParameters.getString("quoteId");
		customerId = navigationParameters.getString("customerId");
		login = appState.getLogin();

		dataStore = ApplicationStateData.getInstance().getDbAdapter();
		quoteItems = dataStore.getQuoteItems(this.login.getUserRoleInternalId(), this.login.getUserId().toString(), quoteId);
		// An empty local result triggers a download that finishes this screen when closed;
		// otherwise the stored items are shown without any network call.
		if(quoteItems.size() == 0)
		{
			FetchQuoteItemsTask syncTask = new FetchQuoteItemsTask(this,true);
			syncTask.start();			
		}
		else
		{
			setListAdapter(new QuoteItemAdapter(quoteActivity,this.quoteItems));
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, "Refresh").setIcon(R.drawable.menu_refresh);
		return true;
	}


	@Override
	public final boolean handleMenuItem(MenuItem item)
	{
		switch(item.getItemId())
		{
		case 0:
			if (this.quoteItems != null)
			{
				// The in-memory list is emptied first, so if the server returns nothing,
				// onDelivered sees size 0 and shows the no-results text.
				this.quoteItems.clear();
			}

			dataStore.deleteQuoteItems(this.login.getUserId().toString(), customerId, this.login.getUserRoleInternalId());

			// Unlike the automatic fetch in initialize, a refresh passes false for finishOnClose.
			FetchQuoteItemsTask syncTask = new FetchQuoteItemsTask(this,false);
			syncTask.start();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public final boolean requiresLicense(MenuItem menuItem)
	{
		return false;
	}

	/**
	 * An inner static class fetching Quote Items
	 * @see NetworkTask
	 */
	static final class FetchQuoteItemsTask extends NetworkTask<QuoteItemListActivity>
	{
		public FetchQuoteItemsTask(QuoteItemListActivity context,boolean finishOnClose)
		{
			super(context,finishOnClose,"NSDroid is currently downloading the records ...");
		}

		@Override
		protected final TaskResult runInBackground(Map<String, Object> inputParams) throws ServiceException, ConnectionException
		{
			QuoteItemListActivity context = this.getContext();

			TaskResult returnObject = new TaskResult();

			if (context != null)
			{
				QuoteBal quoteOperation = new QuoteBal();
				List<QuoteItem> items = quoteOperation.getQuoteItems(context.quoteId, context.login);
				// Stored rows are replaced only when the server returns at least one item; an
				// empty response leaves both the database and the list unchanged. Deleting before
				// inserting keeps rows from being duplicated on repeated fetches.
				if(items.size() > 0)
				{
					QuoteItemListActivity.getDbAdapter().deleteQuoteItems(context.login.getUserId().toString(), context.quoteId, context.login.getUserRoleInternalId());
					QuoteItemListActivity.getDbAdapter().insertQuoteItems(items,context.quoteId, context.login.getUserRoleInternalId(), context.login.getUserId().toString());
					// Handing the list over through the activity field lets onDelivered bind the
					// downloaded items.
					context.quoteItems = items;
				}
			}

			return returnObject;
		}

		@Override
		protected final void onDelivered(TaskResult result)
		{
			QuoteItemListActivity context = this.getContext();

			if (context != null)
			{
				context.setListAdapter(new QuoteItemAdapter(context,context.quoteItems));
				if(context.quoteItems != null)
				{
					// For example, a refresh that gets zero items from the server leaves the
					// cleared list at size 0, so this message becomes visible.
					if(context.quoteItems.size() == 0 )
					{
						TextView txtNoReults = (TextView)context.findViewById(R.id.infoTextView);
						txtNoReults.setVisibility(View.VISIBLE);
						txtNoReults.setText("No Quote Items found");
					}
				}
			}
		}
	}
}
