/*
 * Checked exception for utility code, with optional message.
 */
package com.galrilin.orchid.utilities;

public final class UtilityException extends Exception {

	public UtilityException() {};
	
	public UtilityException(String message) {
		super(message);
	};
}
