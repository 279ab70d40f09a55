/*
 * Parsed response for time tracking that carries an ApproveTimeBean and a message; getMessage and
 * setMessage override BaseParsedBean's versions and keep the message in this class's own field.
 */
package com.galrilin.orchid.beans;

import com.galrilin.orchid.serialization.parsedBean.BaseParsedBean;

public class TimeTrackResponseBean extends BaseParsedBean {
  private ApproveTimeBean approveTimeBean;
  private String message;

  public ApproveTimeBean getApproveTimeBean() {
    return approveTimeBean;
  }

  @Override
  public String getMessage() {
    return message;
  }

  public void setApproveTimeBean(ApproveTimeBean approveTimeBean) {
    this.approveTimeBean = approveTimeBean;
  }

  @Override
  public void setMessage(String message) {
    this.message = message;
  }
}
