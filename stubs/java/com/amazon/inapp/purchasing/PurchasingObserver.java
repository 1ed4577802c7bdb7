/*
 * Stand-in for Amazon's in-app purchasing v1 (no registry serves it): the observer that the store's
 * answers are handed to.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class PurchasingObserver {
	private final Context context;

	public PurchasingObserver(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public abstract void onPurchaseResponse(PurchaseResponse purchaseResponse);
}
