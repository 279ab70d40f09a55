/*
 * Decides at startup between the login screen and the dashboard. onCreate starts SplashTask and
 * the billing response service, and increments the run count. SplashTask.doTask loads a
 * kept-signed-in Login. Only when that Login has a non-empty role does doTask publish it and run
 * the inherited license validation; otherwise it flags showLogin. onSuccess delays until at least
 * three seconds after doTask began, then launches login or opens the dashboard, showing a trial or
 * license-error dialog first when needed.
 */
package com.talbemex.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;

import com.galrilin.orchid.activity.generic.Resumable;
import com.galrilin.orchid.beans.LocalLicense;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.googlecalendar.LicenseValidationTask;
import com.galrilin.orchid.service.BillingResponseProcessorService;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.ApplicationStateUtility;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.DialogHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Splash screen: restores a kept-signed-in session and validates licenses,
 * then opens either the dashboard or the login screen.
 */
public class MainActivity extends Activity implements Resumable{
	
	/**
	 * The constructor flags passed to LicenseValidationTask are the opposite of LoginTask's.
	 */
	static final class SplashTask extends LicenseValidationTask<MainActivity>{

		public SplashTask(MainActivity context) {
			super(context, true, false);
		}

		@Override
		protected final TaskResult doTask(Map<String, Object> parameters) {

			MainActivity ctx = this.getContext();

			// Starts out successful, so if the activity is gone the result has no showLogin value,
			// and onSuccess treats that as showLogin.
			TaskResult result = new TaskResult(true);

			if (ctx != null) {

				long startTime = System.currentTimeMillis();

				ctx.login = MainActivity.getSession().getKeepSignedInLogin();

				// A stored login without a role goes to the login screen, where LoginActivity
				// handles role selection.
				if (ctx.login != null && ctx.login.getUserRoleInternalId() != null && !ctx.login.getUserRoleInternalId().equals("")) {
					ApplicationStateData.getInstance().setLogin(ctx.login);
					
					TaskResult licenseResult = super.doTask(parameters);

					result.merge(licenseResult);

					result.putValue("licenseValidationSuccess", licenseResult.isSuccess());

					result.putValue("licenses", licenseResult.getValue("licenses"));
					
					result.putValue("showLogin", false);
					
				} else {
					result.putValue("showLogin", true);
				}

				// Recorded on both branches so onSuccess can work out the remaining splash time.
				result.putValue("startTime", startTime);
			}

			return result;
		}

		@Override
		protected final void onSuccess(TaskResult result) {

			super.onSuccess(result);

			final MainActivity ctx = getContext();

			if (ctx != null) {

				boolean showLogin = false;
				// A missing flag defaults to the login screen.
				if (result.getValue("showLogin") != null) {
					showLogin = ((Boolean)result.getValue("showLogin")).booleanValue();
				} else {
					showLogin = true;
				}
				
				long endTime = 0;

				Long startTime = (Long) result.getValue("startTime");
				
				// keep the splash screen visible for at least three seconds
				if (startTime != null) {
					// Example: if doTask started 1200 ms ago, the delay is 1800 ms; after 3500 ms
					// it would be negative and is clamped to 0. With no start time the full 3000
					// ms is used.
					endTime = 3000 - (System.currentTimeMillis() - startTime);
					
					if (endTime < 0) {
						endTime = 0;
					}
				} else {
					endTime = 3000;
				}

				final boolean goToLogin = showLogin;

				// The Handler posts to the calling thread's Looper. The runnable captures ctx and
				// result, so navigation uses the values doTask produced.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
											
						if (goToLogin) {
							ApplicationStateUtility.launchAndCloseAbove(ctx, LoginActivity.class);
						} else {
							
							// Mirrors LoginActivity's license handling, except every path ends in
							// openDashboard because a role is already stored.
							Serializable ovalue = result.getValue("licenseValidationSuccess");
							Boolean licenseValid = new Boolean(ovalue != null ? ovalue.toString() : "false");
							
							if (licenseValid) {
								
								LocalLicense localLicense = (LocalLicense) result.getValue("trial");
								if (localLicense != null && localLicense.isTrial()) {
									
									String trialMessage = getContext()
											.getResources()
											.getString(
													com.talbemex.activity.R.string.textLicenseTrialMessage)
											.replace(
													"@expiry",
													DateUtils
															.toDisplayDate(localLicense
																	.getValidityEnd()));
									
									DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											ApplicationStateUtility.openDashboard(ctx);
										}
									};
									
									DialogHelper.showDialog(ctx, trialMessage, listener);
									
								} else {
									ApplicationStateUtility.openDashboard(ctx);
								}

							} else {
								
								List<LocalLicense> licensesValidated = (ArrayList<LocalLicense>) result.getValue("licenses");

								if (licensesValidated != null && licensesValidated.size() > 0) {

									DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,	int which) {
											ApplicationStateUtility.openDashboard(ctx);
										}

									};

									// Unlike LoginActivity, this error dialog has an Error title
									// with the resource text as its message.
									DialogHelper.showMessageWithListener(
											ctx, "Error", ctx.getResources()
													.getString(com.talbemex.activity.R.string.textLicenseValidationError), listener);

								} else {
									ApplicationStateUtility.openDashboard(ctx);
								}
							}
						}
					}
					
				}, endTime);
				
			}
		}
		
	}

	public static DBAdapter getSession() {
        return ApplicationStateData.getInstance().getDbAdapter();
    }

	/**
	 * Keeps a reference to the task started in onCreate.
	 */
	private SplashTask loginTask;
	/**
	 * Filled by SplashTask.doTask from getKeepSignedInLogin.
	 */
	private Login login;
	private boolean resumed;
	
	@Override
    public final boolean isInForeground() {
        return this.resumed;
    }
	
	@Override
	public void onBackPressed() {
		// back navigation is disabled on the splash screen
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		AppLog.debug(getClass().toString(), "Splash screen started from : " + this.getParent());

		setContentView(R.layout.splash_screen);
		
		this.loginTask = new SplashTask(this);
        this.loginTask.start();
        
        AppLog.info(this.getClass().toString(), "Billing Response Processor Service");
        // Started on every creation of the splash screen, whatever the task's outcome.
        Intent ii = new Intent(this, BillingResponseProcessorService.class);
        this.startService(ii);
		
		
		ApplicationStateData.getInstance().incrementAppRunCount();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		AppLog.info(getClass().toString(), "New Intent : " + intent);
		super.onNewIntent(intent);
	}

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
    }
}
