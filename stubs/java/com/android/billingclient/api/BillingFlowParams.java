// Stand-in for Play Billing's BillingFlowParams: the product a purchase flow sells.
package com.android.billingclient.api;

public final class BillingFlowParams {
	final SkuDetails mSkuDetails;

	private BillingFlowParams(SkuDetails skuDetails) {
		mSkuDetails = skuDetails;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private SkuDetails mSkuDetails;

		public Builder setSkuDetails(SkuDetails skuDetails) {
			mSkuDetails = skuDetails;
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams(mSkuDetails);
		}
	}
}
