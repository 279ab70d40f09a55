/*
 * Holds one support case as plain string properties, set and read back with no validation, parsing
 * or cross-field checks. Cases sort by title, ignoring letter case, and print as their title, so a
 * sorted list or list view shows titles alphabetically. Display values such as status, priority,
 * issue, case type and company sit beside separate internal-id fields, and nothing here keeps each
 * pair in step. The whole object, custom-field list included, is Java-serializable.
 */
package com.galrilin.orchid.beans;

import java.io.Serializable;
import java.util.List;

public class Case implements Serializable, Comparable<Case> {

	/**
	 * Fixed serialization version id; changing it makes Case objects serialized with the old id
	 * fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 6643931145330359406L;

	/**
	 * Orders by title with String.compareToIgnoreCase: "alpha" vs "Beta" gives a negative result
	 * and "ABC" vs "abc" gives 0. Because equals is not overridden, two cases whose titles differ
	 * only in letter case count as one key in a TreeSet or TreeMap. A null title on either side
	 * throws NullPointerException, which the "" default avoids until setTitle(null) is called.
	 */
	@Override
	public int compareTo(Case c) {
		return this.getTitle().compareToIgnoreCase(c.getTitle());
	}

	/**
	 * Every String field here starts as "", so an unset property reads as empty rather than null;
	 * the setters accept null and then lose that guarantee.
	 */
	private String caseNumber = "";
	private String title = "";
	private String email = "";
	private String phone = "";
	private String item = "";
	private String status = "";
	private String priority = "";
	private String origin = "";
	private String category = "";
	private String assigned = "";
	private String assignedId = "";

	private String contact = "";
	/**
	 * Dates are raw strings in whatever format the caller supplied, so ordering or comparing them
	 * as dates is left to callers.
	 */
	private String startDate = "";
	private String createdDate = "";
	private String lastModifiedDate = "";
	private String company = "";
	private String endDate = "";
	private String product = "";
	private String module = "";
	private String inActive = "";
	private String caseIssue = "";
	private String lastReopenedDate = "";
	private String internalId = "";
	private String caseType = "";

	/**
	 * These ids pair with status, caseIssue, priority, caseType and company above; setting one
	 * side never updates the other, so change both together.
	 */
	private String statusInternalId = "";
	private String issueInternalId = "";
	private String priorityInternalId = "";
	private String caseTypeInternalId = "";
	private String companyInternalId = "";
	private String lastMessageDate = "";

	/**
	 * Unlike the string fields this list starts as null, so check it before iterating. Serializing
	 * a Case also writes this list, so the list and its elements must be serializable then or
	 * writeObject throws NotSerializableException.
	 */
	private List<CustomFieldData> customFields;

	public String getAssigned() {
		return assigned;
	}

	public String getAssignedId() {
		return assignedId;
	}

	public String getCaseIssue() {
		return caseIssue;
	}

	public String getCaseNumber() {
		return caseNumber;
	}

	public String getCaseType() {
		return caseType;
	}

	public String getCaseTypeInternalId() {
		return caseTypeInternalId;
	}

	public String getCategory() {
		return category;
	}

	public String getCompany() {
		return company;
	}

	public String getCompanyInternalId() {
		return companyInternalId;
	}

	public String getContact() {
		return contact;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public List<CustomFieldData> getCustomFields() {
		return customFields;
	}

	public String getEmail() {
		return email;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getInActive() {
		return inActive;
	}

	public String getInternalId() {
		return internalId;
	}

	public String getIssueInternalId() {
		return issueInternalId;
	}

	public String getItem() {
		return item;
	}

	public String getLastMessageDate() {
		return lastMessageDate;
	}

	public String getLastModifiedDate() {
		return lastModifiedDate;
	}

	public String getLastReopenedDate() {
		return lastReopenedDate;
	}

	public String getModule() {
		return module;
	}

	public String getOrigin() {
		return origin;
	}

	public String getPhone() {
		return phone;
	}

	public String getPriority() {
		return priority;
	}

	public String getPriorityInternalId() {
		return priorityInternalId;
	}

	public String getProduct() {
		return product;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusInternalId() {
		return statusInternalId;
	}

	public String getTitle() {
		return title;
	}

	public void setAssigned(String assigned) {
		this.assigned = assigned;
	}

	public void setAssignedId(String assignedId) {
		this.assignedId = assignedId;
	}

	public void setCaseIssue(String caseIssue) {
		this.caseIssue = caseIssue;
	}

	public void setCaseNumber(String caseNumber) {
		this.caseNumber = caseNumber;
	}

	public void setCaseType(String caseType) {
		this.caseType = caseType;
	}

	public void setCaseTypeInternalId(String caseTypeInternalId) {
		this.caseTypeInternalId = caseTypeInternalId;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setCompanyInternalId(String companyInternalId) {
		this.companyInternalId = companyInternalId;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * Keeps the caller's list reference, not a copy, so later changes to that list show up in this
	 * case.
	 */
	public void setCustomFields(List<CustomFieldData> customFields) {
		this.customFields = customFields;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setInActive(String inActive) {
		this.inActive = inActive;
	}

	public void setInternalId(String internalId) {
		this.internalId = internalId;
	}

	public void setIssueInternalId(String issueInternalId) {
		this.issueInternalId = issueInternalId;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public void setLastMessageDate(String lastMessageDate) {
		this.lastMessageDate = lastMessageDate;
	}

	public void setLastModifiedDate(String lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public void setLastReopenedDate(String lastReopenedDate) {
		this.lastReopenedDate = lastReopenedDate;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public void setPriorityInternalId(String priorityInternalId) {
		this.priorityInternalId = priorityInternalId;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatusInternalId(String statusInternalId) {
		this.statusInternalId = statusInternalId;
	}

	/**
	 * A new title moves this case in sort order, so re-sort lists and re-insert into sorted sets
	 * after calling this.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Lets views that render objects through toString show the title; returns null if the title
	 * was set to null.
	 */
	@Override
	public String toString() {
		return title;
	}

}
