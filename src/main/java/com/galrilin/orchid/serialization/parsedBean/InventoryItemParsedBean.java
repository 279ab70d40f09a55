/*
 * Carries inventory items on top of the inherited envelope fields, with Gson names mapping the
 * JSON keys number and records onto this class's own fields.
 */
package com.galrilin.orchid.serialization.parsedBean;

import com.galrilin.orchid.beans.InventoryItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InventoryItemParsedBean extends BaseParsedBean {
	/**
	 * Gson fills this subclass field from the key number, and the overridden getCount and setCount
	 * read and write it, so the count field in BaseParsedBean keeps its "0" default through these
	 * accessors.
	 */
	@SerializedName("number")
	private String count = "0";

	private InventoryItem inventoryItemInstance;

	@SerializedName("records")
	private ArrayList<InventoryItem> inventoryItemsList;

	@Override
	public String getCount() {
		return count;
	}

	public InventoryItem getInventoryItemInstance() {
		return inventoryItemInstance;
	}

	public ArrayList<InventoryItem> getInventoryItemsList() {
		return inventoryItemsList;
	}

	@Override
	public void setCount(String count) {
		this.count = count;
	}

	public void setInventoryItemInstance(InventoryItem inventoryItemInstance) {
		this.inventoryItemInstance = inventoryItemInstance;
	}

	public void setInventoryItemsList(ArrayList<InventoryItem> inventoryItemsList) {
		this.inventoryItemsList = inventoryItemsList;
	}
}
