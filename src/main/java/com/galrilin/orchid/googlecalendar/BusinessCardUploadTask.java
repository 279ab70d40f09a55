/*
 * Uploads a business card picture with a form POST and then asks the server whether the user's
 * business card balance was decremented. runInBackground gathers the login fields, the app
 * version, the encoded picture, the card id, the user id, the web-services domain and the GCM
 * registration id into name/value pairs and posts them through ServerConnector. After a non-null
 * reply it calls BusinessCardBundleUtil.fetchBundleUserStatus and stores the outcome as
 * "balanceDecrementSuccess" with putValue. onDelivered copies the card and that flag into a new
 * bundle for the listener. setMessage shows a failure toast and forwards the message text to
 * onTextPicked.
 */
package com.galrilin.orchid.googlecalendar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.galrilin.orchid.activity.generic.ItemPickListener;
import com.galrilin.orchid.beans.BusinessCard;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.network.ServerConnector;
import com.galrilin.orchid.serialization.parsedBean.BCBundleUserStatusParsedBean;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.BusinessCardBundleUtil;
import com.galrilin.orchid.utilities.ImageEncoder;
import com.google.android.gcm.GCMRegistrar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class BusinessCardUploadTask extends NetworkTask<Activity> {    
    /**
     * The listener is held weakly; onDelivered and setMessage reach it through get() after
     * checking only the context.
     */
    private WeakReference<ItemPickListener> callback;
    private BusinessCard businessCard;
    /**
     * Kept as a strong field so that setMessage can reach the application context for the toast.
     */
    private Context context;

    public BusinessCardUploadTask(final Activity context,
                                  ItemPickListener callback, BusinessCard businessCard) {
        super(context);
        this.context = context;
        this.callback = new WeakReference<ItemPickListener>(callback);
        this.businessCard = businessCard;
    }

    @Override
    protected TaskResult runInBackground(Map<String, Object> map) {
        AppLog.info("OrchidAsyncPostPictureTask",
                "Uploading business card to server");

        List<NameValuePair> list = new ArrayList<NameValuePair>();
        Login login = ApplicationStateData.getInstance().getLogin();
        
        list.add(new BasicNameValuePair("email", login.getUserName()));
        list.add(new BasicNameValuePair("password", login.getPassword()));
        list.add(new BasicNameValuePair("account", login.getAccount()));
        list.add(new BasicNameValuePair("action", "postBusinessCard"));
        list.add(new BasicNameValuePair("user_role_internal_id", login.getUserRoleInternalId()));
        list.add(new BasicNameValuePair("version", ApplicationStateData.getInstance().getVersionName()));
        list.add(new BasicNameValuePair("device", "Android"));
        // The picture travels in the same form body as the other fields, as the text that
        // ImageEncoder.encode produces.
        list.add(new BasicNameValuePair("picture", ImageEncoder.encode(businessCard.getPicture())));
        list.add(new BasicNameValuePair("internal_id", businessCard.getInternalId()));
        list.add(new BasicNameValuePair("user_id", Integer.toString(login.getUserId())));
        list.add(new BasicNameValuePair("webservice_url", login.getWebservicesDomain()));

        // The registration id is looked up through the application context kept in the shared
        // state, not through the activity.
        String registrationKey = GCMRegistrar.getRegistrationId(ApplicationStateData.getInstance()
                .getApplicationContext());
        // The dashes around the key make an empty or whitespace-padded id visible in the log.
        AppLog.info("OrchidAsyncPostPictureTask",
                "Device registration key is -" + registrationKey + "-");
        list.add(new BasicNameValuePair("registration_key", registrationKey));

        TaskResult taskResult = null;

        try {
            String result = ServerConnector.getInstance().doPost("https://upload.example/live_3_4/index.php?",
                    list);
            // Any non-null reply counts as a successful upload; its content is not inspected.
            if (result != null) {
                AppLog.debug("OrchidAsyncPostPictureTask",
                        "business card successfully posted");
                // The result starts with an empty bundle; the balance flag is attached with
                // putValue and read back with getValue in onDelivered.
                taskResult = new TaskResult(true, null, new Bundle());

                // Check user balance
                BCBundleUserStatusParsedBean response = BusinessCardBundleUtil
                        .fetchBundleUserStatus();
                // A null status response and a false status both record false; the upload itself
                // stays successful either way.
                if (response != null && response.getStatus()) {
                    AppLog.debug("OrchidAsyncPostPictureTask",
                            "business card balance successfully decremented");
                    taskResult.putValue("balanceDecrementSuccess",
                            Boolean.valueOf(true));
                } else {
                    taskResult.putValue("balanceDecrementSuccess",
                            Boolean.valueOf(false));
                }
            } else {
                // A null reply gives a failure with no message and a null bundle.
                taskResult = new TaskResult(false, null, null);
            }
        } catch (ConnectionException e) {
            AppLog.error("OrchidAsyncPostPictureTask",
                    "ServerException:" + e.getMessage());
            taskResult = new TaskResult(false, e.getMessage(), null);
        }

        return taskResult;
    }

    @Override
    protected void onDelivered(TaskResult result) {
        super.onDelivered(result);

        AppLog.debug("OrchidAsyncPostPictureTask", "OnServerSuccess");
        // A fresh bundle is built and reported as a success, instead of forwarding the task's own
        // bundle.
        if (getContext() != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("businessCard", businessCard);
            // A missing flag maps to false, so the cast to Boolean never unboxes null.
            bundle.putBoolean("balanceDecrementSuccess",
                    result.getValue("balanceDecrementSuccess") == null ? false
                            : (Boolean) result
                                    .getValue("balanceDecrementSuccess"));

            callback.get().onItemPicked(new TaskResult(true, null, bundle));
        }
    }

    @Override
    protected void setMessage(String message) {
        super.setMessage(message);
        // The toast always reads "upload failed", whatever the message is; the actual text only
        // goes to onTextPicked.
        Toast.makeText(context.getApplicationContext(), "upload failed",
                Toast.LENGTH_LONG).show();
        if (getContext() != null)
            callback.get().onTextPicked(message);
    }
}
