/*
 * Plain holder for one contact's fields. Each value is a string stored and returned exactly as
 * set, with no parsing, trimming or validation, alongside a list of custom field values. It does
 * not implement Serializable, so it cannot go into an intent extra or saved state as it is.
 */
package com.galrilin.orchid.beans;

import java.util.List;

/**
 * Full detail of one contact, as loaded from the server and as filled in by the add and
 * edit forms. Every field stays null until it is set.
 */
public class ContactInfo {
	private String address;
	private String alternateEmail;
	private String city;
	private String comments;
	private String company;
	private String companyInternalId;
	/**
	 * contactId and internalId are separate fields with their own setters; nothing here keeps them
	 * in step.
	 */
	private String contactId;
	private String country;
	private String email;
	private String fax;
	private String firstName;
	private String homePhone;
	private String internalId;
	private String lastName;
	private String mobilePhone;
	private String officePhone;
	/**
	 * phone is kept apart from homePhone, mobilePhone and officePhone; setting one never fills the
	 * others.
	 */
	private String phone;
	private String state;
	private String title;
	private String zip;
	/**
	 * Kept by reference. The list passed to setCustomFields is the one getCustomFields hands out,
	 * so changes made through either show in both.
	 */
	private List<CustomFieldData> customFields;

	/**
	 * Every getter returns null for a field never set, so callers building text must check for
	 * null.
	 */
	public String getAddress() {
		return address;
	}

	public String getAlternateEmail() {
		return alternateEmail;
	}

	public String getCity() {
		return city;
	}

	public String getComments() {
		return comments;
	}

	public String getCompany() {
		return company;
	}

	public String getCompanyInternalId() {
		return companyInternalId;
	}

	public String getContactId() {
		return contactId;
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

	public String getLastName() {
		return lastName;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getOfficePhone() {
		return officePhone;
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

	public String getZip() {
		return zip;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAlternateEmail(String alternateEmail) {
		this.alternateEmail = alternateEmail;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setCompanyInternalId(String companyInternalId) {
		this.companyInternalId = companyInternalId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Null is accepted and makes getCustomFields return null again, not an empty list.
	 */
	public void setCustomFields(List<CustomFieldData> customFields) {
		this.customFields = customFields;
	}

	public void setEmail(String email) {
		this.email = email;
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

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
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

	public void setZip(String zip) {
		this.zip = zip;
	}
}
