// Stand-in for Play Billing 3.x's BillingClient (com.android.billingclient.api): it answers
// "unpaid". It connects, knows each product asked for (id only), holds no purchase but those a
// test puts in through addTestPurchase (consuming one takes it out), and every purchase flow ends
// cancelled. Listeners are called at once.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    /** BillingResponseCode values */
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_NOT_OWNED = 8;

    /** Purchases put in by tests, by SkuType ("subs", "inapp"). */
    private static final Map<String, List<Purchase>> testPurchases = new HashMap<>();

    private BillingClient() {
    }

    /**
     * Test hook (tests only): the store holds a purchase of this product from now on.
     */
    public static void addTestPurchase(String skuType, String productId) {
        try {
            testPurchases.computeIfAbsent(skuType, type -> new ArrayList<>()).add(new Purchase(new JSONObject()
                    .put("productId", productId).put("purchaseToken", "test-" + productId).toString(), ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Test hook (tests only): drops the purchases tests put in.
     */
    public static void clearTestPurchases() {
        testPurchases.clear();
    }

    /**
     * The context is ignored and no connection to Play's billing service is made.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(new BillingResult(OK));
    }

    /**
     * Does nothing, whereas the library closes its service connection here.
     */
    public void endConnection() {
    }

    /**
     * Every feature is reported as supported, whereas the library can answer
     * FEATURE_NOT_SUPPORTED.
     */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(OK);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> list = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                list.add(new SkuDetails(new JSONObject().put("productId", sku).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onSkuDetailsResponse(new BillingResult(OK), list);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(OK), new ArrayList<>(testPurchases.getOrDefault(skuType, new ArrayList<>())));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(USER_CANCELED);
    }

    /**
     * Consumes the purchase a test put in under this token (the store holds it no more) and answers
     * OK; answers "not owned" when none is held.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        boolean owned = false;
        for (List<Purchase> purchases : testPurchases.values()) {
            owned |= purchases.removeIf(purchase -> purchase.getPurchaseToken().equals(token));
        }
        listener.onConsumeResponse(new BillingResult(owned ? OK : ITEM_NOT_OWNED), token);
    }

    public static final class Builder {

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * The listener is dropped, so onPurchasesUpdated is never called, whereas the library
         * reports purchase-flow results through it.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        /**
         * build checks neither enablePendingPurchases nor a listener, whereas the library's build
         * requires both.
         */
        public BillingClient build() {
            return new BillingClient();
        }
    }
}
