/*
 * A serializable value holder for one purchasable license option, filled either through the
 * six-argument constructor or field by field through setters.
 */
package com.galrilin.orchid.beans;

import java.io.Serializable;

public class LicenseOption implements Serializable {

	private String optionId = null;
	private String description = null;
	/**
	 * These are boxed Integer and Double, so an option built with the no-argument constructor
	 * reports null rather than 0 for user count and price.
	 */
	private Integer userCount;
	private Double price;
	private String validityPeriod;
	private String googleId;
	private String complimentaryCards;

	public LicenseOption() {

	}

	/**
	 * The arguments take googleId before validityPeriod, the reverse of the field declarations, so
	 * positional calls must follow this order. complimentaryCards is not set here and stays null.
	 */
	public LicenseOption(String optionId, String description, Integer userCount, Double price, String googleId,
			String validityPeriod) {
		this.optionId = optionId;
		this.description = description;
		this.userCount = userCount;
		this.price = price;
		this.validityPeriod = validityPeriod;
		this.googleId = googleId;
	}

	public String getComplimentaryCards() {
		return complimentaryCards;
	}

	public String getDescription() {
		return description;
	}

	public String getGoogleId() {
		return googleId;
	}

	public String getOptionId() {
		return optionId;
	}

	public Double getPrice() {
		return price;
	}

	public Integer getUserCount() {
		return userCount;
	}

	public String getValidityPeriod() {
		return validityPeriod;
	}

	public void setComplimentaryCards(String complimentaryCards) {
		this.complimentaryCards = complimentaryCards;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGoogleId(String googleId) {
		this.googleId = googleId;
	}

	public void setOptionId(String optionId) {
		this.optionId = optionId;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public void setUserCount(Integer userCount) {
		this.userCount = userCount;
	}

	public void setValidityPeriod(String validityPeriod) {
		this.validityPeriod = validityPeriod;
	}

}
