/*
 * Stand-in for the Google Play in-app billing helper and the store's billing service behind it,
 * which are not here. It starts no store screen: every purchase is answered on the main thread as
 * not paid (response 6), unless a test's own call to allowNextPurchaseForTest lets the next one
 * go through. Consuming an item bought through it succeeds.
 */
package com.zenritra.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleIapHelper {
    private static final String TAG = "GoogleIapHelper";
    private static boolean nextPurchaseAllowed;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private boolean setupDone;
    private boolean disposed;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(GoogleIapResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(GoogleIapResult result, GoogleIapPurchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(GoogleIapPurchase purchase, GoogleIapResult result);
    }

    public GoogleIapHelper(Context ctx) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        setupDone = true;
        listener.onIabSetupFinished(new GoogleIapResult(0, "Setup successful."));
    }

    public void dispose() {
        disposed = true;
    }

    public boolean subscriptionsSupported() {
        return true;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, "inapp", requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, "subs", requestCode, listener, extraData);
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData) {
        if (!setupDone || disposed)
            throw new IllegalStateException("Billing helper is not set up.");
        GoogleIapResult result;
        GoogleIapPurchase purchase = null;
        if (nextPurchaseAllowed) {
            nextPurchaseAllowed = false;
            try {
                JSONObject json = new JSONObject();
                json.put("orderId", UUID.randomUUID().toString());
                json.put("packageName", act.getPackageName());
                json.put("productId", sku);
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", 0);
                json.put("developerPayload", extraData == null ? "" : extraData);
                json.put("purchaseToken", UUID.randomUUID().toString());
                purchase = new GoogleIapPurchase(itemType, json.toString(), "");
                result = new GoogleIapResult(0, "Success");
            } catch (JSONException e) {
                result = new GoogleIapResult(6, "Error: " + e.getMessage());
            }
        } else {
            result = new GoogleIapResult(6, "Payment not received: the purchase of " + sku + " was not paid.");
        }
        if (debugLog)
            Log.d(TAG, "Purchase of " + sku + ": " + result);
        deliver(listener, result, purchase);
    }

    public void consumeAsync(final GoogleIapPurchase purchase, final OnConsumeFinishedListener listener) {
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, new GoogleIapResult(0, "Successful consume of sku"));
            }
        });
    }

    /** No store screen is started, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** A test's own call: the next purchase goes through. */
    public static void allowNextPurchaseForTest() {
        nextPurchaseAllowed = true;
    }

    private void deliver(final OnIabPurchaseFinishedListener listener, final GoogleIapResult result,
            final GoogleIapPurchase purchase) {
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }
}
