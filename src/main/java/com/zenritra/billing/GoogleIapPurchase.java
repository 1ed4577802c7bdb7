package com.zenritra.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store answers it: its JSON and the store's signature of that JSON.
 */
public class GoogleIapPurchase {
    String mItemType;  // "inapp" or "subs"
    String mDeveloperPayload;
    /**
     * Kept exactly as received, because the store's signature covers this string.
     */
    String mOriginalJson;
    String mSignature;

    public GoogleIapPurchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        // Malformed JSON makes the constructor throw; a missing "developerPayload" reads as "".
        JSONObject o = new JSONObject(mOriginalJson);
        mDeveloperPayload = o.optString("developerPayload");
        mSignature = signature;
    }

    public String getItemType() { return mItemType; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }

    @Override
    public String toString() { return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson; }
}
