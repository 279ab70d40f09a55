/*
 * Shows one calendar Task in a scrolling detail form. onSessionReady inflates the layout and binds
 * every value view before passing the launching intent to readExtras; displayObject then casts the
 * given CalendarObject to Task and fills the views, formatting dates and splitting camel-case
 * status and priority. Fields that are null leave their view as the layout set it, and tasks that
 * are not timed hide the duration row.
 */
package com.talbemex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.BaseCalendarDetailActivity;
import com.galrilin.orchid.beans.CalendarObject;
import com.galrilin.orchid.beans.Task;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.TextHelper;

public class TaskDetailActivity extends BaseCalendarDetailActivity
{
	private TextView taskDetailsText;
	private TextView ownerText;
	private TextView organizerText;
	private TextView durationText;
	private TextView dateText;
	private TextView timedEventText;
	private TextView statusText;
	private TextView companyText;
	private TextView contactText;
	private TextView dueDateText;
	private TextView priorityText;
	private TextView contactsText;
	private ImageView durationSplitter;
	private ScrollView detailsScrollView;
	
	public TaskDetailActivity()
	{
		super(false);
	}

	@Override
	public void onSessionReady(Bundle bundle)
	{
		// Every view must be bound here before readExtras, because displayObject writes into these
		// fields.
		setContentView(R.layout.task_details);
		
		taskDetailsText = (TextView)findViewById(R.id.taskDetailsVal);
		ownerText = (TextView)findViewById(R.id.ownerVal);
		organizerText = (TextView)findViewById(R.id.organizerVal);
		durationText = (TextView)findViewById(R.id.durationVal);
		durationSplitter = (ImageView)findViewById(R.id.durationSplitter);
		dateText = (TextView)findViewById(R.id.dateVal);
		timedEventText = (TextView)findViewById(R.id.timedEventVal);
		statusText = (TextView)findViewById(R.id.statusVal);
		companyText = (TextView)findViewById(R.id.companyVal);
		contactText = (TextView)findViewById(R.id.contactVal);
		dueDateText = (TextView)findViewById(R.id.dueDateVal);
		priorityText = (TextView)findViewById(R.id.priorityVal);
		contactsText = (TextView)findViewById(R.id.contactsVal);
		
		detailsScrollView = (ScrollView)findViewById(R.id.taskDetailsScrollView);
			
		readExtras(getIntent());		
	}
	
	@Override
	protected String getTopBarTitle()
	{
		return "Calendar Task Detail";
	}

	@Override
	public void displayObject(CalendarObject item)
	{
		// A CalendarObject that is not a Task throws ClassCastException here; null passes the cast
		// and is skipped by the check below.
		Task task = (Task)item;
		
		if(task != null)
		{
			AppLog.warning("taskDetailActivity", "task not null");
			if(task.getTitle() != null)
				taskDetailsText.setText(TextHelper.decodeHtmlEntities(task.getTitle()));
			dateText.setText(DateUtils.formatWeekdayDayMonthYear(task.getStartDate()));
			// Shows the literal text "true" or "false".
			timedEventText.setText(task.isTimedEvent()?"true":"false");
			
			// Timed tasks show start and end times joined with " To "; other tasks hide both the
			// duration text and its splitter image.
			if(task.isTimedEvent())
			{
				durationText.setText(
						DateUtils.formatTimeAmPmLowercase(task.getStartDate()) +
						" To " +
						DateUtils.formatTimeAmPmLowercase(task.getEndDate()));
			}
			else
			{
				durationText.setVisibility(View.GONE);
				durationSplitter.setVisibility(View.GONE);
			}
			
			// Each optional field is set only when non-null, so a missing value keeps the layout's
			// text instead of clearing it.
			if(task.getOwner() != null)
				ownerText.setText(task.getOwner());
			if(task.getAssigned() != null)
				organizerText.setText(task.getAssigned());
			if(task.getStatus() != null)
				statusText.setText(TextHelper.splitCamelCaseWords(task.getStatus()));
			if(task.getCompany() != null)
				companyText.setText(task.getCompany());
			if(task.getContact() != null)
				contactText.setText(task.getContact());
			if(task.getDueDate() != null)
				dueDateText.setText(DateUtils.formatWeekdayDayMonthYear(task.getDueDate()));
			if(task.getPriority() != null)
				priorityText.setText(TextHelper.splitCamelCaseWords(task.getPriority()));
			
			if(task.getContactList() != null)
			{
				task.getContactList().size();
			}
				
		}		
	}	
}
