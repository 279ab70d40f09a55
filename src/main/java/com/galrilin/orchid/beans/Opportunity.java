/*
 * Carries one sales opportunity as text fields plus lists of line items and custom fields, ordered
 * by company name through compareTo. Every text field starts as an empty string, so getters return
 * "" until set, while the two lists start null. Amounts, rates, probability and dates are kept as
 * unparsed strings. Paired fields such as status and statusId, or companyName and
 * companyInternalId, are set independently, and nothing keeps them consistent. toString shows the
 * sales representative.
 */
package com.galrilin.orchid.beans;

import java.io.Serializable;
import java.util.List;

public class Opportunity implements Serializable, Comparable<Opportunity> {
	private static final long serialVersionUID = 861155868617701278L;

	/**
	 * The empty-string defaults let unset values be displayed or concatenated without null checks.
	 * Any setter still accepts null and replaces the default.
	 */
	private String salesRepresentative = "";
	private String salesRepId = "";
	private String probability = "";
	private String daysOpen = "";
	private String currencyName = "";
	private String exchangeRate = "";
	private String projectedTotal = "";
	private String rangeLow = "";
	private String rangeHigh = "";
	private String weightedTotal = "";
	/**
	 * Holds text despite the "is" prefix; no parsing or validation happens here.
	 */
	private String isBudgetApproved = "";
	private String status = "";
	private String companyName = "";
	private String leadSource = "";
	private String actionItem = "";
	private String opportunityNumber = "";
	private String entityStatus = "";
	private String winLossReason = "";
	private String winLossReasonId = "";
	private String partner = "";
	private String createdDate = "";
	private String title = "";
	private String internalId = "";
	private String expectedCloseDate = "";
	private String details = "";
	private String statusId = "";
	private String companyInternalId = "";
	
	/**
	 * No default, so getItems and getCustomFields return null until a list is set.
	 */
	private List<OpportunityItem> items;
	private List<CustomFieldData> customFields;

	/**
	 * Orders by String.compareTo on company names, which is case-sensitive and compares UTF-16
	 * code units: "Zeta" sorts before "alpha" because 'Z' (90) is below 'a' (97). The empty
	 * default sorts ahead of any named company. Both sides need a non-null company name, or this
	 * throws NullPointerException.
	 */
	@Override
	public int compareTo(Opportunity o) {
		return getCompanyName().compareTo(o.getCompanyName());
	}

	public String getActionItem() {
		return actionItem;
	}

	public String getCompanyInternalId() {
		return companyInternalId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public String getCurrencyName() {
		return currencyName;
	}

	public List<CustomFieldData> getCustomFields() {
		return customFields;
	}

	public String getDaysOpen() {
		return daysOpen;
	}

	public String getDetails() {
		return details;
	}

	public String getEntityStatus() {
		return entityStatus;
	}

	public String getExchangeRate() {
		return exchangeRate;
	}

	public String getExpectedCloseDate() {
		return expectedCloseDate;
	}

	public String getInternalId() {
		return internalId;
	}

	public String getIsBudgetApproved() {
		return isBudgetApproved;
	}

	public List<OpportunityItem> getItems() {
		return items;
	}

	public String getLeadSource() {
		return leadSource;
	}

	public String getOpportunityNumber() {
		return opportunityNumber;
	}

	public String getPartner() {
		return partner;
	}

	public String getProbability() {
		return probability;
	}

	public String getProjectedTotal() {
		return projectedTotal;
	}

	public String getRangeHigh() {
		return rangeHigh;
	}

	public String getRangeLow() {
		return rangeLow;
	}

	public String getSalesRepId() {
		return salesRepId;
	}

	public String getSalesRepresentative() {
		return salesRepresentative;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusId() {
		return statusId;
	}

	public String getTitle() {
		return title;
	}

	public String getWeightedTotal() {
		return weightedTotal;
	}

	public String getWinLossReason() {
		return winLossReason;
	}

	public String getWinLossReasonId() {
		return winLossReasonId;
	}

	public void setActionItem(String actionItem) {
		this.actionItem = actionItem;
	}

	public void setCompanyInternalId(String companyInternalId) {
		this.companyInternalId = companyInternalId;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}

	public void setCustomFields(List<CustomFieldData> customFields) {
		this.customFields = customFields;
	}

	public void setDaysOpen(String daysOpen) {
		this.daysOpen = daysOpen;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setEntityStatus(String entityStatus) {
		this.entityStatus = entityStatus;
	}

	public void setExchangeRate(String exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public void setExpectedCloseDate(String expectedCloseDate) {
		this.expectedCloseDate = expectedCloseDate;
	}

	public void setInternalId(String internalId) {
		this.internalId = internalId;
	}

	public void setIsBudgetApproved(String isBudgetApproved) {
		this.isBudgetApproved = isBudgetApproved;
	}

	/**
	 * Keeps the given list itself rather than a copy, so later changes the caller makes to it show
	 * through getItems.
	 */
	public void setItems(List<OpportunityItem> items) {
		this.items = items;
	}

	public void setLeadSource(String leadSource) {
		this.leadSource = leadSource;
	}

	public void setOpportunityNumber(String opportunityNumber) {
		this.opportunityNumber = opportunityNumber;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public void setProbability(String probability) {
		this.probability = probability;
	}

	public void setProjectedTotal(String projectedTotal) {
		this.projectedTotal = projectedTotal;
	}

	public void setRangeHigh(String rangeHigh) {
		this.rangeHigh = rangeHigh;
	}

	public void setRangeLow(String rangeLow) {
		this.rangeLow = rangeLow;
	}

	public void setSalesRepId(String salesRepId) {
		this.salesRepId = salesRepId;
	}

	public void setSalesRepresentative(String salesRepresentative) {
		this.salesRepresentative = salesRepresentative;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWeightedTotal(String weightedTotal) {
		this.weightedTotal = weightedTotal;
	}

	public void setWinLossReason(String winLossReason) {
		this.winLossReason = winLossReason;
	}

	public void setWinLossReasonId(String winLossReasonId) {
		this.winLossReasonId = winLossReasonId;
	}

	/**
	 * Returns only the sales representative, empty by default, so lists or text built from
	 * opportunities show that name rather than the company or title.
	 */
	@Override
	public String toString() {
		return this.salesRepresentative;
	}
}
