/*
 * Pairs a case status's internal id with its display name, which both getText and toString return.
 */
package com.galrilin.orchid.beans;

import com.galrilin.orchid.activity.generic.TextProvider;

public class CaseStatus implements TextProvider {
	private String internalId;
	private String name;

	/**
	 * Leaves both fields null until the setters run.
	 */
	public CaseStatus() {

	}

	/**
	 * Takes the id first and the name second; swapping the arguments would show the id as the
	 * status text.
	 */
	public CaseStatus(String internalId, String name) {
		this.internalId = internalId;
		this.name = name;
	}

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
