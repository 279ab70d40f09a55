/*
 * Holds one contact attached to a task: company and contact, each as a name, an Integer internal
 * id and a raw reference, plus the owning task's id. Task.extractNetsuiteRecordRefs fills the name
 * and id fields from the references and sets taskInternalId; nothing in this class derives them
 * itself.
 */
package com.galrilin.orchid.beans;

import java.io.Serializable;

public class TaskContact implements Serializable {
  private static final long serialVersionUID = -1942609728571492272L;

  private String company;
  private Integer companyInternalId;
  private NetsuiteRecordRef companyRecordRef;

  private String contact;
  private Integer contactInternalId;
  private NetsuiteRecordRef contactRecordRef;

  /**
   * Kept as a String, unlike the Integer ids, and copied from the parent Task's getInternalId
   * during extraction.
   */
  private String taskInternalId;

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

  public String getTaskInternalId() {
    return taskInternalId;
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

  public void setTaskInternalId(String taskInternalId) {
    this.taskInternalId = taskInternalId;
  }

}
