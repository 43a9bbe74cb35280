/*
 * Connects the engine's in-app purchase interface to the Amazon in-app purchasing library.
 * onCreate registers an observer and asks for item data on the given SKUs. The observer's
 * callbacks parse each item's price into a float, stored in private preferences under its SKU, and
 * set a static currency marker. They also report purchase and restore results to native code
 * through EngineActivity. Every request is answered later on the observer, so getIAPValue returns
 * -1 and getCurrency returns an empty string until an item-data response has been handled.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AmazonIAP implements IAPHandler {

	private static final String TAG = "IAP";
	private static final String EURO = "EUR";
	private static final String POUND = "GBP";
	private static final String DOLLAR = "$";
	private static final String YEN = "JPY";
	private static final String UNDEFINED= "undefined";
	/**
	 * Static and shared by all instances. Each parsed price that contains a known marker
	 * overwrites it, and it stays empty if none does.
	 */
	private static String Currency = "";
	
	/**
	 * With LastPurchaseSKU, names the feature when a purchase response carries no receipt. Both go
	 * back to UNDEFINED after every purchase response.
	 */
	private static String LastPurchaseId = UNDEFINED;
	private static String LastPurchaseSKU = UNDEFINED;	
	private static final String SHARED_IAP_DATA = "iap_data";
	/**
	 * Sentinel for a missing price, so a stored price of exactly -1 cannot be told apart from no
	 * price.
	 */
	private static final float defaultValue = -1;
	
	/**
	 * A set, so a SKU listed twice in skusArray is requested once.
	 */
	private Set<String> skus = new HashSet<String>();
	
	private Context mContext = null;
	private boolean mInited = false;
	
	@Override
	public void onCreate(Context context, String[] skusArray) {
		mContext = context;

		// The observer is registered before the item-data request below, so the response has a
		// receiver.
		PurchasingManager.registerObserver(new AmazonIAPObserver(context));
		
		mInited = true;
		
		for (String sku : skusArray)
			skus.add(sku);
		
		updateIAPData();
		
		Log.v(TAG, "Inited!!!");
	}

	@Override
	public void onPause() {}

	@Override
	public void onResume()
	{
		// Skipped until onCreate has run, so no request is made before the observer exists.
		if (mInited)
			PurchasingManager.initiateGetUserIdRequest();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	@Override
	public void onDestroy() {}

	@Override
	public void purchase(String feature) {
		// Returns at once; the outcome arrives later in onPurchaseResponse.
		PurchasingManager.initiatePurchaseRequest(feature);
		Log.v(TAG, "purchase:" + feature);
	}

	@Override
	public boolean isPurchased(String feature) {
		return false;
	}

	@Override
	public float getIAPValue(String feature)
	{
		// Reads the same preferences file, by name and mode, that onItemDataResponse writes.
		SharedPreferences sp = mContext.getSharedPreferences(
				SHARED_IAP_DATA, Context.MODE_PRIVATE);

		// Yields -1 for a SKU that was unavailable, whose price failed to parse, or whose data has
		// not arrived yet.
		float value = sp.getFloat(feature, defaultValue);

		if (value == defaultValue)
			Log.v(TAG, "getIAPValue:" + feature + " can't find value! (returns default value)");

		return value;
	}

	@Override
	public void restorePurchases() {
		// Offset.BEGINNING asks for every receipt from the start; the answer comes in
		// onPurchaseUpdatesResponse.
		PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
	}

	@Override
	public String getCurrency() {
		return Currency;
	}

	private void updateIAPData()
	{
		PurchasingManager.initiateItemDataRequest(skus);
	}
	
	private class AmazonIAPObserver extends BasePurchasingObserver
	{

		public AmazonIAPObserver(Context context) {
			super(context);
		}

		@Override
		public void onSdkAvailable(boolean isSandboxMode) {
			Log.v(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode);
	        // The user-id response is only logged.
	        PurchasingManager.initiateGetUserIdRequest();
		}

		@Override
		public void onGetUserIdResponse(GetUserIdResponse response) {
			Log.v(TAG, "onGetUserIdResponse recieved: Response -" + response);
	        Log.v(TAG, "RequestId:" + response.getRequestId());
	        Log.v(TAG, "IdRequestStatus:" + response.getUserIdRequestStatus());
		}

		@Override
		public void onItemDataResponse(ItemDataResponse itemDataResponse) {
			Log.v(TAG, "onItemDataResponse recieved");
			Log.v(TAG, "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
			Log.v(TAG, "ItemDataRequestId" + itemDataResponse.getRequestId());
	        
	        switch (itemDataResponse.getItemDataRequestStatus())
	        {
	            // Has no break and falls through into SUCCESSFUL, so the unavailable SKUs are
	            // logged and the available items are still stored.
	            case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
	                // Skus that you can not purchase will be here.
	                for (String s : itemDataResponse.getUnavailableSkus()) {
	                    Log.v(TAG, "Unavailable SKU:" + s);
	                }
	            case SUCCESSFUL:
	                // Information you'll want to display about your in-app items is here.
	            	
	        		SharedPreferences sp = EngineActivity.getInstance().getSharedPreferences(
	    					SHARED_IAP_DATA, Context.MODE_PRIVATE);
	        		SharedPreferences.Editor editor = sp.edit();
	            	
	                Map<String, Item> items = itemDataResponse.getItemData();
	                for (String key : items.keySet()) {
	                	
	                    Item i = items.get(key);

	                    Log.v(TAG, String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", i.getTitle(), i.getItemType(), i.getSku(), i.getPrice(), i.getDescription() ));
	                    			
	                    // Each item has its own try, so a price that fails to parse skips only
	                    // that SKU.
	                    try
	                    {
	                    	
	                    	String price = i.getPrice();
	                    	
	                    	// The first marker found wins, and the dollar sign is checked first.
	                    	if (price.contains(DOLLAR))
		                    	AmazonIAP.Currency = DOLLAR;
	                    	else if (price.contains("â‚¬"))
	                    		AmazonIAP.Currency = EURO;
		                   	else if (price.contains("\u00c2\u0104"))
		        				AmazonIAP.Currency = YEN;
		        			else if (price.contains("\u00c2\u0141"))
		        				AmazonIAP.Currency = POUND;                    				
	                    	
		                	// Keeps only digits, dots and commas, then turns commas into dots. For
		                	// example, "1,99" becomes "1.99" and parses to 1.99. "1,234.50"
		                	// becomes "1.234.50", which Float.parseFloat rejects, so the exception
		                	// is logged and that SKU gets no value.
		                	price = price.replaceAll("[^\\d.,]", "");
		                	price = price.replaceAll(",", ".");
		                	Log.i(TAG, String.format("original price:%s \nprocessed price:%s", i.getPrice(), price));

	                    	float value = Float.parseFloat(price);
	                    	
	                    	editor.putFloat(i.getSku(), value);
		                }catch (Exception e) {
		                	Log.w(TAG, e.toString());
		                }
	                }
	                // A single commit after the loop writes all the parsed prices together.
	                editor.commit();
	                break;
	            // Nothing is written, so values from an earlier response remain.
	            case FAILED:
	            	Log.v(TAG, "onItemDataResponse FAILED !");
	                break;
	        }
		}

		@Override
		public void onPurchaseResponse(PurchaseResponse response) { 
 	       if (response == null) { 
 	    	   Log.v(TAG, "Purchase response is null!"); 
	           return; 
 	       } 
	        
	        String feature = "unknown";
	        
	       // The SKU in the receipt is preferred. Otherwise LastPurchaseSKU is used when the
	       // request id matches, and in any other case the feature stays "unknown".
	       if (response.getReceipt() != null)
	    	   feature = response.getReceipt().getSku();
	       else if (LastPurchaseId.equals(response.getRequestId()))
	    	   feature = LastPurchaseSKU;
	        
	       // SUCCESSFUL and ALREADY_ENTITLED both report success, so an item already owned is
	       // unlocked. FAILED and INVALID_SKU report failure. Any other status reports nothing.
	       switch (response.getPurchaseRequestStatus()) { 
		       case SUCCESSFUL: 
		    	   	Log.v(TAG, "Purchase Succesful! feature:" + feature);
		    	   	EngineActivity.nativePurchaseSucceeded(feature, 0);
		           break;
		       case FAILED: 
		    	   	Log.v(TAG, "Purchase FAILED! feature:" + feature);
		    	   	EngineActivity.nativePurchaseFailed(feature, 0);
		           break; 
		       case INVALID_SKU: 
	    	   		Log.v(TAG, "Purchase INVALID_SKU! feature:" + feature);
	    	   		EngineActivity.nativePurchaseFailed(feature, 0);
		           break;
		       case ALREADY_ENTITLED:
                   Log.v(TAG, "Purchase ALREADY_ENTITLED: " + feature);
                   EngineActivity.nativePurchaseSucceeded(feature, 0);
               	break;
		   } 

	       // Reset so a stale request id cannot match a later response.
	       LastPurchaseId = UNDEFINED;
	       LastPurchaseSKU = UNDEFINED;	       
		}

		@Override
		public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) { 
	      if (response.getPurchaseUpdatesRequestStatus()
	    	.equals(PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL))
	      {
	           // Receipts with a null SKU are skipped. nativeRestoreSucceeded fires once, after
	           // all receipts have been reported.
	           for (Receipt r : response.getReceipts())
	           {
	    	   		String feature = r.getSku();
	           		if (feature != null)
	           		{
	           			Log.v(TAG, "Purchase restore succesful! feature:" + feature);
		               	EngineActivity.nativePurchaseSucceeded(feature, 0);
	           		}
	           		else Log.v(TAG, "Purchase restore null feature");
	           }          	    
	           EngineActivity.nativeRestoreSucceeded(0);        
	      }
	      else
	      {
	    	  // On failure no purchases are reported, only nativeRestoreFailed.
	    	  Log.v(TAG, "Purchase Restore Failed!");
    	      EngineActivity.nativeRestoreFailed(0);
	      }      	    
		}
	};
	
}
