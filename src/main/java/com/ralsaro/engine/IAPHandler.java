/*
 * Lifecycle hooks, purchase start and restore, and ownership, price and currency queries that an
 * in-app purchase backend provides; GoogleIAP implements it.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.content.Intent;

interface IAPHandler {
	int INIT_RESTORE = 1;
	int QUERY_RESTORE = 2;

	void onCreate(Context context, String[] skus);

	void onResume();

	void onPause();

	void onDestroy();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void purchase(String name) throws Throwable;

	void restorePurchases();

	boolean isPurchased(String name);

	float getIAPValue(String name);

	String getCurrency();
}
