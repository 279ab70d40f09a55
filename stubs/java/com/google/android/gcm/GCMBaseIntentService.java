/*
 * Stand-in for the GCM client library (com.google.android.gcm), which no registry serves: the
 * base of the app's GCMIntentService. The app overrides onError, onRegistered and
 * onUnregistered under their ProGuard names a(String), b(String) and c(String) (the Context
 * parameter dropped); onMessage, onRecoverableError and the constructor keep their names.
 * Registration answers and message intents started at the service are handed to onRegistered and
 * onMessage; nothing here unregisters or fails, so onError and onUnregistered are never called.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {
	private static final String TAG = "GCMBaseIntentService";

	protected GCMBaseIntentService(String... senderIds) {
		super("push-" + (senderIds.length > 0 ? senderIds[0] : ""));
	}

	/** onError */
	protected abstract void a(String errorId);

	/** onRegistered */
	protected abstract void b(String registrationId);

	/** onUnregistered */
	protected abstract void c(String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	/**
	 * Returns whether the failed registration should be retried; by default it is.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			// The GCM library first checks the error and unregistered extras and calls onError or
			// onUnregistered. This stub always calls b, with null when no registration id is
			// present.
			b(intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			onMessage(this, intent);
		} else {
			Log.w(TAG, "Ignored push intent " + action);
		}
	}
}
