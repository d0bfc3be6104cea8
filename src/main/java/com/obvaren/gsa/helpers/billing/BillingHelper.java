/*
 * Wraps the in-app billing service around one setup flag. startSetup records whether billing is
 * supported, and queryInventoryAsync and launchPurchaseFlow throw IllegalStateException until it
 * has succeeded. Inventory queries run on a new thread and report back on the main looper. A
 * purchase starts an activity whose result must be handed to handleActivityResult, which matches
 * it by the stored request code and listener. Both paths keep only purchases whose data verifies
 * with SHA1withRSA against the base64 key. dispose clears the flag and the pending listener, so
 * later calls throw until startSetup runs again.
 */
package com.obvaren.gsa.helpers.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the in-app billing service. A purchase counts only when its signature verifies against
 * the app's base64 licence key.
 */
public class BillingHelper {

    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /**
     * The application context, so a helper that outlives an activity keeps no reference to it.
     */
    private final Context context;
    private final String base64PublicKey;
    /**
     * Posts inventory results to the main thread, although the query itself runs on a worker
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone = false;
    /**
     * This field and purchaseListener describe the single pending purchase; a second launch
     * replaces both before the first result arrives.
     */
    private int requestCode;
    private OnPurchaseFinishedListener purchaseListener;

    public interface OnSetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface OnInventoryListener {
        void onQueryInventoryFinished(BillingResult result, BillingInventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, BillingPurchase info);
    }

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    public void startSetup(OnSetupFinishedListener listener) {
        // Setup is synchronous: the listener is called before startSetup returns.
        int response = InAppBillingService.isBillingSupported(context.getPackageName());
        setupDone = response == InAppBillingService.RESULT_OK;
        listener.onIabSetupFinished(new BillingResult(response,
                setupDone ? "Setup successful." : "Billing is not available."));
    }

    public void queryInventoryAsync(final OnInventoryListener listener) {
        checkSetupDone();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BillingInventory inventory = new BillingInventory();
                Bundle owned = InAppBillingService.getPurchases(context.getPackageName());
                int response = owned.getInt(InAppBillingService.RESPONSE_CODE);
                ArrayList<String> data = owned.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatures = owned.getStringArrayList(InAppBillingService.INAPP_DATA_SIGNATURE_LIST);
                // A null data list skips the loop and gives an empty inventory that still carries
                // the response code. Entries that fail verification are dropped, and a repeated
                // sku replaces the earlier entry in the map.
                for (int i = 0; data != null && i < data.size(); i++) {
                    BillingPurchase purchase = verifiedPurchase(data.get(i), signatures.get(i));
                    if (purchase != null) inventory.purchases.put(purchase.getSku(), purchase);
                }
                final BillingResult result = new BillingResult(response,
                        response == InAppBillingService.RESULT_OK ? "Inventory refreshed." : "Error refreshing inventory.");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(result, inventory);
                    }
                });
            }
        }).start();
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String developerPayload) {
        checkSetupDone();
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        Bundle buy = InAppBillingService.getBuyIntent(context.getPackageName(), sku, developerPayload);
        int response = buy.getInt(InAppBillingService.RESPONSE_CODE);
        Intent buyIntent = buy.getParcelable("BUY_INTENT");
        // The listener is cleared before it is called, so a later activity result with the same
        // request code is not taken for this failed launch; no activity starts.
        if (response != InAppBillingService.RESULT_OK || buyIntent == null) {
            purchaseListener = null;
            listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
            return;
        }
        activity.startActivityForResult(buyIntent, requestCode);
    }

    /**
     * @return whether the result was the purchase flow's; other results are the caller's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        OnPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        // A missing intent counts as cancelled, while a missing response code extra counts as OK,
        // so then resultCode alone decides.
        int response = data == null ? InAppBillingService.RESULT_USER_CANCELED
                : data.getIntExtra(InAppBillingService.RESPONSE_CODE, InAppBillingService.RESULT_OK);
        BillingPurchase purchase = null;
        if (resultCode == Activity.RESULT_OK && response == InAppBillingService.RESULT_OK) {
            purchase = verifiedPurchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
                    data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
            // A completed flow whose data fails verification gets a non-OK code, so isSuccess on
            // the result is false.
            if (purchase == null) response = -1003;
        }
        listener.onPurchaseFinished(new BillingResult(response,
                purchase != null ? "Success" : "Purchase failed or not verified"), purchase);
        return true;
    }

    public void dispose() {
        setupDone = false;
        purchaseListener = null;
    }

    private void checkSetupDone() {
        if (!setupDone) throw new IllegalStateException("Billing helper is not set up.");
    }

    /**
     * Returns null when the data is null, the key or signature is empty, verification fails, or
     * parsing or crypto throws; an exception is logged before the warning.
     */
    private BillingPurchase verifiedPurchase(String purchaseData, String signature) {
        try {
            if (purchaseData != null && verify(purchaseData, signature))
                return new BillingPurchase(purchaseData);
        } catch (Exception e) {
            Log.e("BillingHelper", "Bad purchase data: " + e);
        }
        Log.w("BillingHelper", "Purchase signature verification failed");
        return null;
    }

    private boolean verify(String signedData, String signature) throws Exception {
        // An empty key or signature fails without reaching the crypto calls.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) return false;
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(key);
        verifier.update(signedData.getBytes());
        return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
    }
}
