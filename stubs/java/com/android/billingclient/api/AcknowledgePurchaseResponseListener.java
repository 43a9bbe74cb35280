// Stand-in for Play Billing's AcknowledgePurchaseResponseListener: hears the answer to an acknowledge request.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
	void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
