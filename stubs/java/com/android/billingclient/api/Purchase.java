// Stand-in for Play Billing's Purchase: a purchase as its JSON and its signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final JSONObject mParsedJson;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mParsedJson = new JSONObject(jsonPurchaseInfo);
	}

	public String getSku() {
		return mParsedJson.optString("productId");
	}

	public String getOrderId() {
		return mParsedJson.optString("orderId");
	}

	public String getPurchaseToken() {
		return mParsedJson.optString("purchaseToken");
	}

	public int getPurchaseState() {
		// The JSON value is returned unchanged, whereas Play Billing maps the store's raw purchase
		// state onto these PurchaseState constants.
		return mParsedJson.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
	}

	public boolean isAcknowledged() {
		return mParsedJson.optBoolean("acknowledged");
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public @interface PurchaseState {
		int UNSPECIFIED_STATE = 0;
		int PURCHASED = 1;
		int PENDING = 2;
	}

	public static class PurchasesResult {
		private final BillingResult mBillingResult;
		private final List<Purchase> mPurchaseList;

		PurchasesResult(BillingResult billingResult, List<Purchase> purchaseList) {
			mBillingResult = billingResult;
			mPurchaseList = purchaseList;
		}

		public int getResponseCode() {
			return mBillingResult.getResponseCode();
		}

		public List<Purchase> getPurchasesList() {
			return mPurchaseList;
		}
	}
}
