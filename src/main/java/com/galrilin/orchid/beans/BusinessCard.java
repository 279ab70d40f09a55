/*
 * Holds one business card's contact and account data, mostly as strings, together with an optional
 * picture as raw bytes. Most text fields start as empty strings, but firstName, lastName, fullName
 * and the address, web, status and message fields start as null. Cards sort by full name in
 * descending order, ignoring case, through compareTo. toString prints only a short multi-line
 * summary of a few fields.
 */
package com.galrilin.orchid.beans;

public class BusinessCard extends NetsuiteObject implements Comparable<BusinessCard>{

	/**
	 * Fixes the serialized form's version, so changing it makes instances written with the old
	 * value fail to deserialize.
	 */
	private static final long serialVersionUID = -7724379651353282313L;
	
	/**
	 * Starting these fields as "" makes their getters return empty text rather than null until a
	 * setter stores something else; a setter can still store null.
	 */
	private String entityId = "";
	private String phone = "";
	private String email = "";
	private String defaultAddress = "";
	private String title = "";
	private String company = "";
	private String companyInternalId = "";
	private String internalId = "";
	/**
	 * No initializer here, so these stay null until set.
	 */
	private String firstName;
	private String lastName;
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
	private String secondaryPhone = "";
	private String assistantPhone = "";
	
	/**
	 * compareTo reads this field on both cards, so each card being sorted needs a non-null
	 * fullName, or compareToIgnoreCase throws a NullPointerException.
	 */
	private String fullName;
	
	private String city;
	private String zip;
	private String state;
	private String country;
	private String web;
	private String userRoleInternalId;
	private String status;
	/**
	 * Primitive ints, so both read 0 until set.
	 */
	private int    user_id;
	private int    orientation;
	private String createdDate;
	/**
	 * The setter stores the caller's array and the getter returns that same array, so changes to
	 * it by either side show through the card.
	 */
	private byte[] picture;
	private String message;
	private String errorMessage;
	private String notificationStatus;
	
	/**
	 * Static accessor that only exposes the serialVersionUID constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	@Override
	public int compareTo(BusinessCard bc)
	{
		// Compares the other card's name against this one's, which reverses the natural order. For
		// this card "Alice" and another card "bob", "bob".compareToIgnoreCase("Alice") is
		// positive, so Alice sorts after bob and a sorted list reads bob, Alice. Names that differ
		// only in case compare as 0.
		String compareFullName=getFullName();
		String fullName=bc.getFullName();
		
		//descending order
		return fullName.compareToIgnoreCase(compareFullName);
	}
	

	public String getAlternateEmail() {
		return alternateEmail;
	}

	public String getAssistant() {
		return assistant;
	}

	public String getAssistantPhone() {
		return assistantPhone;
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

	public String getCountry() {
		return country;
	}

	public String getCreatedDate() {
		return createdDate;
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

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getFax() {
		return fax;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getFullName() {
		return fullName;
	}

	public String getHomePhone() {
		return homePhone;
	}

	/**
	 * Overrides the inherited accessor and reads this class's own internalId field, which starts
	 * as "".
	 */
	@Override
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

	public String getMessage() {
		return message;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getNotificationStatus() {
		return notificationStatus;
	}

	public String getOfficePhone() {
		return officePhone;
	}
	public int getOrientation() {
		return orientation;
	}

	public String getPhone() {
		return phone;
	}

	public byte[] getPicture() {
		return picture;
	}

	/**
	 * Reads the same secondaryPhone field as getSecondaryPhone, so both always return the same
	 * value.
	 */
	public String getSecondarPhone() {
		return secondaryPhone;
	}

	public String getSecondaryPhone() {
		return secondaryPhone;
	}

	public String getState() {
		return state;
	}

	public String getStatus() {
		return status;
	}

	public String getSupervisor() {
		return supervisor;
	}

	public String getTitle() {
		return title;
	}

	public String getUserRoleInternalId() {
		return userRoleInternalId;
	}

	/**
	 * Returns the primitive user_id, which is 0 until setUser_id is called.
	 */
	public int getUser_id() {
		return user_id;
	}

	
	public String getWeb() {
		return web;
	}

	public String getZip() {
		return zip;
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

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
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

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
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

	/**
	 * Writes this class's own internalId field, the one getInternalId reads.
	 */
	@Override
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

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public void setNotificationStatus(String notificationStatus) {
		this.notificationStatus = notificationStatus;
	}

	public void setOfficePhone(String officePhone) {
		this.officePhone = officePhone;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPicture(byte[] picture) {
		this.picture = picture;
	}

	public void setSecondaryPhone(String secondaryPhone) {
		this.secondaryPhone = secondaryPhone;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSupervisor(String supervisor) {
		this.supervisor = supervisor;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserRoleInternalId(String userRoleInternalId) {
		this.userRoleInternalId = userRoleInternalId;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	@Override
	public String toString() {
		// Covers only status, title, alternate email, default address, web, state and city, one
		// per line; unset fields print as the text "null".
		return "Status: "+status
				+"\nTitle: "+title
				+"\nAlternate Email: "+alternateEmail
				+"\ndefaultAddress: "+defaultAddress
				+"\nWeb: "+web
				+"\nState: "+state
				+"\nCity: "+city;

	}
	
	
}
