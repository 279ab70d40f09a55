/*
 * Holds one price level's pricing for an item in one currency, mapped from JSON by Gson. The
 * currency and price level arrive as NetsuiteRecordRef objects, and the quantities arrive as a
 * list of InventoryQuantity breaks. The id and name getters unwrap those references and return
 * null when they are absent. getUniqueQuantities turns the string quantities into distinct whole
 * numbers for InventoryItem to merge.
 */
package com.galrilin.orchid.beans;

import com.galrilin.orchid.utilities.AppLog;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InventoryItemPricingRecord extends NetsuiteObject {

	private static final long serialVersionUID = 7761055251752243757L;

	private String discount;
	@SerializedName("priceLevel")
	private NetsuiteRecordRef priceLevelRecordRef;
	private ArrayList<InventoryQuantity> quantities;
	@SerializedName("currency")
	private NetsuiteRecordRef currencyRecordRef;

	/**
	 * Only discount gets a default, "0"; the references and the quantity list stay null until they
	 * are set or parsed.
	 */
	public InventoryItemPricingRecord() {
		discount = "0";
	}

	/**
	 * Returns null, not "", when the reference or its id is missing; getPriceLevelId follows the
	 * same rule.
	 */
	public String getCurrencyId() {
		String currencyId = null;

		if (currencyRecordRef != null && currencyRecordRef.getInternalId() != null) {
			currencyId = currencyRecordRef.getInternalId().toString();
		}

		return currencyId;
	}

	public String getCurrencyName() {

		String currencyName = null;

		if (currencyRecordRef != null) {
			currencyName = currencyRecordRef.getName();
		}

		return currencyName;
	}

	public NetsuiteRecordRef getCurrencyRecordRef() {
		return currencyRecordRef;
	}

	public String getDiscount() {
		return discount;
	}

	public String getPriceLevelId() {
		String priceLevelId = null;

		if (priceLevelRecordRef != null && priceLevelRecordRef.getInternalId() != null) {
			priceLevelId = priceLevelRecordRef.getInternalId().toString();
		}

		return priceLevelId;
	}

	public String getPriceLevelName() {
		String priceLevelName = null;
		if (priceLevelRecordRef != null) {
			priceLevelName = priceLevelRecordRef.getName();
		}
		return priceLevelName;
	}

	public NetsuiteRecordRef getPriceLevelRecordRef() {
		return priceLevelRecordRef;
	}

	public ArrayList<InventoryQuantity> getQuantities() {
		return quantities;
	}

	/**
	 * Parses each quantity as a float and truncates it toward zero, so "10.0" and "10.7" both
	 * become 10 and count once. Unparsable entries are logged and skipped. Returns null when there
	 * are no quantities; otherwise returns a list in first-seen order, which may be empty.
	 */
	public ArrayList<Integer> getUniqueQuantities() {

		ArrayList<Integer> lQuantities = null;
		if (quantities != null && quantities.size() > 0) {
			lQuantities = new ArrayList<Integer>();
			for (InventoryQuantity inventoryQuantity : quantities) {
				try {
					Integer quantity = (int) Float.parseFloat(inventoryQuantity.getQuantity());
					if (!lQuantities.contains(quantity)) {
						lQuantities.add(quantity);
					}
				} catch (NumberFormatException nfe) {
					AppLog.debug("InventoryItemPricingRecord", "get uniq qtys error " + nfe.getMessage());
				}
			}
			AppLog.debug("InventoryItemPricingRecord", "uniq qtys: " + lQuantities.toString());
		}

		return lQuantities;
	}

	/**
	 * Creates the currency reference on first use, so the name and id can be set in either order.
	 */
	public void setCurrecnyName(String currencyName) {
		if (currencyRecordRef == null) {
			currencyRecordRef = new NetsuiteRecordRef();
		}
		currencyRecordRef.setName(currencyName);
	}

	/**
	 * Only null skips parsing. An empty or non-integer string reaches Integer.parseInt and throws
	 * NumberFormatException, unlike InventoryItem.setParentInternalId, which also skips "".
	 * setPriceLevelId behaves the same way.
	 */
	public void setCurrencyId(String currencyId) {
		if (currencyRecordRef == null) {
			currencyRecordRef = new NetsuiteRecordRef();
		}

		if (currencyId != null) {
			currencyRecordRef.setInternalId(Integer.parseInt(currencyId));
		}

	}

	public void setCurrencyRecordRef(NetsuiteRecordRef currencyRecordRef) {
		this.currencyRecordRef = currencyRecordRef;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public void setPriceLevelId(String priceLevelId) {
		if (priceLevelRecordRef == null) {
			priceLevelRecordRef = new NetsuiteRecordRef();
		}
		if (priceLevelId != null) {
			priceLevelRecordRef.setInternalId(Integer.parseInt(priceLevelId));
		}
	}

	public void setPriceLevelName(String priceLevelName) {
		if (priceLevelRecordRef == null) {
			priceLevelRecordRef = new NetsuiteRecordRef();
		}
		priceLevelRecordRef.setName(priceLevelName);
	}

	public void setPriceLevelRecordRef(NetsuiteRecordRef priceLevelRecordRef) {
		this.priceLevelRecordRef = priceLevelRecordRef;
	}

	public void setQuantities(ArrayList<InventoryQuantity> quantities) {
		this.quantities = quantities;
	}

	/**
	 * Builds a one-line summary with "null" printed for missing parts, then appends each
	 * quantity's text directly with no separator, e.g. "quantity = 1; value = 10quantity = 5;
	 * value = 9".
	 */
	@Override
	public String toString() {
		String record = null;

		record = "currencyId = " + ((getCurrencyId() == null) ? "null" : getCurrencyId());
		record += "; currencyName = " + ((getCurrencyName() == null) ? "null" : getCurrencyName());
		record += "; priceLevelId = " + ((getPriceLevelId() == null) ? "null" : getPriceLevelId());
		record += "; priceLevelName = " + ((getPriceLevelName() == null) ? "null" : getPriceLevelName());
		record += "; discount = " + ((discount == null) ? "null" : discount);

		if (quantities != null && quantities.size() > 0) {
			record += "\nQuantities:\n";
			for (InventoryQuantity inventoryQuantity : quantities) {
				record += inventoryQuantity.toString();
			}
		}

		return record;
	}

}
