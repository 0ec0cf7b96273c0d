package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the store's side of in-app billing, the service that bindService reaches. It answers
 * unpaid: the buy screen it hands out returns no purchase. Only a test's own setPaid(true) makes
 * the buy screen return a purchase with a fresh token and the given developer payload.
 * consumePurchase accepts each issued token once and answers "item not owned" otherwise.
 * The buy screen's result is the extras of the intent that BUY_INTENT starts.
 */
public class StoreBillingService extends IInAppBillingService.Stub {

    public static final String ACTION_BUY = "com.android.vending.billing.BUY";
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Set<String> owned = Collections.synchronizedSet(new HashSet<String>());
    private boolean paid;

    public StoreBillingService(Context context) {
        this.context = context;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent buyScreen = new Intent(ACTION_BUY).setPackage("com.android.vending");
        if (paid) {
            String token = UUID.randomUUID().toString();
            try {
                buyScreen.putExtra("INAPP_PURCHASE_DATA", new JSONObject().put("packageName", packageName)
                        .put("productId", sku).put("purchaseToken", token)
                        .put("developerPayload", developerPayload).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            owned.add(token);
        }
        buyScreen.putExtra("RESPONSE_CODE", paid ? RESULT_OK : RESULT_USER_CANCELED);
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buyScreen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
