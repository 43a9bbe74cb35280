// Stand-in for Play Billing's SkuDetails: one in-app product of the catalog a run or test sets
// through BillingClient.addProduct.
package com.android.billingclient.api;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;

public final class SkuDetails {
	private final String mSku;
	private final long mPriceAmountMicros;
	private final String mPriceCurrencyCode;
	private final String mPrice;

	SkuDetails(String sku, long priceAmountMicros, String priceCurrencyCode) {
		mSku = sku;
		mPriceAmountMicros = priceAmountMicros;
		mPriceCurrencyCode = priceCurrencyCode;
		final NumberFormat format = NumberFormat.getCurrencyInstance();
		format.setCurrency(Currency.getInstance(priceCurrencyCode));
		// The price text is formatted locally from the micros, unlike Play Billing, where it comes
		// from the store; for example, 1990000 micros in USD reads $1.99 under a US locale.
		mPrice = format.format(BigDecimal.valueOf(priceAmountMicros, 6));
	}

	public String getSku() {
		return mSku;
	}

	public long getPriceAmountMicros() {
		return mPriceAmountMicros;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getPriceCurrencyCode() {
		return mPriceCurrencyCode;
	}
}
