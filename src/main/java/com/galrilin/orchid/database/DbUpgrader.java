/*
 * Upgrades a database schema step by step by running SQL statements held in Android string-array
 * resources.
 */
package com.galrilin.orchid.database;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import com.galrilin.orchid.utilities.AppLog;

/**
 * A database upgrader for whenever we do database migrations.
 */
public class DbUpgrader {
	public static final String TAG = DbUpgrader.class.toString();
	
	/**
	 * Steps through each version after oldVersion up to newVersion and runs every statement in the
	 * array named after the database file, with dots turned to underscores, plus "_upgrade_" and
	 * the version number. For example, "app.db" going from 1 to 3 runs app_db_upgrade_2 and then
	 * app_db_upgrade_3. Returns true once the loop ends.
	 */
	public static boolean runUpgradeScripts(Context context, String dbName, SQLiteDatabase db, 
			int oldVersion, int newVersion){
		Resources resource = context.getResources();
		int i = oldVersion, res;
		while (i < newVersion){
			i += 1;
			res = resource.getIdentifier(dbName.replace(".", "_") + "_upgrade_" + i, "array", context.getPackageName());
			// getIdentifier returns 0 when no such array exists, so that version is logged and
			// skipped while the later versions still run.
			if(res>0){
				AppLog.error(TAG, "Upgrading Database to version " + i);
				String[] statements = resource.getStringArray(res);
				for(String query : statements){
					db.execSQL(query);
				}
			} else {
				AppLog.warning(TAG, "Cannot find upgrade statements for version " + i);
			}
		}
		return true;
	}
	
	
}
