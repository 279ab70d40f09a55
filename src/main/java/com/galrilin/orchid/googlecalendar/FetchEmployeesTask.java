/*
 * Fetches the share employee list for the current login through ShareAppBal and delivers it to an
 * item-pick listener. A reply counts as success only when it is non-null and its status string
 * equals "true"; the items are then stored under "items". Both onDelivered and setMessage report
 * through onItemPicked, and setMessage reports a failed result that carries the message.
 */
package com.galrilin.orchid.googlecalendar;

import android.app.Activity;
import android.os.Bundle;

import com.galrilin.orchid.activity.generic.ItemPickListener;
import com.galrilin.orchid.business.ShareAppBal;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.serialization.parsedBean.ShareFriendsParsedBean;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.TaskResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public final class FetchEmployeesTask extends NetworkTask<Activity> {

    private WeakReference<ItemPickListener> callback;

    public FetchEmployeesTask(Activity context, ItemPickListener callback) {
        super(context, false, "NSDroid is fetching Employees List");
        this.callback = new WeakReference<ItemPickListener>(callback);
    }

    @Override
    protected TaskResult runInBackground(Map<String, Object> map) throws ServiceException, ConnectionException {
        Bundle bundle = new Bundle();

        ShareAppBal shareApp = new ShareAppBal();
        ShareFriendsParsedBean contacts = shareApp.getShareEmployeeList(ApplicationStateData.getInstance().getLogin());
        // Status is compared as the string "true", so any other value, including null, is treated
        // as failure.
        if (contacts != null && "true".equals(contacts.getStatus())) {
            // The cast gives the bundle a Serializable list; it throws ClassCastException if
            // getItems returns a List type other than ArrayList.
            bundle.putSerializable("items", (ArrayList) contacts.getItems());
            return new TaskResult(true, "", bundle);
        }

        return new TaskResult(false, "Error Getting NSContacts", bundle);
    }

    @Override
    protected void onDelivered(TaskResult result) {
        if (getContext() != null)
            callback.get().onItemPicked(result);
    }

    @Override
    protected void setMessage(String message) {
        // setMessage does not call super. The message becomes an unsuccessful TaskResult with an
        // empty bundle, so the listener handles errors through the same callback as results.
        if (getContext() != null)
            callback.get().onItemPicked(new TaskResult(false, message, new Bundle()));
    }
}
