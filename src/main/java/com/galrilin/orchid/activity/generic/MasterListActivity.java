/*
 * Base list screen that keeps the current tab and screen indexes in step with the shared
 * ApplicationStateData singleton. On create, the indexes come from the saved bundle or from the
 * app state. A missing login relaunches MainActivity. Otherwise the subclass hooks run, the top
 * bar text is set and the navigation is built. Menu selections pass through license gating before
 * reaching handleMenuItem, and each one is tracked. The inflated content view is recorded so that
 * onDestroy can strip drawables from it.
 */
package com.galrilin.orchid.activity.generic;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.NavigationBar;
import com.galrilin.orchid.utilities.ApplicationStateUtility;
import com.galrilin.orchid.utilities.tracking.AnalyticsTracker;
import com.talbemex.activity.LicenseActivationActivity;
import com.talbemex.activity.MainActivity;
import com.talbemex.activity.R;

public abstract class MasterListActivity extends ListActivity implements Resumable
{
	/**
	 * Holds the runtime subclass's name, not this base class's name.
	 */
	public final String tag = this.getClass().toString();
	protected ApplicationStateData appState = ApplicationStateData.getInstance();
	/**
	 * True from a non-finished onResume until the next onPause; isInForeground reports it.
	 */
	private boolean resumed = false;
	/**
	 * Set by finish, so that a later onResume skips the state push and the hooks.
	 */
	private boolean finished = false;
	protected boolean licenseRequired = false;
	
	/**
	 * Holds the "editMade" extra of the latest activity result, or false when no data came back.
	 */
	private boolean editMade = false;
	/**
	 * A value of -1 means unset; onResume only pushes values other than -1 into the app state.
	 */
	protected int currentTab = -1;
	protected int currentScreen = -1;
	protected Activity activity = this;
	private ViewGroup contentView = null;
	
	public static DBAdapter getDbAdapter()
	{
		return ApplicationStateData.getInstance().getDbAdapter();
	}

	// Releases the drawables of the whole view tree so their memory can be reclaimed.
	private void recycleViews(View root) {

		if (root != null) {
			try {
				ViewGroup grp = (ViewGroup) root;
				int childCount = grp.getChildCount();
				for (int i = 0; i < childCount; i++) {
					View child = grp.getChildAt(i);
					recycleViews(child);
				}
			} catch (Exception ex) {
				// Nothing to do, we are probably a leaf node!
			}

			try {

				root.setBackgroundDrawable(null);
				if (root instanceof ImageView) {
					ImageView imageView = (ImageView)root;
					imageView.setImageDrawable(null);
					imageView.setBackgroundDrawable(null);
				}
			}
			catch(Exception e) {
				AppLog.verboseWithError(this.getClass().getSimpleName(), "Error occured", e);
				e.printStackTrace();
			}
		}
	}	

	@Override
	public final boolean isInForeground()
	{
		return resumed;
	}
	/**
	 * Used by onCreate when there is no saved state.
	 */
	protected int getDefaultScreen() {
		return appState.getLastResultCount();
	}
	protected int getDefaultTab(){
		return appState.getPageIndex();
	}

	protected final void launchLicenseActivation()
	{
		ApplicationStateUtility.launchActivity(this, LicenseActivationActivity.class);
	}

	/**
	 * The flag decides whether menu selections pass through license gating.
	 */
	protected MasterListActivity(boolean licenseRequired)
	{
		this.licenseRequired = licenseRequired;
	}

	/**
	 * Called from onCreate, only when logged in, before the top bar lookup, so a layout set here
	 * is already in place for findViewById.
	 */
	public void initialize(Bundle savedInstanceState) { }
	/**
	 * Called on each resume that finds a login, before the navigation is rebuilt.
	 */
	public void onReady() { }

	/**
	 * Subclasses override this instead of onOptionsItemSelected, which is final; by default it
	 * falls back to ListActivity handling.
	 */
	public boolean handleMenuItem(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	public abstract boolean requiresLicense(MenuItem menuItem);

	/**
	 * A null return leaves the top bar text as the layout defines it.
	 */
	protected String getTopBarText() {
		return null;
	}

    @Override
	protected final void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		if(licenseRequired && appState.getReminderInterval() != 1)
		{
			getListView().getItemAtPosition(position);
		}
		
		onItemClicked(position);
	}
	
	protected void onItemClicked(int position)
	{
		
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;
		
		boolean menuRequiresLicense = requiresLicense(item);
		boolean restrict = false;
		
		if(licenseRequired && appState.getReminderInterval() != 1)
		{
			item.getItemId();
			
			restrict = menuRequiresLicense;
		}
		
		if(restrict)
		{
			ApplicationStateUtility.launchActivity(this, LicenseActivationActivity.class);
			result = true;
		}
		else
		{
			result = handleMenuItem(item);
		}

		AnalyticsTracker.getInstance().trackMenuSelection(this, menuRequiresLicense, item.getTitle().toString(), restrict ? 0 : 1);
		
		return result;
	}
	
	public boolean getEditMade() {
		return editMade;
	}
	
	
	@Override
	public void finish() {
		finished = true;
		super.finish();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		editMade = (data != null) ? data.getBooleanExtra("editMade", false) : false; 
		
	}

	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null)
			onRestoreInstanceState(savedInstanceState);
		else {
			currentTab = getDefaultTab();
			currentScreen = getDefaultScreen();
		}
		
		// Without a login, initialize and the navigation are skipped, and the activities above
		// MainActivity are closed.
		if (appState.getLogin()== null) {
			AppLog.info(getClass().toString(),
					"Not logged in, re-launching application");
			ApplicationStateUtility.launchAndCloseAbove(this, MainActivity.class);
		}
		else {
			AnalyticsTracker.getInstance().initialize(this);

			this.initialize(savedInstanceState);
			TextView topBarText = ((TextView)findViewById(R.id.topBarText));
			if(topBarText != null) {
				String text = this.getTopBarText();
				if(text != null)
					topBarText.setText(text);
			}		
			NavigationBar.buildNavigation(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		recycleViews(contentView);
		contentView = null;
		
		System.gc();
	}
	
	@Override
	protected final void onPause() {
		super.onPause();
		resumed = false;
		onPaused();
	}

	protected void onPaused() { }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.currentTab = savedInstanceState.getInt("currentTab");
		this.currentScreen = savedInstanceState.getInt("currentScreen");

		appState.restoreStateFromBundle();
	}

	@Override
	public final void onResume() {
		super.onResume();
		
		if(!finished) {
			resumed = true;
			if(this.currentTab != -1)
				appState.setPageIndex(this.currentTab);
	
			if(this.currentScreen != -1)
				appState.setLastResultCount(this.currentScreen);
	
			if (appState.getLogin() == null) {
				AppLog.info(getClass().toString(),
						"Not logged in, re-launching application");
				ApplicationStateUtility.launchAndCloseAbove(this, MainActivity.class);
			}
			else {
				onReady();
				NavigationBar.buildNavigation(this);
				AnalyticsTracker.getInstance().trackActivity(this);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("currentTab", this.currentTab);
		outState.putInt("currentScreen", this.currentScreen);

		appState.dumpStateToBundle();

		super.onSaveInstanceState(outState);
		AppLog.info(getClass().toString(), "Saved instance state : " + outState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.getInstance().activityStarted();
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsTracker.getInstance().activityStopped();
	}
	
	@Override
	public void setContentView(int layoutResID) {
		setContentView((ViewGroup) LayoutInflater.from(this).inflate(layoutResID, null));
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		contentView = (ViewGroup)view;
	}
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		contentView = (ViewGroup)view;
	}

}
