/*
 * Maps sku to purchase in a HashMap that only package code fills, through addPurchase. A second
 * purchase of the same sku replaces the first, and getPurchase returns null for an unknown sku.
 */
package com.galrilin.orchid.billing.sku;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the billing service reports as owned, by sku.
 */
public final class Inventory {

    final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
