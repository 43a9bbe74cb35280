/*
 * Connects to Play Billing as soon as it is built, and once that first connection reports OK it
 * tells the listener and brings in the purchases already owned. Every later request goes through
 * executeServiceRequest, which runs it at once while mIsServiceConnected holds, or starts a new
 * connection and runs it only if that setup answers OK. Purchase results reach
 * handlePurchasesResult from two paths, the flow's onPurchasesUpdated and queryPurchases, and are
 * filtered there by signature before the listener sees them. After destroy the client is null and
 * every request is dropped.
 */
package com.example.billingmodule.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the Play Billing client for GoogleIAP: connects, queries products and purchases, starts
 * purchase flows, consumes and acknowledges. Only purchases whose signature verifies with the
 * app's base64 public key are passed on to the listener.
 */
public class BillingManager implements PurchasesUpdatedListener {
	private final static String TAG = "BillingManager";
	/**
	 * The key is read as an X.509-encoded RSA public key, and each signature is checked as SHA-1
	 * with RSA over the purchase's JSON in UTF-8.
	 */
	private final static String KEY_FACTORY_ALGORITHM = "RSA";
	private final static String SIGNATURE_ALGORITHM = "SHA1withRSA";

	/**
	 * The bm* callbacks, called on the main thread.
	 */
	public interface BillingUpdatesListener {
		/**
		 * Runs only after the connection started by the constructor answers OK; a reconnect made
		 * for a later request runs that request instead and does not call this.
		 */
		void bmOnBillingClientSetupFinished();

		void bmOnConsumeFinished(String token, int result);

		void bmOnAcknowledgeNonConsumableAsyncFinished(String token, int result);

		/**
		 * Holds only purchases whose signature verified, so it may be empty even when the store
		 * returned some.
		 */
		void bmOnPurchasesUpdated(List<Purchase> purchases);

		/**
		 * One call covers two cases: a purchase flow that could not start, and any purchase result
		 * that is not OK.
		 */
		void bmOnPurchaseFailed(int responseCode);
	}

	private final Activity mActivity;
	private final BillingUpdatesListener mBillingUpdatesListener;
	private final String mBase64PublicKey;
	/**
	 * Null after destroy; executeServiceRequest checks this before it touches the client.
	 */
	private BillingClient mBillingClient;
	/**
	 * Set true only by an OK setup, and false again on a disconnect or on destroy, so the next
	 * request after either starts a new connection.
	 */
	private boolean mIsServiceConnected = false;
	/**
	 * The response code of the last setup. Not OK until the first connection is up.
	 */
	private int mBillingClientResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;

	public BillingManager(Activity activity, final BillingUpdatesListener updatesListener, String base64PublicKey) {
		mActivity = activity;
		mBillingUpdatesListener = updatesListener;
		mBase64PublicKey = base64PublicKey;
		// Setting this object as the listener is what routes the outcome of each purchase flow
		// into onPurchasesUpdated.
		mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();

		Log.d(TAG, "Starting setup.");
		// Once connected, the listener hears of it, and purchases made while the app was away are
		// brought in.
		startServiceConnection(new Runnable() {
			@Override
			public void run() {
				mBillingUpdatesListener.bmOnBillingClientSetupFinished();
				Log.d(TAG, "Setup successful. Querying inventory.");
				queryPurchases();
			}
		});
	}

	public int getBillingClientResponseCode() {
		return mBillingClientResponseCode;
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		Log.d(TAG, "onPurchasesUpdated: " + billingResult.getResponseCode() + " (" + billingResult.getDebugMessage() + ")");
		handlePurchasesResult(billingResult.getResponseCode(), purchases);
	}

	/**
	 * Asks for in-app products only, and reads the owned purchases from the client's synchronous
	 * answer.
	 */
	public void queryPurchases() {
		executeServiceRequest(new Runnable() {
			@Override
			public void run() {
				final Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
				Log.d(TAG, "queryPurchases: " + result.getResponseCode());
				handlePurchasesResult(result.getResponseCode(), result.getPurchasesList());
			}
		});
	}

	/**
	 * Safe to call twice: the null check skips the second endConnection.
	 */
	public void destroy() {
		Log.d(TAG, "Destroying the manager.");
		if (mBillingClient != null) {
			mBillingClient.endConnection();
			mBillingClient = null;
		}
		mIsServiceConnected = false;
	}

	/**
	 * skuType is only logged; the SkuDetails alone chooses the product.
	 */
	public void initiatePurchaseFlow(final SkuDetails skuDetails, final String skuType) {
		executeServiceRequest(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "Launching purchase flow for " + skuDetails.getSku() + " (" + skuType + ")");
				final BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
				final BillingResult result = mBillingClient.launchBillingFlow(mActivity, purchaseParams);
				// The flow's outcome comes through onPurchasesUpdated. Only a flow that could not
				// start is reported here.
				if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					Log.w(TAG, "launchBillingFlow failed: " + result.getResponseCode() + " (" + result.getDebugMessage() + ")");
					mBillingUpdatesListener.bmOnPurchaseFailed(result.getResponseCode());
				}
			}
		});
	}

	/**
	 * The answer goes straight to the caller's listener, not through BillingUpdatesListener.
	 */
	public void querySkuDetailsAsync(final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
		executeServiceRequest(new Runnable() {
			@Override
			public void run() {
				final SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
				mBillingClient.querySkuDetailsAsync(params, listener);
			}
		});
	}

	public void consumeAsync(final String purchaseToken) {
		executeServiceRequest(new Runnable() {
			@Override
			public void run() {
				final ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
				mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
					@Override
					public void onConsumeResponse(BillingResult billingResult, String token) {
						mBillingUpdatesListener.bmOnConsumeFinished(token, billingResult.getResponseCode());
					}
				});
			}
		});
	}

	/**
	 * The callback reports the token passed in here, since the acknowledge result carries none.
	 */
	public void acknowledgeNonConsumableAsync(final String purchaseToken) {
		executeServiceRequest(new Runnable() {
			@Override
			public void run() {
				final AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
				mBillingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
					@Override
					public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
						mBillingUpdatesListener.bmOnAcknowledgeNonConsumableAsyncFinished(purchaseToken, billingResult.getResponseCode());
					}
				});
			}
		});
	}

	/**
	 * OK passes on the purchases that verify (a list that may be empty). Any other code is a
	 * failure.
	 */
	private void handlePurchasesResult(int responseCode, List<Purchase> purchases) {
		// A person who closes the payment screen without paying gets USER_CANCELED here, and that
		// too reaches bmOnPurchaseFailed.
		if (responseCode != BillingClient.BillingResponseCode.OK) {
			Log.w(TAG, "Purchases result not OK: " + responseCode);
			mBillingUpdatesListener.bmOnPurchaseFailed(responseCode);
			return;
		}
		// An OK result with a null list still reaches the listener, as an empty list.
		final List<Purchase> verified = new ArrayList<>();
		if (purchases != null) {
			for (final Purchase purchase : purchases) {
				if (isSignatureValid(purchase)) {
					verified.add(purchase);
				} else {
					Log.w(TAG, "Dropped a purchase whose signature does not verify: " + purchase.getOrderId());
				}
			}
		}
		mBillingUpdatesListener.bmOnPurchasesUpdated(verified);
	}

	/**
	 * Checks the purchase's signature over its original JSON with the app's public key. A key or
	 * a signature that does not decode verifies nothing.
	 */
	private boolean isSignatureValid(Purchase purchase) {
		final String signedData = purchase.getOriginalJson();
		final String signature = purchase.getSignature();
		// Any one of the three being empty fails the check before any decoding is tried.
		if (TextUtils.isEmpty(mBase64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			Log.w(TAG, "Purchase verification failed: missing key, data or signature.");
			return false;
		}
		try {
			// The key is decoded again for each purchase; nothing is cached between calls.
			final byte[] keyBytes = Base64.decode(mBase64PublicKey, Base64.DEFAULT);
			final PublicKey publicKey = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(keyBytes));
			final byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
			final Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
			verifier.initVerify(publicKey);
			verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(signatureBytes);
		} catch (GeneralSecurityException | RuntimeException e) {
			// A bad base64 string throws IllegalArgumentException: it verifies nothing either.
			Log.e(TAG, "Purchase verification failed: " + e);
			return false;
		}
	}

	/**
	 * A setup that is not OK records its code and runs nothing, so the request handed in is not
	 * tried again.
	 */
	private void startServiceConnection(final Runnable executeOnSuccess) {
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				final int responseCode = billingResult.getResponseCode();
				Log.d(TAG, "Setup finished. Response code: " + responseCode);
				mBillingClientResponseCode = responseCode;
				if (responseCode == BillingClient.BillingResponseCode.OK) {
					mIsServiceConnected = true;
					executeOnSuccess.run();
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				Log.w(TAG, "Billing service disconnected.");
				mIsServiceConnected = false;
			}
		});
	}

	/**
	 * Runs the request now if connected, otherwise after connecting again. Nothing runs after
	 * destroy.
	 */
	private void executeServiceRequest(Runnable runnable) {
		if (mBillingClient == null) {
			Log.w(TAG, "Request after destroy dropped.");
			return;
		}
		// While a connection is up, the request runs on the caller's thread.
		if (mIsServiceConnected) {
			runnable.run();
		} else {
			startServiceConnection(runnable);
		}
	}
}
