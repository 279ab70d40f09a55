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

/**
 * Sends a share-app mail through ShareAppBal for the current login.
 */
public final class ShareAppMailTask<T extends ShareAppActivity> extends NetworkTask<Activity> {

    /**
     * Weak references to the strings mean a collected value reaches shareApp as null.
     */
    private WeakReference<String> body;
    private WeakReference<String> subject;
    private WeakReference<String> recipient;
    private WeakReference<ItemPickListener> callback;

    public ShareAppMailTask(Activity context, ItemPickListener callback, String progressMessage, String body, String subject, String recipient) {
        super(context, false, progressMessage);
        this.callback = new WeakReference<ItemPickListener>(callback);
        this.body = new WeakReference<String>(body);
        this.subject = new WeakReference<String>(subject);
        this.recipient = new WeakReference<String>(recipient);
    }

    @Override
    protected TaskResult runInBackground(Map<String, Object> map) throws ServiceException, ConnectionException {
        Bundle bundle = new Bundle();

        ShareAppBal shareApp = new ShareAppBal();
        SendMailParsedBean mail = shareApp.shareApp(ApplicationStateData.getInstance().getLogin(),
                this.recipient.get(), this.subject.get(), this.body.get());
        
        // Success needs a status of exactly "true"; the success result carries no bundle, unlike
        // the failure one.
        if (mail != null && "true".equals(mail.getStatus()))
            return new TaskResult(true);

        return new TaskResult(false, "Error sending Mail, Please try again later", bundle);
    }

    @Override
    protected void onDelivered(TaskResult result) {
        if (getContext() != null)
            callback.get().onItemPicked(result);
    }
}
