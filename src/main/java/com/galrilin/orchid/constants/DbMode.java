/*
 * Integer codes that tell BillingDbAdapter how to open its database: 1 reads, 2 writes.
 */
package com.galrilin.orchid.constants;

public final class DbMode {

    public static final Integer readMode = 1;
    public static final Integer writeMode = 2;

}// class
