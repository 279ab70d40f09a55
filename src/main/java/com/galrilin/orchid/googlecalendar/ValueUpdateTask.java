/*
 * Pushes one value under a key to the server with TimeTrackService.pushObject and reports the
 * boolean outcome to an item-pick listener. The value is held strongly and the key and the
 * listener weakly. The result carries only the success flag, with no message or bundle.
 */
package com.galrilin.orchid.googlecalendar;

import android.app.Activity;

import com.galrilin.orchid.activity.generic.ItemPickListener;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.business.TimeTrackService;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.TaskResult;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class ValueUpdateTask<T> extends NetworkTask<Activity> {

    T value;

    /**
     * Once the key is collected, get() yields null, and that null is what pushObject receives.
     */
    private WeakReference<String> key;

    private WeakReference<ItemPickListener> callback;

    public ValueUpdateTask(Activity context, ItemPickListener callback, String progressMessage, T value, String key) {
        super(context, false, progressMessage);
        this.callback = new WeakReference<ItemPickListener>(callback);
        this.value = value;
        this.key = new WeakReference<String>(key);
    }

    @Override
    protected TaskResult runInBackground(Map<String, Object> map) throws ServiceException, ConnectionException {
        boolean res;
        Login login = ApplicationStateData.getInstance().getLogin();   

        TimeTrackService timeTrackBal = new TimeTrackService();  
        res = timeTrackBal.pushObject(login, value, key.get());

        // Success is exactly pushObject's return value; exceptions propagate, as the method
        // declares.
        return new TaskResult(res);
    }

    @Override
    protected void onDelivered(TaskResult result) {
        super.onDelivered(result);
        // The listener itself is checked here, not the context, and super.onDelivered runs first.
        if (callback.get() != null)
            callback.get().onItemPicked(result);
    }
}
