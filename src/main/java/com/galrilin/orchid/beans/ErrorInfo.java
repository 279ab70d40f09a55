/*
 * Carries whether an error occurred and its description. The flag is a Boolean, so it stays null
 * until set, which is distinct from false.
 */
package com.galrilin.orchid.beans;

public class ErrorInfo {
	private Boolean errorOccured;
	private String errorDescription;

	public String getErrorDescription() {
		return errorDescription;
	}

	public Boolean getErrorOccured() {
		return errorOccured;
	}

	public void setErrorDescription( String errorDescription ) {
		this.errorDescription = errorDescription;
	}

	public void setErrorOccured( Boolean errorOccured ) {
		this.errorOccured = errorOccured;
	}
}
