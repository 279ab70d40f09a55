/*
 * Fetches one location fix from the network provider and hands it back as text. Nothing happens
 * until startLocationUpdates is called; the first non-null fix is written as "latitude,longitude",
 * e.g. "51.5,-0.12", stored as the selected record name in the shared application state, and
 * passed to the receiver's onTextPicked.
 */
package com.galrilin.orchid.utilities;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.galrilin.orchid.activity.generic.ItemPickCallback;
import com.galrilin.orchid.dataholder.ApplicationStateData;

public final class LocationHelper {
    private LocationManager locationManager;
    private LocationListener locationListener;
    private ItemPickCallback receiver;

    public LocationHelper(Context context, ItemPickCallback receiver) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.locationListener = new LocationUpdateListener();
        this.receiver = receiver;
    }

    public void startLocationUpdates() {
        // Minimum interval of 5000 ms and minimum distance of 0 metres between updates.
        this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, locationListener);
    }

    private final class LocationUpdateListener implements LocationListener {
        @Override
        public void onLocationChanged(Location mloc) {
            if (mloc != null) {
                String gps = mloc.getLatitude() + "," + mloc.getLongitude();
                ApplicationStateData.getInstance().setSelectedRecordName(gps);
                // Updates are removed before the callback, so each start delivers a single fix.
                locationManager.removeUpdates(locationListener);
                receiver.onTextPicked(gps);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }
}
