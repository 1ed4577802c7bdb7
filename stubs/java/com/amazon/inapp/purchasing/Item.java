/*
 * Stand-in for Amazon's in-app purchasing v1: the kinds of item the store sells.
 */
package com.amazon.inapp.purchasing;

public final class Item {
	public enum ItemType { CONSUMABLE, ENTITLED, SUBSCRIPTION }

	private Item() {
	}
}
