/*
 * Holds one bundle record as plain fields: a user's name, id, password and role id, a domain,
 * purchase and expiry dates kept as text, an inactive flag kept as text, and an integer balance.
 * Each field has only a getter and a setter, with no checks or conversions between them.
 */
package com.galrilin.orchid.beans;

public class BusinessCardBundle extends NetsuiteObject {

	private static final long serialVersionUID = 1294251127927024279L;
	
	private String  userName      = "";
	private String  purchaseDate  = ""; 
	private String  expiryDate    = "";
	/**
	 * Starts at 0; the setter stores any int, including negative values.
	 */
	private int     balance       = 0;
	private String  domain        = "";
	private String  isInactive    = "" ;
	private String  userId        = "" ;
	/**
	 * Kept as the plain string given to the setter and returned unchanged by the getter.
	 */
	private String  password      = "" ;
	/**
	 * The only field without an initializer, so it stays null until set, while the other text
	 * fields start as "".
	 */
	private String  userRoleInternalId ;

	public int getBalance() {
		return balance;
	}

	public String getDomain() {
		return domain;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public String getIsInactive() {
		return isInactive;
	}

	public String getPassword() {
		return password;
	}

	public String getPurchaseDate() {
		return purchaseDate;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserRoleInternalId() {
		return userRoleInternalId;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public void setIsInactive(String isInactive) {
		this.isInactive = isInactive;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserRoleInternalId(String userRoleInternalId) {
		this.userRoleInternalId = userRoleInternalId;
	}
	
}
