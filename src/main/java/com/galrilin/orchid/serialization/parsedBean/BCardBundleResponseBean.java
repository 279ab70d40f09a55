/*
 * Carries a business card bundle response: the inherited envelope fields plus a list of bundle
 * options, an error description string and a success flag.
 */
package com.galrilin.orchid.serialization.parsedBean;

import com.galrilin.orchid.beans.BusinessCardBundleOption;

import java.util.List;

public class BCardBundleResponseBean extends BaseParsedBean {
	private List<BusinessCardBundleOption> businessCardBundleOptions;
	private String errorDescription;

	/**
	 * Stays false until setSuccess is called, so a bean that was never filled reads as
	 * unsuccessful; the options list and error description stay null in the same way.
	 */
	private boolean success = false;

	public List<BusinessCardBundleOption> getBusinessCardBundleOptions() {
		return businessCardBundleOptions;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setBusinessCardBundleOptions(List<BusinessCardBundleOption> businessCardBundleOptions) {
		this.businessCardBundleOptions = businessCardBundleOptions;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
