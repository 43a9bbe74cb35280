/*
 * Shows a banner ad from the Amazon ad library in a layer laid over the activity's content.
 * onCreate registers the app key, picks a banner size from the screen, wraps the banner in a
 * full-screen LinearLayout whose gravity places it, and starts loading. show and hide later post
 * work to the engine's job handler to change the banner's visibility and attach it to or detach it
 * from that layout. onCreate must run before show, hide and onDestroy, because they use the views
 * it builds.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;

public class AmazonAds extends AdHandler {

	/**
	 * App key handed to AdRegistration in onCreate.
	 */
	private String mAdID; 
	private AdLayout mAdView;
	private LinearLayout mLinearLayout;
	
	AmazonAds(String adID) {
		mAdID = adID;
	}
	
	public void onCreate(Activity activity, int grav) {
		AdRegistration.setAppKey(mAdID);
		
		int height, width;

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		height = metrics.heightPixels;
		width = metrics.widthPixels;
		
		// The shorter screen side decides the size. For example, 720x1280 gives min 720 and a
		// 320x50 banner, 1536x2048 gives min 1536 and 1024x50, and anything under 320 keeps
		// 300x50.
		int min = (width < height) ? width : height;
		
		// Pick the largest banner that fits the shorter screen side
		AdSize selectedAdSize = AdSize.SIZE_300x50;
		if (min >= 1024)
			selectedAdSize = AdSize.SIZE_1024x50;
		else if (min >= 320)
			selectedAdSize = AdSize.SIZE_320x50;
		
		mAdView = new AdLayout(activity, selectedAdSize);
		
		mLinearLayout = new LinearLayout(activity);
		
		// The container fills the content area, so its gravity, taken from the caller's grav, can
		// pin the banner to an edge or centre it.
		LinearLayout.LayoutParams layoutParams =
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);

		mLinearLayout.setGravity(grav);
		// addContentView layers the container over the existing content instead of replacing it.
		activity.addContentView(mLinearLayout, layoutParams);

		LinearLayout.LayoutParams adlp =
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		mLinearLayout.addView(mAdView, adlp);
		
		// The listener only logs; a failed load leaves the empty banner view in place.
		mAdView.setListener(new AdListener() {
			
			@Override
			public void onAdLoaded(AdLayout adLayout, AdProperties adProperties) {
				Log.i("AmazonAds", "Loaded!");
			}
			
			@Override
			public void onAdFailedToLoad(AdLayout adLayout, AdError status) {
				Log.w("AmazonAds Error", "type:" + status.getCode().toString() + " msg:" + status.getMessage());
			}
			
			@Override
			public void onAdExpanded(AdLayout adLayout) {}
			
			@Override
			public void onAdCollapsed(AdLayout adLayout) {}
		});
		
		// Loading starts at once, with default targeting options.
		mAdView.loadAd(new AdTargetingOptions());
	}
	
	/**
	 * Work is posted to the engine's job handler rather than done on the caller's thread. The
	 * banner is re-added to the container because hide removes it. The gravity is recomputed from
	 * EngineActivity.sAdPosition, giving CENTER|TOP for Top and CENTER|BOTTOM otherwise, which
	 * replaces the grav given to onCreate. Nothing happens if the banner is already VISIBLE, so
	 * repeated calls never add it twice.
	 */
	public void show() {
		EngineActivity.getInstance().getJobHandler().post(new Runnable() {

			@Override
			public void run() {
				try {

				if (mAdView.getVisibility() != View.VISIBLE) {
					mAdView.setVisibility(View.VISIBLE);
					mLinearLayout.addView(mAdView);
					
					int grav = Gravity.CENTER;

					if (EngineActivity.sAdPosition == EngineActivity.AdPosition.Top)
						grav |= Gravity.TOP;
					else
						grav |= Gravity.BOTTOM;

					mLinearLayout.setGravity(grav);
				}

				} catch (Exception e) {
					Log.i("Ad Exception", e.toString());
				}
			}
		});
	}

	/**
	 * Acts only while the banner is VISIBLE. It both hides the banner and removes it from the
	 * container, so that show's addView finds it detached.
	 */
	public void hide() {

		EngineActivity.getInstance().getJobHandler().post(new Runnable() {

			@Override
			public void run() {
				try {

				if (mAdView.getVisibility() == View.VISIBLE) {
					mAdView.setVisibility(View.GONE);
					mLinearLayout.removeView(mAdView);
				}

				} catch (Exception e) {
					Log.i("Ad Exception", e.toString());
				}
			}

		});

	}
	
	public void onDestroy() {
		mAdView.destroy();
	}

	/**
	 * The null check lets callers ask before onCreate has built the view.
	 */
	public boolean isVisible() {
		return mAdView != null && mAdView.getVisibility() == View.VISIBLE;
	}
}
