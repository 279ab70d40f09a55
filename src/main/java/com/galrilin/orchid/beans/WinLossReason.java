/*
 * Holds a reason text and its id and exposes the text through both TextProvider.getText and
 * toString. The no-argument constructor leaves both fields null; the two-argument one takes the id
 * first, then the reason.
 */
package com.galrilin.orchid.beans;

import com.galrilin.orchid.activity.generic.TextProvider;

public class WinLossReason implements TextProvider {
  private String reason;
  private String reasonId;

  public WinLossReason() {

  }
  public WinLossReason(String id, String reason) {
    this.reason = reason;
    this.reasonId = id;
  }
  public String getReason() {
    return reason;
  }

  public String getReasonId() {
    return reasonId;
  }

  @Override
  public String getText() {
    return getReason();
  }

  public void setReason(String reason) {
    this.reason = reason;
  }

  public void setReasonId(String reasonId) {
    this.reasonId = reasonId;
  }

  @Override
  public String toString() {
    return reason;
  }
}
