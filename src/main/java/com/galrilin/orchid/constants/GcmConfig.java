/*
 * Static settings: two changeable string names and a final AppLog level, fixed at ERROR.
 */
package com.galrilin.orchid.constants;

import com.galrilin.orchid.utilities.AppLog;

public final class GcmConfig {
	public static String gcmPrefName = "GCMPref";
	public static String gcmKeyName = "GCMKey";
	public static final AppLog.LogLevel logLevel = AppLog.LogLevel.ERROR;
}//class
