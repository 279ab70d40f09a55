/*
 * Carries phone calls on top of the inherited envelope fields: a list of calls, one call and a
 * message.
 */
package com.galrilin.orchid.serialization.parsedBean;

import com.galrilin.orchid.beans.PhoneCall;

import java.util.ArrayList;
import java.util.List;

public class PhoneCallsParsedBean extends BaseParsedBean {

	private List<PhoneCall> phoneCallList = new ArrayList<PhoneCall>();
	private PhoneCall phoneCall;
	/**
	 * Shadows the inherited message; the overrides below read and write this field, while
	 * phoneCallList starts as an empty list rather than null.
	 */
	private String message;

	@Override
	public String getMessage() {
		return message;
	}

	public PhoneCall getPhoneCall() {
		return phoneCall;
	}

	public List<PhoneCall> getPhoneCallList() {
		return phoneCallList;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	public void setPhoneCall(PhoneCall phoneCall) {
		this.phoneCall = phoneCall;
	}

	public void setPhoneCallList(List<PhoneCall> phoneCallList) {
		this.phoneCallList = phoneCallList;
	}
}
