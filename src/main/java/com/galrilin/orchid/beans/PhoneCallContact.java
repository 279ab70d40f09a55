/*
 * Holds one entry of a PhoneCall's contact list: a contact and a company, each kept as a
 * NetsuiteRecordRef plus a flat name and Integer internal id, along with the entry's email and
 * phone. PhoneCall's extractNetsuiteRecordRefs and fillNetsuiteRecordRefs keep the flat and ref
 * forms in step and fill in phoneCallInternalId.
 */
package com.galrilin.orchid.beans;

import java.io.Serializable;

public class PhoneCallContact implements Serializable {

	private static final long serialVersionUID = 5337689510624939245L;
	private String company;
	private Integer companyInternalId;
	private NetsuiteRecordRef companyRecordRef;
	private String contact;
	private Integer contactInternalId;
	private NetsuiteRecordRef contactRecordRef;
	private String email;
	private String phone;
	/**
	 * Id of the owning call held as text, unlike the Integer ids beside it. Each time either
	 * conversion method runs on that call, it is overwritten with the call's id, even when that id
	 * is null.
	 */
	private String phoneCallInternalId;

	public String getCompany() {
		return company;
	}

	public Integer getCompanyInternalId() {
		return companyInternalId;
	}

	public NetsuiteRecordRef getCompanyRecordRef() {
		return companyRecordRef;
	}

	public String getContact() {
		return contact;
	}

	public Integer getContactInternalId() {
		return contactInternalId;
	}

	public NetsuiteRecordRef getContactRecordRef() {
		return contactRecordRef;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhoneCallInternalId() {
		return phoneCallInternalId;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setCompanyInternalId(Integer companyInternalId) {
		this.companyInternalId = companyInternalId;
	}

	public void setCompanyRecordRef(NetsuiteRecordRef companyRecordRef) {
		this.companyRecordRef = companyRecordRef;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setContactInternalId(Integer contactInternalId) {
		this.contactInternalId = contactInternalId;
	}

	public void setContactRecordRef(NetsuiteRecordRef contactRecordRef) {
		this.contactRecordRef = contactRecordRef;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPhoneCallInternalId(String phoneCallInternalId) {
		this.phoneCallInternalId = phoneCallInternalId;
	}

}
