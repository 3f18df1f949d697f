/*
 * The constructor builds the client with this object as the purchase listener and connects at
 * once. Only a successful setup triggers the two queries, whose answers reach the listener through
 * the library's callbacks. New purchases arrive in onPurchasesUpdated, where completed ones are
 * acknowledged when needed and passed on. launchPurchaseFlow is the only way to start a purchase,
 * and it needs details that came through onSkuDetailsLoaded.
 */
package com.seldevan.scancard.purchase;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.HashMap;
import java.util.List;

/**
 * Connects to the store, loads the details of the given in-app SKUs, restores owned purchases and
 * hands bought ones to the listener, which checks their signatures.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    public interface BillingListener {
        void onSkuDetailsLoaded(HashMap<String, SkuDetails> skuDetails);

        void onPurchaseVerified(Purchase purchase);

        void onPurchasesRestored(List<Purchase> purchaseList);
    }

    private final Activity activity;
    private final BillingListener listener;
    private final List<String> skus;
    private final BillingClient billingClient;

    public BillingManager(Activity activity, BillingListener listener, List<String> skus) {
        this.activity = activity;
        this.listener = listener;
        this.skus = skus;
        // enablePendingPurchases lets the store report purchases that are not yet paid; they
        // arrive in the pending state and are skipped in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // With any other response no queries run, so the listener gets no details and no
                // restored purchases.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    loadSkuDetails();
                    restorePurchases();
                } else {
                    Log.i(TAG, "Billing setup failed: " + result.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i(TAG, "Billing service disconnected");
            }
        });
    }

    private void loadSkuDetails() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skus).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, (result, detailsList) -> {
            // A failed query or a null list sends nothing, so the listener keeps whatever details
            // it had before.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && detailsList != null) {
                HashMap<String, SkuDetails> details = new HashMap<>();
                for (SkuDetails skuDetails : detailsList) {
                    // Keyed by SKU id. An id the store did not return has no key, so its lookup
                    // gives null, which launchPurchaseFlow ignores.
                    details.put(skuDetails.getSku(), skuDetails);
                }
                listener.onSkuDetailsLoaded(details);
            }
        });
    }

    /** Only an answered query is handed on, so an unreachable store never resets a bought state. */
    private void restorePurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // An empty list means nothing is owned, and that answer is handed on too.
                listener.onPurchasesRestored(purchases);
            }
        });
    }

    /** Does nothing while the store is unreachable or the details are not loaded (null). */
    public void launchPurchaseFlow(SkuDetails skuDetails) {
        // isReady is false before setup finishes and after a disconnect.
        if (skuDetails == null || !billingClient.isReady()) {
            Log.i(TAG, "Store not ready; no purchase flow started");
            return;
        }
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A cancelled or failed flow, or a null list, ends here without calling the listener.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // Pending purchases are skipped and are not acknowledged.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            if (!purchase.isAcknowledged()) {
                // Acknowledgement is asynchronous and its result is only logged. The listener is
                // called right after, without waiting for it.
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(),
                        ackResult -> Log.i(TAG, "Acknowledged: " + ackResult.getResponseCode()));
            }
            // Each completed purchase is passed on every time it appears here, whether it was
            // acknowledged before or not.
            listener.onPurchaseVerified(purchase);
        }
    }
}
