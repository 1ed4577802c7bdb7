/*
 * Stand-in for Google Analytics v2's e-commerce Transaction, which no registry serves: the
 * transaction and its items as the SDK builds them.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Transaction {
	private final String id;
	private final long totalCostInMicros;
	private final String affiliation;
	private final long shippingCostInMicros;
	private final List<Item> items = new ArrayList<Item>();

	private Transaction(Builder builder) {
		id = builder.id;
		totalCostInMicros = builder.totalCostInMicros;
		affiliation = builder.affiliation;
		shippingCostInMicros = builder.shippingCostInMicros;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	@Override
	public String toString() {
		return id + " " + affiliation + " " + totalCostInMicros + " (shipping " + shippingCostInMicros + ") " + items;
	}

	public static class Builder {
		private final String id;
		private final long totalCostInMicros;
		private String affiliation;
		private long shippingCostInMicros;

		public Builder(String transactionId, long totalCostInMicros) {
			this.id = transactionId;
			this.totalCostInMicros = totalCostInMicros;
		}

		public Builder setAffiliation(String affiliation) {
			this.affiliation = affiliation;
			return this;
		}

		public Builder setShippingCostInMicros(long shippingCostInMicros) {
			this.shippingCostInMicros = shippingCostInMicros;
			return this;
		}

		public Transaction build() {
			return new Transaction(this);
		}
	}

	public static class Item {
		private final String sku;
		private final String name;
		private final long priceInMicros;
		private final long quantity;
		private String category;

		private Item(String sku, String name, long priceInMicros, long quantity) {
			this.sku = sku;
			this.name = name;
			this.priceInMicros = priceInMicros;
			this.quantity = quantity;
		}

		@Override
		public String toString() {
			return sku + " " + name + " " + category + " " + priceInMicros + " x" + quantity;
		}

		public static class Builder {
			private final Item item;

			public Builder(String sku, String name, long priceInMicros, long quantity) {
				item = new Item(sku, name, priceInMicros, quantity);
			}

			public Builder setProductCategory(String category) {
				item.category = category;
				return this;
			}

			public Item build() {
				return item;
			}
		}
	}
}
