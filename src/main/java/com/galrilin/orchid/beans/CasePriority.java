/*
 * Pairs a case priority's internal id with its name, returned by both getText and toString; both
 * fields stay null until their setters run.
 */
package com.galrilin.orchid.beans;

import com.galrilin.orchid.activity.generic.TextProvider;

public class CasePriority implements TextProvider {
	private String internalId;
	private String name;

	public String getInternalId() {
		return internalId;
	}

	public String getName() {
		return name;
	}

	@Override
	public String getText() {
		return getName();
	}

	public void setInternalId(String internalId) {
		this.internalId = internalId;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

}
