/*
 * Holds one customer or company record as a large set of mostly string properties: contact
 * details, sales and lead data, billing balances and terms, web-visit tracking and a custom-field
 * list. Values are stored exactly as given; amounts, counts and dates are strings with no parsing.
 * Two getters derive text instead of returning a field: getFormattedEntityStatus passes
 * entityStatus to TextHelper.getSuffixAfterDash, and getMapAddress passes address to
 * TextHelper.removeFirstLine. The class is serializable but not comparable, and toString returns
 * name.
 */
package com.galrilin.orchid.beans;

import com.galrilin.orchid.utilities.TextHelper;

import java.io.Serializable;
import java.util.List;

public class ContactCompany implements Serializable {

	/**
	 * Fixed serialization version id; changing it breaks deserializing ContactCompany objects
	 * written with the old id.
	 */
	private static final long serialVersionUID = 842538816642946998L;
	/**
	 * False until setDummyValue(true); within this class only isDummyValue reads it, and it is
	 * serialized with the rest of the object.
	 */
	private boolean dummyValue;

	/**
	 * companyName, internalId, email, isInactive, isPerson and name have no initializer and read
	 * as null until set, as does lastModifiedDate further down; the other string fields start as
	 * "".
	 */
	private String companyName;
	private String entityStatus = "";

	private String internalId;
	private String email;
	private String phone = "";
	/**
	 * Flags such as isInactive and isPerson are kept as text, and this class never interprets
	 * them, so callers compare strings rather than booleans.
	 */
	private String isInactive;
	private String isPerson;
	/**
	 * Separate from companyName; setting one does not touch the other, and toString uses this
	 * field.
	 */
	private String name;
	private String comments = "";
	private String language = "";
	private  String category = "";
	private String emailTransactions = "";
	private String printTransactions = "";
	private String faxTransactions = "";
	private String buyingReason = "";

	private String buyingTimeFrame = "";
	private String title = "";
	private String printOnCheckAs = "";
	private String depositBalance = "";
	private String shipComplete = "";
	private String taxable = "";
	private String access = "";
	private String accessRole = "";
	private String estimatedBudget = "";
	private String salesReadiness="";
	private String address = "";
	private String url = "";
	private String fax = "";
	private String emailPreference = "";
	private String creditHoldOverride = "";
	/**
	 * Balances, overdue amounts, days overdue and unbilled orders are text, so arithmetic or
	 * numeric sorting needs parsing by the caller, who must also handle the "" default.
	 */
	private String balance = "";
	private String overdueBalance = "";
	private String daysOverdue = "";
	private String unbilledOrders = "";
	private String isBudgetApproved= "";
	private String salesRep = "";
	private String partner = "";
	private String leadSource = "";
	private String webLead = "";
	private String globalsubscriptionstatus = "";
	private String keywords = "";
	private String clickstream = "";
	private String lastpagevisited = "";
	private String visits = "";
	private String firstVisit = "";
	private String lastVisit = "";
	private String terms = "";
	private String priceLevel = "";
	private String currency = "";
	private String startDate = "";
	private String shippingItems = "";
	private String territory = "";
	/**
	 * Coordinates are int, so they hold whole numbers only; they read 0 until set, and a set value
	 * of 0 cannot be told apart from an unset one.
	 */
	private int longitude = 0;
	private int latitude = 0;
	/**
	 * Starts as null, unlike most string fields; serializing the object writes this list too, so
	 * its elements must be serializable then.
	 */
	private List<CustomFieldData> customFields;
	
private String alternatePhone = "";
private String homePhone = "";
private String mobilePhone = "";
private String alternateEmail = "";

    public String getAccess() {
		return access;
	}

	public String getAccessRole() {
		return accessRole;
	}

	public String getAddress() {
		return address;
	}

	public String getAlternateEmail() {
		return alternateEmail;
	}

	public String getAlternatePhone() {
		return alternatePhone;
	}

	public String getBalance() {
		return balance;
	}

	public String getBuyingReason() {
		return buyingReason;
	}

	public String getBuyingTimeFrame() {
		return buyingTimeFrame;
	}

	public String getCategory() {
		return category;
	}

	public String getClickstream() {
		return clickstream;
	}

	public String getComments() {
		return comments;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCreditHoldOverride() {
		return creditHoldOverride;
	}

	public String getCurrency() {
		return currency;
	}

	public List<CustomFieldData> getCustomFields() {
		return customFields;
	}

	/**
	 * Declared beside its getter rather than with the other fields; it still starts as "" like
	 * them.
	 */
	private String dateCreated = "";
	public String getDateCreated() {
		return dateCreated;
	}

	public String getDaysOverdue() {
		return daysOverdue;
	}

	public String getDepositBalance() {
		return depositBalance;
	}

	public String getEmail() {
		return email;
	}

	public String getEmailPreference() {
		return emailPreference;
	}

	public String getEmailTransactions() {
		return emailTransactions;
	}

	public String getEntityStatus() {
		return entityStatus;
	}

	public String getEstimatedBudget() {
		return estimatedBudget;
	}

	public String getFax() {
		return fax;
	}

	public String getFaxTransactions() {
		return faxTransactions;
	}

	public String getFirstVisit() {
		return firstVisit;
	}

	/**
	 * Returns entityStatus passed through TextHelper.getSuffixAfterDash instead of the raw value;
	 * use getEntityStatus when the stored text itself is needed.
	 */
	public String getFormattedEntityStatus() {
		return TextHelper.getSuffixAfterDash(entityStatus);
	}

	public String getGlobalsubscriptionstatus() {
		return globalsubscriptionstatus;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public String getInternalId() {
		return internalId;
	}

	public String getIsBudgetApproved() {
		return isBudgetApproved;
	}

	public String getIsInactive() {
		return isInactive;
	}

	public String getIsPerson() {
		return isPerson;
	}

	public String getKeywords() {
		return keywords;
	}

	public String getLanguage() {
		return language;
	}

	public String getLastModifiedDate() {
		return lastModifiedDate;
	}

	public String getLastVisit() {
		return lastVisit;
	}

	public String getLastpagevisited() {
		return lastpagevisited;
	}

	public int getLatitude() {
		return latitude;
	}

	public String getLeadSource() {
		return leadSource;
	}

	public int getLongitude() {
		return longitude;
	}

	/**
	 * Derives map text by passing address through TextHelper.removeFirstLine; the stored address
	 * stays unchanged and getAddress still returns it whole.
	 */
	public String getMapAddress() {
		return TextHelper.removeFirstLine(address);
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getName() {
		return name;
	}

	public String getOverdueBalance() {
		return overdueBalance;
	}

	public String getPartner() {
		return partner;
	}

	public String getPhone() {
		return phone;
	}

	public String getPriceLevel() {
		return priceLevel;
	}

	public String getPrintOnCheckAs() {
		return printOnCheckAs;
	}

	public String getPrintTransactions() {
		return printTransactions;
	}

	public String getSalesReadiness() {
		return salesReadiness;
	}

	public String getSalesRep() {
		return salesRep;
	}

	public String getShipComplete() {
		return shipComplete;
	}

	public String getShippingItems() {
		return shippingItems;
	}

	public String getStartDate() {
		return startDate;
	}

	/**
	 * Unlike dateCreated this field has no initializer, so getLastModifiedDate returns null until
	 * setLastModifiedDate runs.
	 */
	private String lastModifiedDate;

	public String getTaxable() {
		return taxable;
	}

	public String getTerms() {
		return terms;
	}

	public String getTerritory() {
		return territory;
	}

	public String getTitle() {
		return title;
	}

	public String getUnbilledOrders() {
		return unbilledOrders;
	}

	public String getUrl() {
		return url;
	}

	public String getVisits() {
		return visits;
	}

	public String getWebLead() {
		return webLead;
	}

	public boolean isDummyValue() {
		return dummyValue;
	}

	public void setAccess(String access) {
		this.access = access;
	}

	public void setAccessRole(String accessRole) {
		this.accessRole = accessRole;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAlternateEmail(String alternateEmail) {
		this.alternateEmail = alternateEmail;
	}

	public void setAlternatePhone(String alternatePhone) {
		this.alternatePhone = alternatePhone;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setBuyingReason(String buyingReason) {
		this.buyingReason = buyingReason;
	}

	public void setBuyingTimeFrame(String buyingTimeFrame) {
		this.buyingTimeFrame = buyingTimeFrame;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setClickstream(String clickstream) {
		this.clickstream = clickstream;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setCreditHoldOverride(String creditHoldOverride) {
		this.creditHoldOverride = creditHoldOverride;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * Stores the caller's list reference, not a copy, so later changes to that list show up here.
	 */
	public void setCustomFields(List<CustomFieldData> customFields) {
		this.customFields = customFields;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setDaysOverdue(String daysOverdue) {
		this.daysOverdue = daysOverdue;
	}

	public void setDepositBalance(String depositBalance) {
		this.depositBalance = depositBalance;
	}

	public void setDummyValue(boolean dummyValue) {
		this.dummyValue = dummyValue;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEmailPreference(String emailPreference) {
		this.emailPreference = emailPreference;
	}

	public void setEmailTransactions(String emailTransactions) {
		this.emailTransactions = emailTransactions;
	}

	public void setEntityStatus(String entityStatus) {
		this.entityStatus = entityStatus;
	}

	public void setEstimatedBudget(String estimatedBudget) {
		this.estimatedBudget = estimatedBudget;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setFaxTransactions(String faxTransactions) {
		this.faxTransactions = faxTransactions;
	}

	public void setFirstVisit(String firstVisit) {
		this.firstVisit = firstVisit;
	}

	public void setGlobalsubscriptionstatus(String globalsubscriptionstatus) {
		this.globalsubscriptionstatus = globalsubscriptionstatus;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public void setInternalId(String internalId) {
		this.internalId = internalId;
	}

	public void setIsBudgetApproved(String isBudgetApproved) {
		this.isBudgetApproved = isBudgetApproved;
	}

	public void setIsInactive(String isInactive) {
		this.isInactive = isInactive;
	}

	public void setIsPerson(String isPerson) {
		this.isPerson = isPerson;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setLastModifiedDate(String lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public void setLastVisit(String lastVisit) {
		this.lastVisit = lastVisit;
	}

	public void setLastpagevisited(String lastpagevisited) {
		this.lastpagevisited = lastpagevisited;
	}

	/**
	 * Takes an int, so any fractional part must be dropped or rounded by the caller before this
	 * call.
	 */
	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public void setLeadSource(String leadSource) {
		this.leadSource = leadSource;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOverdueBalance(String overdueBalance) {
		this.overdueBalance = overdueBalance;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPriceLevel(String priceLevel) {
		this.priceLevel = priceLevel;
	}

	public void setPrintOnCheckAs(String printOnCheckAs) {
		this.printOnCheckAs = printOnCheckAs;
	}

	public void setPrintTransactions(String printTransactions) {
		this.printTransactions = printTransactions;
	}

	public void setSalesReadiness(String salesReadiness) {
		this.salesReadiness = salesReadiness;
	}

	public void setSalesRep(String salesRep) {
		this.salesRep = salesRep;
	}

	public void setShipComplete(String shipComplete) {
		this.shipComplete = shipComplete;
	}

	public void setShippingItems(String shippingItems) {
		this.shippingItems = shippingItems;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setTaxable(String taxable) {
		this.taxable = taxable;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}

	public void setTerritory(String territory) {
		this.territory = territory;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUnbilledOrders(String unbilledOrders) {
		this.unbilledOrders = unbilledOrders;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVisits(String visits) {
		this.visits = visits;
	}

	public void setWebLead(String webLead) {
		this.webLead = webLead;
	}

	/**
	 * Returns name, not companyName, so a record with only companyName set prints as null.
	 */
	@Override
    public String toString() {
        return name;
    }
}
