package com.galrilin.orchid.beans;

/**
 * Holds the fields of a pending purchase. Unlike the other beans here, it does not implement
 * Serializable.
 */
public class PendingPurchaseResponse {

	private String productId;
	private String purchaseState;
	private String orderId;
	/**
	 * purchaseTime is a boxed Long, so an absent time stays null. Unboxing it into a long would
	 * then throw NullPointerException.
	 */
	private Long purchaseTime;
	private String developerPayload;

	/**
	 * The no-argument constructor leaves every field null and is there for frameworks that build
	 * the object first and then call the setters.
	 */
	public PendingPurchaseResponse() {
		
	}
	public PendingPurchaseResponse(String productId, String purchaseState, String orderId, Long purchaseTime,
			String developerPayload) {
		this.productId = productId;
		this.purchaseState = purchaseState;
		this.orderId = orderId;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
	}
	/**
	 * @return the developerPayload
	 */
	public String getDeveloperPayload() {
		return developerPayload;
	}
	/**
	 * @return the orderId
	 */
	public String getOrderId() {
		return orderId;
	}
	/**
	 * @return the productId
	 */
	public String getProductId() {
		return productId;
	}
	/**
	 * @return the purchaseState
	 */
	public String getPurchaseState() {
		return purchaseState;
	}
	public Long getPurchaseTime() {
		return purchaseTime;
	}
	/**
	 * @param developerPayload the developerPayload to set
	 */
	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}
	/**
	 * @param orderId the orderId to set
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	/**
	 * @param productId the productId to set
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}
	/**
	 * @param purchaseState the purchaseState to set
	 */
	public void setPurchaseState(String purchaseState) {
		this.purchaseState = purchaseState;
	}

	public void setPurchaseTime(Long purchaseTime) {
		this.purchaseTime = purchaseTime;
	}
}
