/*
 * Shows the device's location on a map with a marker for the address found there, and logs the
 * customers stored at that address. onCreate shows a progress dialog and starts a LocationHelper.
 * onTextPicked dismisses the dialog, stores the given value as the selected record name and starts
 * an AddressLookupTask with this activity as callback. onItemPicked then reads that stored name,
 * centers the map on it and adds a marker whose snippet is the lookup result.
 */
package com.talbemex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.galrilin.orchid.activity.generic.ItemPickCallback;
import com.galrilin.orchid.activity.generic.Resumable;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.googlecalendar.AddressLookupTask;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.LocationHelper;
import com.galrilin.orchid.utilities.MapUtils;
import com.galrilin.orchid.utilities.MarkerOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class TrackLocationActivity extends com.google.android.maps.MapActivity implements Resumable, ItemPickCallback {

	private MapView mapView;
	/**
	 * Starts true and only turns false in onDestroy, so isInForeground reports whether the activity is
	 * still alive rather than whether it is in the foreground.
	 */
	private boolean resumed = true;
	private ProgressDialog progressDialog;

	@Override
	public final boolean isInForeground() {
		return resumed;
	}
	
	@Override
	public final void onItemPicked(TaskResult result) {
		
		String recordName;
		String address;
		
		// The record name set in onTextPicked is also the text that MapUtils turns into the map
		// position and the marker point.
		recordName = ApplicationStateData.getInstance().getSelectedRecordName();
		
		if(result.isSuccess()) {
			// "geolocationData" is read as a list of strings; the customer lookup takes the same
			// list, and its toString form, with brackets and commas, becomes the marker text.
			@SuppressWarnings("unchecked")
			List<String> latLongLevelList = (List<String>) result.getValue("geolocationData");
			
			address = latLongLevelList.toString();
			
			List<Customer> lCustomer = ApplicationStateData.getInstance().getDbAdapter().getCustomersByAddress(ApplicationStateData.getInstance().getLogin() , latLongLevelList);
			for(Customer currentCustomer: lCustomer){
				AppLog.info(this.getClass().toString(), "--"+currentCustomer.getAddress()+"--");
	        }
			
		} else {
			// On failure the marker still goes up at the record name's point, with a not-found
			// message.
			address = "Address: Not found";
		}
		
		MapUtils.animateMapTo(mapView, recordName);
		
		Context ctx = getApplicationContext();
		Drawable drawable = getResources().getDrawable(R.drawable.marker_blue);
        // Each result adds a new overlay; earlier markers are never removed.
        List<Overlay> mapOverlays = mapView.getOverlays();
        MarkerOverlay itemizedOverlay = new MarkerOverlay(drawable, ctx);
                
        GeoPoint geoPoint = MapUtils.parseGeoPoint(recordName);
		OverlayItem overlayitem = new OverlayItem(geoPoint, "Address:", address);
		
		itemizedOverlay.addItem(overlayitem);		

        mapOverlays.add(itemizedOverlay);
	}

	@Override
	public final void onTextPicked(String value) {
		// The dialog is only set once onCreate has run, so it is checked for null before being
		// dismissed.
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
		
		ApplicationStateData.getInstance().setSelectedRecordName(value);	
		
		new AddressLookupTask(this, this).start();
	}
	
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maps_layout);
				
		mapView = (com.google.android.maps.MapView) findViewById(R.id.mapView);
        mapView.setBuiltInZoomControls(true);
        
        progressDialog = ProgressDialog.show(TrackLocationActivity.this, "Loading ...",
				"Searching your location, Please wait...", false);
        
        // This activity is passed for both arguments.
        LocationHelper locationHelper = new LocationHelper(this,this);
        locationHelper.startLocationUpdates();
	}
	
	@Override
	protected final void onDestroy() {
		super.onDestroy();
		resumed = false;
	}
	
}
