/*
 * Parses the purchase JSON once into productId and developerPayload. optString gives an empty
 * string for a missing key, and malformed JSON throws JSONException from the constructor, which
 * BillingHelper catches.
 */
package com.obvaren.gsa.helpers.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it.
 */
public class BillingPurchase {

    private final String sku;
    private final String developerPayload;

    public BillingPurchase(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        sku = json.optString("productId");
        developerPayload = json.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
