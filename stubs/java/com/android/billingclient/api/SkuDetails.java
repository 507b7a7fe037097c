// Stand-in for Play Billing 3.x's SkuDetails (com.android.billingclient.api): a product's details
// from its JSON; the stand-in billing client knows only the product id, no price.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }
}
