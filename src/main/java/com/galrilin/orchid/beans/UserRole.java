/*
 * Holds one role with its account id, internal id and name.
 */
package com.galrilin.orchid.beans;

public class UserRole {
  private String accountId;
  private String internalId;
  private String roleName;

  public String getAccountId() {
    return accountId;
  }

  public String getInternalId() {
    return internalId;
  }

  public String getRoleName() {
    return roleName;
  }

  public void setAccountId(String accountId) {
    this.accountId = accountId;
  }

  public void setInternalId(String internalId) {
    this.internalId = internalId;
  }

  public void setRoleName(String roleName) {
    this.roleName = roleName;
  }

  @Override
  public String toString() {
    // Returns only the role name, so anything that renders a role with toString shows just the
    // name, or null if it was never set.
    return roleName;
  }
}
