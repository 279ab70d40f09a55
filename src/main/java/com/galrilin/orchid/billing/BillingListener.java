/*
 * Callback contract for a delivered purchase, giving its state, product id, purchase time and
 * developer payload.
 */
package com.galrilin.orchid.billing;

import com.galrilin.orchid.inapp.billing.PurchaseState;

/**
 * Told when a purchase response has been processed and delivered.
 */
public interface BillingListener {

	void onDelivered(PurchaseState purchaseState, String productId, Long purchaseTime, String payload);
}
