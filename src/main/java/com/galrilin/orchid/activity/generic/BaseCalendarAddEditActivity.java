/*
 * Base for screens that add or edit a calendar object; saveObject decides how the screen closes
 * once a subclass has the object ready.
 */
package com.galrilin.orchid.activity.generic;

import android.widget.CheckBox;

import com.galrilin.orchid.beans.CalendarDBResult;
import com.galrilin.orchid.beans.CalendarObject;
import com.galrilin.orchid.googlecalendar.GoogleCalendarPushTask;
import com.galrilin.orchid.task.BaseTask;
import com.galrilin.orchid.task.TaskResult;
import com.talbemex.activity.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCalendarAddEditActivity<T extends CalendarObject> extends MasterActivity{

	public BaseCalendarAddEditActivity(boolean showsNavigation) {
		super(showsNavigation);
	}
	
	protected final void saveObject(T calendarObject){
		CheckBox pushToGoogle = (CheckBox)findViewById(R.id.pushToGoogle);
		// Only a present, checked pushToGoogle box stores the object and pushes it, finishing in
		// the task callback; otherwise the method finishes at once without storing anything.
		if(pushToGoogle!=null && pushToGoogle.isChecked())
		{
			final List<CalendarDBResult<?>> results = new ArrayList<CalendarDBResult<?>>();
			calendarObject.setPushToGoogle(true);
			// Stored with its push flag set before being wrapped for the push task.
			getDbAdapter().saveCalendarObject(appState.getLogin(), calendarObject);
			results.add(CalendarDBResult.getCalendarDBResult(calendarObject));
			GoogleCalendarPushTask.forItemsWithCallback(BaseCalendarAddEditActivity.this, results
				, new BaseTask.TaskListener<BaseCalendarAddEditActivity<T>>()
						{
							@Override
							public void onTaskFinished(TaskResult result) {
								BaseCalendarAddEditActivity.this.finish();
							}
						});
		}
		else
			finish();
	}
}
