/*
 * Pushes a calendar object to the server through EventBal and, if the push succeeds, stores the
 * returned object locally. runInBackground passes the login, the object and the key to pushEvent
 * and copies the caller's push-to-Google flag onto the returned object. It then puts that object
 * in the bundle under "object", saves it through the database adapter and records the event time
 * for DataType.CALENDAR. onDelivered forwards the result to the listener.
 */
package com.galrilin.orchid.googlecalendar;

import android.app.Activity;
import android.os.Bundle;

import com.galrilin.orchid.activity.generic.ItemPickListener;
import com.galrilin.orchid.beans.CalendarObject;
import com.galrilin.orchid.business.EventBal;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.entity.DataType;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.TaskResult;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class CalendarSaveTask<T extends CalendarObject> extends NetworkTask<Activity> {

    /**
     * The object and the key are held weakly. If the object has been collected before
     * runInBackground runs, the task falls through to the "No data found" failure.
     */
    private WeakReference<T> calendarObject;
    private WeakReference<ItemPickListener> callback;
    private WeakReference<String> key;

    public CalendarSaveTask(Activity context, ItemPickListener callback, String progressMessage, T calendarObject, String key) {
        super(context, false, progressMessage);
        this.callback = new WeakReference<ItemPickListener>(callback);
        this.calendarObject = new WeakReference<T>(calendarObject);
        this.key = new WeakReference<String>(key);
    }

    @Override
    protected TaskResult runInBackground(Map<String, Object> args) throws ServiceException, ConnectionException {
        CalendarObject calendarObject;
        Bundle bundle = new Bundle();
        EventBal eventBal = new EventBal();
        
        if (this.calendarObject != null && this.calendarObject.get() != null) {
        	calendarObject = eventBal.pushEvent(ApplicationStateData.getInstance().getLogin(), this.calendarObject.get(), this.key.get());
			if (calendarObject != null) {
				// The flag is copied from the caller's object, so the saved and delivered copy
				// keeps the caller's choice whatever pushEvent returned.
				calendarObject.setPushToGoogle(this.calendarObject.get().isPushToGoogle());

				bundle.putSerializable("object", calendarObject);
				// The local save happens only after a non-null server reply, so a failed push
				// leaves the database unchanged.
				ApplicationStateData.getInstance().getDbAdapter().saveCalendarObject(ApplicationStateData.getInstance().getLogin(), calendarObject);

				ApplicationStateData.getInstance().recordEventTime(DataType.CALENDAR);
				return new TaskResult(true, null, bundle);
			}
        }

        // This result is reached when the weak reference is empty or pushEvent returns null.
        // Service and connection exceptions propagate instead, as the method declares.
        return new TaskResult(false, "Error saving calendar event, No data found", bundle);
    }

    @Override
    protected void onDelivered(TaskResult result) {
        if (getContext() != null)
            callback.get().onItemPicked(result);
    }
}
