/*
 * Holds verified purchases keyed by sku; BillingHelper fills the package-private map, and callers
 * only ask whether an sku is owned.
 */
package com.obvaren.gsa.helpers.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The verified purchases, by sku.
 */
public class BillingInventory {

    final Map<String, BillingPurchase> purchases = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
