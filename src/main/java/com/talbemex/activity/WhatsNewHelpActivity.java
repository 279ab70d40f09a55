/*
 * Lists the "what's new" items from a string array as bullets and closes on OK. On the first
 * launch for the login it also adds an analytics permission checkbox, whose state the OK button
 * saves before refreshing the tracker settings.
 */
package com.talbemex.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterActivity;
import com.galrilin.orchid.utilities.tracking.AnalyticsTracker;

public class WhatsNewHelpActivity extends MasterActivity {
	
	public WhatsNewHelpActivity() {
		super(false);
	}
	
	@Override
	public final void onSessionReady(Bundle state) {
		setContentView(R.layout.whats_new_help_layout);
		
		ViewGroup grouplayout = (ViewGroup) findViewById(R.id.innerHelpLayout);
		String[] helpsResArray = getResources().getStringArray(R.array.arrayWhatsNewItems);
		// Read once here; the first launch is recorded as done as soon as the checkbox is added,
		// before the user taps OK, so leaving the screen any other way still counts.
		boolean checkPermissionFile = getDbAdapter().isFirstLaunch(appState.getLogin());
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View root = null;
		
		for (int count = 0; count < helpsResArray.length; count++) {
			// Inflated without attaching, so each bullet is added by addView below.
			root = (ViewGroup) inflater.inflate(R.layout.bullet_layout, grouplayout, false);
			
			TextView textView = (TextView) root.findViewById(R.id.helpVal);
			textView.setText(helpsResArray[count].trim());
			grouplayout.addView(root);
		}
		
		ViewGroup checkBoxRoot = null;
		
		if(checkPermissionFile) {
			checkBoxRoot = (ViewGroup)inflater.inflate(R.layout.checkbox_layout_for_permission,null);
		}

		
		if(checkPermissionFile) {
			getDbAdapter().setFirstLaunch(appState.getLogin());
			grouplayout.addView(checkBoxRoot);
		}
		
		// Final copy for the click listener; it stays null when no checkbox was shown, so OK then
		// just closes.
		final ViewGroup permissionView = checkBoxRoot; 
		
		Button okbtn = (Button) findViewById(R.id.okBtn);
		okbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(permissionView != null)
				{
					CheckBox checkbox = (CheckBox) permissionView.findViewById(R.id.simpleCheckBox);
					boolean permissionChecked = checkbox.isChecked();
					getDbAdapter().setAnalyticsPermitted(permissionChecked);
					AnalyticsTracker.refreshSettings();
				}
				finish();
			}
		});
	}
}
