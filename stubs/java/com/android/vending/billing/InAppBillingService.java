/*
 * Stand-in for the Play billing service (in-app billing, version 3), which only a device with the
 * Play store has. It supports in-app items, owns no purchase for anyone, and never takes a
 * payment: every purchase ends unpaid, as cancelled by the buyer, and there is nothing to consume.
 * The host binds it for the intent com.android.vending.billing.InAppBillingService.BIND with
 * package com.android.vending (a test does so with Robolectric's bind-service call).
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public final class InAppBillingService extends IInAppBillingService.Stub {
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// A type of "subs" gets RESULT_BILLING_UNAVAILABLE here, while a Play store that supports
		// subscriptions answers RESULT_OK for it. packageName is ignored.
		return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	/** No buy intent: the buyer never pays, so the purchase ends as cancelled. */
	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
		return answer;
	}

	/** Nothing is owned: empty lists and no continuation token. */
	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return RESULT_ITEM_NOT_OWNED;
	}
}
