/*
 * Stores a number string, a boolean status and an ordered list of BusinessCardBundle objects;
 * unlike the other parsed beans here, it does not extend BaseParsedBean.
 */
package com.galrilin.orchid.serialization.parsedBean;

import com.galrilin.orchid.beans.BusinessCardBundle;

import java.util.ArrayList;

public class BCBundleUserStatusParsedBean {

	private String number = "";
	private boolean status = false;
	private ArrayList<BusinessCardBundle> businessCardBundles = new ArrayList<BusinessCardBundle>();

	/**
	 * Appends to whichever list is current, so after setBusinessCardBundles it writes into the
	 * list object the caller passed in.
	 */
	public void addBusinessCardBundle(BusinessCardBundle bundle) {
		businessCardBundles.add(bundle);
	}

	public ArrayList<BusinessCardBundle> getBusinessCardBundles() {
		return businessCardBundles;
	}

	public String getNumber() {
		return number;
	}

	public boolean getStatus() {
		return status;
	}

	public void setBusinessCardBundles(ArrayList<BusinessCardBundle> businessCardBundles) {
		this.businessCardBundles = businessCardBundles;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
}
