/*
 * Holds one customer record as strings, together with its custom field values and a last-modified
 * stamp. Most fields start as empty strings. city, companyName, entityId, firstName, lastName,
 * state, zip, isInactive, fullName, isPerson, customFields and lastModifiedDate start null
 * instead. Sorting compares the name without regard to case, and toString also returns the name.
 * Three getters derive display text from address and entityStatus through TextHelper on every
 * call, rather than storing it.
 */
package com.galrilin.orchid.beans;

import com.galrilin.orchid.utilities.TextHelper;

import java.io.Serializable;
import java.util.List;

public class Customer implements Serializable, Comparable<Customer> {

	/**
	 * Serialization checks this value, so changing it makes data serialized under the old value
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 6824834976687841691L;
	/**
	 * Null until setCustomFields is called. The getter hands out this same list, so edits to it
	 * change this customer.
	 */
	private List<CustomFieldData>	customFields;
	/**
	 * Kept as text, like the balances, dates and counts below; nothing in this class parses or
	 * validates any of them.
	 */
	private String lastModifiedDate;

	/**
	 * The empty-string defaults make these getters return "" rather than null until set, although
	 * any setter can still store null over them.
	 */
	private String	accessRole					= "";
	private String	access						= "";
	private String	address						= "";
	private String	balance						= "";
	private String	buyingReason				= "";
	private String	buyingTimeFrame				= "";
	private String	category					= "";
	/**
	 * Unlike its neighbours, this field has no default, so getCity returns null on a fresh
	 * instance.
	 */
	private String	city;
	private String	clickstream					= "";
	private String	comments					= "";
	private String	companyName;
	private String	creditHoldOverride			= "";
	private String	currency					= "";
	private String	dateCreated					= "";
	private String	daysOverdue					= "";
	private String	depositBalance				= "";
	private String	email						= "";
	private String	emailPreference				= "";
	private String	emailTransactions			= "";
	private String	alternateEmail				= "";
	/**
	 * Starts null, while internalId below starts as "", so code checking for an unset id must test
	 * the two fields differently.
	 */
	private String	entityId;
	private String	entityStatus				= "";
	private String	estimatedBudget				= "";
	private String	fax							= "";
	private String	faxTransactions				= "";
	private String	firstName;
	private String	firstVisit					= "";
	private String	globalsubscriptionstatus	= "";
	private String	homePhone					= "";
	private String	mobilePhone					= "";
	private String	internalId					= "";
	private String	isBudgetApproved			= "";
	private String	keywords					= "";
	private String	language					= "";
	private String	lastName;
	private String	lastVisit					= "";
	private String	lastpagevisited				= "";
	private String	leadSource					= "";
	/**
	 * Read by compareTo and toString. It starts as "", but both customers being compared must have
	 * a non-null name, or compareToIgnoreCase throws.
	 */
	private String	name						= "";
	private String	overdueBalance				= "";
	private String	partner						= "";
	private String	phone						= "";
	private String	printOnCheckAs				= "";
	private String	alternatePhone				= "";
	private String	salesReadiness				= "";
	private String	salesRep					= "";
	private String	salesRepId					= "";
	private String title						= "";
	private String	shipComplete				= "";
	private String	shippingItems				= "";
	private String	state;
	private String	startDate					= "";
	private String	taxable						= "";
	private String	terms						= "";
	private String	territory					= "";
	private String	printTransactions			= "";
	private String	unbilledOrders				= "";
	private String	priceLevel					= "";
	private String	url							= "";
	private String	visits						= "";
	private String	webLead						= "";
	private String zip;
	/**
	 * Flags such as isInactive, isPerson and isBudgetApproved are stored as strings, not booleans,
	 * and are never interpreted here.
	 */
	private String isInactive;
	private String fullName;
	private String isPerson;

	/**
	 * Orders customers by name, ignoring case, so "abc" sorts before "Abd". Names that differ only
	 * in case, such as "Acme" and "ACME", compare as 0, so a sorted set keyed on this ordering
	 * keeps only one of them.
	 */
	@Override
	public int compareTo(Customer customer) {
		return getName().compareToIgnoreCase(customer.getName());
	}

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

	public String getCity() {
		return city;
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

	/**
	 * Returns the stored list itself, or null, with no copy made.
	 */
	public List<CustomFieldData> getCustomFields() {
		return customFields;
	}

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

	public String getEntityId() {
		return entityId;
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

	public String getFirstName() {
		return firstName;
	}

	public String getFirstVisit() {
		return firstVisit;
	}

	/**
	 * Recomputed from address on each call, so it follows later setAddress calls. It shares its
	 * source with getMapAddress, which passes the same address to TextHelper.removeFirstLine
	 * instead.
	 */
	public String getFormattedAddress() {
		return TextHelper.firstLine(address);
	}

	/**
	 * Passes the raw entityStatus to TextHelper on each call, including the default "" when no
	 * status was ever set.
	 */
	public String getFormattedEntityStatus() {
		return TextHelper.getSuffixAfterDash(entityStatus);
	}

	public String getFullName() {
		return fullName;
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

	public String getLastName() {
		return lastName;
	}

	public String getLastVisit() {
		return lastVisit;
	}

	public String getLastpagevisited() {
		return lastpagevisited;
	}

	public String getLeadSource() {
		return leadSource;
	}

	/**
	 * Reads the same address field as getFormattedAddress, so the two cannot drift apart.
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

	public String getSalesRepId() {
		return salesRepId;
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

	public String getState() {
		return state;
	}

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

	public String getZip() {
		return zip;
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

	public void setCity(String city) {
		this.city = city;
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
	 * Stores the caller's list reference, so the caller and this customer share later changes to
	 * it.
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

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEmailPreference(String emailPreference) {
		this.emailPreference = emailPreference;
	}

	public void setEmailTransactions(String emailTransactions) {
		this.emailTransactions = emailTransactions;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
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

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setFirstVisit(String firstVisit) {
		this.firstVisit = firstVisit;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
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

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setLastVisit(String lastVisit) {
		this.lastVisit = lastVisit;
	}

	public void setLastpagevisited(String lastpagevisited) {
		this.lastpagevisited = lastpagevisited;
	}

	public void setLeadSource(String leadSource) {
		this.leadSource = leadSource;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	/**
	 * Storing null here leaves toString returning null and makes compareTo throw for this
	 * customer.
	 */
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

	public void setSalesRepId(String salesRepId) {
		this.salesRepId = salesRepId;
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

	public void setState(String state) {
		this.state = state;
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

	public void setZip(String zip) {
		this.zip = zip;
	}

	/**
	 * Returns the bare name, so a customer whose name was never set prints as an empty string
	 * rather than null.
	 */
	@Override
	public String toString() {
		return name;
	}

}
