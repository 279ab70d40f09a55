/*
 * Holds one contact person as string properties set and read with no validation. Contacts sort by
 * entity id ignoring letter case and print as that id, while names, phones, company and its
 * internal id, dates and a custom-field list are carried alongside. getFormattedAddress is the
 * only derived value: the stored address flattened onto one line.
 */
package com.galrilin.orchid.beans;

import java.io.Serializable;
import java.util.List;

public class Contact implements Serializable, Comparable<Contact> {

	/**
	 * Fixed serialization version id; changing it breaks deserializing Contact objects written
	 * with the old id.
	 */
	private static final long serialVersionUID = -6334352386617596678L;

	/**
	 * Compares entity ids character by character ignoring case: "c-10" vs "C-2" matches up to '1'
	 * vs '2' and comes out negative, so numeric ids sort as text, not by value. A null id,
	 * possible only through setEntityId(null), throws NullPointerException.
	 */
	@Override
	public int compareTo(Contact contact) {
		return getEntityId().compareToIgnoreCase(contact.getEntityId());
	}

	/**
	 * The three name fields have no initializer and stay null until set; every other string field
	 * here starts as "".
	 */
	private String firstName;
	private String lastName;
	private String fullName;
	private String entityId = "";
	private String phone = "";
	private String email = "";
	private String defaultAddress = "";
	private String title = "";
	private String company = "";
	/**
	 * Kept apart from company; setting either one leaves the other unchanged.
	 */
	private String companyInternalId = "";

	private String internalId = "";
	private String alternateEmail = "";
	private String officePhone = "";
	private String homePhone = "";
	private String mobilePhone = "";
	private String comments = "";
	private String fax = "";
	private String dateCreated = "";
	private String lastModifiedDate = "";
	private String isInactive = "";

	private String supervisor = "";
	private String assistant = "";
	private String supervisorPhone = "";
	private String assistantPhone = "";
	/**
	 * Starts as null, unlike the strings; setCustomFields stores the caller's list reference
	 * itself, and serializing a Contact writes this list too.
	 */
	private List<CustomFieldData> customFields;

	public String getAlternateEmail() {
		return alternateEmail;
	}

	public String getAssistant() {
		return assistant;
	}

	public String getAssistantPhone() {
		return assistantPhone;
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

	public List<CustomFieldData> getCustomFields() {
		return customFields;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public String getDefaultAddress() {
		return defaultAddress;
	}

	public String getEmail() {
		return email;
	}

	public String getEntityId() {
		return entityId;
	}

	public String getFax() {
		return fax;
	}

	public String getFirstName() {
		return firstName;
	}

	/**
	 * Replaces each line feed with a space, so "12 High St\nTown" becomes "12 High St Town"; in a
	 * "\r\n" pair the carriage return stays, and an address set to null throws
	 * NullPointerException here.
	 */
	public String getFormattedAddress() {
		return defaultAddress.replace("\n", " ");
	}

	public String getFullName() {
		return fullName;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public String getInternalId() {
		return internalId;
	}

	public String getIsInactive() {
		return isInactive;
	}

	public String getLastModifiedDate() {
		return lastModifiedDate;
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

	public String getSupervisor() {
		return supervisor;
	}

	public String getSupervisorPhone() {
		return supervisorPhone;
	}

	public String getTitle() {
		return title;
	}

	public void setAlternateEmail(String alternateEmail) {
		this.alternateEmail = alternateEmail;
	}

	public void setAssistant(String assistant) {
		this.assistant = assistant;
	}

	public void setAssistantPhone(String assistantPhone) {
		this.assistantPhone = assistantPhone;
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

	public void setCustomFields(List<CustomFieldData> customFields) {
		this.customFields = customFields;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public void setDefaultAddress(String defaultAddress) {
		this.defaultAddress = defaultAddress;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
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

	public void setLastModifiedDate(String lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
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

	public void setSupervisor(String supervisor) {
		this.supervisor = supervisor;
	}

	public void setSupervisorPhone(String supervisorPhone) {
		this.supervisorPhone = supervisorPhone;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Prints the entity id, the same key compareTo sorts by; null if it was set to null.
	 */
	@Override
	public String toString() {
		return entityId;
	}
}
