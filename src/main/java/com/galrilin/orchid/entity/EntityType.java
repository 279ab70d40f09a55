/*
 * Ids run 0 to 11 in declaration order, the same numbers as ordinal(). Because the id is the value
 * that gets stored, changing an id changes which module a stored index means, and a new module
 * needs an unused id.
 */
package com.galrilin.orchid.entity;

/**
 * The application's modules. The id is the page index kept in ApplicationStateData
 * (setPageIndex/getPageIndex) and the last result count set when a module is opened; the label
 * is the module's name.
 */
public enum EntityType {
	CUSTOMERS(0, "Customers"),
	PROSPECTS(1, "Prospects"),
	LEADS(2, "Leads"),
	CONTACTS(3, "Contacts"),
	CASES(4, "Cases"),
	OPPORTUNITIES(5, "Opportunities"),
	QUOTES(6, "Quotes"),
	CALENDAR(7, "Calendar"),
	BUSINESS_CARD(8, "Business Card"),
	TIME_TRACK(9, "Time Track"),
	MORE(10, "More"),
	INVENTORY(11, "Inventory");

	private final int id;
	private final String label;

	private EntityType(final int id, final String label) {
		this.id = id;
		this.label = label;
	}

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}
}
