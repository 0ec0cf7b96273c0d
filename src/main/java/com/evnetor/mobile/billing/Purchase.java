package com.evnetor.mobile.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its purchase data JSON, which holds productId,
 * purchaseToken and developerPayload.
 */
public class Purchase {
    String mToken;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mToken = new JSONObject(jsonPurchaseInfo).getString("purchaseToken");
    }

    public String getToken() { return mToken; }
}
