/*
 * Carries a license response on top of the inherited envelope fields: a success flag, an error
 * description, a license key, a list of license options, and two LocalLicense values, one admin
 * and one local.
 */
package com.galrilin.orchid.serialization.parsedBean;

import com.galrilin.orchid.beans.LicenseOption;
import com.galrilin.orchid.beans.LocalLicense;

import java.util.List;

public class LicenseResponseBean extends BaseParsedBean {

	/**
	 * Shares the LocalLicense type with localLicense, but the two fields are stored and returned
	 * independently.
	 */
	private LocalLicense adminLicense;
	private String errorDescription;
	/**
	 * A primitive that defaults to false, so isSuccess reports false until setSuccess(true) is
	 * called; every other field starts null.
	 */
	private boolean success;

	private String licenseKey;

	private List<LicenseOption> licenseOptions;

	private LocalLicense localLicense;

	public LocalLicense getAdminLicense() {
		return adminLicense;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public List<LicenseOption> getLicenseOptions() {
		return licenseOptions;
	}

	public LocalLicense getLocalLicense() {
		return localLicense;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setAdminLicense(LocalLicense adminLicense) {
		this.adminLicense = adminLicense;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	public void setLicenseOptions(List<LicenseOption> licenseOptions) {
		this.licenseOptions = licenseOptions;
	}

	public void setLocalLicense(LocalLicense localLicense) {
		this.localLicense = localLicense;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
