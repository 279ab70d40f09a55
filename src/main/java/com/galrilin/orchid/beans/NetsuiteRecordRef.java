/*
 * A small serializable reference to another record, holding an Integer internal ID, a name and a
 * type. The two @SerializedName fields keep the JSON keys "internalId" and "name" under any Gson
 * naming policy. type has no annotation, so its key follows whatever policy Gson is configured
 * with.
 */
package com.galrilin.orchid.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class  NetsuiteRecordRef implements Serializable {

	private static final long serialVersionUID = 2686999584713825488L;

	@SerializedName("internalId")
	private Integer internalId;

	@SerializedName("name")
	private String name;
	
	private String type;

	public NetsuiteRecordRef() {}

	public NetsuiteRecordRef (String name)  {
		this.name = name;
	}

	/**
	 * @return the internalId
	 */
	public Integer getInternalId() {
		return internalId;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	public String getType() {
		return type;
	}

	/**
	 * @param internalId the internalId to set
	 */
	public void setInternalId(Integer internalId) {
		this.internalId = internalId;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
}
