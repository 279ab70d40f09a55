/*
 * Serializable base holding a record's internal id as a string, null until set.
 */
package com.galrilin.orchid.beans;

import java.io.Serializable;

/**
 * Base of the records that carry a server internal id.
 */
public class NetsuiteObject implements Serializable {
	/**
	 * A fixed id keeps serialized copies readable across rebuilds.
	 */
	private static final long serialVersionUID = 1L;
	private String internalId;

	public String getInternalId() {
		return internalId;
	}

	public void setInternalId(String internalId) {
		this.internalId = internalId;
	}
}
