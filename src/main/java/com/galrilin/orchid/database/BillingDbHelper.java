/*
 * Points the billing helper at its database file, passing version 3 to VersionedDbHelper and
 * returning the same 3 from getVersion.
 */
package com.galrilin.orchid.database;

import android.content.Context;

public final class BillingDbHelper extends VersionedDbHelper {

    private static final Integer DATABASE_VERSION = 3;

    public BillingDbHelper(Context context) {
        super(context, "netsuite_billing.db", DATABASE_VERSION);
    }

    @Override
    protected final int getVersion() {
        return 3;
    }

}// class
