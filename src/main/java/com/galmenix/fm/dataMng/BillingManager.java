package com.galmenix.fm.dataMng;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a;
import com.android.billingclient.api.b;
import com.android.billingclient.api.c;
import com.android.billingclient.api.e;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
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
    private final i purchasesUpdatedListener;

    private c billingClient;

    private List<SkuDetails> inAppSkuDetails;
    private List<SkuDetails> subsSkuDetails;
    private List<Purchase> inAppPurchases;
    private List<Purchase> subsPurchases;
    private boolean inAppMember = false;
    private boolean subsMember = false;

    private PurchaseListener resultListener;

    public interface PurchaseListener {
        void onResult(boolean success, int errorCode);
    }

    public BillingManager(Context context, i listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    private void startConnection() {
        try {
            if (billingClient == null) {
                c.a builder = c.e(context).b();
                if (purchasesUpdatedListener != null) {
                    builder.c(purchasesUpdatedListener);
                }
                billingClient = builder.a();
                billingClient.h(new e() {
                    @Override
                    public void a(g result) {
                        DebugLog.log("DCM", "=======>onBillingSetupFinished result ok = " + (result.a() == 0));

                        if (result.a() == 0) {
                            onBillingReady();
                        } else {
                            notifyResult(false, -3);
                        }
                    }

                    @Override
                    public void b() {
                        notifyResult(false, -4);
                    }
                });
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyResult(false, -2);
    }

    private void checkSubscriptionSupport() {
        g result = billingClient.c("subscriptions");
        DebugLog.log("DCM", "=======>onStartCheckSKUDetails subscription supported = " + (result.a() == 0));
        if (result.a() == 0) {
            DebugLog.log("DCM", "=======>start check subs SKU");
            querySubsSkuDetails();
        } else {
            notifyResult(false, -1);
        }
    }

    public void onBillingReady() {
        try {
            if (billingClient != null) {
                checkSubscriptionSupport();

                DebugLog.log("DCM", "=======>start check inapp SKU");
                queryInAppSkuDetails();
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
        billingClient.g(buildInAppQuery(), (result, list) -> {
            onInAppQueryResult(result, list);
        });
    }

    private void querySubsSkuDetails() {
        billingClient.g(buildSubsQuery(), (result, list) -> {
            onSubsQueryResult(result, list);
        });
    }

    private void onInAppQueryResult(g result, List<SkuDetails> list) {
        if (result.a() == 0) {
            Purchase.a purchasesResult = billingClient.f("inapp");
            g querySuccess = purchasesResult.a();
            if (querySuccess.a() == 0) {
                onInAppSkuDetailsLoaded(purchasesResult, list);
            }
        } else {
            PreferenceHelper.setMemberLevel(context, 0);
            notifyResult(false, -5);
        }
    }

    private void onSubsQueryResult(g result, List<SkuDetails> list) {
        if (result.a() == 0) {
            Purchase.a purchasesResult = billingClient.f("subs");
            g querySuccess = purchasesResult.a();
            if (querySuccess.a() == 0) {
                onSubsSkuDetailsLoaded(purchasesResult, list);
            }
        } else {
            PreferenceHelper.setMemberLevel(context, 0);
            notifyResult(false, -5);
        }
    }

    private void onInAppSkuDetailsLoaded(Purchase.a purchasesResult, List<SkuDetails> list) {
        this.inAppSkuDetails = list;
        try {
            DebugLog.log("DCM", "=======>onLoadInAppSkuDetailSuccess=" + (list != null ? list.size() : 0));
            this.inAppMember = false;
            inAppPurchases = purchasesResult.b();

            if (list != null && list.size() > 0) {
                for (SkuDetails skuDetails : list) {
                    Purchase purchase = findPurchase(skuDetails.c(), true);
                    DebugLog.log("DCM", "===>sku=" + skuDetails.c() + "==>State=" + (purchase != null ? purchase.b() : "null"));
                    if (isPurchased(purchase)) {
                        DebugLog.log("DCM", "======>da save member");
                        PreferenceHelper.setMemberLevel(context, findMemberLevelForSku(context, skuDetails.c()));
                        inAppMember = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyResult(true, 1);
    }

    private void onSubsSkuDetailsLoaded(Purchase.a purchasesResult, List<SkuDetails> list) {
        this.subsSkuDetails = list;
        try {
            DebugLog.log("DCM", "=======>onLoadSkuDetailSuccess=" + (list != null ? list.size() : 0));
            this.subsMember = false;
            subsPurchases = purchasesResult.b();

            if (list != null && list.size() > 0) {
                for (SkuDetails skuDetails : list) {
                    Purchase purchase = findPurchase(skuDetails.c(), false);
                    DebugLog.log("DCM", "===>sku=" + skuDetails.c() + "==>State=" + (purchase != null ? purchase.b() : "null"));
                    if (isPurchased(purchase)) {
                        DebugLog.log("DCM", "======>da save member");
                        PreferenceHelper.setMemberLevel(context, findMemberLevelForSku(context, skuDetails.c()));
                        subsMember = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyResult(true, 1);
    }

    private j buildInAppQuery() {
        String[] skus = context.getResources().getStringArray(R.array.array_product_ids);
        List<String> skuList = new ArrayList<>(Arrays.asList(skus));
        // product ids after the first four are one-time purchases
        skuList = skuList.subList(4, skus.length);
        j.a skuDetailsParamsBuilder = j.c();
        skuDetailsParamsBuilder.b(skuList).c("inapp");
        return skuDetailsParamsBuilder.a();
    }

    private j buildSubsQuery() {
        String[] skus = context.getResources().getStringArray(R.array.array_product_ids);
        List<String> skuList = new ArrayList<>(Arrays.asList(skus));
        // the first four product ids are subscriptions
        skuList = skuList.subList(0, 4);
        j.a skuDetailsParamsBuilder = j.c();
        skuDetailsParamsBuilder.b(skuList).c("subs");
        return skuDetailsParamsBuilder.a();
    }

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

    public SkuDetails getInAppSkuDetails(String sku) {
        try {
            if (inAppSkuDetails != null && inAppSkuDetails.size() > 0) {
                for (SkuDetails skuDetails : inAppSkuDetails) {
                    if (skuDetails.c().equalsIgnoreCase(sku)) {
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
                    if (skuDetails.c().equalsIgnoreCase(sku)) {
                        return skuDetails;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Purchase findPurchase(String sku, boolean isInApp) {
        try {
            if (isInApp) {
                if (inAppPurchases != null && inAppPurchases.size() > 0) {
                    for (Purchase purchase : inAppPurchases) {
                        if (purchase != null && purchase.e().equalsIgnoreCase(sku)) {
                            return purchase;
                        }
                    }
                }
            } else {
                if (subsPurchases != null && subsPurchases.size() > 0) {
                    for (Purchase purchase : subsPurchases) {
                        if (purchase != null && purchase.e().equalsIgnoreCase(sku)) {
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

    public void consumePurchase(Purchase purchase, b listener) {
        try {
            if (billingClient != null && purchase.b() == 1 && !purchase.f()) {
                a consumeParams = a.b()
                        .b(purchase.c())
                        .a();
                billingClient.a(consumeParams, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPurchased(Purchase purchase) {
        return purchase != null && purchase.b() == 1;
    }

    public g launchBillingFlow(SkuDetails skuDetails) {
        try {
            if (billingClient != null) {
                f flowParams = f.e()
                        .b(skuDetails)
                        .a();

                return billingClient.d((Activity) context, flowParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void endConnection() {
        try {
            if (billingClient != null) {
                billingClient.b();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setResultListener(PurchaseListener listener) {
        this.resultListener = listener;
    }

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
