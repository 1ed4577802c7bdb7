/*
 * Stand-in for Amazon's in-app purchasing v1: an observer that ignores every answer until a subclass
 * overrides the one it wants.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public class BasePurchasingObserver extends PurchasingObserver {
	public BasePurchasingObserver(Context context) {
		super(context);
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
	}
}
