/*
 * Activity that logs its launch and calls finish() in onCreate, so it closes at once without
 * setting any layout.
 */
package com.talbemex.activity;

import android.app.Activity;
import android.os.Bundle;

import com.galrilin.orchid.utilities.AppLog;

public class NotificationRestoreDummyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.info(getClass().toString(), "Notification restoration activity launched, finishing immediately");
		finish();
	}
}
