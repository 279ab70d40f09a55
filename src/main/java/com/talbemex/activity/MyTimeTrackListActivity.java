/*
 * Shows the signed-in user's time track entries as a paged list built on BaseListActivity. Pages
 * are read from the local database through the DB adapter, and CustomerListLoader refills them
 * during a sync. A filter bar with approved/not-approved checkboxes and a date button feeds
 * recycleViews, which turns the choices into a query map that is passed on to fetchPage. The menu
 * ids 0, 1, 2 and 13 are created in onCreateOptionsMenu and must match the cases in handleMenuItem
 * and the findItem calls in onPrepareOptionsMenu. The key "local_my_time_track_list" is shared by
 * getListKey, the sync task and the cancel-state flag.
 */
package com.talbemex.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseListActivity;
import com.galrilin.orchid.adapter.TimeTrackAdapter;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.MyTimeTrackBean;
import com.galrilin.orchid.business.TimeTrackService;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.entity.EntityType;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.DownloadTask;
import com.galrilin.orchid.task.ItemResult;
import com.galrilin.orchid.task.PagedTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.AppLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTimeTrackListActivity extends BaseListActivity {

	/**
	 * Date filter button, assigned in addFilterLayout. Its label doubles as the filter value,
	 * because recycleViews parses it unless it reads "Select Date".
	 */
	private Button dateButton;

	public MyTimeTrackListActivity() {
		super(true);
	}

	/**
	 * DatePicker gives a zero-based month, so 1 is added. Month and day are not zero-padded, so
	 * month index 2 and day 5 end in "-3-5", which the yyyy-MM-dd parse in parseDate still reads
	 * back.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			String date = String.valueOf(year) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(dayOfMonth);
			dateButton.setText(date);
		}
	};

	@Override
	protected boolean isSyncEnabled() {
		return true;
	}

	@Override
	protected String getListKey() {
		return "local_my_time_track_list";
	}

	@Override
	protected int getTotalCount(Login login) {
		return ApplicationStateData.getInstance().getDbAdapter().countMyTimeTracks(login);
	}

	@Override
	protected ArrayAdapter createAdapter(List pageData) {
		return new TimeTrackAdapter(activity, pageData);
	}

	@Override
	protected String getItemKey(Comparable item) {
		return formatTranDate((MyTimeTrackBean)item);
	}

	@Override
	protected List fetchPage(int pageNo, boolean isCached, Map params) {
		// isCached picks which DB query supplies the page. Both queries get the same page number
		// and the filter map from recycleViews.
		return isCached ? ApplicationStateData.getInstance().getDbAdapter().getMyTimeTracks(login, pageNo, params) : ApplicationStateData.getInstance().getDbAdapter().getMyTimeTracksPage(login, pageNo, params);
	}

	@Override
	protected Map<String, List<String>> recycleViews(View formInstance) {
		// A key is put only when its filter is set, so an untouched form yields an empty map.
		Map<String, List<String>> queryParams = new HashMap();

		List<String> drawDate = new ArrayList();
		List<String> drawStatus = new ArrayList();

		CheckBox yesTitle = (CheckBox) formInstance.findViewById(R.id.yes);
		CheckBox noTitle = (CheckBox) formInstance.findViewById(R.id.no);

		// With both boxes checked, "approved" holds ["true","false"]. With neither checked, the
		// key is left out.
		if (yesTitle.isChecked())
			drawStatus.add("true");
		if (noTitle.isChecked())
			drawStatus.add("false");

		if(!drawStatus.isEmpty())
			queryParams.put("approved", drawStatus);

		//Date & Time
		if(!dateButton.getText().equals("Select Date")) {
			// The chosen day is widened to its whole week. DateUtils gives the week start and end,
			// and both are added as ISO dates in that order, so "tranDate" always holds [from,
			// to]. The Log lines only print the range.
			Date d = parseDate((String) dateButton.getText());
			Date from = DateUtils.getWeekStart(d);
			Date to = DateUtils.getWeekEnd(d);
			Log.i("DateStart", DateUtils.formatMonthDayYear(from));
			Log.i("DateEnd", DateUtils.formatMonthDayYear(to));
			drawDate.add(DateUtils.formatIsoDate(from));
			drawDate.add(DateUtils.formatIsoDate(to));
			queryParams.put("tranDate", drawDate);
		}
		return queryParams;
	}

	@Override
	protected void addFilterLayout(ViewGroup parent) {
		// Inflates the filter layout into the parent and wires the date button. This must run
		// before recycleViews, which reads dateButton.
		ViewGroup topFilter = (ViewGroup) getLayoutInflater().inflate(R.layout.filter_my_time_track_layout, parent);

		View.OnClickListener dateClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Id 2 is handled by onCreateDialog below, which builds the date picker.
				showDialog(2);
			}
		};

		dateButton = (Button) topFilter.findViewById(R.id.dateButton);
		dateButton.setOnClickListener(dateClickListener);
 	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 2:
				// The picker opens on today's date. Id 2 matches showDialog(2) in the filter
				// listener, and any other id goes to the superclass.
				final Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				dialog = new DatePickerDialog(this, dateSetListener, year, month, day);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean handleMenuItem(MenuItem aItem) {
		// Ids here match those added in onCreateOptionsMenu. Unknown ids fall through to the
		// superclass handler, and its answer is returned.
		boolean isOptionSelected = true;
		switch (aItem.getItemId()) {
			case 1: // Add Time Track
				Intent addIntent = new Intent(MyTimeTrackListActivity.this, TimeTrackApproveAddActivity.class);
				startActivityForResult(addIntent, 0);
				break;
			case 13: // Approve Time
				Intent approveActivity = new Intent(MyTimeTrackListActivity.this, TimeTrackApproveListActivity.class);
				startActivityForResult(approveActivity, 0);
				break;
			case 0: // Refresh
				// Refresh starts a sync only when a login is present. Otherwise the item is
				// consumed with no effect.
				if (this.login != null) {
					startSync(false);
				}
				break;
			case 2: // Cancel Sync
				// Cancel Sync is handled by clearing the cache.
				clearCache();
				break;
			default:
				isOptionSelected = super.onOptionsItemSelected(aItem);
				break;
		}
		return isOptionSelected;
	}

	private static String formatTranDate(MyTimeTrackBean aItem){
		// Returns "" for a null item, or for a date that fails yyyy-MM-dd parsing. The parse error
		// is only printed.
		String aName = "";
		Date newDate = null;
		if (aItem != null) {
			DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
			try {
				newDate = originalFormat.parse(aItem.getTranDate());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(newDate != null) {
				aName = DateUtils.formatWeekdayMonthDayYear(newDate);
			}
		}
		return aName;
	}

	private static Date parseDate(String date){
		// Returns null when the text is not yyyy-MM-dd. recycleViews passes the result straight to
		// DateUtils.
		DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date newDate = null;
		try {
			newDate = originalFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newDate;
	}

	@Override
	protected int getRecordCount(Login login) {
		return ApplicationStateData.getInstance().getDbAdapter().getMyTimeTrackItemCount(login);
	}

	@Override
	protected String getPluralName() {
		return "My Time Track";
	}

	@Override
	protected void onItemClicked(int position) {
		AppLog.verbose("My Time Track List", "onListItemClick");
		// A null item at the position opens the customer search form with an empty query instead
		// of a detail screen.
		MyTimeTrackBean  tracks = (MyTimeTrackBean) getListView().getItemAtPosition(position);
		if(tracks != null){
			Intent i = new Intent(MyTimeTrackListActivity.this, MyTimeTrackDetailActivity.class);
			// The bean itself is passed under "data" to the detail screen.
			i.putExtra("data", tracks);
			startActivityForResult(i, 0);
		} else {

			Intent i = new Intent(MyTimeTrackListActivity.this, CustomerSearchFormActivity.class);
			i.putExtra("query", "");
			startActivity(i);
		}
	}

	@Override
	protected PagedTask<?> createSyncTask(boolean isCancelable) {
		return new CustomerListLoader(this, isCancelable);
	}

	@Override
	public void onRefreshComplete() {
		appState.getDialogProvider(EntityType.TIME_TRACK.getLabel());
		appState.getPrefLong(EntityType.TIME_TRACK.getLabel());
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu theMenu) {
		// Superclass items are added first. The ids used here must stay in step with
		// handleMenuItem and onPrepareOptionsMenu.
		super.onCreateOptionsMenu(theMenu);

		android.view.MenuItem aItem = theMenu.add(Menu.NONE, 0, Menu.NONE, "Refresh");
		aItem.setIcon(R.drawable.menu_refresh);

		aItem = theMenu.add(Menu.NONE, 2, Menu.NONE, "Cancel Sync");
		aItem.setIcon(R.drawable.menu_cancel);

		aItem = theMenu.add(Menu.NONE, 1, Menu.NONE, "Add Time Track");
		aItem.setIcon(R.drawable.menu_add);

		aItem = theMenu.add(Menu.NONE, 13, Menu.NONE, "Approve Time");
		aItem.setIcon(R.drawable.menu_add);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu theMenu) {

		// Relies on ids 0 and 2 from onCreateOptionsMenu. While a sync runs, Refresh is hidden and
		// Cancel is shown. The "local_my_time_track_list" flag then decides whether Cancel is live
		// or shows "Canceling Sync ..." disabled. With no sync running, Cancel is hidden instead.
		android.view.MenuItem refreshItem = theMenu.findItem(0);
		android.view.MenuItem cancelItem = theMenu.findItem(2);

		if(this.isSyncInProgress()) {
			refreshItem.setVisible(false);
			refreshItem.setEnabled(false);

			cancelItem.setVisible(true);
			if(appState.getFlag("local_my_time_track_list")) {
				cancelItem.setTitle("Cancel Sync");
				cancelItem.setEnabled(true);
			}
			else {
				cancelItem.setTitle("Canceling Sync ...");
				cancelItem.setEnabled(false);
			}
		}
		else {
			refreshItem.setVisible(true);
			refreshItem.setEnabled(true);

			cancelItem.setVisible(false);
			cancelItem.setEnabled(false);
		}

		return true;
	}

	@Override
	public boolean requiresLicense(MenuItem item) {
		return false;
	}

	@Override
	public void onInitialize(Bundle Bundle) {
		// Sets the layout and the fields that later callbacks read: activity for the adapter, and
		// login for queries and sync.
		setContentView(R.layout.timetrack_approval_list_view);
		activity = this;
		TextView headerView = (TextView) findViewById(R.id.topBarText);
		headerView.setText("My Time Track");

		appState.getDialogProvider(EntityType.MORE.getLabel());
		appState.getPrefLong(EntityType.MORE.getLabel());
		login = appState.getLogin();
	}

	/**
	 * Paged download task for the time track list. Each page is fetched from TimeTrackService and
	 * stored in the DB, and page 1 is also shown at once.
	 */
	final class CustomerListLoader extends DownloadTask<MyTimeTrackListActivity> {

		public CustomerListLoader(MyTimeTrackListActivity activity, boolean isCancelable) {
			super(activity, isCancelable, "local_my_time_track_list");
		}

		@Override
		protected void prepare() {
		}

		@Override
		protected final ItemResult loadItem(int pageNo) throws ServiceException, ConnectionException {
			// The context may be gone. A null activity skips all work and returns an empty
			// ItemResult.
			MyTimeTrackListActivity activity = (MyTimeTrackListActivity)getContext();
			ItemResult loadResult = new ItemResult();
			if(activity != null) {
				Login login = ApplicationStateData.getInstance().getLogin();
				TimeTrackService timeTrackService = new TimeTrackService();
				HashMap params = new HashMap();
				params.put("action", "getCustomers");
				params.put("url", "https://sync.example/live_3_4/index.php?");
				params.put("current_page", String.valueOf(pageNo));

				List<MyTimeTrackBean> cBean = timeTrackService.fetchMyTimeTracks(login, pageNo); // Service call
				// Fetched rows are saved and shown only while appState still holds a login.
				if (activity.appState.getLogin() != null) {
					// Page 1 clears the current items and then replaces them with the fetched
					// list, so a sync starts the display from the first page's rows. Later pages
					// are only written to the DB.
					if (pageNo == 1) {
						if (activity != null)
							activity.clearItems();
					}

					ApplicationStateData.getInstance().getDbAdapter().saveMyTimeTracks(cBean, login.getUserRoleInternalId(), Integer.toString(login.getUserId()));
					if (activity != null && pageNo == 1 && cBean != null){
						activity.replaceItems(cBean);
					}

					AppLog.verbose("CustomerListActivity", "Customer List Fetched Successfully");
				}
				// The index reported back is DownloadTask's stored count, not the size of this
				// page.
				loadResult.setIndex(getStoredCount());
			}
			return loadResult;
		}

		@Override
		protected void merge(TaskResult aResult) {
			// After a load, refreshes the adapter and ends the loading state if the activity still
			// exists.
			MyTimeTrackListActivity oActivity = (MyTimeTrackListActivity)getContext();
			if (oActivity != null) {
				oActivity.notifyAdapter();
				oActivity.finishLoad();
			}
		}

		@Override
		protected boolean hasNextPage(int maxItems) {
			// Refreshes the adapter only when maxItems is 1, and returns true for any value.
			MyTimeTrackListActivity oActivity = (MyTimeTrackListActivity)getContext();
			if (maxItems == 1 && oActivity != null){
				oActivity.notifyAdapter();
			}
			return true;
		}

		@Override
		protected PagedTask<MyTimeTrackListActivity> isSuccess() {
			// Builds a fresh loader on the same activity, passing isFinishOnClose as its
			// cancelable flag.
			return new CustomerListLoader((MyTimeTrackListActivity)getContext(), isFinishOnClose());
		}
	}
}
