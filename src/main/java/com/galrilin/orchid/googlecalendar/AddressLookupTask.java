/*
 * Runs a reverse-geocoding lookup in the background and hands the parsed address components to a
 * pick callback. doTask sends a GET with the latlng and sensor parameters, parses the JSON reply
 * with GeolocationParser and stores the list in the result bundle under "geolocationData".
 * onComplete then passes that TaskResult, whether it succeeded or failed, to the callback while
 * the task's context is still available.
 */
package com.galrilin.orchid.googlecalendar;

import android.os.Bundle;
import android.util.Log;

import com.galrilin.orchid.activity.generic.ItemPickCallback;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.network.HttpRequestHelper;
import com.galrilin.orchid.serialization.parsers.GeolocationParser;
import com.galrilin.orchid.task.BaseTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.AppLog;
import com.google.android.maps.MapActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class AddressLookupTask extends BaseTask<MapActivity> {

    /**
     * Held weakly, so this task alone does not keep the callback reachable.
     */
    private WeakReference<ItemPickCallback> callback;

    public AddressLookupTask(MapActivity context, ItemPickCallback callback) {
        super(context, true, "Getting your address");
        this.callback = new WeakReference<ItemPickCallback>(callback);
    }

    @Override
    protected TaskResult doTask(Map<String, Object> map) {
        String url = "https://maps.googleapis.com/maps/api/geocode/json";
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();

        // The latlng value is read from the selected record name in the shared application state;
        // the geocoding service expects it as a comma-separated latitude and longitude pair.
        parameters.add(new BasicNameValuePair("latlng", ApplicationStateData.getInstance().getSelectedRecordName()));
        parameters.add(new BasicNameValuePair("sensor", "true"));

        Bundle bundle = new Bundle();
        TaskResult result = null;
        try {
            String res = new HttpRequestHelper().doGet(url, parameters);
            Log.d("Response", res);
            List results = GeolocationParser.parseAddressComponents(res);
            // The parsed list is copied into an ArrayList because putSerializable needs a
            // Serializable value and the List interface does not guarantee one.
            bundle.putSerializable("geolocationData", new ArrayList(results));
            result = new TaskResult(true, null, bundle);
        } catch (Exception e) {
            AppLog.errorWithError(this.getClass().getSimpleName(), "Error while fetching geo locations", e);
            result = new TaskResult(false, e.getMessage(), bundle);
        }

        return result;

    }

    @Override
    protected void onSuccess(TaskResult result) {
        super.onSuccess(result);
    }

    @Override
    protected void onComplete(TaskResult result) {
        super.onComplete(result);
        // onComplete runs for both outcomes, so the callback also receives failed lookups; only
        // the context is checked before calling it.
        if (getContext() != null)
            callback.get().onItemPicked(result);
    }
}
