/*
 * An Error subclass with an optional message, so methods need not declare it in throws clauses.
 */
package com.galrilin.orchid.database;

public final class DatabaseError extends Error {

	public DatabaseError() {
		super();
	}
	
	public DatabaseError(String msg) {
        super(msg);
    }

}// class
