package com.google.android.apps.analytics;

/**
 * A transaction tracked using the Google Analytics API.
 *
 */
public final class Transaction {
  /**
   * Builder class for creating a Transaction instance.
   */
  public static final class Builder {
    private String affiliation;

    private final String orderId;

    private double shipping;

    private double tax;

    private final double total;

    /**
     * Creates a builder for the Transaction.
     *
     * @param orderId The ID associated with the transaction.
     * @param total The total value of the transaction.
     */
    public Builder(String orderId, double total) {
      // Set default values.
      this.affiliation = null;
      this.tax = 0.0;
      this.shipping = 0.0;

      // A null or whitespace-only order ID is rejected; total, tax and shipping are not
      // range-checked.
      if (orderId == null || orderId.trim().length() == 0) {
        throw new IllegalArgumentException("orderId must not be empty or null");
      }
      this.orderId = orderId;
      this.total = total;
    }

    /**
     * Sets the tax value.
     *
     * @param value Tax value for transaction.
     */
    public Builder setTax(double value) {
      this.tax = value;
      return this;
    }

    /**
     * Sets the affiliation.
     *
     * @param value Affiliation value for transaction.
     */
    public Builder setAffiliation(String value) {
      this.affiliation = value;
      return this;
    }

    /**
     * Sets the shipping value.
     *
     * @param value Shipping value for transaction.
     */
    public Builder setShipping(double value) {
      this.shipping = value;
      return this;
    }

    /**
     * Creates the Transaction from the values set on this builder.
     *
     * @return the Transaction instance.
     */
    public Transaction build() {
      return new Transaction(this);
    }
  }

  private final String affiliation;
  private final String orderId;
  private final double shipping;
  private final double tax;
  private final double total;

  /**
   * Instantiates a Transaction object based on a builder.
   *
   * @param builder builder for the Transaction
   */
  private Transaction(Builder builder) {
    this.orderId = builder.orderId;
    this.total = builder.total;
    this.affiliation = builder.affiliation;
    this.tax = builder.tax;
    this.shipping = builder.shipping;
  }

  String getOrderId() {
    return orderId;
  }

  String getAffiliation() {
    return affiliation;
  }

  double getTotal() {
    return total;
  }

  double getTax() {
    return tax;
  }

  double getShipping() {
    return shipping;
  }
}
