/*
 * Holds one quantity break and its price value, both kept as strings and defaulting to "0".
 * getValue feeds InventoryItem.getBasePrice, and getQuantity is parsed by
 * InventoryItemPricingRecord.getUniqueQuantities.
 */
package com.galrilin.orchid.beans;

public class InventoryQuantity extends NetsuiteObject {

	private static final long serialVersionUID = 370625560616520896L;
	private String quantity;
	private String value;

	public InventoryQuantity() {
		quantity = "0";
		value = "0";
	}

	public String getQuantity() {
		return quantity;
	}

	public String getValue() {
		return value;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public void setValue(String value) {
		this.value = value;

	}

	@Override
	public String toString() {
		String record = null;

		record = "quantity = " + quantity;
		record += "; value = " + value;

		return record;
	}

}
