/*
 * Plain holder for one customer record. Each field is a string stored and returned exactly as set,
 * alongside a list of custom field values. Flags such as isInactive and isPerson are strings too,
 * so callers compare text rather than test a boolean. It does not implement Serializable, so it
 * cannot be put into an intent extra as it is.
 */
package com.galrilin.orchid.beans;

import java.util.List;

/**
 * Full detail of one customer, prospect or lead, as loaded from the server and as filled in
 * by the add and edit forms. Every field stays null until it is set.
 */
public class CustomerInfo {
	private String address;
	private String alternateEmail;
	private String alternatePhone;
	private String city;
	private String comments;
	private String companyName;
	private String country;
	/**
	 * dateCreated, entityId and lastModifiedDate have setters only; this class offers no way to
	 * read them back.
	 */
	private String dateCreated;
	private String email;
	private String entityId;
	private String entityStatus;
	private String fax;
	private String firstName;
	private String homePhone;
	private String internalId;
	/**
	 * A string, not a boolean: null means never set, and whatever text was set, empty included, is
	 * kept unchanged.
	 */
	private String isInactive;
	private String isPerson;
	private String lastModifiedDate;
	private String lastName;
	private String mobilePhone;
	private String phone;
	private String state;
	private String title;
	private String url;
	private String zip;
	/**
	 * Kept by reference, so the list given to setCustomFields and the one getCustomFields returns
	 * are the same object.
	 */
	private List<CustomFieldData> customFields;

	public String getAddress() {
		return address;
	}

	public String getAlternateEmail() {
		return alternateEmail;
	}

	public String getAlternatePhone() {
		return alternatePhone;
	}

	public String getCity() {
		return city;
	}

	public String getComments() {
		return comments;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCountry() {
		return country;
	}

	public List<CustomFieldData> getCustomFields() {
		return customFields;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Returned as raw text with no mapping to any status type.
	 */
	public String getEntityStatus() {
		return entityStatus;
	}

	public String getFax() {
		return fax;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public String getInternalId() {
		return internalId;
	}

	/**
	 * Returns the text as stored; turning it into a boolean is left to the caller.
	 */
	public String getIsInactive() {
		return isInactive;
	}

	public String getIsPerson() {
		return isPerson;
	}

	public String getLastName() {
		return lastName;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getPhone() {
		return phone;
	}

	public String getState() {
		return state;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getZip() {
		return zip;
	}

	/**
	 * Setters accept null and overwrite earlier values; there is no merging with data set before.
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	public void setAlternateEmail(String alternateEmail) {
		this.alternateEmail = alternateEmail;
	}

	public void setAlternatePhone(String alternatePhone) {
		this.alternatePhone = alternatePhone;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCustomFields(List<CustomFieldData> customFields) {
		this.customFields = customFields;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public void setEntityStatus(String entityStatus) {
		this.entityStatus = entityStatus;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public void setInternalId(String internalId) {
		this.internalId = internalId;
	}

	public void setIsInactive(String isInactive) {
		this.isInactive = isInactive;
	}

	public void setIsPerson(String isPerson) {
		this.isPerson = isPerson;
	}

	public void setLastModifiedDate(String lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}
}
