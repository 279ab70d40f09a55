/*
 * Keeps the raw JSON next to three fields read from it once in the constructor. The raw text is
 * the same string whose signature BillingHelper checks, and toString prints it.
 */
package com.galrilin.orchid.billing.sku;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it, parsed from its JSON purchase data.
 */
public final class Purchase {

    String json;
    String sku;
    String developerPayload;
    String token;

    /**
     * Malformed JSON fails construction with JSONException; missing keys become empty strings.
     */
    public Purchase(String json) throws JSONException {
        this.json = json;
        final JSONObject o = new JSONObject(this.json);
        this.sku = o.optString("productId");
        this.developerPayload = o.optString("developerPayload");
        // optString gives an empty string for a missing key, so getToken returns "" rather than
        // null in that case.
        this.token = o.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    @Override
    public final String toString() {
        return "purchase of " + sku + " " + json;
    }
}
