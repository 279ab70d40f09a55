/*
 * Checked like ConnectionException but kept apart, so callers can tell a bad answer from a failed
 * connection; ServerConnector raises it when an answer does not parse as XML.
 */
package com.galrilin.orchid.errors;

/**
 * Checked exception for a request the server answered with an error or an unusable response.
 */
public class ServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceException(final String message) {
		super(message);
	}

	public ServiceException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
