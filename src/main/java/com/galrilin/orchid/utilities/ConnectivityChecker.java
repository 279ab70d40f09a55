/*
 * Lazily created singleton that reports whether the device has an active, connected network and
 * logs when it does not.
 */
package com.galrilin.orchid.utilities;

import android.content.Context;
import android.net.ConnectivityManager;

public final class ConnectivityChecker {

	private ConnectivityChecker() {
	};

	private static ConnectivityChecker instance = null;

	/**
	 * synchronized so two threads cannot both see null and create separate instances.
	 */
	public static synchronized ConnectivityChecker getInstance() {
		if (instance == null)
			instance = new ConnectivityChecker();

		return instance;
	}

	public final boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true only when an active network exists and reports itself connected.
		if (connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			AppLog.info(getClass().toString(), "Internet Connection Not Present");
			return false;
		}
	}
}
