/*
 * Wraps the store's in-app billing service behind setup, buy and consume calls for the single
 * report product. startSetup binds the service and records in mSetupDone whether API version 3
 * supports in-app items. buyPI asks the service for a buy intent and launches it, keeping the
 * request code and listener so that handleActivityResult can route the store's answer back.
 * consume and its two wrappers hand a purchase token back to the store. mAsyncInProgress lets only
 * one buy flow run at a time. Buying and consuming use mService directly, and mService is set only
 * once the service connects.
 */
package com.evnetor.mobile.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

/**
 * Talks to the store's in-app billing service (API version 3) for the one product this app
 * sells, a report. Listeners are called on the main thread.
 */
public class IabHelper {
    /**
     * The negative codes mark failures raised on the app's side rather than by the store.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * These are the bundle and intent extra keys the billing service uses in its replies.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * This is the only product id the helper buys; buyPI always asks for it.
     */
    public static final String SKU_PI = "pi_report";

    static final String TAG = "IabHelper";

    boolean mDebugLog = false;
    boolean mSetupDone = false;
    /**
     * buyPI sets this, and it is cleared on each failure path there or when handleActivityResult
     * takes a matching result; mAsyncOperation names the running operation for the exception
     * message.
     */
    boolean mAsyncInProgress = false;
    String mAsyncOperation = "";

    Context mContext;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * consumeAsync posts its listener calls here, so they run on the main thread even though the
     * consume itself runs on a worker thread.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * buyPI saves these only after the buy intent is obtained; handleActivityResult answers only
     * for this code, and only while the listener is set.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context ctx) {
        // The application context outlives any single activity, so the service binding made with
        // it is not tied to one screen.
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** True once setup has connected to the store and in-app billing is supported. */
    public boolean isLaunced() {
        return mSetupDone;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // This runs when binding succeeds; the check asks whether API version 3 supports
                // the inapp item type for this package.
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    // Any code other than 0 leaves setup not done but still reaches the listener
                    // with that code; for example, 3 gives "In-app billing is not supported."
                    mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                    listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "In-app billing is not supported."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // mSetupDone is left as it was; only the service reference is dropped.
                mService = null;
            }
        };
        // This is an explicit bind to the store package. When bindService returns false, the
        // connection callback is not called, so the listener is told here with code 3 instead.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Starts the store's buy flow for a report. The store's answer arrives through the activity's
     * onActivityResult, which must pass it to handleActivityResult.
     */
    public void buyPI(Activity act, int requestCode, OnIabPurchaseFinishedListener listener, String developerPayload)
            throws IabAsyncInProgressException {
        // A second buy while one is still waiting for its result is refused before any state
        // changes.
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start buyPI because " + mAsyncOperation + " is in progress.");
        }
        mAsyncInProgress = true;
        mAsyncOperation = "buyPI";
        try {
            // The call uses API version 3, and developerPayload is passed through to the store
            // with the purchase request.
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), SKU_PI, ITEM_TYPE_INAPP, developerPayload);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            // A refusing code ends the operation at once: the flag is cleared, and the listener
            // gets the store's code with no purchase.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                mAsyncInProgress = false;
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // These are stored before launching, so that a result arriving for requestCode finds
            // its listener; the zero masks leave the buy intent's flags unchanged.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            mAsyncInProgress = false;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            mAsyncInProgress = false;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the store's result for the buy flow's request code and reports it to the purchase
     * listener. Returns false for any other request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other codes, or a second result after the listener was taken, are left to
        // the caller.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        // The listener is taken and cleared before it is called, so each buy flow reports at most
        // once.
        mAsyncInProgress = false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing response code counts as 0, so success then rests on resultCode and on the
        // purchase data being present.
        int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        logDebug("Purchase result " + resultCode + ", response " + response);
        // All three conditions must hold; the purchase JSON is parsed into a Purchase, and a parse
        // failure is reported as a bad response.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
            try {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else {
            // For example, RESULT_CANCELED with response 0 reports IABHELPER_USER_CANCELLED
            // (-1005), while a nonzero store code such as 3 is passed through as is.
            listener.onIabPurchaseFinished(new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_USER_CANCELLED, "Purchase was not completed."), null);
        }
        return true;
    }

    /** Consumes the purchase off the main thread and reports back on it. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // consume makes a blocking call to the service, so it runs on a new thread, and the result
        // is posted back to the main looper for the listener.
        new Thread(() -> {
            IabResult result = consume(purchase.getToken());
            mMainHandler.post(() -> listener.onConsumeFinished(purchase, result));
        }).start();
    }

    /** Consumes the given token at once; true when the store accepted it. */
    public boolean test(String token) {
        // Unlike consumeAsync, this blocks the calling thread until the service answers.
        return consume(token).isSuccess();
    }

    /**
     * consumeAsync and test both use this. Response 0 is success; any other code is returned with
     * a message naming the token, and a RemoteException becomes IABHELPER_REMOTE_EXCEPTION.
     */
    IabResult consume(String token) {
        try {
            int response = mService.consumePurchase(3, mContext.getPackageName(), token);
            logDebug("Consume " + token + ": " + response);
            return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume." : "Error consuming token " + token);
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming token " + token);
        }
    }

    /**
     * Messages are dropped unless enableDebugLogging(true) was called.
     */
    void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
