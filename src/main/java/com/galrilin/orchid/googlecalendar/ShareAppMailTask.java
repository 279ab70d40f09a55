/*
 * Sends an app-sharing mail through ShareAppBal, using the current login and the given recipient,
 * subject and body, and reports the result to a listener. runInBackground treats the send as
 * successful only when the reply is non-null and its status equals "true"; any other reply gives a
 * failure with a fixed message. onDelivered forwards the result while the context is still
 * present.
 */
package com.galrilin.orchid.googlecalendar;

import android.app.Activity;
import android.os.Bundle;

import com.galrilin.orchid.activity.generic.ItemPickListener;
import com.galrilin.orchid.business.ShareAppBal;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.serialization.parsedBean.SendMailParsedBean;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.TaskResult;
import com.talbemex.activity.ShareAppActivity;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class ShareAppMailTask<T extends ShareAppActivity> extends NetworkTask<Activity> {

    /**
     * The strings are held strongly so they stay alive until shareApp runs.
     */
    private final String body;
    private final String subject;
    private final String recipient;
    /**
     * The listener is held weakly, unlike the mail strings.
     */
    private WeakReference<ItemPickListener> callback;

    public ShareAppMailTask(Activity context, ItemPickListener callback, String progressMessage, String body, String subject, String recipient) {
        super(context, false, progressMessage);
        this.callback = new WeakReference<ItemPickListener>(callback);
        this.body = body;
        this.subject = subject;
        this.recipient = recipient;
    }

    @Override
    protected TaskResult runInBackground(Map<String, Object> map) throws ServiceException, ConnectionException {
        Bundle bundle = new Bundle();

        ShareAppBal shareApp = new ShareAppBal();
        SendMailParsedBean mail = shareApp.shareApp(ApplicationStateData.getInstance().getLogin(),
                this.recipient, this.subject, this.body);
        
        // A successful result carries no message and no bundle.
        if (mail != null && "true".equals(mail.getStatus()))
            return new TaskResult(true);

        // The failure carries an empty bundle. Service and connection exceptions from shareApp
        // propagate, as the method declares.
        return new TaskResult(false, "Error sending Mail, Please try again later", bundle);
    }

    @Override
    protected void onDelivered(TaskResult result) {
        if (getContext() != null)
            callback.get().onItemPicked(result);
    }
}
