/*
 * Pairs a case type's internal id with its name; toString returns the name, which is null until
 * setName runs.
 */
package com.galrilin.orchid.beans;

public class CaseType {
	private String internalId;
	private String name;

	public String getInternalId() {
		return internalId;
	}

	public String getName() {
		return name;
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
