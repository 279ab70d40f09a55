/*
 * Unchecked because it extends IllegalStateException, so callers need not declare it.
 */
package com.galrilin.orchid.errors;

/**
 * Thrown when a task is joined to another one at a point where the join can no longer run.
 */
public class IllegalJoinException extends IllegalStateException {
	private static final long serialVersionUID = 1L;

	public IllegalJoinException(final String message) {
		super(message);
	}
}
