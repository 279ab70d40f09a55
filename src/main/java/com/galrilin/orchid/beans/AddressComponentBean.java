/*
 * Holds one address component that Gson reads from JSON, filling the long_name, short_name and
 * types keys into fields; each accessor only reads or replaces one of those fields.
 */
package com.galrilin.orchid.beans;

import com.google.gson.annotations.SerializedName;

public class AddressComponentBean {

	@SerializedName("long_name")
	String longName;
	@SerializedName("short_name")
	String shortName;
	@SerializedName("types")
	String[] types;

	public String getLong_name() {
		return longName;
	}

	public String getShortName() {
		return shortName;
	}

	public String[] getTypes() {
		return types;
	}

	public void setLong_name(String longName) {
		this.longName = longName;
	}

	public void setShort_name(String shortName) {
		this.shortName = shortName;
	}

	public void setTypes(String[] types) {
		this.types = types;
	}

}
