/*
 * Base for detail screens that show one calendar event, task or phone call. readExtras takes the
 * object and an optional selected date from the intent. onSessionResumed reloads the object from
 * the database by its internal id and hands it to the subclass's displayObject. The options menu
 * opens the matching edit screen, opens a day, week or month view at the held date, or pushes the
 * object to Google Calendar.
 */
package com.galrilin.orchid.activity.generic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.galrilin.orchid.beans.CalendarDBResult;
import com.galrilin.orchid.beans.CalendarEvent;
import com.galrilin.orchid.beans.CalendarObject;
import com.galrilin.orchid.beans.PhoneCall;
import com.galrilin.orchid.beans.Task;
import com.galrilin.orchid.googlecalendar.GoogleCalendarPushTask;
import com.talbemex.activity.CalendarAddEditEventActivity;
import com.talbemex.activity.CalendarAddEditPhoneCall;
import com.talbemex.activity.CalendarAddEditTask;
import com.talbemex.activity.CalendarDayViewActivity;
import com.talbemex.activity.CalendarMonthViewActivity;
import com.talbemex.activity.CalendarWeekViewActivity;
import com.talbemex.activity.R;
import com.galrilin.orchid.utilities.ApplicationStateUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseCalendarDetailActivity<T extends CalendarObject> extends MasterActivity {
	
	/**
	 * Set by readExtras and replaced on each session resume by the stored copy, which is
	 * null-checked before display.
	 */
	private T object;
	/**
	 * Date passed to the day, week and month views; it starts at the current time and moves to the
	 * selected date when one is passed.
	 */
	private Calendar calendar = Calendar.getInstance();
	
	public BaseCalendarDetailActivity(boolean showsNavigation) {
		super(showsNavigation);
	}
	
	protected final void readExtras(Intent intent){
		Bundle extras = intent.getExtras();
		// An intent without extras leaves both fields as they were; with extras, the object is
		// replaced even when no object extra is present.
		if (extras != null)
		{
			@SuppressWarnings("unchecked")
			T object = (T)extras.getSerializable("object");
			this.object = object;
			if(extras.containsKey("selectedDate"))
			{
				Date selectedDate = (Date) extras.get("selectedDate");
				calendar.setTime(selectedDate);
			}
		}
	}

	@Override
	protected final void onNewIntentHook(Intent intent) {
		readExtras(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Falls back to the event title when there is no object or it is none of the three known
		// types.
		String editItemTitle = "Edit Event";

		if(object != null)
		{
			if(object instanceof CalendarEvent)
				editItemTitle = "Edit Event"; 
			else if(object instanceof Task)
				editItemTitle = "Edit Task";
			else if(object instanceof PhoneCall)
				editItemTitle = "Edit Phone Call";
		}
			

		// Items 11 (edit) and 9 (push) use fixed ids that handleOptionsItem matches on; the view
		// switches come from the inflated calendar_menu.
		menu
				.add(0, 11, Menu.NONE, editItemTitle)
				.setIcon(R.drawable.edit_event);
		menu
				.add(0, 9, Menu.NONE, "Push to Google")
				.setIcon(R.drawable.google_calendar_sync);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.calendar_menu, menu);

		return true;
	}

	@Override
	public final boolean handleOptionsItem(MenuItem item) {
		switch (item.getItemId()) {
		case 11:
			Map<String, java.io.Serializable> editCalExData = new HashMap<String, java.io.Serializable>();		
			
			String requestType = "editCalendarEvent";
			String beanName = "calendarEventBean";
			// With no object or an unknown type, activity stays null and the event request type
			// and bean name are sent.
			Class<? extends Activity> activity = null;
			if(object instanceof CalendarEvent){
				requestType = "editCalendarEvent";
				activity = CalendarAddEditEventActivity.class;
				beanName = "calendarEventBean";
			}
			else if(object instanceof Task){
				requestType = "editTask";
				activity = CalendarAddEditTask.class;
				beanName = "taskBean";
			}
			else if(object instanceof PhoneCall){
				requestType = "editPhoneCall";
				activity = CalendarAddEditPhoneCall.class;
				beanName = "phoneCallBean";
			}
			editCalExData.put("requestType", requestType);
			editCalExData.put(beanName, object);
			ApplicationStateUtility.launchActivityWithExtras(this, activity, editCalExData);
			break;
		case R.id.dayViewItem:
			ApplicationStateUtility
			.launchActivityWithExtra(
					this, 
					CalendarDayViewActivity.class, 
					"selectedDate", 
					calendar.getTime());
			
			break;
		case R.id.weekViewItem:
			ApplicationStateUtility
			.launchActivityWithExtra(
					this, 
					CalendarWeekViewActivity.class,
					"selectedDate",
					calendar.getTime());
			break;
		case R.id.monthViewItem:
			ApplicationStateUtility
			.launchActivityWithExtra(
					BaseCalendarDetailActivity.this,
					CalendarMonthViewActivity.class,
					"selectedDate",
					calendar.getTime());
			break;
		case 9:
			final List<CalendarDBResult<?>> results = new ArrayList<CalendarDBResult<?>>();
			// Pushing does nothing without an object; otherwise the object is stored with its push
			// flag set before the task runs, and the screen stays open.
			if(object != null)
			{	
				object.setPushToGoogle(true);
				getDbAdapter().saveCalendarObject(appState.getLogin(), object);
				results.add(CalendarDBResult.getCalendarDBResult(object));
				GoogleCalendarPushTask.forItems(BaseCalendarDetailActivity.this, results);
			}	
			break;
		}
		return true;
	}

	@Override
	public final void onSessionResumed() {
		if(this.object!=null)
		{
			// reload the object so the detail view shows the stored version
			if(object instanceof CalendarEvent)
			{
				object = (T)getDbAdapter().getCalendarEvent(object.getInternalId());
			}
			else if(object instanceof Task)
			{
				object = (T)getDbAdapter().getTask(object.getInternalId());
			}
			else if(object instanceof PhoneCall)
			{
				object = (T)getDbAdapter().getPhoneCall(object.getInternalId());
			}
			
			// A lookup that returns null leaves object null, so later menu actions see no object.
			if(this.object!=null)
				displayObject(object);	
		}
		
	}
	
	/**
	 * Called with the freshly loaded object each time the session resumes.
	 */
	protected abstract void displayObject(T object);
	
}
