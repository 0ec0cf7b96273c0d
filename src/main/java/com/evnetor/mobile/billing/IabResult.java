package com.evnetor.mobile.billing;

/**
 * The outcome of an in-app billing operation: the store's response code and a message. Code 0
 * (IabHelper.BILLING_RESPONSE_RESULT_OK) is success.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() { return mMessage; }

    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
}
