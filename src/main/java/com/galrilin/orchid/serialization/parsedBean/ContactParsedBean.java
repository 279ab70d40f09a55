/*
 * Carries contact results on top of the inherited envelope fields: a list of contacts, one Contact
 * and one ContactInfo, each null until its setter is called.
 */
package com.galrilin.orchid.serialization.parsedBean;

import com.galrilin.orchid.beans.Contact;
import com.galrilin.orchid.beans.ContactInfo;

import java.util.List;

public class ContactParsedBean extends BaseParsedBean {
	/**
	 * Stored and returned by reference, so changes the caller makes to the passed list show
	 * through getContactList.
	 */
	private List<Contact> contactList;
	private ContactInfo contactInfo;
	private Contact contact;

	public Contact getContact() {
		return contact;
	}

	public ContactInfo getContactInfo() {
		return contactInfo;
	}

	public List<Contact> getContactList() {
		return contactList;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public void setContactInfo(ContactInfo contactInfo) {
		this.contactInfo = contactInfo;
	}

	public void setContactList(List<Contact> contactList) {
		this.contactList = contactList;
	}
}
