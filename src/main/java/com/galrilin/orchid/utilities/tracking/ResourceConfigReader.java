/*
 * Reads configuration values from Android resources of the app's own package, looked up by name.
 * Each getter resolves the key to a resource id of one type ("integer", "string" or "bool"). An id
 * of 0 means no resource was found, and the getter then falls back to its default.
 */
package com.galrilin.orchid.utilities.tracking;

import android.content.Context;
import android.util.Log;

// Read configuration key/value pairs from the application's resources
public final class ResourceConfigReader implements ConfigReader {
	private final Context context;

	public ResourceConfigReader(Context context) {
		// Rejected here so the getters below can use context without their own null checks.
		if (context == null) {
			throw new NullPointerException("Context cannot be null");
		}

		this.context = context;
	}

	private int findResourceId(String key, String resourceType) {
		if (context != null) {
			// getIdentifier returns 0 when no resource of that name and type exists.
			return context.getResources().getIdentifier(key, resourceType,
					context.getPackageName());
		}
		return 0;
	}

	@Override
	public int getInt(String key, int defaultValue) {
		int resourceId = findResourceId(key, "integer");
		int ret = defaultValue;
		if (resourceId != 0) {
			try {
				// Reads the resource as text and parses it; for example "30" yields 30. Text that
				// doesn't parse is logged and defaultValue is kept.
				ret = Integer.parseInt(context.getString(resourceId));
			} catch (NumberFormatException nfe) {
				Log.w("EZTracker",
						"NumberFormatException parsing "
								+ context.getString(resourceId));
			}
		}
		return ret;
	}

	@Override
	public String getString(String key) {
		int resourceId = findResourceId(key, "string");
		// A missing key gives null rather than an empty string.
		return (resourceId == 0 ? null : context.getString(resourceId));
	}

	@Override
	public boolean getBoolean(String key) {
		int resourceId = findResourceId(key, "bool");
		// Only the text "true", in any case, gives true; a missing key or any other text gives
		// false.
		return (resourceId == 0 ? false : "true".equalsIgnoreCase(context
				.getString(resourceId)));
	}
}
