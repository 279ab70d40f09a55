/*
 * Plain holder for one account that a user can reach: account id and name, user id, web-services
 * domain and the roles held there. Fields start null and change only through the setters, and
 * getUserRoles returns the stored list itself, which stays null until setUserRoles is called.
 */
package com.galrilin.orchid.beans;

import java.util.List;

public class UserAccount {

  private String accountId;
  private String accountName;
  private String userId;
  private List<UserRole> userRoles;
  private String webservicesDomain;

  public String getAccountId() {
    return accountId;
  }

  public String getAccountName() {
    return accountName;
  }

  public String getUserId() {
    return userId;
  }

  public List<UserRole> getUserRoles() {
    return userRoles;
  }

  public String getWebservicesDomain() {
    return webservicesDomain;
  }

  public void setAccountId(String accountId) {
    this.accountId = accountId;
  }

  public void setAccountName(String accountName) {
    this.accountName = accountName;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public void setUserRoles(List<UserRole> userRoles) {
    this.userRoles = userRoles;
  }

  public void setWebservicesDomain(String webservicesDomain) {
    this.webservicesDomain = webservicesDomain;
  }

}
