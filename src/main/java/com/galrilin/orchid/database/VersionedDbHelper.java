/*
 * SQLiteOpenHelper calls onCreate for a database without a version and onUpgrade when the stored
 * version is lower. Both hand a version range and the helper's name to DbUpgrader.
 */
package com.galrilin.orchid.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Open helper whose schema is built and upgraded from the string array resources read by
 * DbUpgrader: a new database runs every step from 1 to getVersion(), an older one the steps
 * after its version.
 */
public abstract class VersionedDbHelper extends SQLiteOpenHelper {

	private final Context context;
	private final String name;

	/**
	 * version must not be null, since it is unboxed for the superclass, and it should equal
	 * getVersion(), which onCreate uses.
	 */
	public VersionedDbHelper(Context context, String name, Integer version) {
		super(context, name, null, version);
		this.context = context;
		this.name = name;
	}

	protected abstract int getVersion();

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Example: a getVersion() of 3 on a new database passes the range 0 to 3.
		DbUpgrader.runUpgradeScripts(context, name, db, 0, getVersion());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DbUpgrader.runUpgradeScripts(context, name, db, oldVersion, newVersion);
	}

}// class
