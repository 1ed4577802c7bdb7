package com.zenritra.billing;

/**
 * Exception carrying the result of a failed in-app billing operation.
 */
public class GoogleIapException extends Exception {
    GoogleIapResult mResult;

    public GoogleIapException(GoogleIapResult r) {
        this(r, null);
    }
    public GoogleIapException(int response, String message) {
        this(new GoogleIapResult(response, message));
    }
    public GoogleIapException(GoogleIapResult r, Exception cause) {
        // The message comes from the result, so r must not be null.
        super(r.getMessage(), cause);
        mResult = r;
    }
    public GoogleIapException(int response, String message, Exception cause) {
        this(new GoogleIapResult(response, message), cause);
    }

    /** Returns the billing result object */
    public GoogleIapResult getResult() { return mResult; }
}
