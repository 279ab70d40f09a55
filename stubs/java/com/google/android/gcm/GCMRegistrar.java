/*
 * Stand-in for the GCM client library (com.google.android.gcm), which no registry serves. The
 * app calls checkDevice and checkManifest under their ProGuard names a(Context) and b(Context);
 * getRegistrationId and register keep their names. There is no GCM service behind it: register
 * derives the registration id from the package name, keeps it in preferences and hands it to the
 * app's GCMIntentService the way a GCM registration answer would arrive.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	private static final String STORE = "push_registration";
	private static final String KEY = "registration";

	private GCMRegistrar() {
	}

	/**
	 * checkDevice: push messages need Android 2.2 (API 8) or later.
	 */
	public static void a(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Push messages need API level 8; this device has "
					+ Build.VERSION.SDK_INT);
		}
	}

	/**
	 * checkManifest: the app must have the service that receives registrations and messages,
	 * named GCMIntentService in the app's package.
	 */
	public static void b(Context context) {
		// Only checks that the app's GCMIntentService class exists and extends
		// GCMBaseIntentService, whereas the real checkManifest inspects the manifest's permissions
		// and broadcast receiver.
		serviceClass(context);
	}

	/**
	 * Returns the stored registration id, or "" when the device is not registered.
	 */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(KEY, "");
	}

	/**
	 * Registers for the given sender ids. The id is derived from the package name, stored, and
	 * delivered to the app's GCMIntentService as a registration answer.
	 */
	public static void register(Context context, String... senderIds) {
		String packageName = context.getPackageName();
		// senderIds is ignored, and the id depends on the package name alone, so it is the same on
		// every device, unlike the per-device id GCM returns asynchronously.
		String regId = "push-" + UUID.nameUUIDFromBytes(packageName.getBytes(StandardCharsets.UTF_8))
				.toString().replace("-", "");
		preferences(context).edit().putString(KEY, regId).commit();

		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setClass(context, serviceClass(context));
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
	}

	private static Class<?> serviceClass(Context context) {
		String name = context.getPackageName() + ".GCMIntentService";
		try {
			Class<?> service = Class.forName(name, false, context.getClassLoader());
			if (!GCMBaseIntentService.class.isAssignableFrom(service)) {
				throw new IllegalStateException("The push service " + name + " must be a GCMBaseIntentService");
			}
			return service;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("The app has no push service " + name, e);
		}
	}
}
