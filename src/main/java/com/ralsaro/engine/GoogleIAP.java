/*
 * Bridges the engine to Google Play Billing through a BillingManager that calls back into this
 * object. onCreate builds the manager and stores the SKU list. When setup finishes, SKU details
 * are queried and cached as FeaturePrice entries, along with the first currency seen; purchase and
 * getIAPValue look items up in that cache, so a purchase made before the details arrive only logs
 * an error. Purchase updates are deduplicated by order ID, reported to native code, then consumed
 * or acknowledged, and owned non-consumables feed isPurchased. Failures are reported under the
 * name of the last purchase started.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.example.billingmodule.billing.BillingManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoogleIAP implements IAPHandler, BillingManager.BillingUpdatesListener {
	private final static String TAG = "Billing";
	/**
	 * Filled with each purchased non-consumable in bmOnPurchasesUpdated, acknowledged before or
	 * not. isPurchased reads it.
	 */
	private Set<String> mOwnedNonConsumableSKUs;
	/**
	 * Order IDs already reported to native code. The set starts empty for each instance, so the
	 * first update after construction reports every PURCHASED order as new, and later updates with
	 * the same order ID report nothing.
	 */
	private Set<String> mOrderIDs;
	private List<String> mSkusList;
	private Activity mActivity;
	private List<FeaturePrice> mPrices = new ArrayList<FeaturePrice>();
	private String mCurrency = "";
	private String mBase64PublicKey = "";
	private BillingManager mBillingManager;
	private String mLastPurchase =  "unknown";
	/**
	 * SKUs that are consumed after purchase; isConsumable scans this array, so it must not be
	 * null.
	 */
	private String [] mConsumables;

	/**
	 * Cache entry pairing a SKU id with its price in currency units and the SkuDetails needed to
	 * start its purchase flow.
	 */
	private class FeaturePrice {

		private final String name;
		private final float price;
		private final SkuDetails skuDetails;

		public FeaturePrice(String name, float price, SkuDetails skuDetails) {
			this.name = name;
			this.price = price;
			this.skuDetails = skuDetails;
		}

		public final String getName() {
			return name;
		}

		public float getPrice() {
			return price;
		}

		public SkuDetails getSkuDetails() {
			return skuDetails;
		}
	}

	public GoogleIAP(Activity activity, String[] consumables, String base64key) {
		mOwnedNonConsumableSKUs = new HashSet<>();
		mOrderIDs = new HashSet<>();
		mActivity = activity;
		mBase64PublicKey = base64key;
		mConsumables=consumables;
	}
	
	/**
	 * Exact, case-sensitive match against the consumables array, using one linear scan per call.
	 */
	private boolean isConsumable(String sku) {
		for (final String consumable : mConsumables) {
			if (sku.equals(consumable))
				return true;
		}
		return false;
	}

	@Override
	public void onCreate(Context context, String[] skus) {
		mBillingManager = new BillingManager(mActivity, this, mBase64PublicKey);
		mSkusList = Arrays.asList(skus);
	}

	@Override
	public void onResume() {
		// Refreshes purchases on each resume, but only once the billing client reports OK; before
		// setup, or after a failed connection, nothing is queried.
		if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponseCode.OK) {
			mBillingManager.queryPurchases();
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
		if (mBillingManager != null) {
			mBillingManager.destroy();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void purchase(String name) throws Throwable {
		if(mBillingManager == null){
			Log.e(TAG, "[purchase]: mBillingManager is null");
			return;
		}
		// Items are matched by SKU id against the cached details, so names missing from the
		// onCreate list, or not yet returned by the query, fall through to the error log.
		// mLastPurchase is set before the flow starts so that bmOnPurchaseFailed can name the
		// item.
		for (final FeaturePrice feature : mPrices) {
			if (name.equals(feature.getName())) {
				mLastPurchase = feature.getName();
				mBillingManager.initiatePurchaseFlow(feature.getSkuDetails(), BillingClient.SkuType.INAPP);
				return;
			}
		}
		Log.e(TAG, "[purchase]: feature not found: " + name + " mPrices.size() = " + mPrices.size());
	}

	@Override
	public void restorePurchases() {
		if (mBillingManager != null) {
			mBillingManager.queryPurchases();
		}
	}

	@Override
	public boolean isPurchased(String name) {
		// Consumables never count as owned, even if their SKU is in the owned set.
		if(isConsumable(name)) return false;
		for (final String feature : mOwnedNonConsumableSKUs) {
			if (name.equals(feature)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public float getIAPValue(String name) {
		// Returns 0 for any name not in the cache, which includes every name before the SKU query
		// has answered.
		try {
			for (final FeaturePrice feature : mPrices) {
				if (name.equals(feature.getName())) {
					return feature.getPrice();
				}
			}
		} catch (Exception ignored) {
		}
		return 0.0f;
	}

	@Override
	public String getCurrency() {
		return mCurrency;
	}

	@Override
	public void bmOnBillingClientSetupFinished() {
		// Queries the SKUs passed to onCreate; an error code or an empty list leaves the cache
		// unchanged.
		mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, mSkusList, new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
				final int responseCode = billingResult.getResponseCode();
				Log.d(TAG, "querySkuDetailsAsync result: " + billingResult.getDebugMessage() + " " + responseCode + " skuDetailsList.size(): " + (skuDetailsList != null ? skuDetailsList.size(): -1));
				if (responseCode != BillingClient.BillingResponseCode.OK) {
					Log.w(TAG, "Unsuccessful query for type: " + BillingClient.SkuType.INAPP + ". Error code: " + responseCode + " (" + billingResult.getDebugMessage() + ")");
				} else if (skuDetailsList != null && skuDetailsList.size() > 0) {
					for (SkuDetails skuDetails : skuDetailsList) {
						final String sku = skuDetails.getSku();
						// The price comes from micros, for example 990000 / 1000000 gives 0.99.
						final float price = skuDetails.getPriceAmountMicros() / 1000000f;
						Log.d(TAG, "NEW sku, name: " + sku  + " price: " + skuDetails.getPrice());
						addPriceItem(sku, price, skuDetails);
						// Only the first SKU's currency code is kept, so the engine gets one
						// currency for all prices.
						if (mCurrency.length() == 0)
							mCurrency = skuDetails.getPriceCurrencyCode();
					}
				} else {
					Log.d(TAG, "querySkuDetailsAsync");
				}
			}
		});
	}

	@Override
	public void bmOnConsumeFinished(String purchaseToken, int result) {
		Log.d(TAG, "Consumption finished. Purchase: " + purchaseToken + ", result: " + result);

		// This only logs the outcome; the grant was already sent to native code in
		// bmOnPurchasesUpdated before consumeAsync was called.
		if (mBillingManager == null) {
			return;
		}

		if (result == BillingClient.BillingResponseCode.OK) {
			Log.d(TAG, "Consumption successful. Provisioning.");
		} else {
			Log.w(TAG, "Error while consuming: " + result);
		}
		Log.d(TAG, "End consumption flow.");
	}

	@Override
	public void bmOnAcknowledgeNonConsumableAsyncFinished(String purchaseToken, int result) {
		Log.d(TAG, "acknowledgePurchase finished. Purchase: " + purchaseToken + ", result: " + result);

		// Like consumption, acknowledgment only logs its result.
		if (mBillingManager == null) {
			return;
		}

		if (result == BillingClient.BillingResponseCode.OK) {
			Log.d(TAG, "Acknowledge successful. Provisioning.");
		} else {
			Log.w(TAG, "Error while acknowledging: " + result);
		}
		Log.d(TAG, "End acknoweledge flow.");
	}

	@Override
	public void bmOnPurchasesUpdated(List<Purchase> purchases) {
		String skus="";
		final int forLen = purchases.size();
		int i = 0;
		// already becomes true once any order in this batch is new; skus gathers every
		// non-PURCHASED SKU, joined by ***, for the log only.
		boolean already=false;
		for (final Purchase purchase : purchases) {
			i++;
			final String sku = purchase.getSku();
			if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				final String orderId = purchase.getOrderId();
				final boolean found = mOrderIDs.contains(orderId);
				Log.d(TAG, "purchased: [" + i + " / " + forLen + "] ->" + "sku: " + sku + " repeated: " + found);

				// A new order ID is recorded first, then logged to analytics and sent to
				// nativePurchaseSucceeded, so each order is granted once even when the same update
				// arrives again.
				if (!found) {
					mOrderIDs.add(orderId);
					EngineActivity.gaLogEvent("android_iap_purchase_succeeded", sku, "", 0);
					Log.d(TAG, "before nativePurchaseSucceeded() (sku = " + sku + ")");
					EngineActivity.nativePurchaseSucceeded(sku, 0);
					Log.d(TAG, "after nativePurchaseSucceeded()");
					already=true;
				}
				// Only unacknowledged purchases are consumed or acknowledged. The continue keeps a
				// consumable that is being consumed out of the owned set, while non-consumables
				// fall through and are added.
				if (!purchase.isAcknowledged()) {
					if(isConsumable(sku))
					{
						Log.d(TAG,"Purchase is consumable: "+sku);
						mBillingManager.consumeAsync(purchase.getPurchaseToken());
						continue;
					}
					mBillingManager.acknowledgeNonConsumableAsync(purchase.getPurchaseToken());
				}
				mOwnedNonConsumableSKUs.add(sku);
			} else {
				Log.d(TAG, "purchased (PENDING): [" + i + " / " + forLen + "] ->" + "sku: " + sku);
				skus+="***"+sku;
			}
		}
		// Pending is reported when the list holds a purchase that is not PURCHASED and no new
		// order was reported.
		if (skus.isEmpty() == false && already==false) {
			Log.d(TAG,"before nativePurchasePending() (skus = "+skus+")");
			EngineActivity.nativePurchasePending(0);
			Log.d(TAG,"after nativePurchasePending()");
		}
	}

	@Override
	public void bmOnPurchaseFailed(int resultcode) {
		Log.d(TAG, "before nativePurchaseFailed() BillingResponseCode resultcode = " + resultcode);

		String resultname;
		// The code is mapped to a name only for the analytics event, and unlisted codes become
		// unknown; the native call receives just the item name.
		switch (resultcode) {
			case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
				resultname = "SERVICE_TIMEOUT";
				break;
			case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
				resultname = "FEATURE_NOT_SUPPORTED";
				break;
			case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
				resultname = "SERVICE_DISCONNECTED";
				break;
			case BillingClient.BillingResponseCode.OK:
				resultname = "OK";
				break;
			case BillingClient.BillingResponseCode.USER_CANCELED:
				resultname = "USER_CANCELED";
				break;
			case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
				resultname = "SERVICE_UNAVAILABLE";
				break;
			case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
				resultname = "BILLING_UNAVAILABLE";
				break;
			case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
				resultname = "ITEM_UNAVAILABLE";
				break;
			case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
				resultname = "DEVELOPER_ERROR";
				break;
			case BillingClient.BillingResponseCode.ERROR:
				resultname = "ERROR";
				break;
			case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
				resultname = "ITEM_ALREADY_OWNED";
				break;
			case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
				resultname = "ITEM_NOT_OWNED";
				break;
			default:
				resultname = "unknown";
		}
		EngineActivity.gaLogEvent("android_iap_purchase_failed", mLastPurchase, resultname + "(" + resultcode + ")", 0);
		EngineActivity.nativePurchaseFailed(mLastPurchase, 0);
		// Reset so that a later failure without a new purchase() call is not charged to this item.
		mLastPurchase =  "unknown";
		Log.d(TAG, "after nativePurchaseFailed()");
	}

	/**
	 * Keeps the first entry per SKU, so a repeated details query neither duplicates nor updates an
	 * existing price.
	 */
	private void addPriceItem(final String name, final float value, SkuDetails skuDetails) {
		boolean found = false;

		for (final FeaturePrice feature : mPrices) {
			if (name.equals(feature.getName())) {
				found = true;
				break;
			}
		}
		if (!found) {
			mPrices.add(new FeaturePrice(name, value, skuDetails));
		}
	}

}
