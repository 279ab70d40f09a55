/*
 * Serializable record of a product purchase and its registration: company, user, license, order
 * and product identifiers, purchase state and time, an error description, and flags for pending
 * registration, sending to the server and status. Each accessor only reads or writes one field.
 */
package com.galrilin.orchid.beans;

import java.io.Serializable;

public class BCBundleRegistration implements Serializable
{
	/**
	 * Fixed version ID; serialized registrations written with a different value will not
	 * deserialize into this class.
	 */
	private static final long serialVersionUID = -6456786174131211877L;

	private String companyId;
	private String developerPayload;
	/**
	 * Starts empty rather than null, so a fresh object never returns null here unless null is set
	 * explicitly.
	 */
	private String errorDescription = "";
	private String internalId;
	private String licenseId;
	private String licenseKey;
	private String orderId;
	private String productId;
	/**
	 * Primitive, so it reads 0 until setPurchaseState is called.
	 */
	private int purchaseState;
	private String purchaseTime;
	/**
	 * A new object starts pending, not yet sent and with status false; only the setters change
	 * these flags.
	 */
	private boolean registrationPending = true;
	private boolean sentToServer = false;
	private boolean status = false;
	private String userName;

	public String getCompanyId()
	{
		return companyId;
	}

	public String getDeveloperPayload()
	{
		return developerPayload;
	}

	public String getErrorDescription()
	{
		return errorDescription;
	}

	public String getInternalId()
	{

		return internalId;
	}

	public String getLicenseId()
	{
		return licenseId;
	}

	public String getLicenseKey()
	{
		return licenseKey;
	}

	public String getOrderId()
	{
		return orderId;
	}

	public String getProductId()
	{
		return productId;
	}

	public int getPurchaseState()
	{
		return purchaseState;
	}

	public String getPurchaseTime()
	{
		return purchaseTime;
	}

	/**
	 * Returns false until setStatus(true) is called, matching the field default.
	 */
	public boolean getStatus()
	{
		return status;
	}

	public String getUserName()
	{
		return userName;
	}

	public boolean isRegistrationPending()
	{
		return registrationPending;
	}

	public boolean isSentToServer()
	{
		return sentToServer;
	}

	public void setCompanyId(String companyId)
	{
		this.companyId = companyId;
	}

	public void setDeveloperPayload(String developerPayload)
	{
		this.developerPayload = developerPayload;
	}

	public void setErrorDescription(String errorDescription)
	{
		this.errorDescription = errorDescription;
	}

	public void setInternalId(String internalId)
	{
		this.internalId = internalId;
	}

	public void setLicenseId(String licenseId)
	{
		this.licenseId = licenseId;
	}

	public void setLicenseKey(String licenseKey)
	{
		this.licenseKey = licenseKey;
	}

	public void setOrderId(String orderId)
	{
		this.orderId = orderId;
	}

	public void setProductId(String productId)
	{
		this.productId = productId;
	}

	public void setPurchaseState(int purchaseState)
	{
		this.purchaseState = purchaseState;
	}

	public void setPurchaseTime(String purchaseTime)
	{
		this.purchaseTime = purchaseTime;
	}

	/**
	 * Nothing here ties the pending, sent and status flags together, so any combination can be
	 * set.
	 */
	public void setRegistrationPending(boolean registrationPending)
	{
		this.registrationPending = registrationPending;
	}

	public void setSentToServer(boolean sentToServer)
	{
		this.sentToServer = sentToServer;
	}

	public void setStatus(boolean status)
	{
		this.status = status;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}
}
