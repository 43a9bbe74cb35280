// Stand-in for Play Billing's BillingClient: a store whose catalog a run or test sets through
// addProduct, and whose payment screen answers unpaid unless a test's own call to
// setNextPurchasePaid(true) marks the next purchase paid. Answers come through the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BillingClient {
	private static final String TAG = "Billing";

	/** The in-app products on sale, by SKU. Set through addProduct. */
	private static final Map<String, SkuDetails> sCatalog = new LinkedHashMap<>();
	/** Whether the person on the payment screen pays the next purchase. Set through setNextPurchasePaid. */
	private static boolean sNextPurchasePaid = false;

	private final Context mContext;
	private final PurchasesUpdatedListener mPurchasesUpdatedListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final SecureRandom mRandom = new SecureRandom();
	/** The purchases made through this client and not consumed, by purchase token. */
	private final Map<String, Purchase> mPurchases = new LinkedHashMap<>();
	private boolean mReady = false;
	private boolean mEnded = false;

	public @interface BillingResponseCode {
		int SERVICE_TIMEOUT = -3;
		int FEATURE_NOT_SUPPORTED = -2;
		int SERVICE_DISCONNECTED = -1;
		int OK = 0;
		int USER_CANCELED = 1;
		int SERVICE_UNAVAILABLE = 2;
		int BILLING_UNAVAILABLE = 3;
		int ITEM_UNAVAILABLE = 4;
		int DEVELOPER_ERROR = 5;
		int ERROR = 6;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	public @interface SkuType {
		String INAPP = "inapp";
	}

	/**
	 * Input: puts an in-app product on sale, or replaces the one with the same SKU.
	 */
	public static void addProduct(String sku, long priceMicros, String currencyCode) {
		sCatalog.put(sku, new SkuDetails(sku, priceMicros, currencyCode));
		Log.d(TAG, "addProduct: " + sku + " " + priceMicros + " " + currencyCode);
	}

	/**
	 * Input: whether the person on the payment screen pays the next purchase (default false: they
	 * cancel). The purchase flow it applies to sets it back to false.
	 */
	public static void setNextPurchasePaid(boolean paid) {
		sNextPurchasePaid = paid;
		Log.d(TAG, "setNextPurchasePaid: " + paid);
	}

	private BillingClient(Context context, PurchasesUpdatedListener listener) {
		mContext = context;
		mPurchasesUpdatedListener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	public static final class Builder {
		private final Context mContext;
		private PurchasesUpdatedListener mListener;

		private Builder(Context context) {
			mContext = context;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			mListener = listener;
			return this;
		}

		/**
		 * The call is ignored in this stub; Play Billing's build() throws unless
		 * enablePendingPurchases was called.
		 */
		public Builder enablePendingPurchases() {
			return this;
		}

		/**
		 * Builds even with no listener set, while Play Billing's build() throws on a null
		 * listener; here a missing listener shows up only when launchBillingFlow answers.
		 */
		public BillingClient build() {
			return new BillingClient(mContext, mListener);
		}
	}

	public void startConnection(final BillingClientStateListener listener) {
		Log.d(TAG, "startConnection");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mEnded)
					return;
				mReady = true;
				Log.d(TAG, "connected");
				listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
			}
		});
	}

	public void endConnection() {
		Log.d(TAG, "endConnection");
		mReady = false;
		mEnded = true;
	}

	public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
		final List<String> skus = new ArrayList<>(params.mSkusList);
		final String type = params.mSkuType;
		post(new Runnable() {
			@Override
			public void run() {
				if (!mReady) {
					listener.onSkuDetailsResponse(disconnected(), null);
					return;
				}
				final List<SkuDetails> found = new ArrayList<>();
				if (SkuType.INAPP.equals(type)) {
					for (final String sku : skus) {
						final SkuDetails details = sCatalog.get(sku);
						if (details != null)
							found.add(details);
					}
				}
				Log.d(TAG, "querySkuDetails: type=" + type + " skus=" + skus + " found=" + found.size());
				listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
			}
		});
	}

	/**
	 * Shows the payment screen. Its outcome reaches the PurchasesUpdatedListener later: OK with the
	 * new purchase if the person pays, USER_CANCELED otherwise.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!mReady)
			return disconnected();
		final String sku = params.mSkuDetails.getSku();
		Log.d(TAG, "launchBillingFlow: sku=" + sku);
		post(new Runnable() {
			@Override
			public void run() {
				if (isOwned(sku)) {
					Log.d(TAG, "item already owned: sku=" + sku);
					mPurchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned."), null);
					return;
				}
				final boolean paid = sNextPurchasePaid;
				sNextPurchasePaid = false;
				if (!paid) {
					Log.d(TAG, "purchase canceled: sku=" + sku);
					mPurchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled."), null);
					return;
				}
				final Purchase purchase = newPurchase(sku);
				mPurchases.put(purchase.getPurchaseToken(), purchase);
				Log.d(TAG, "purchase recorded: sku=" + sku + " orderId=" + purchase.getOrderId() + " token=" + purchase.getPurchaseToken());
				final List<Purchase> purchases = new ArrayList<>();
				purchases.add(purchase);
				mPurchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
			}
		});
		return result(BillingResponseCode.OK, "");
	}

	public Purchase.PurchasesResult queryPurchases(String skuType) {
		if (!mReady)
			return new Purchase.PurchasesResult(disconnected(), null);
		final List<Purchase> purchases = new ArrayList<>();
		if (SkuType.INAPP.equals(skuType))
			purchases.addAll(mPurchases.values());
		Log.d(TAG, "queryPurchases: type=" + skuType + " count=" + purchases.size());
		return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), purchases);
	}

	public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
		final String token = params.mPurchaseToken;
		post(new Runnable() {
			@Override
			public void run() {
				final BillingResult answer;
				if (!mReady)
					answer = disconnected();
				else if (mPurchases.remove(token) != null)
					answer = result(BillingResponseCode.OK, "");
				else
					answer = result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token.");
				Log.d(TAG, "consume: token=" + token + " result=" + answer.getResponseCode());
				listener.onConsumeResponse(answer, token);
			}
		});
	}

	public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
		final String token = params.mPurchaseToken;
		post(new Runnable() {
			@Override
			public void run() {
				final BillingResult answer;
				final Purchase purchase = mPurchases.get(token);
				if (!mReady) {
					answer = disconnected();
				} else if (purchase == null) {
					answer = result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token.");
				} else {
					mPurchases.put(token, acknowledged(purchase));
					answer = result(BillingResponseCode.OK, "");
				}
				Log.d(TAG, "acknowledge: token=" + token + " result=" + answer.getResponseCode());
				listener.onAcknowledgePurchaseResponse(answer);
			}
		});
	}

	/** Posts an answer through the main looper; once the connection has ended, no answer comes. */
	private void post(final Runnable answer) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mEnded)
					answer.run();
			}
		});
	}

	private boolean isOwned(String sku) {
		for (final Purchase purchase : mPurchases.values()) {
			if (sku.equals(purchase.getSku()))
				return true;
		}
		return false;
	}

	/**
	 * A paid purchase. Its signature is random bytes: without the store's private key no valid
	 * signature can be made.
	 */
	private Purchase newPurchase(String sku) {
		final byte[] token = new byte[24];
		mRandom.nextBytes(token);
		final byte[] signature = new byte[256];
		mRandom.nextBytes(signature);
		final String orderId = String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d", mRandom.nextInt(10000),
				mRandom.nextInt(10000), mRandom.nextInt(10000), mRandom.nextInt(100000));
		try {
			final JSONObject json = new JSONObject();
			json.put("orderId", orderId);
			json.put("packageName", mContext.getPackageName());
			json.put("productId", sku);
			json.put("purchaseTime", System.currentTimeMillis());
			json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
			json.put("purchaseToken", Base64.encodeToString(token, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
			json.put("acknowledged", false);
			return new Purchase(json.toString(), Base64.encodeToString(signature, Base64.NO_WRAP));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Purchase acknowledged(Purchase purchase) {
		try {
			final JSONObject json = new JSONObject(purchase.getOriginalJson());
			json.put("acknowledged", true);
			return new Purchase(json.toString(), purchase.getSignature());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static BillingResult disconnected() {
		return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected.");
	}

	private static BillingResult result(int responseCode, String debugMessage) {
		return new BillingResult(responseCode, debugMessage);
	}
}
