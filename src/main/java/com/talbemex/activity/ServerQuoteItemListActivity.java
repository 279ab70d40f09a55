/*
 * Shows the items of one quote, read from the server in the background. initialize takes the quote
 * id from the intent and the login from appState, then starts FetchServerQuoteItemsTask. That task
 * stores the fetched list in quoteItems, and onDelivered later binds it to a QuoteItemAdapter.
 * Nothing is written locally, and no menu item needs a license.
 */
package com.talbemex.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterListActivity;
import com.galrilin.orchid.adapter.QuoteItemAdapter;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.QuoteItem;
import com.galrilin.orchid.business.QuoteBal;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.NavigationBar;

import java.util.List;
import java.util.Map;

/**
 * Items of a quote found by a server search. The quote is not stored locally, so its items are
 * read from the server and only shown.
 */
public class ServerQuoteItemListActivity extends MasterListActivity
{
	/**
	 * Written by the background task and read in onDelivered. It stays null if the context was
	 * gone or the fetch returned null.
	 */
	private List<QuoteItem> quoteItems;

	private Login login;

	private String quoteId;

	public ServerQuoteItemListActivity()
	{
		super(false);
	}

	@Override
	public final void initialize(Bundle savedInstanceState)
	{
		setContentView(R.layout.opportunity_item_list_view);
		((TextView)findViewById(R.id.topBarText)).setText("Quote Item List");

		NavigationBar.buildNavigation(this);

		// Both values are set before the task starts, because runInBackground reads them.
		quoteId = getIntent().getExtras().getString("quoteId");
		login = appState.getLogin();

		// Started last, after quoteId and login are set.
		new FetchServerQuoteItemsTask(this).start();
	}

	@Override
	public final boolean requiresLicense(MenuItem menuItem)
	{
		return false;
	}

	static final class FetchServerQuoteItemsTask extends NetworkTask<ServerQuoteItemListActivity>
	{
		public FetchServerQuoteItemsTask(ServerQuoteItemListActivity context)
		{
			super(context,true,"NSDroid is currently downloading the records ...");
		}

		@Override
		protected final TaskResult runInBackground(Map<String, Object> inputParams) throws ServiceException, ConnectionException
		{
			ServerQuoteItemListActivity context = this.getContext();

			if (context != null)
			{
				// Writes the result straight onto the activity rather than into the TaskResult,
				// which is returned empty.
				context.quoteItems = QuoteBal.getQuoteItems(context.quoteId, context.login);
			}

			return new TaskResult();
		}

		@Override
		protected final void onDelivered(TaskResult result)
		{
			ServerQuoteItemListActivity context = this.getContext();

			if (context != null)
			{
				// The adapter is set even when quoteItems is null.
				context.setListAdapter(new QuoteItemAdapter(context,context.quoteItems));
				// The "No Quote Items found" notice appears only for an empty list that is not
				// null. A null list shows no notice.
				if(context.quoteItems != null && context.quoteItems.size() == 0)
				{
					TextView txtNoReults = (TextView)context.findViewById(R.id.infoTextView);
					txtNoReults.setVisibility(View.VISIBLE);
					txtNoReults.setText("No Quote Items found");
				}
			}
		}
	}
}
