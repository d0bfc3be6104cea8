package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the store's in-app billing service (plain stand-in, no store here). Billing is
 * supported, nothing is owned and every purchase is refused as unpaid. Only a test's own call to
 * markOwned records an owned item, and its purchase carries no signature.
 */
public class InAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    private static final Map<String, String> owned = new LinkedHashMap<>();

    public static int isBillingSupported(String packageName) {
        return RESULT_OK;
    }

    /**
     * The owned items' purchase data (JSON) with their signatures.
     */
    public static Bundle getPurchases(String packageName) {
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, RESULT_OK);
        bundle.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<>(owned.values()));
        ArrayList<String> signatures = new ArrayList<>();
        for (int i = 0; i < owned.size(); i++) signatures.add("");
        bundle.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return bundle;
    }

    /**
     * Nobody pays here: an item is refused, or reported as owned when a test marked it so.
     */
    public static Bundle getBuyIntent(String packageName, String sku, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, owned.containsKey(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_USER_CANCELED);
        return bundle;
    }

    /**
     * For tests only.
     */
    public static void markOwned(String sku, String developerPayload) {
        owned.put(sku, "{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + developerPayload + "\"}");
    }
}
