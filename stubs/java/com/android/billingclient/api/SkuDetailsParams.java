// Stand-in for Play Billing's SkuDetailsParams: the SKUs and the SKU type of a product query.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {
	final List<String> mSkusList;
	final String mSkuType;

	private SkuDetailsParams(List<String> skusList, String skuType) {
		mSkusList = skusList;
		mSkuType = skuType;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private List<String> mSkusList = new ArrayList<>();
		private String mSkuType;

		public Builder setSkusList(List<String> skusList) {
			mSkusList = new ArrayList<>(skusList);
			return this;
		}

		public Builder setType(String type) {
			mSkuType = type;
			return this;
		}

		/**
		 * Builds even with no SKU type set; Play Billing's build throws IllegalArgumentException
		 * instead.
		 */
		public SkuDetailsParams build() {
			return new SkuDetailsParams(mSkusList, mSkuType);
		}
	}
}
