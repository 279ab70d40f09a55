/*
 * A checked exception, so callers must catch or declare it; the two-argument form keeps the
 * underlying cause, such as an IOException, for the logs.
 */
package com.galrilin.orchid.errors;

/**
 * Checked exception for a request that could not reach the server or read its answer.
 */
public class ConnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConnectionException(final String message) {
		super(message);
	}

	public ConnectionException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
