/*
 * Collects a company name and a quote status and opens the server quote list with them. The intent
 * supplies a "query" used to prefill the company name and a "noResult" flag. When that flag is
 * set, a notice is shown, mentioning an ongoing sync when the "local_quote" one-time flag is set.
 * The status spinner is filled from the stored quote statuses, with an "Any Status" entry whose id
 * is "-1" put first. Search checks the network and the sync limit before starting the list screen.
 */
package com.talbemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterActivity;
import com.galrilin.orchid.beans.QuoteStatus;
import com.galrilin.orchid.utilities.ConnectivityChecker;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.NavigationBar;

import java.util.List;

public class QuoteSearchFormActivity extends MasterActivity
{
	/**
	 * Object of Cancel Button 
	 */
	private Button cancel;

	/**
	 * List of quote types
	 */
	private List<QuoteStatus> quoteTypes;

	/**
	 * Object of Search Button
	 */
	private Button search;
  
	/**
	 * Object of QuoteSearchFormActivity
	 */
	private QuoteSearchFormActivity activity;
  
	/**
	 * Set from the noResult extra; when true, the info text explains that the previous search
	 * found nothing.
	 */
	private boolean noResult;
  
	/**
	 * Company Name
	 */
	private EditText companyName;
	
	/**
	 * Query of quote search
	 */
	private String query;

	/**
	 * Quote Spinner object
	 */
	private Spinner quoteSpinner;

	private ArrayAdapter<QuoteStatus> quoteAdapter;
   
	public QuoteSearchFormActivity()
	{
		super(false);
	}

	@Override
	public final void onSessionReady(Bundle bundle)
	{
		setContentView(R.layout.quote_search_form);
		this.activity = this;
		NavigationBar.buildNavigation(this.activity);
		TextView txtTitle = (TextView)findViewById(R.id.topBarText);
		txtTitle.setText("Search at Server");
		Bundle params = getIntent().getExtras();
		// The query extra is read as a Serializable and cast to String, then written into the
		// company name field.
		query = (String) params.getSerializable("query");
		noResult = params.getBoolean("noResult");
		
		if(noResult)
		{
			String message = "No result found.";

			if (this.appState.isOneTimeFlagSet("local_quote"))
			{
				message = "No result found. Sync is in progress. The result may be incomplete.";
			}
			
			TextView infoText = (TextView)findViewById(R.id.infoTextView);
			infoText.setVisibility(View.VISIBLE);
			infoText.setText(message);
		}

		this.companyName = (EditText) findViewById(R.id.companyNameText);
		this.quoteSpinner = (Spinner) findViewById(R.id.quoteSpinner);
		this.search = (Button) findViewById(R.id.search);
		this.cancel = (Button) findViewById(R.id.cancel);
		companyName.setText(query);
		search.setEnabled(true);
		search.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View view)
			{
				// A null selection, as with an empty spinner, is sent as "-1", the same id used by
				// the Any Status entry.
				QuoteStatus type = (QuoteStatus) quoteSpinner.getSelectedItem();
				if (!ConnectivityChecker.getInstance().isNetworkAvailable(activity))
				{
					DialogHelper.showAlert(activity, "No Network Available. Please Try Later.");
				}
				else
				{
					// The sync limit is checked before the server list starts; when it is reached,
					// only an alert is shown.
					if(appState.canStartProcess())
					{
						Intent intent = new Intent(activity, ServerQuoteListActivity.class);
						intent.putExtra("quoteStatus", type != null ? type.getInternalId() : "-1");
						// The company name is trimmed, so surrounding spaces are not sent to the
						// server search.
						intent.putExtra("companyName", companyName.getText().toString().trim());
						startActivity(intent);
					}
					else
					{
						DialogHelper.showAlert(activity,"The limit for maximum allowed syncs at a time, is reached. Please try again later.");
					}
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View arg0)
			{
				activity.finish();
			}
		});
		
		this.quoteTypes = getDbAdapter().getQuoteStatuses();

		if (this.quoteTypes != null && this.quoteTypes.size() != 0)
		{
			((Button)findViewById(R.id.search)).setEnabled(true);
			// Inserted at index 0 so it becomes the spinner's default selection, and only when
			// stored statuses exist.
			this.quoteTypes.add(0, new QuoteStatus("-1", "Any Status"));
		}
	    
		// A null status list gives an empty spinner; search then sends the "Any Status" id
		// for the empty selection.
		this.quoteAdapter = new ArrayAdapter<QuoteStatus>(activity,android.R.layout.simple_spinner_item, this.quoteTypes);
		this.quoteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.quoteSpinner.setAdapter(this.quoteAdapter);
		this.quoteAdapter.notifyDataSetChanged();
	}
}
