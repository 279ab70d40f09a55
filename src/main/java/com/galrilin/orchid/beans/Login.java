/*
 * A serializable holder for a user's account, identity, web services domain and sign-in
 * preferences; it only stores values and performs no sign-in itself.
 */
package com.galrilin.orchid.beans;

import java.io.Serializable;

public class Login implements Serializable {
	private static final long serialVersionUID = 8231444061659627539L;
	/**
	 * Integer rather than int, here and for userId, so an unset id is null rather than 0.
	 */
	private Integer internalId;
	private String account;
	private String displayName;
	private String userCompany;
	private String userDomain;
	private Integer userId;
	private String userName;
	/**
	 * A String, unlike internalId and userId, which are Integers.
	 */
	private String userRoleInternalId;
	private String webservicesDomain;
	/**
	 * Not transient, so Java serialization of a Login includes it; getPassword returns it
	 * unchanged.
	 */
	private String password;
	/**
	 * Both preferences are boxed Booleans, so they have three states: null when never set,
	 * otherwise true or false. Callers that unbox them into boolean get a NullPointerException on
	 * null.
	 */
	private Boolean rememberUser;
	private Boolean keepSignedIn;

	public Login() {
	}

	public String getAccount() {
		return account;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Integer getInternalId() {
		return internalId;
	}

	public Boolean getKeepSignedIn() {
		return keepSignedIn;
	}

	public String getPassword() {
		return password;
	}

	public Boolean getRememberUser() {
		return rememberUser;
	}

	public String getUserCompany() {
		return userCompany;
	}

	public String getUserDomain() {
		return userDomain;
	}

	public Integer getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserRoleInternalId() {
		return userRoleInternalId;
	}

	public String getWebservicesDomain() {
		return webservicesDomain;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setInternalId(Integer internalId) {
		this.internalId = internalId;
	}

	public void setKeepSignedIn(Boolean keepSignedIn) {
		this.keepSignedIn = keepSignedIn;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setRememberUser(Boolean rememberUser) {
		this.rememberUser = rememberUser;
	}

	public void setUserCompany(String userCompany) {
		this.userCompany = userCompany;
	}

	public void setUserDomain(String userDomain) {
		this.userDomain = userDomain;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserRoleInternalId(String userRoleInternalId) {
		this.userRoleInternalId = userRoleInternalId;
	}

	public void setWebservicesDomain(String webservicesDomain) {
		this.webservicesDomain = webservicesDomain;
	}

}
