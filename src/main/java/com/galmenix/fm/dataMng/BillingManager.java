/*
 * Connects to Google Play Billing, loads product details and owned purchases for subscriptions and
 * one-time products, and stores the resulting member level in preferences. connectIfAvailable
 * starts the connection only when online; a successful setup runs onBillingReady, which sends
 * asynchronous subscription and in-app detail queries. Their callbacks read owned purchases, set
 * the inAppMember and subsMember flags and write the member level. Outcomes reach the single
 * PurchaseListener as (success, code) pairs: 1 for a finished load and negative codes for
 * failures. The lookup, consume and launchBillingFlow methods use the cached lists, so they return
 * null or do nothing until a load has finished.
 */
package com.galmenix.fm.dataMng;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.galmenix.fm.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppConstants;
import unnamed.DebugLog;
import unnamed.NetworkUtil;
import unnamed.PreferenceHelper;

public class BillingManager {

    private final Context context;
    /**
     * Given to the builder only when non-null, so purchases started through launchBillingFlow
     * reach the caller only if a listener was supplied.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Built once by startConnection and never reset to null, even by endConnection, so a second
     * startConnection on the same instance reports -2 instead of reconnecting.
     */
    private BillingClient billingClient;

    /**
     * These four caches stay null until the matching detail and purchase queries succeed, which
     * makes the getters and findPurchase return null before then.
     */
    private List<SkuDetails> inAppSkuDetails;
    private List<SkuDetails> subsSkuDetails;
    private List<Purchase> inAppPurchases;
    private List<Purchase> subsPurchases;
    /**
     * Recomputed on each load: cleared before the scan and set when any product of that type is in
     * the purchased state; revertMemberIfUnpaid clears the stored level only when both are false.
     */
    private boolean inAppMember = false;
    private boolean subsMember = false;

    /**
     * Can be called several times per connection, for example (false, -1) for unsupported
     * subscriptions and then (true, 1) once the in-app load finishes, or (true, 1) once for each
     * product type.
     */
    private PurchaseListener resultListener;

    public interface PurchaseListener {
        void onResult(boolean success, int errorCode);
    }

    public BillingManager(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    /**
     * Setup response code 0 (OK) leads to onBillingReady, any other code reports -3, and a later
     * disconnect reports -4. If a client already exists or building it throws, control falls
     * through and reports -2.
     */
    private void startConnection() {
        try {
            if (billingClient == null) {
                BillingClient.Builder builder = BillingClient.newBuilder(context).enablePendingPurchases();
                if (purchasesUpdatedListener != null) {
                    builder.setListener(purchasesUpdatedListener);
                }
                billingClient = builder.build();
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult result) {
                        DebugLog.log("DCM", "=======>onBillingSetupFinished result ok = " + (result.getResponseCode() == 0));

                        if (result.getResponseCode() == 0) {
                            onBillingReady();
                        } else {
                            notifyResult(false, -3);
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        notifyResult(false, -4);
                    }
                });
                // Returning here skips the -2 report that the already-built and exception paths
                // reach.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyResult(false, -2);
    }

    /**
     * Subscription details are requested only when the feature check returns 0; otherwise -1 is
     * reported, and onBillingReady still sends the in-app query.
     */
    private void checkSubscriptionSupport() {
        BillingResult result = billingClient.isFeatureSupported("subscriptions");
        DebugLog.log("DCM", "=======>onStartCheckSKUDetails subscription supported = " + (result.getResponseCode() == 0));
        if (result.getResponseCode() == 0) {
            DebugLog.log("DCM", "=======>start check subs SKU");
            querySubsSkuDetails();
        } else {
            notifyResult(false, -1);
        }
    }

    /**
     * Does nothing until startConnection has built the client.
     */
    public void onBillingReady() {
        try {
            if (billingClient != null) {
                checkSubscriptionSupport();

                DebugLog.log("DCM", "=======>start check inapp SKU");
                queryInAppSkuDetails();
                // Runs right after the two asynchronous queries are sent, so it sees the flags
                // from an earlier load and not from these queries; on a new manager both are false
                // and the stored level is set to 0.
                revertMemberIfUnpaid();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyResult(boolean success, int errorCode) {
        if (resultListener != null) {
            resultListener.onResult(success, errorCode);
        }
    }

    private void revertMemberIfUnpaid() {
        if (!inAppMember && !subsMember) {
            PreferenceHelper.setMemberLevel(context, 0);
        }
    }

    private void queryInAppSkuDetails() {
        billingClient.querySkuDetailsAsync(buildInAppQuery(), (result, list) -> {
            onInAppQueryResult(result, list);
        });
    }

    private void querySubsSkuDetails() {
        billingClient.querySkuDetailsAsync(buildSubsQuery(), (result, list) -> {
            onSubsQueryResult(result, list);
        });
    }

    /**
     * On a successful detail query the owned in-app purchases are read with the synchronous
     * queryPurchases; if that read fails, nothing is reported and the caches stay as they were. A
     * failed detail query sets the member level to 0 and reports -5.
     */
    private void onInAppQueryResult(BillingResult result, List<SkuDetails> list) {
        if (result.getResponseCode() == 0) {
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");
            BillingResult querySuccess = purchasesResult.getBillingResult();
            if (querySuccess.getResponseCode() == 0) {
                onInAppSkuDetailsLoaded(purchasesResult, list);
            }
        } else {
            PreferenceHelper.setMemberLevel(context, 0);
            notifyResult(false, -5);
        }
    }

    /**
     * Follows the same flow as onInAppQueryResult, but for subscription products and the subs
     * purchase cache.
     */
    private void onSubsQueryResult(BillingResult result, List<SkuDetails> list) {
        if (result.getResponseCode() == 0) {
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("subs");
            BillingResult querySuccess = purchasesResult.getBillingResult();
            if (querySuccess.getResponseCode() == 0) {
                onSubsSkuDetailsLoaded(purchasesResult, list);
            }
        } else {
            PreferenceHelper.setMemberLevel(context, 0);
            notifyResult(false, -5);
        }
    }

    /**
     * Each product returned in the purchased state writes its mapped level, so when several are
     * owned the one later in the returned list wins. (true, 1) is reported even if an exception
     * stops the scan part way.
     */
    private void onInAppSkuDetailsLoaded(Purchase.PurchasesResult purchasesResult, List<SkuDetails> list) {
        this.inAppSkuDetails = list;
        try {
            DebugLog.log("DCM", "=======>onLoadInAppSkuDetailSuccess=" + (list != null ? list.size() : 0));
            this.inAppMember = false;
            inAppPurchases = purchasesResult.getPurchasesList();

            if (list != null && list.size() > 0) {
                for (SkuDetails skuDetails : list) {
                    Purchase purchase = findPurchase(skuDetails.getSku(), true);
                    DebugLog.log("DCM", "===>sku=" + skuDetails.getSku() + "==>State=" + (purchase != null ? purchase.getPurchaseState() : "null"));
                    if (isPurchased(purchase)) {
                        DebugLog.log("DCM", "======>da save member");
                        PreferenceHelper.setMemberLevel(context, findMemberLevelForSku(context, skuDetails.getSku()));
                        inAppMember = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyResult(true, 1);
    }

    /**
     * Subscription counterpart of onInAppSkuDetailsLoaded; lookups use the subscription purchase
     * cache and set subsMember.
     */
    private void onSubsSkuDetailsLoaded(Purchase.PurchasesResult purchasesResult, List<SkuDetails> list) {
        this.subsSkuDetails = list;
        try {
            DebugLog.log("DCM", "=======>onLoadSkuDetailSuccess=" + (list != null ? list.size() : 0));
            this.subsMember = false;
            subsPurchases = purchasesResult.getPurchasesList();

            if (list != null && list.size() > 0) {
                for (SkuDetails skuDetails : list) {
                    Purchase purchase = findPurchase(skuDetails.getSku(), false);
                    DebugLog.log("DCM", "===>sku=" + skuDetails.getSku() + "==>State=" + (purchase != null ? purchase.getPurchaseState() : "null"));
                    if (isPurchased(purchase)) {
                        DebugLog.log("DCM", "======>da save member");
                        PreferenceHelper.setMemberLevel(context, findMemberLevelForSku(context, skuDetails.getSku()));
                        subsMember = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyResult(true, 1);
    }

    private SkuDetailsParams buildInAppQuery() {
        String[] skus = context.getResources().getStringArray(R.array.array_product_ids);
        // Copying into an ArrayList leaves the resource array untouched; with exactly four ids the
        // in-app list is empty, and with fewer than four subList throws IndexOutOfBoundsException.
        List<String> skuList = new ArrayList<>(Arrays.asList(skus));
        // product ids after the first four are one-time purchases
        skuList = skuList.subList(4, skus.length);
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder.setSkusList(skuList).setType("inapp");
        return skuDetailsParamsBuilder.build();
    }

    private SkuDetailsParams buildSubsQuery() {
        String[] skus = context.getResources().getStringArray(R.array.array_product_ids);
        // Takes indexes 0 to 3; with fewer than four ids subList throws, and when subscriptions
        // are supported the exception reaches the catch in onBillingReady before the in-app query
        // is sent.
        List<String> skuList = new ArrayList<>(Arrays.asList(skus));
        // the first four product ids are subscriptions
        skuList = skuList.subList(0, 4);
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder.setSkusList(skuList).setType("subs");
        return skuDetailsParamsBuilder.build();
    }

    /**
     * Returns true once a connection attempt has started, not when setup succeeds; the result
     * arrives later through the PurchaseListener. Being offline or an exception returns false
     * without notifying the listener.
     */
    public boolean connectIfAvailable() {
        try {
            if (NetworkUtil.isOnline(context)) {
                startConnection();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Matches ids against the cached list without regard to case; returns null before a successful
     * load or when no product matches. getSubsSkuDetails does the same with the subscription list.
     */
    public SkuDetails getInAppSkuDetails(String sku) {
        try {
            if (inAppSkuDetails != null && inAppSkuDetails.size() > 0) {
                for (SkuDetails skuDetails : inAppSkuDetails) {
                    if (skuDetails.getSku().equalsIgnoreCase(sku)) {
                        return skuDetails;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public SkuDetails getSubsSkuDetails(String sku) {
        try {
            if (subsSkuDetails != null && subsSkuDetails.size() > 0) {
                for (SkuDetails skuDetails : subsSkuDetails) {
                    if (skuDetails.getSku().equalsIgnoreCase(sku)) {
                        return skuDetails;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * isInApp chooses the in-app or subscription purchase cache; null entries are skipped and the
     * first id match, ignoring case, is returned.
     */
    public Purchase findPurchase(String sku, boolean isInApp) {
        try {
            if (isInApp) {
                if (inAppPurchases != null && inAppPurchases.size() > 0) {
                    for (Purchase purchase : inAppPurchases) {
                        if (purchase != null && purchase.getSku().equalsIgnoreCase(sku)) {
                            return purchase;
                        }
                    }
                }
            } else {
                if (subsPurchases != null && subsPurchases.size() > 0) {
                    for (Purchase purchase : subsPurchases) {
                        if (purchase != null && purchase.getSku().equalsIgnoreCase(sku)) {
                            return purchase;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Consumes only purchases in state 1 (PURCHASED) that are not yet acknowledged; in any other
     * case, or without a client, the listener is never called.
     */
    public void consumePurchase(Purchase purchase, ConsumeResponseListener listener) {
        try {
            if (billingClient != null && purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.consumeAsync(consumeParams, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * State 1 is Purchase.PurchaseState.PURCHASED, so pending purchases and null both give false.
     */
    public boolean isPurchased(Purchase purchase) {
        return purchase != null && purchase.getPurchaseState() == 1;
    }

    /**
     * context must be an Activity; if it is not, the cast throws, the exception is caught and null
     * is returned, as it is when no client exists.
     */
    public BillingResult launchBillingFlow(SkuDetails skuDetails) {
        try {
            if (billingClient != null) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();

                return billingClient.launchBillingFlow((Activity) context, flowParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * billingClient stays set after this call, so this manager cannot reconnect, and
     * startConnection would report -2.
     */
    public void endConnection() {
        try {
            if (billingClient != null) {
                billingClient.endConnection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setResultListener(PurchaseListener listener) {
        this.resultListener = listener;
    }

    /**
     * Returns the position of the stored level in AppConstants.MEMBER_LEVELS, or -1 when that
     * level is not in the array.
     */
    public static int findMemberLevelIndex(Context context) {
        try {
            int length = AppConstants.MEMBER_LEVELS.length;
            int currentLevel = PreferenceHelper.getMemberLevel(context);
            for (int j = 0; j < length; j++) {
                if (currentLevel == AppConstants.MEMBER_LEVELS[j]) {
                    return j;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    // member levels are paired with product ids by position
    private static int findMemberLevelForSku(Context context, String sku) {
        // Loops up to MEMBER_LEVELS.length, not the id count: if the id at index 5 matches, the
        // result is MEMBER_LEVELS[5]. No match, or running past the end of the id array first,
        // returns 0, the same level revertMemberIfUnpaid writes for non-members.
        try {
            int length = AppConstants.MEMBER_LEVELS.length;
            String[] skus = context.getResources().getStringArray(R.array.array_product_ids);

            for (int j = 0; j < length; j++) {
                if (skus[j].equalsIgnoreCase(sku)) {
                    return AppConstants.MEMBER_LEVELS[j];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The first and last entries serve as lower and upper bounds before the exact search, so a
     * stored level is valid only when it falls inside that range and equals one of the entries.
     */
    public static boolean isMemberLevelValid(Context context) {
        try {
            int currentLevel = PreferenceHelper.getMemberLevel(context);
            int[] memberLevels = AppConstants.MEMBER_LEVELS;
            int length = memberLevels.length;
            if (!(currentLevel < memberLevels[0] || currentLevel > memberLevels[length - 1])) {
                for (int level : memberLevels) {
                    if (currentLevel == level) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
