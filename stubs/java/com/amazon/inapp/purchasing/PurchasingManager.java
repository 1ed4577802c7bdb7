/*
 * Stand-in for Amazon's in-app purchasing v1 and its store, which are not here. The store answers
 * every purchase as not paid (FAILED); only a test's own call to allowNextPurchaseForTest lets the
 * next one go through as a subscription.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class PurchasingManager {
	private static PurchasingObserver observer;
	private static String userId;
	private static boolean nextPurchaseAllowed;

	private PurchasingManager() {
	}

	public static void registerObserver(PurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
	}

	public static String initiateGetUserIdRequest() {
		if (userId == null)
			userId = "amazon-user-" + UUID.randomUUID();
		return UUID.randomUUID().toString();
	}

	public static String initiatePurchaseRequest(final String sku) {
		final String requestId = UUID.randomUUID().toString();
		final PurchaseResponse response;
		if (nextPurchaseAllowed) {
			nextPurchaseAllowed = false;
			response = new PurchaseResponse(requestId, userId, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
					new Receipt(sku, Item.ItemType.SUBSCRIPTION, UUID.randomUUID().toString()));
		} else {
			response = new PurchaseResponse(requestId, userId, PurchaseResponse.PurchaseRequestStatus.FAILED, null);
		}
		final PurchasingObserver target = observer;
		if (target != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					target.onPurchaseResponse(response);
				}
			});
		}
		return requestId;
	}

	/** A test's own call: the next purchase goes through. */
	public static void allowNextPurchaseForTest() {
		nextPurchaseAllowed = true;
	}
}
