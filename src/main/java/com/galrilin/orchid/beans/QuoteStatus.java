/*
 * Choice object for quote status pickers. Both getText and toString give the name, so any list
 * showing either one displays it.
 */
package com.galrilin.orchid.beans;

import com.galrilin.orchid.activity.generic.TextProvider;

/**
 * A quote status choice with the win probability, in percent, that goes with it. The no-argument
 * constructor leaves id and name null for setters.
 */
public class QuoteStatus implements TextProvider {
	private String internalId;
	private String name;
	/**
	 * Defaults to 0.0 when built through a constructor; setProbability is the only way to set it.
	 */
	private double probability;

	public QuoteStatus() {

	}

	public QuoteStatus(String internalId, String name) {
		this.internalId = internalId;
		this.name = name;
	}

	public String getInternalId() {
		return internalId;
	}

	public String getName() {
		return name;
	}

	public double getProbability() {
		return probability;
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

	public void setProbability(double probability) {
		this.probability = probability;
	}

	@Override
	public String toString() {
		// Gives null if no name has been set.
		return name;
	}

}
