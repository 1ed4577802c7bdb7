package com.zenritra.billing;

/**
 * Result of an in-app billing operation: the store's response code and a message.
 * Response 0 is success, 1 the user cancelled; anything else is a failure.
 */
public class GoogleIapResult {
    int mResponse;
    String mMessage;

    public GoogleIapResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }
    public int getResponse() { return mResponse; }
    public String getMessage() { return mMessage; }
    /**
     * Only response 0 succeeds; a cancel (1) counts as a failure too.
     */
    public boolean isSuccess() { return mResponse == 0; }
    public boolean isFailure() { return !isSuccess(); }
    public String toString() { return "GoogleIapResult: " + getMessage() + " (response " + mResponse + ")"; }
}
