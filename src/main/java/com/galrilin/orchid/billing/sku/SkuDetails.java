/*
 * Parses a JSON string into product fields and keeps the raw JSON and a separate sku string next
 * to them; toString prints only the raw JSON.
 */
package com.galrilin.orchid.billing.sku;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {

    String json;
    String productId;
    String title;
    String description;
    String type;
    String price;
    String sku;

    /**
     * Throws JSONException if json is not an object; optString gives an empty string for any
     * absent key, so fields are never null.
     */
    public SkuDetails(String sku, String json) throws JSONException {
        this.sku = sku;
        this.json = json;
        final JSONObject o = new JSONObject(this.json);
        this.productId = o.optString("productId");
        this.type = o.optString("type");
        this.price = o.optString("price");
        this.title = o.optString("title");
        this.description = o.optString("description");
    }

    @Override
    public final java.lang.String toString() {
        return "SkuDetails:" + json;
    }
}
