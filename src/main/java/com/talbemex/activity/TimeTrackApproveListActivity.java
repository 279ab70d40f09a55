/*
 * Shows the time entries awaiting approval, lets the user narrow them by week and employee, and
 * hands the user's approve choices to ValueUpdateTask. A sync runs ApproveTimeLoader, which pulls
 * pages from TimeTrackService into the local database, clears the old rows on page one, tops up
 * the on-screen list from the database and reloads the pages on merge. The visible list always
 * comes from the local database through fetchPage. Its filters are built by recycleViews from the
 * date button and the employee spinner. notifyAdapter refills the spinner's employee names after
 * each data change, and the Approve menu item turns the adapter's selection into an ID-to-flag
 * table.
 */
package com.talbemex.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseListActivity;
import com.galrilin.orchid.activity.generic.ItemPickListener;
import com.galrilin.orchid.adapter.ApproveTimeAdapter;
import com.galrilin.orchid.beans.ApproveTimeBean;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.business.TimeTrackService;
import com.galrilin.orchid.entity.EntityType;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.DownloadTask;
import com.galrilin.orchid.task.ItemResult;
import com.galrilin.orchid.task.PagedTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.googlecalendar.ValueUpdateTask;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class TimeTrackApproveListActivity extends BaseListActivity implements ItemPickListener 
{
	/**
	 * Holds "All" followed by distinct employee names; the spinner adapter is built over this same
	 * list object, so it is refilled in place rather than replaced.
	 */
	private List<String> employeeNames;
	private ArrayAdapter<String> employeeAdapter;
	/**
	 * Any text on this button other than "Select Date" is treated by recycleViews as a chosen date
	 * to filter by.
	 */
	private Button dateButton;
	
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() 
	{
		@Override
		public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
		{
			// DatePicker months are zero-based, so one is added; parts are not zero-padded, e.g.
			// month index 2 and day 5 give "<year>-3-5", which the yyyy-MM-dd parser in parseDate
			// still reads because hyphens separate the fields.
			String selectedDate = String.valueOf(year)+"-"+String.valueOf(monthOfYear+1)+"-"+String.valueOf(dayOfMonth);
			dateButton.setText(selectedDate);
		}
	};
	
	@Override
	protected final int getTotalCount(Login login) 
	{
		return ApplicationStateData.getInstance().getDbAdapter().countApproveTimeTracks(login);
	}
	
	@Override
	protected final int getRecordCount(Login login) 
	{
		return ApplicationStateData.getInstance().getDbAdapter().getApproveTimeItemCount(login);
	}
	
	@Override
	protected final String getPluralName() 
	{
		return "Approve Time";
	}
	
	@Override
	protected final String getListKey() 
	{
		return "local_approve_time";
	}
	
	public TimeTrackApproveListActivity() 
	{
		super(false);
	}
	
	/**
	 * Paged download task for one sync: loadItem fetches one page per index, hasNextPage fills the
	 * visible list from the database, and merge or onDownloadFailed end the loading state.
	 */
	final class ApproveTimeLoader extends DownloadTask<TimeTrackApproveListActivity> 
	{
	
		public ApproveTimeLoader(TimeTrackApproveListActivity __context, boolean __finishOnClose) 
		{
			super(__context, __finishOnClose, "local_approve_time");
		}
		
		@Override
		protected final ItemResult loadItem(int i) throws ServiceException, ConnectionException 
		{
			// When getContext returns null, nothing is fetched and an empty ItemResult is
			// returned.
			TimeTrackApproveListActivity ctx = getContext();
			
			ItemResult result = new ItemResult();
			
			if (ctx != null) 
			{
				Login login = ApplicationStateData.getInstance().getLogin();
				TimeTrackService timeTrackService = new TimeTrackService();
				// The page is fetched before the login check below; the Login from
				// ApplicationStateData supplies the user and role for the database writes.
				List<ApproveTimeBean> itemsList = timeTrackService.fetchApprovals(login, i);
				if(ctx.appState.getLogin()!=null)
				{
				// Only page one wipes this user's and role's stored approvals and clears the
				// on-screen items, so later pages append to a fresh set instead of piling onto the
				// previous sync's rows.
				if (i == 1) 
				{
					ApplicationStateData.getInstance().getDbAdapter().deleteApproveTimeRecords(login.getUserId(), login.getUserRoleInternalId());
				
					if (ctx != null) 
					{
						ctx.clearItems();
					}
				}
				
				ApplicationStateData.getInstance().getDbAdapter().saveApproveTimes(itemsList, login.getUserRoleInternalId(), Integer.toString(login.getUserId()));
				
				AppLog.verbose("CustomerListActivity", "Customer List Fetched Successfully");
				}
				// The result index is the stored row count, not the page number.
				result.setIndex(getStoredCount());
			}
			return result;
		}
		
		@Override
		protected final void prepare() 
		{
		}
		
		/**
		 * Re-reads the list pages from the database and then ends the loading state.
		 */
		@Override
	    protected final void merge(TaskResult result) 
		{
			TimeTrackApproveListActivity ctx = getContext();
			
			if (ctx != null) 
			{
				ctx.getListAdapter();
				TimeTrackApproveListActivity.this.loadPages(true);
				ctx.finishLoad();
			}
		}
		
		/**
		 * Ends the loading state on failure as well, matching what merge does on success.
		 */
		@Override
		protected final void onDownloadFailed() 
		{
			TimeTrackApproveListActivity ctx = getContext();
			
			if (ctx != null) 
			{
				ctx.finishLoad();
			}
		}
				
		/**
		 * While fewer than 25 items are shown, the next database page, starting at an offset equal
		 * to the current item count, is appended; e.g. with 10 items it reads from offset 10. The
		 * method returns true whatever the count.
		 */
		@Override
		protected final boolean hasNextPage(int pageIndex) 
		{
			TimeTrackApproveListActivity ctx = getContext();
			
			if (ctx != null) 
			{
				// Top up the list from the local database while it holds fewer than 25 items
				if(TimeTrackApproveListActivity.this.getItemCount() < 25)
				{
					List<ApproveTimeBean> results = ApplicationStateData.getInstance().getDbAdapter().getApproveTimeBeans(TimeTrackApproveListActivity.this.login, TimeTrackApproveListActivity.this.getItemCount());
					TimeTrackApproveListActivity.this.addItems(results);
					ctx.notifyAdapter();
				}
			}
			return true;
		}
		
		/**
		 * Creates a fresh loader with the same finishOnClose value for the task framework to run
		 * next.
		 */
		@Override
		protected final PagedTask<TimeTrackApproveListActivity> isSuccess() 
		{
			TimeTrackApproveListActivity ctx = getContext();
			return new ApproveTimeLoader(ctx, isFinishOnClose());
		}
	}
	
	@Override
	protected final void addFilterLayout(ViewGroup mainLayout) 
	{
		// Inflating with a parent attaches the layout and returns the parent, so the lookups below
		// search the whole main layout.
		ViewGroup filterLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.filter_approve_time_track_layout, mainLayout);
		
		View.OnClickListener oclBtnOpenPopup = new View.OnClickListener() 
		{
            @Override
            public void onClick(View v) {
                // DATE_DIALOG_ID routes to onCreateDialog, which builds the date picker.
                showDialog(DATE_DIALOG_ID);
            }
        };
		dateButton = (Button) filterLayout.findViewById(R.id.dateButton);
		dateButton.setOnClickListener(oclBtnOpenPopup);	
        
		// The spinner starts with "All" plus the distinct employee names currently stored;
		// notifyAdapter refreshes them after each data change.
		employeeNames = hidePositionIndicator();
		Spinner employeeSpinner = (Spinner) filterLayout.findViewById(R.id.employeeSpinner);
		employeeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_button, employeeNames);
        employeeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        employeeSpinner.setAdapter(employeeAdapter);	
	}
	
	@Override
	protected final boolean isSyncEnabled() 
	{
		return true;
	}
	
	@Override
	protected final ArrayAdapter createAdapter(List list) 
	{
		return new ApproveTimeAdapter(this, list);
	}
	
	@Override
	protected final List fetchPage(int offset, boolean ascending, Map filters) 
	{
		// ascending picks getApproveTimes, otherwise getApproveTimesPage; both take the same
		// offset and filter map.
		return ascending ? ApplicationStateData.getInstance().getDbAdapter().getApproveTimes(login, offset, filters) : ApplicationStateData.getInstance().getDbAdapter().getApproveTimesPage(login, offset, filters);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
			
		// Item IDs 0, 2 and 20 are the ones matched in onPrepareOptionsMenu and handleMenuItem.
		menu.add(0, 0, 0, "Refresh").setIcon(R.drawable.menu_refresh);
		menu.add(0, 2, 0, "Cancel Sync").setIcon(R.drawable.menu_cancel);
		menu.add(0, 20, 0, "Approve").setIcon(R.drawable.menu_refresh);
			
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		super.onPrepareOptionsMenu(menu);
		
		MenuItem refreshItem = menu.findItem(0);
		MenuItem cancelSyncItem = menu.findItem(2);
		
		// During a sync Refresh is hidden and Cancel Sync shown; while the flag for this list key
		// is false the cancel item reads "Canceling Sync ..." and is disabled.
		if(isSyncInProgress()) 
		{
			refreshItem.setVisible(false);
			refreshItem.setEnabled(false);
			
			cancelSyncItem.setVisible(true);
			if(appState.getFlag(getListKey())) 
			{
				cancelSyncItem.setTitle("Cancel Sync");
				cancelSyncItem.setEnabled(true);
			} 
			else 
			{
				cancelSyncItem.setTitle("Canceling Sync ...");
				cancelSyncItem.setEnabled(false);
			}
		} 
		else 
		{
			refreshItem.setVisible(true);
			refreshItem.setEnabled(true);
						
			cancelSyncItem.setVisible(false);
			cancelSyncItem.setEnabled(false);
		}
		
		return true;
	}

	
	/**
	 * A pick stops any running sync through clearCache and, if a login is cached, starts a new
	 * one.
	 */
	@Override
	public final void onItemPicked(TaskResult result) 
	{
		if(this.isSyncInProgress()) 
		{
			this.clearCache();
		}
		if(login != null) 
		{
			startSync(false);
		}
	}

	/**
	 * Items are keyed by employee name; a null bean gives a null key.
	 */
	@Override
	protected final String getItemKey(Comparable result) 
	{
		ApproveTimeBean bean = (ApproveTimeBean) result;
		if (bean != null) 
		{
			return bean.getEmployeeName();
		} 
		else 
		{
			return null;
		}
	}
	
	/**
	 * Builds the approval table: each key of the adapter's selection table maps to "true", and
	 * each loaded item whose internal ID is not already present maps to "false". For example, with
	 * items A, B and C and only B selected, the result is {B=true, A=false, C=false}. If the list
	 * adapter is not an ApproveTimeAdapter the table is empty; Hashtable throws on a null key, so
	 * every item needs an internal ID.
	 */
	private Hashtable<String, String> getTopProgressBar() 
	{
		Hashtable<String, String> selectedRecord = new Hashtable<String, String>();
		ListAdapter listAdapter = getListAdapter();
		if(listAdapter instanceof ApproveTimeAdapter) 
		{
			Enumeration<String> itr = ((ApproveTimeAdapter)listAdapter).getSelectedItems().keys();
			while(itr.hasMoreElements()) 
			{
				String current = itr.nextElement();
				selectedRecord.put(current, "true");
			}
			if(getItems() != null) 
			{
				for (int count = 0; count < getItems().size(); count++) 
				{
					ApproveTimeBean current = (ApproveTimeBean)getItems().get(count);
					if(!(selectedRecord.containsKey(current.getInternalID()))) 
					{
						selectedRecord.put(current.getInternalID(), "false");
					}
				}
			}	
		}
		return selectedRecord;
	}

	@Override
	public final boolean handleMenuItem(MenuItem item) 
	{

		boolean isHandled = false;
		switch(item.getItemId()) 
		{
		case 0:
			if(login != null) 
			{
				startSync(false);
			}
			isHandled = true;
			break;
		case 2:
			clearCache();
			isHandled = true;
			break;
		case 20:
			// The table from getTopProgressBar is passed with the "approveTimetracks" key, and
			// this activity fills both leading arguments.
			ValueUpdateTask updateTask = new ValueUpdateTask(this, this, "Saving the approvals...",getTopProgressBar(), "approveTimetracks");
			updateTask.start();
			isHandled = true; 
			break;
		default:
			// Unknown IDs fall through to the superclass's onOptionsItemSelected.
			isHandled = super.onOptionsItemSelected(item);
		break;
		}
		return isHandled;
	}
	
	/**
	 * Same as onItemPicked: cancel a running sync, then resync when logged in.
	 */
	@Override
	public final void onTextPicked(String text) 
	{
		if(this.isSyncInProgress()) 
		{
			this.clearCache();
		}
		if(login != null) 
		{
			startSync(false);
		}
	}
	
	
	@Override
	public final boolean requiresLicense(MenuItem item) 
	{
		return false;
	}	
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		if(id == DATE_DIALOG_ID)
		{
			// The picker opens on today's date from the device calendar.
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            
            dialog = new DatePickerDialog(this, dateSetListener, year, month, day);
		}
		else
		{
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	protected final void notifyAdapter()
	{
		super.notifyAdapter();
		
		// Both are null until addFilterLayout runs, so earlier notifications only update the list.
		if(employeeNames != null && employeeAdapter != null)
		{
			employeeNames.clear();
			employeeNames.addAll(hidePositionIndicator());
			employeeAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected final PagedTask<?> createSyncTask(boolean finishOnClose) 
	{
		return new ApproveTimeLoader(this, finishOnClose);
	}
	
	@Override
	public final void onRefreshComplete() 
	{
		// Both counters are reset with the TIME_TRACK entity ID when a refresh completes, while
		// onInitialize uses the MORE ID.
		appState.setPageIndex(EntityType.TIME_TRACK.getId());
		appState.setLastResultCount(EntityType.TIME_TRACK.getId());
	}
	
	/**
	 * Builds the list filters from the filter views: "tranDate" holds the ISO start and end of the
	 * week containing the chosen date, and "employee" holds the spinner's name. Each key is left
	 * out when its control is at its default, so an empty map means no filter.
	 */
	@Override
	protected final Map<String, List<String>> recycleViews(View view) 
	{
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		List<String> empIds = new ArrayList<String>();
		List<String> tranDate = new ArrayList<String>();
		
		// The field may be unset here, so the button is looked up in the given view.
		if(dateButton == null)
		{
			dateButton = (Button) view.findViewById(R.id.dateButton);
		}
		
		String dateText = (String)dateButton.getText();
		// "Select Date" means no date is chosen; any other text is parsed as a yyyy-M-d date.
		if(!dateText.equals("Select Date"))
		{
			Date date = parseDate((String)dateButton.getText());
			Date WeekStartDate = DateUtils.getWeekStart(date);
			Date WeekEndDate = DateUtils.getWeekEnd(date);
			
			Log.i( "DateStart", DateUtils.formatMonthDayYear(WeekStartDate) );
			Log.i("DateEnd", DateUtils.formatMonthDayYear(WeekEndDate));
			tranDate.add(DateUtils.formatIsoDate(WeekStartDate));
			tranDate.add(DateUtils.formatIsoDate(WeekEndDate));
			map.put("tranDate", tranDate);
		}
		
		Spinner employeeSpinner = (Spinner) view.findViewById(R.id.employeeSpinner);
        String selectedName = (String)employeeSpinner.getSelectedItem();
		
        // "All" is the first spinner entry built by hidePositionIndicator and means no employee
        // filter.
        if(!selectedName.equals("All"))
        {
        	empIds.add(selectedName);
			map.put("employee", empIds);
        }
        	return map;
	}
	
	/**
	 * Returns null when the text does not parse, after printing the stack trace.
	 */
	private static Date parseDate(String sdate) 
	{
		Date date = null;
		SimpleDateFormat DateFor = new SimpleDateFormat("yyyy-MM-dd");
		try {
				date = DateFor.parse(sdate);	
		} catch (ParseException e) {
				e.printStackTrace();
		} 
		return date;
	}
	
	/**
	 * Returns "All" followed by the distinct employee values of approvetimetrack rows whose
	 * supervisorApproval is "false"; the query result must contain an "employee" entry, since a
	 * missing one would make addAll fail.
	 */
	private static List<String> hidePositionIndicator()
	{
		List<String> names = new ArrayList<String>();
        names.add("All");
        
        Map<String,String> pageSettings = new HashMap<String,String>();
		pageSettings.put("supervisorApproval", "false");
		
		Map<String, List<String>> resultMap = ApplicationStateData.getInstance().getDbAdapter().queryDistinctWhere("approvetimetrack", pageSettings, "employee");
		List<String> listResult = resultMap.get("employee");
		names.addAll(listResult);
		
        return names;
	}
	
	/**
	 * Sets up the screen before data loads; login is cached here because the sync paths start only
	 * when it is non-null.
	 */
	@Override  
	public final void onInitialize(Bundle state) 
	{
		setContentView(R.layout.timetrack_approval_list_view);
		activity = this;
        TextView titleText = (TextView) this.findViewById(R.id.topBarText);
		titleText.setText("Approve Time List");
		appState.setPageIndex(EntityType.MORE.getId());
		appState.setLastResultCount(EntityType.MORE.getId());
		login = appState.getLogin();
	}
	/**
	 * Passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DATE_DIALOG_ID = 2;
}
