/*
 * Stand-in for Amazon's in-app purchasing v1: the receipt of a purchase that went through.
 */
package com.amazon.inapp.purchasing;

public class Receipt {
	private final String sku;
	private final Item.ItemType itemType;
	private final String purchaseToken;

	public Receipt(String sku, Item.ItemType itemType, String purchaseToken) {
		this.sku = sku;
		this.itemType = itemType;
		this.purchaseToken = purchaseToken;
	}

	public String getSku() {
		return sku;
	}

	public Item.ItemType getItemType() {
		return itemType;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
