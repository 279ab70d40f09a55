/*
 * Shows a fixed about screen: it reuses the whats-new layout, retitles it, and fills the
 * description from a string resource after TextHelper substitutes the version placeholder. Tapping
 * the OK button closes it.
 */
package com.talbemex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterActivity;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.utilities.TextHelper;

public class AboutUsActivity extends MasterActivity
{
	public AboutUsActivity()
	{
		super(false);
	}

	@Override
	public void onSessionReady(Bundle savedInstanceState)
	{
		setContentView(R.layout.whats_new_help_layout);
		((TextView) findViewById(R.id.whatsNewTitle)).setText(R.string.aboutUsTitle);
		
		String about = getResources().getString(R.string.textAboutUs);
		ApplicationStateData.getInstance();
		// The placeholder is substituted before the text reaches the view, which is set only once.
		about = TextHelper.replaceVersionPlaceholder(about);
		
		((TextView) findViewById(R.id.description)).setText(about);
		((Button) findViewById(R.id.okBtn)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AboutUsActivity.this.finish();
			}
		});
	}
}
