package com.galrilin.orchid.beans;

import java.io.Serializable;

/**
 * Serializable purchase option. It declares no serialVersionUID, so the runtime computes one from
 * the class shape, and changing the fields can break reading older serialized forms.
 */
public class BusinessCardBundleOption implements Serializable {

	private String optionId;
	private String googleId;
	private String description;
	/**
	 * These are boxed types, so price and cardCount may be null; unboxing either one without a
	 * check throws NullPointerException.
	 */
	private Double price;// NOSONAR
	private Integer cardCount;
	private String validityPeriod;

	/**
	 * @return the optionId
	 */
	public String getOptionId() {
		return optionId;
	}

	/**
	 * @param optionId the optionId to set
	 */
	public void setOptionId(String optionId) {
		this.optionId = optionId;
	}

	/**
	 * @return the googleId
	 */
	public String getGoogleId() {
		return googleId;
	}

	/**
	 * @param googleId the googleId to set
	 */
	public void setGoogleId(String googleId) {
		this.googleId = googleId;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the price
	 */
	public Double getPrice() {
		return price;
	}

	/**
	 * @param price the price to set
	 */
	public void setPrice(Double price) {
		this.price = price;
	}

	/**
	 * @return the cardCount
	 */
	public Integer getCardCount() {
		return cardCount;
	}

	/**
	 * @param cardCount the cardCount to set
	 */
	public void setCardCount(Integer cardCount) {
		this.cardCount = cardCount;
	}

	/**
	 * @return the validityPeriod
	 */
	public String getValidityPeriod() {
		return validityPeriod;
	}

	/**
	 * @param validityPeriod the validityPeriod to set
	 */
	public void setValidityPeriod(String validityPeriod) {
		this.validityPeriod = validityPeriod;
	}

}
