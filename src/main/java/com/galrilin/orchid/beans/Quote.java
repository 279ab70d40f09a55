/*
 * Carries one quote transaction as text-valued bean fields: the customer entity and its status,
 * the sales rep, amounts, dates, classification fields and custom fields. Nothing here parses or
 * checks the values, so totals and dates stay in whatever format the caller stored. Quotes sort by
 * entity name through compareTo.
 */
package com.galrilin.orchid.beans;

import java.io.Serializable;
import java.util.List;

public class Quote implements Serializable, Comparable<Quote> {

	/**
	 * Sort key for compareTo; it must be non-null on both quotes being compared.
	 */
	private String entity;
	private String entityInternalId;
	private String salesRep;
	private String salesRepId;
	private String status;
	private String transactionId;
	/**
	 * This and the other dates are plain text; no format is enforced.
	 */
	private String transactionDate;
	private String billingSchedule;
	private String department;
	/**
	 * The amounts discountTotal, shippingCost, taxTotal and total are text, so summing or numeric
	 * sorting needs parsing first.
	 */
	private String discountTotal;
	private String dueDate;
	private String entityStatus;
	private String entityStatusId;
	private String expectedCloseDate;
	private String memo;
	private String probability;
	private String quoteClass;
	private String shippingCost;
	private String taxTotal;
	private String total;

	private String internalId;

	/**
	 * Starts null, unlike the lists in PhoneCall, so callers must check it before iterating or
	 * adding.
	 */
	private List<CustomFieldData> customFields;

	/**
	 * Leaves every field null, including customFields and the entity sort key.
	 */
	public Quote() {

	}

	/**
	 * Orders by String.compareTo on entity, which compares character codes: "Beta" sorts before
	 * "alpha" because 'B' (66) is below 'a' (97). A null entity on either side throws
	 * NullPointerException. Two quotes for the same entity compare as 0 even though equals is not
	 * overridden, so a TreeSet keeps only the first of them.
	 */
	@Override
	public int compareTo(Quote other) {
		return this.getEntity().compareTo(other.getEntity());
	}

	public String getBillingSchedule() {
		return billingSchedule;
	}

	public List<CustomFieldData> getCustomFields() {
		return customFields;
	}

	public String getDepartment() {
		return department;
	}

	public String getDiscountTotal() {
		return discountTotal;
	}

	public String getDueDate() {
		return dueDate;
	}

	public String getEntity() {
		return entity;
	}

	public String getEntityInternalId() {
		return entityInternalId;
	}

	public String getEntityStatus() {
		return entityStatus;
	}
	
	public String getEntityStatusId() {
		return entityStatusId;
	}

	public String getExpectedCloseDate() {
		return expectedCloseDate;
	}

	public String getInternalId() {
		return internalId;
	}

	public String getMemo() {
		return memo;
	}

	public String getProbability() {
		return probability;
	}

	public String getQuoteClass() {
		return quoteClass;
	}

	public String getSalesRep() {
		return salesRep;
	}

	public String getSalesRepId() {
		return salesRepId;
	}

	public String getShippingCost() {
		return shippingCost;
	}

	public String getStatus() {
		return status;
	}

	public String getTaxTotal() {
		return taxTotal;
	}

	public String getTotal() {
		return total;
	}

	public String getTransactionDate() {
		return transactionDate;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setBillingSchedule(String billingSchedule) {
		this.billingSchedule = billingSchedule;
	}

	public void setCustomFields(List<CustomFieldData> customFields) {
		this.customFields = customFields;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public void setDiscountTotal(String discountTotal) {
		this.discountTotal = discountTotal;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public void setEntityInternalId(String entityInternalId) {
		this.entityInternalId = entityInternalId;
	}

	public void setEntityStatus(String entityStatus) {
		this.entityStatus = entityStatus;
	}

	public void setEntityStatusId(String entityStatusId) {
		this.entityStatusId = entityStatusId;
	}

	public void setExpectedCloseDate(String expectedCloseDate) {
		this.expectedCloseDate = expectedCloseDate;
	}

	public void setInternalId(String internalId) {
		this.internalId = internalId;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setProbability(String probability) {
		this.probability = probability;
	}

	public void setQuoteClass(String quoteClass) {
		this.quoteClass = quoteClass;
	}

	public void setSalesRep(String salesRep) {
		this.salesRep = salesRep;
	}

	public void setSalesRepId(String salesRepId) {
		this.salesRepId = salesRepId;
	}

	public void setShippingCost(String shippingCost) {
		this.shippingCost = shippingCost;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTaxTotal(String taxTotal) {
		this.taxTotal = taxTotal;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public void setTransactionDate(String transactionDate) {
		this.transactionDate = transactionDate;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
}
