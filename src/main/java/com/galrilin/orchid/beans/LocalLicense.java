/*
 * A locally kept license record whose identity rests only on its id: equals and hashCode both use
 * getId(). Two records with the same id but different keys or dates therefore count as the same
 * entry in sets and maps. Flags track whether registration is still pending and whether the record
 * has been sent to a server.
 */
package com.galrilin.orchid.beans;

import java.io.Serializable;

public class LocalLicense implements Serializable {

	private String company;
	private String domain;
	private String licenseAdmin;
	private String licenseKey;
	private String licenseType;
	private String licenseUser;
	/**
	 * All four are plain strings; the validity bounds are not parsed anywhere in this class.
	 */
	private String id, status, validityStart, validityEnd;
	private String testProductId;
	/**
	 * isTrial and registrationPending start false, while sentToServer starts true, so a new record
	 * counts as already sent until setSentToServer(false) is called.
	 */
	private boolean isTrial, registrationPending = false, sentToServer = true;

	private String complimentaryCards;

	/**
	 * Returns false for a null or non-LocalLicense argument; otherwise compares ids, which throws
	 * NullPointerException if this record's id is null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof LocalLicense) {
			LocalLicense otherLis = (LocalLicense) obj;
			return (getId().equals(otherLis.getId()));
		} else {
			return false;
		}

	}

	public String getCompany() {
		return company;
	}

	public String getComplimentaryCards() {
		return complimentaryCards;
	}

	public String getDomain() {
		return domain;
	}

	public String getId() {
		return id;
	}

	public String getLicenseAdmin() {
		return licenseAdmin;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public String getLicenseType() {
		return licenseType;
	}

	public String getLicenseUser() {
		return licenseUser;
	}

	public String getStatus() {
		return status;
	}

	public String getTestProductId() {
		return testProductId;
	}

	public String getValidityEnd() {
		return validityEnd;
	}

	public String getValidityStart() {
		return validityStart;
	}

	/**
	 * Consistent with equals, since both derive from id; a null id throws NullPointerException
	 * here too.
	 */
	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	public boolean isRegistrationPending() {
		return this.registrationPending;
	}

	public boolean isSentToServer() {
		return this.sentToServer;
	}

	public boolean isTrial() {
		return isTrial;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setComplimentaryCards(String complimentaryCards) {
		this.complimentaryCards = complimentaryCards;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLicenseAdmin(String licenseAdmin) {
		this.licenseAdmin = licenseAdmin;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	public void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}

	public void setLicenseUser(String licenseUser) {
		this.licenseUser = licenseUser;
	}

	public void setRegistrationPending(boolean registrationPending) {
		this.registrationPending = registrationPending;
	}

	public void setSentToServer(boolean sentToServer) {
		this.sentToServer = sentToServer;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTestProductId(String testProductId) {
		this.testProductId = testProductId;
	}

	public void setTrial(boolean isTrial) {

		this.isTrial = isTrial;
	}

	public void setValidityEnd(String validityEnd) {
		this.validityEnd = validityEnd;
	}

	public void setValidityStart(String validityStart) {
		this.validityStart = validityStart;
	}

	/**
	 * Shows only the domain and the validity window, e.g. domain "acme" with start "S" and end "E"
	 * prints "acme[S to E]"; unset parts print as "null".
	 */
	@Override
	public String toString() {
		return domain + "[" + validityStart + " to " + validityEnd + "]";
	}

}
