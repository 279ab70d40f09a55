/*
 * Carries time approval entries on top of the inherited envelope fields: a list of ApproveTimeBean
 * objects, one such bean and a message.
 */
package com.galrilin.orchid.serialization.parsedBean;

import com.galrilin.orchid.beans.ApproveTimeBean;

import java.util.ArrayList;
import java.util.List;

public class TimeTrackParsedBean extends BaseParsedBean {

	private List<ApproveTimeBean> approveTimeBeanList = new ArrayList<ApproveTimeBean>();
	private ApproveTimeBean approveTimeBean;
	/**
	 * Hides the inherited message, and the overrides below keep getMessage and setMessage on this
	 * field; approveTimeBeanList starts empty rather than null.
	 */
	private String message;

	public ApproveTimeBean getApproveTimeBean() {
		return approveTimeBean;
	}

	public List<ApproveTimeBean> getApproveTimeBeanList() {
		return approveTimeBeanList;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setApproveTimeBean(ApproveTimeBean approveTimeBean) {
		this.approveTimeBean = approveTimeBean;
	}

	public void setApproveTimeBeanList(List<ApproveTimeBean> approveTimeBeanList) {
		this.approveTimeBeanList = approveTimeBeanList;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

}
