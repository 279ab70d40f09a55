/*
 * Holds one task record as a CalendarObject subclass, with its dates, status text, flags, contacts
 * and custom fields. Each related record can be held three ways: a display name, an Integer
 * internal id and the raw NetsuiteRecordRef. extractNetsuiteRecordRefs turns the refs into the
 * flat name and id fields for owner, assigned, company and contact. It does the same for every
 * TaskContact in the contact list and stamps each one with this task's internal id. Refs must
 * therefore be set before that call for the flat fields to be filled; the rest of the class is
 * getters, setters and a summary toString.
 */
package com.galrilin.orchid.beans;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Task extends CalendarObject {
  private static final long serialVersionUID = 3784680512505906635L;

  /**
   * Related records come as triples of name, internal id and reference; for assigned, company,
   * contact and owner the first two are filled from the third by extractNetsuiteRecordRefs.
   */
  private String assigned;
  private Integer assignedInternalId;
  private NetsuiteRecordRef assignedRecordRef;

  private String company;
  private Integer companyInternalId;
  private NetsuiteRecordRef companyRecordRef;

  private Date completedDate;

  private String contact;
  private Integer contactInternalId;
  private NetsuiteRecordRef contactRecordRef;

  private Date createdDate;

  /**
   * Custom form, milestone, parent, support case and transaction refs are not unpacked by
   * extractNetsuiteRecordRefs, so their name and id fields change only through their own setters.
   */
  private Integer customFormInternalId;
  private NetsuiteRecordRef customFormRecordRef;

  private Date dueDate;
  private Date endDate;

  private String estimatedTime;
  private String estimatedTimeOverride;

  private Date lastModifiedDate;

  private String message;
  private String milestone;
  private Integer milestoneInternalId;
  private NetsuiteRecordRef milestoneRecordRef;

  private String owner;
  private Integer ownerInternalId;
  private NetsuiteRecordRef ownerRecordRef;

  private Integer parentInternalId;
  private NetsuiteRecordRef parentRecordRef;

  /**
   * Primitive doubles, so a value that was never set reads as 0.0 rather than null.
   */
  private double percentComplete;
  private double percentTimeComplete;

  private String priority;

  private String reminderMinutes;
  private String reminderType;

  private Date startDate;

  private String status;

  private Integer supportCaseInternalId;
  private NetsuiteRecordRef supportCaseRecordRef;

  private String timeRemaining;
  private String title;
  private String transaction;
  private Integer transactionInternalId;
  private NetsuiteRecordRef transactionRecordRef;


  /**
   * Boxed flags that start as false; their setters take primitives, so they never become null,
   * which keeps the unboxing in the is* getters from throwing.
   */
  private Boolean accessLevel = false;
  private Boolean sendEmail = false;
  private Boolean timedEvent = false;

  /**
   * Starts as an empty, non-null list so extractNetsuiteRecordRefs can loop over it on a task that
   * has no contacts.
   */
  private List<TaskContact> contactList = new ArrayList<TaskContact>();

  /**
   * Also starts empty; nothing in this class reads or changes its entries.
   */
  private List<CustomFieldData> customFieldList = new ArrayList<CustomFieldData>();


  /**
   * Copies name and internal id out of each non-null ref into the matching flat fields, for
   * example an owner ref named "Sales Team" with internal id 42 gives owner "Sales Team" and
   * ownerInternalId 42. Calling it again simply overwrites the same fields from the refs.
   */
  public void extractNetsuiteRecordRefs() {
    // A null ref leaves the current name and id untouched rather than clearing them, so values
    // that were set directly survive the call.
    if (getOwnerRecordRef() != null) {
      setOwner(getOwnerRecordRef().getName());
      setOwnerInternalId(getOwnerRecordRef().getInternalId());
    }

    if (getAssignedRecordRef() != null) {
      setAssigned(getAssignedRecordRef().getName());
      setAssignedInternalId(getAssignedRecordRef().getInternalId());
    }

    if (getCompanyRecordRef() != null) {
      setCompany(getCompanyRecordRef().getName());
      setCompanyInternalId(getCompanyRecordRef().getInternalId());
    }

    if (getContactRecordRef() != null) {
      setContact(getContactRecordRef().getName());
      setContactInternalId(getContactRecordRef().getInternalId());
    }

    // Each contact gets the same treatment as the task's own company and contact refs, and each
    // null ref on a contact is skipped on its own.
    for (TaskContact taskContact : getContactList()) {
      // Done before the null checks, so every contact carries this task's id even when both of its
      // refs are null.
      taskContact.setTaskInternalId(getInternalId());
      if (taskContact.getContactRecordRef() != null) {
        taskContact.setContact(taskContact.getContactRecordRef().getName());
        taskContact.setContactInternalId(taskContact.getContactRecordRef().getInternalId());
      }
      if (taskContact.getCompanyRecordRef() != null) {
        taskContact.setCompany(taskContact.getCompanyRecordRef().getName());
        taskContact.setCompanyInternalId(taskContact.getCompanyRecordRef().getInternalId());
      }
    }
  }

  public void fillNetsuiteRecordRefs() {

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
   * Returns the stored list itself, so callers that add or remove entries change this task's
   * contacts.
   */
  public List<TaskContact> getContactList() {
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

  public Date getDueDate() {
    return dueDate;
  }

  public Date getEndDate() {
    return endDate;
  }

  public String getEstimatedTime() {
    return estimatedTime;
  }

  public String getEstimatedTimeOverride() {
    return estimatedTimeOverride;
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

  public Integer getParentInternalId() {
    return parentInternalId;
  }

  public NetsuiteRecordRef getParentRecordRef() {
    return parentRecordRef;
  }

  public double getPercentComplete() {
    return percentComplete;
  }

  public double getPercentTimeComplete() {
    return percentTimeComplete;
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

  public String getTimeRemaining() {
    return timeRemaining;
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

  /**
   * Unboxes the Boolean field; this is safe only because the field starts as false and its setter
   * takes a primitive.
   */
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
   * Replaces the list outright; it must be non-null if extractNetsuiteRecordRefs runs later, since
   * that loop iterates it without a check.
   */
  public void setContactList(List<TaskContact> contactList) {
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

  public void setDueDate(Date dueDate) {
    this.dueDate = dueDate;
  }

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }

  public void setEstimatedTime(String estimatedTime) {
    this.estimatedTime = estimatedTime;
  }

  public void setEstimatedTimeOverride(String estimatedTimeOverride) {
    this.estimatedTimeOverride = estimatedTimeOverride;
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

  public void setParentInternalId(Integer parentInternalId) {
    this.parentInternalId = parentInternalId;
  }

  public void setParentRecordRef(NetsuiteRecordRef parentRecordRef) {
    this.parentRecordRef = parentRecordRef;
  }

  public void setPercentComplete(double percentComplete) {
    this.percentComplete = percentComplete;
  }

  public void setPercentTimeComplete(double percentTimeComplete) {
    this.percentTimeComplete = percentTimeComplete;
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

  public void setTimeRemaining(String timeRemaining) {
    this.timeRemaining = timeRemaining;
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

  @Override
  public String toString() {
    // Shows only id, title, assigned, timedEvent and the three dates; the dates print through
    // Date.toString and appear as "null" when unset.
    return "Task [internalId=" + getInternalId() + ", title=" + title + ", assigned=" + assigned + ", timedEvent=" + timedEvent
        + ", startDate=" + startDate + ", dueDate=" + dueDate + ", endDate=" + endDate + "]";

  }
}
