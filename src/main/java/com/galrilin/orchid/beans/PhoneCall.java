/*
 * Holds one phone-call calendar record. Each linked record (owner, company, contact, assigned,
 * transaction, milestone, custom form, support case) is kept as a NetsuiteRecordRef, and most also
 * keep a flat name and Integer internal id. extractNetsuiteRecordRefs copies five of those refs
 * into their flat fields, and fillNetsuiteRecordRefs rebuilds the same five refs from them. So
 * extract is called after the refs are loaded, and fill after the flat fields are edited. Both
 * also stamp this call's internal id onto every PhoneCallContact in contactList.
 */
package com.galrilin.orchid.beans;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * getInternalId comes from CalendarObject; its result is passed to
 * PhoneCallContact.setPhoneCallInternalId, which takes a String.
 */
public class PhoneCall extends CalendarObject {

	private static final long serialVersionUID = -6450505530278447104L;

	/**
	 * Flat name of the assigned record, read from assignedRecordRef by extractNetsuiteRecordRefs
	 * and used as the ref name by fillNetsuiteRecordRefs; the owner, company, contact and
	 * transaction trios follow the same pattern.
	 */
	private String assigned;
	private Integer assignedInternalId;
	private NetsuiteRecordRef assignedRecordRef;
	/**
	 * The three Boolean flags start false and their setters take a primitive boolean, so through
	 * this API they never become null and the boolean getters can always unbox them.
	 */
	private Boolean sendEmail = false;
	private Boolean timedEvent = false;
	private String phone;
	private Boolean accessLevel = false;
	private String company;
	private Integer companyInternalId;
	private NetsuiteRecordRef companyRecordRef;
	private Date completedDate;
	private String contact;
	private Integer contactInternalId;
	private NetsuiteRecordRef contactRecordRef;
	private Date createdDate;
	/**
	 * The custom form, milestone and support case fields are not touched by either conversion
	 * method, so the caller must keep their id and ref in step by hand.
	 */
	private Integer customFormInternalId;
	private NetsuiteRecordRef customFormRecordRef;
	private Date endDate;
	private Date lastModifiedDate;
	private String message;
	private String milestone;
	private Integer milestoneInternalId;
	private NetsuiteRecordRef milestoneRecordRef;
	private String owner;
	private Integer ownerInternalId;
	private NetsuiteRecordRef ownerRecordRef;
	private String priority;
	/**
	 * Held as text; nothing in this class parses or range-checks it.
	 */
	private String reminderMinutes;
	private String reminderType;
	private Date startDate;
	private String status;
	private Integer supportCaseInternalId;
	private NetsuiteRecordRef supportCaseRecordRef;
	private String title;
	private String transaction;
	private Integer transactionInternalId;
	private NetsuiteRecordRef transactionRecordRef;

	/**
	 * Starts empty, so both conversion loops run zero times for a new call; after
	 * setContactList(null) both conversion methods throw NullPointerException when they reach the
	 * loop.
	 */
	private List<PhoneCallContact> contactList = new ArrayList<PhoneCallContact>();
	/**
	 * Starts empty; neither conversion method reads it.
	 */
	private List<CustomFieldData> customFieldList = new ArrayList<CustomFieldData>();

	/**
	 * Copies each non-null ref's name and internal id into the matching flat pair; a null ref
	 * leaves that pair as it was, so earlier values survive. Example: an ownerRecordRef named
	 * "Sales" with id 42 sets owner to "Sales" and ownerInternalId to 42.
	 */
	public void extractNetsuiteRecordRefs() {

		if (getOwnerRecordRef() != null) {
			setOwner(getOwnerRecordRef().getName());
			setOwnerInternalId(getOwnerRecordRef().getInternalId());
		}
		if (getCompanyRecordRef() != null) {
			setCompany(getCompanyRecordRef().getName());
			setCompanyInternalId(getCompanyRecordRef().getInternalId());
		}
		if (getContactRecordRef() != null) {
			setContact(getContactRecordRef().getName());
			setContactInternalId(getContactRecordRef().getInternalId());
		}
		if (getAssignedRecordRef() != null) {
			setAssigned(getAssignedRecordRef().getName());
			setAssignedInternalId(getAssignedRecordRef().getInternalId());
		}
		if (getTransactionRecordRef() != null) {
			setTransaction(getTransactionRecordRef().getName());
			setTransactionInternalId(getTransactionRecordRef().getInternalId());
		}

		// Every contact takes whatever getInternalId returns, null included, overwriting any id it
		// held before.
		for (PhoneCallContact contact : getContactList()) {
			contact.setPhoneCallInternalId(this.getInternalId());
			// Each contact's own contact and company refs are flattened the same way; its email
			// and phone are left unchanged.
			if (contact.getContactRecordRef() != null) {
				contact.setContact(contact.getContactRecordRef().getName());
				contact.setContactInternalId(contact.getContactRecordRef().getInternalId());
			}

			if (contact.getCompanyRecordRef() != null) {
				contact.setCompany(contact.getCompanyRecordRef().getName());
				contact.setCompanyInternalId(contact.getCompanyRecordRef().getInternalId());
			}
		}

	}
	
	/**
	 * The reverse of extractNetsuiteRecordRefs: builds each record ref from its flat name and id.
	 * A null id leaves the existing ref untouched.
	 */
	public void fillNetsuiteRecordRefs() {

		// Each branch builds a new ref that replaces any earlier one, passing the flat name as it
		// is, null included; a null id skips the branch even when a name is set.
		if (getOwnerInternalId() != null) {
			setOwnerRecordRef(recordRef(getOwner(), getOwnerInternalId()));
		}
		if (getCompanyInternalId() != null) {
			setCompanyRecordRef(recordRef(getCompany(), getCompanyInternalId()));
		}
		if (getContactInternalId() != null) {
			setContactRecordRef(recordRef(getContact(), getContactInternalId()));
		}
		if (getAssignedInternalId() != null) {
			setAssignedRecordRef(recordRef(getAssigned(), getAssignedInternalId()));
		}
		if (getTransactionInternalId() != null) {
			setTransactionRecordRef(recordRef(getTransaction(), getTransactionInternalId()));
		}

		// Contacts are handled like the call itself: stamped with this call's id, then given fresh
		// refs only where their flat id is set.
		for (PhoneCallContact contact : getContactList()) {
			contact.setPhoneCallInternalId(this.getInternalId());
			if (contact.getContactInternalId() != null) {
				contact.setContactRecordRef(recordRef(contact.getContact(), contact.getContactInternalId()));
			}

			if (contact.getCompanyInternalId() != null) {
				contact.setCompanyRecordRef(recordRef(contact.getCompany(), contact.getCompanyInternalId()));
			}
		}

	}

	/**
	 * Running extract and then fill turns a ref named "Sales" with id 42 into a new, separate ref
	 * with that same name and id.
	 */
	private static NetsuiteRecordRef recordRef(String name, Integer internalId) {
		NetsuiteRecordRef ref = new NetsuiteRecordRef(name);
		ref.setInternalId(internalId);
		return ref;
	}

	public String getAssigned() {
		return assigned;
	}

	public Integer getAssignedInternalId() {
		return assignedInternalId;
	}

	public NetsuiteRecordRef getAssignedRecordRef() {
		return assignedRecordRef;
	}

	public String getCompany() {
		return company;
	}

	public Integer getCompanyInternalId() {
		return companyInternalId;
	}

	public NetsuiteRecordRef getCompanyRecordRef() {
		return companyRecordRef;
	}

	public Date getCompletedDate() {
		return completedDate;
	}

	public String getContact() {
		return contact;
	}

	public Integer getContactInternalId() {
		return contactInternalId;
	}

	/**
	 * Returns the stored list itself, not a copy, so contacts a caller adds belong to this call
	 * and are covered by the next extract or fill.
	 */
	public List<PhoneCallContact> getContactList() {
		return contactList;
	}

	public NetsuiteRecordRef getContactRecordRef() {
		return contactRecordRef;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public List<CustomFieldData> getCustomFieldList() {
		return customFieldList;
	}

	public Integer getCustomFormInternalId() {
		return customFormInternalId;
	}

	public NetsuiteRecordRef getCustomFormRecordRef() {
		return customFormRecordRef;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public String getMessage() {
		return message;
	}

	public String getMilestone() {
		return milestone;
	}

	public Integer getMilestoneInternalId() {
		return milestoneInternalId;
	}

	public NetsuiteRecordRef getMilestoneRecordRef() {
		return milestoneRecordRef;
	}

	public String getOwner() {
		return owner;
	}

	public Integer getOwnerInternalId() {
		return ownerInternalId;
	}

	public NetsuiteRecordRef getOwnerRecordRef() {
		return ownerRecordRef;
	}

	public String getPhone() {
		return phone;
	}

	public String getPriority() {
		return priority;
	}

	public String getReminderMinutes() {
		return reminderMinutes;
	}

	public String getReminderType() {
		return reminderType;
	}

	public Date getStartDate() {
		return startDate;
	}

	public String getStatus() {
		return status;
	}

	public Integer getSupportCaseInternalId() {
		return supportCaseInternalId;
	}

	public NetsuiteRecordRef getSupportCaseRecordRef() {
		return supportCaseRecordRef;
	}

	public String getTitle() {
		return title;
	}

	public String getTransaction() {
		return transaction;
	}

	public Integer getTransactionInternalId() {
		return transactionInternalId;
	}

	public NetsuiteRecordRef getTransactionRecordRef() {
		return transactionRecordRef;
	}

	public boolean isAccessLevel() {
		return accessLevel;
	}

	public boolean isSendEmail() {
		return sendEmail;
	}

	public boolean isTimedEvent() {
		return timedEvent;
	}

	public void setAccessLevel(boolean accessLevel) {
		this.accessLevel = accessLevel;
	}

	public void setAssigned(String assigned) {
		this.assigned = assigned;
	}

	public void setAssignedInternalId(Integer assignedInternalId) {
		this.assignedInternalId = assignedInternalId;
	}

	public void setAssignedRecordRef(NetsuiteRecordRef assignedRecordRef) {
		this.assignedRecordRef = assignedRecordRef;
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

	public void setCompletedDate(Date completedDate) {
		this.completedDate = completedDate;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setContactInternalId(Integer contactInternalId) {
		this.contactInternalId = contactInternalId;
	}

	/**
	 * Keeps the caller's list object, so later changes made through that reference show up here
	 * too.
	 */
	public void setContactList(List<PhoneCallContact> contactList) {
		this.contactList = contactList;
	}

	public void setContactRecordRef(NetsuiteRecordRef contactRecordRef) {
		this.contactRecordRef = contactRecordRef;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public void setCustomFieldList(List<CustomFieldData> customFieldList) {
		this.customFieldList = customFieldList;
	}

	public void setCustomFormInternalId(Integer customFormInternalId) {
		this.customFormInternalId = customFormInternalId;
	}

	public void setCustomFormRecordRef(NetsuiteRecordRef customFormRecordRef) {
		this.customFormRecordRef = customFormRecordRef;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMilestone(String milestone) {
		this.milestone = milestone;
	}

	public void setMilestoneInternalId(Integer milestoneInternalId) {
		this.milestoneInternalId = milestoneInternalId;
	}

	public void setMilestoneRecordRef(NetsuiteRecordRef milestoneRecordRef) {
		this.milestoneRecordRef = milestoneRecordRef;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setOwnerInternalId(Integer ownerInternalId) {
		this.ownerInternalId = ownerInternalId;
	}

	public void setOwnerRecordRef(NetsuiteRecordRef ownerRecordRef) {
		this.ownerRecordRef = ownerRecordRef;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public void setReminderMinutes(String reminderMinutes) {
		this.reminderMinutes = reminderMinutes;
	}

	public void setReminderType(String reminderType) {
		this.reminderType = reminderType;
	}

	public void setSendEmail(boolean sendEmail) {
		this.sendEmail = sendEmail;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSupportCaseInternalId(Integer supportCaseInternalId) {
		this.supportCaseInternalId = supportCaseInternalId;
	}

	public void setSupportCaseRecordRef(NetsuiteRecordRef supportCaseRecordRef) {
		this.supportCaseRecordRef = supportCaseRecordRef;
	}

	public void setTimedEvent(boolean timedEvent) {
		this.timedEvent = timedEvent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTransaction(String transaction) {
		this.transaction = transaction;
	}

	public void setTransactionInternalId(Integer transactionInternalId) {
		this.transactionInternalId = transactionInternalId;
	}

	public void setTransactionRecordRef(NetsuiteRecordRef transactionRecordRef) {
		this.transactionRecordRef = transactionRecordRef;
	}

	/**
	 * Lists only the id, title, assignee, phone, dates and timed flag; linked records, message and
	 * both lists are left out.
	 */
	@Override
	public String toString() {
		return "PhoneCall [internalId=" + getInternalId() + ", title=" + title + ", assigned=" + assigned + ", phone="
				+ phone + ", startDate=" + startDate + ", endDate=" + endDate + ", completedDate=" + completedDate
				+ ", timedEvent=" + timedEvent + "]";
	}
}
