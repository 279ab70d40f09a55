/*
 * Points the main helper at its database file, giving VersionedDbHelper version 72 and returning
 * the same 72 from getVersion.
 */
package com.galrilin.orchid.database;

import android.content.Context;

public final class NetsuiteDbHelper extends VersionedDbHelper {
	private static final Integer DATABASE_VERSION = 72;
	
	public NetsuiteDbHelper(Context context) {
		super(context, "netsuite.db", DATABASE_VERSION);
	}

	@Override
	protected final int getVersion(){
		return 72;
	}

}// class
