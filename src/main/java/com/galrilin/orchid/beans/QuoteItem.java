/*
 * Serializable value holder for one quote line. Each field keeps exactly the text set, so numeric
 * fields need parsing before use in sums.
 */
package com.galrilin.orchid.beans;

import java.io.Serializable;

/**
 * One line item of a quote: the item sold, its quantity, rate and amount, all kept as the text the
 * server sends.
 */
public class QuoteItem implements Serializable {
	/**
	 * A fixed id keeps serialized quote items readable across rebuilds.
	 */
	private static final long serialVersionUID = 1L;
	private String internalId;
	private String itemName;
	private String description;
	private String quantity;
	private String rate;
	/**
	 * Stored as given and never derived from quantity and rate here, so the values may not match.
	 */
	private String amount;

	public String getAmount() {
		return amount;
	}

	public String getDescription() {
		return description;
	}

	public String getInternalId() {
		return internalId;
	}

	public String getItemName() {
		return itemName;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getRate() {
		return rate;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setInternalId(String internalId) {
		this.internalId = internalId;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}
}
