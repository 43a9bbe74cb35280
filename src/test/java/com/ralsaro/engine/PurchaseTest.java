/*
 * Drives GoogleIAP against the billing client of this build. Before each test, the static SKU and
 * consumable lists on EngineActivity are swapped for four shop SKUs, two of them consumable, and
 * only gems and noads are put on sale; restoreSkus puts the saved lists back. Tests either go
 * through purchase and restorePurchases, whose answers arrive after idle, or feed lists of
 * Purchase objects straight into bmOnPurchasesUpdated. Outcomes are read from the engine's
 * nativePurchase messages and from the Billing, BillingManager and gaLogEvent logs.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PurchaseTest extends EngineTestBase {
	private static final String SUCCEEDED = "EngineActivity.nativePurchaseSucceeded(";
	private String[] skus;
	private String[] consumables;
	private GoogleIAP iap;

	@Before
	public void startWithOwnSkus() {
		skus = EngineActivity.IAPSkus;
		consumables = EngineActivity.IAPConsumables;
		EngineActivity.IAPSkus = new String[] { "shop_gems", "shop_noads", "shop_vip", "shop_coins" };
		EngineActivity.IAPConsumables = new String[] { "shop_gems", "shop_coins" };
		// Prices are in micros: 990000 is 0.99 and 1990000 is 1.99, as the first test reads back.
		BillingClient.addProduct("shop_gems", 990000, "USD");
		BillingClient.addProduct("shop_noads", 1990000, "EUR");
		start();
		iap = (GoogleIAP) EngineActivity.sIAPHandler;
	}

	@After
	public void restoreSkus() {
		EngineActivity.IAPSkus = skus;
		EngineActivity.IAPConsumables = consumables;
	}

	/**
	 * Builds a Purchase from JSON with the given fields and a fixed signature text. In these tests
	 * state 1 marks the paid orders and 2 the one still waiting.
	 */
	private static Purchase purchase(String sku, String orderId, String token, int state, boolean acknowledged) throws Exception {
		JSONObject json = new JSONObject().put("productId", sku).put("orderId", orderId).put("purchaseToken", token)
				.put("purchaseState", state).put("acknowledged", acknowledged);
		return new Purchase(json.toString(), "signature");
	}

	private static List<String> purchaseCalls() {
		List<String> calls = new ArrayList<>();
		for (String message : engine())
			if (message.startsWith("EngineActivity.nativePurchase"))
				calls.add(message);
		return calls;
	}

	private static boolean billingLogged(String prefix) {
		for (String message : log("Billing"))
			if (message.startsWith(prefix))
				return true;
		return false;
	}

	/**
	 * Counts BillingManager's queryPurchases lines, so a restore can be checked to run exactly one
	 * new query.
	 */
	private static int queries() {
		int count = 0;
		for (String message : log("BillingManager"))
			if (message.startsWith("queryPurchases: "))
				count++;
		return count;
	}

	@Test
	public void pricesThenUnpaidPurchaseFailsAndUnverifiedPaidOneNeverSucceedsNorOnRestore() throws Throwable {
		assertEquals(0.99f, iap.getIAPValue("shop_gems"), 0f);
		assertEquals(1.99f, iap.getIAPValue("shop_noads"), 0f);
		// The currency reads USD even though shop_noads is priced in EUR.
		assertEquals("USD", iap.getCurrency());

		// setNextPurchasePaid has not been called, so the payment screen answers cancelled and the
		// engine gets one failure for shop_noads.
		iap.purchase("shop_noads");
		idle();
		assertEquals(Arrays.asList("EngineActivity.nativePurchaseFailed(shop_noads, 0)"), purchaseCalls());

		// The billing client records this paid purchase, but the engine must not be told of
		// success: the count of purchase calls stays at 1.
		BillingClient.setNextPurchasePaid(true);
		iap.purchase("shop_gems");
		idle();
		assertTrue(billingLogged("purchase recorded: sku=shop_gems"));
		assertEquals(1, purchaseCalls().size());

		// A restore must query once more and still report nothing for the recorded order.
		int queried = queries();
		iap.restorePurchases();
		idle();
		assertEquals(queried + 1, queries());
		assertEquals(1, purchaseCalls().size());
	}

	@Test
	public void eachOrderIsReportedOnceThenConsumedOrAcknowledgedAndOwned() throws Exception {
		// gems and noads are not yet acknowledged, and vip and coins already are; gems and coins
		// are the consumables.
		List<Purchase> bought = Arrays.asList(purchase("shop_gems", "o1", "t1", 1, false),
				purchase("shop_noads", "o2", "t2", 1, false), purchase("shop_vip", "o3", "t3", 1, true),
				purchase("shop_coins", "o4", "t4", 1, true));
		iap.bmOnPurchasesUpdated(bought);
		idle();
		List<String> reported = Arrays.asList(SUCCEEDED + "shop_gems, 0)", SUCCEEDED + "shop_noads, 0)",
				SUCCEEDED + "shop_vip, 0)", SUCCEEDED + "shop_coins, 0)");
		assertEquals(reported, purchaseCalls());
		// Consumables are consumed rather than acknowledged and are not owned afterwards.
		// Non-consumables stay owned and are acknowledged only when they are not already, so t2 is
		// acknowledged and t3 is not.
		assertTrue(billingLogged("consume: token=t1 "));
		assertFalse(billingLogged("acknowledge: token=t1 "));
		assertTrue(billingLogged("acknowledge: token=t2 "));
		assertFalse(billingLogged("acknowledge: token=t3 "));
		assertFalse(iap.isPurchased("shop_gems"));
		assertFalse(iap.isPurchased("shop_coins"));
		assertTrue(iap.isPurchased("shop_noads"));
		assertTrue(iap.isPurchased("shop_vip"));

		// Feeding the same list again adds no call: each order is reported once.
		iap.bmOnPurchasesUpdated(bought);
		idle();
		assertEquals(reported, purchaseCalls());
	}

	@Test
	public void pendingIsReportedOnlyForAListWithNoNewOrder() throws Exception {
		Purchase waiting = purchase("shop_noads", "o5", "t5", 2, false);
		Purchase vip = purchase("shop_vip", "o6", "t6", 1, false);
		// With a new paid order in the list, only that order is reported and the pending one is
		// passed over.
		iap.bmOnPurchasesUpdated(Arrays.asList(waiting, vip));
		assertEquals(Arrays.asList(SUCCEEDED + "shop_vip, 0)"), purchaseCalls());
		// What a resume brings: only orders already reported.
		iap.bmOnPurchasesUpdated(Arrays.asList(vip));
		assertEquals(1, purchaseCalls().size());

		// The same list now holds no new order, so the pending state is reported once. The pending
		// order must be neither acknowledged nor owned.
		iap.bmOnPurchasesUpdated(Arrays.asList(waiting, vip));
		assertEquals("EngineActivity.nativePurchasePending(0)", purchaseCalls().get(1));
		assertEquals(2, purchaseCalls().size());
		idle();
		assertFalse(billingLogged("acknowledge: token=t5 "));
		assertFalse(iap.isPurchased("shop_noads"));
	}

	@Test
	public void failureIsNamedByCodeAndChargedToTheLastPurchaseOnce() throws Throwable {
		iap.purchase("shop_noads");
		idle();
		// The cancelled purchase charges its failure to shop_noads with USER_CANCELED(1). Every
		// later direct failure must name the SKU unknown, so the last purchase is charged only
		// once.
		List<String> events = new ArrayList<>(Arrays.asList("android_iap_purchase_failed shop_noads USER_CANCELED(1) 0"));
		List<String> calls = new ArrayList<>(Arrays.asList("EngineActivity.nativePurchaseFailed(shop_noads, 0)"));
		String[] names = { "SERVICE_TIMEOUT", "FEATURE_NOT_SUPPORTED", "SERVICE_DISCONNECTED", "OK", "USER_CANCELED",
				"SERVICE_UNAVAILABLE", "BILLING_UNAVAILABLE", "ITEM_UNAVAILABLE", "DEVELOPER_ERROR", "ERROR",
				"ITEM_ALREADY_OWNED", "ITEM_NOT_OWNED" };
		// Runs -4 to 9, one past each end of the named range -3 to 8, and both ends must log as
		// unknown. For example, code 0 maps to names[3], OK.
		for (int code = -4; code <= 9; code++) {
			iap.bmOnPurchaseFailed(code);
			String name = code >= -3 && code <= 8 ? names[code + 3] : "unknown";
			events.add("android_iap_purchase_failed unknown " + name + "(" + code + ") 0");
			calls.add("EngineActivity.nativePurchaseFailed(unknown, 0)");
		}
		assertEquals(events, log("gaLogEvent"));
		assertEquals(calls, purchaseCalls());
	}
}
