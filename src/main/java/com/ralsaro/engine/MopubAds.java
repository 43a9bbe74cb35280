/*
 * Shows a MoPub banner in a layout laid over the activity, and passes interstitial results and
 * ad-consent changes on to the engine. onCreate must come first: it records the activity and
 * gravity and starts SDK setup. Only when setup finishes does the listener mark the handler ready
 * and post the job that builds the layout and banner to the engine's job handler. Until then show,
 * hide and isVisible do nothing, and consent calls are dropped.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

public class MopubAds extends AdHandler implements
		MoPubInterstitial.InterstitialAdListener {

	private LinearLayout mLinearLayout;

	private MoPubView mMoPubView;

	private PersonalInfoManager mPersonalInfoManager;

	private MoPubInterstitial mInterstitial = null;
	private Activity mInitActivity = null;
	private int mInitGravity = 0;

	private boolean mInited = false;

	private String mAdId = "";

	public MopubAds(String adId) {
		super();
		mAdId = adId;
	}

	private SdkInitializationListener initSdkListener() {
		return new SdkInitializationListener() {
			@Override
			public void onInitializationFinished() {
				mPersonalInfoManager = MoPub.getPersonalInformationManager();
				mInited = true;

				EngineActivity.getInstance().getJobHandler().post(new Runnable() {
					public void run() {
						// Adds a MATCH_PARENT LinearLayout over the activity's content and puts
						// the wrap-content banner in it, placed by the gravity given to onCreate.
						// The banner is attached and visible at once, so the first show call finds
						// it visible and changes nothing.
						mMoPubView = new MoPubView(mInitActivity);
						mLinearLayout = new LinearLayout(mInitActivity);
						LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT);

						mLinearLayout.setGravity(mInitGravity);
						mInitActivity.addContentView(mLinearLayout, llParams);

						LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);

						mLinearLayout.addView(mMoPubView, adParams);

						mMoPubView.setAdUnitId(mAdId);
						mMoPubView.loadAd();
					}
				});
			}
		};
	}

	@Override
	public void onCreate(Activity activity, int gravity) {
		this.mInitActivity = activity;
		this.mInitGravity = gravity;

		SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(mAdId)
				.build();
		MoPub.initializeSdk(activity.getApplicationContext(), sdkConfiguration,
				initSdkListener());
	}

	@Override
	public void show() {
		if (!mInited)
			return;
		EngineActivity.getInstance().getJobHandler().post(new Runnable() {
			public void run() {
				try {
					// Re-attaches the banner only when it is hidden, so repeated show calls don't
					// add it twice. Gravity is rebuilt on each call from
					// EngineActivity.sAdPosition: Top gives TOP|CENTER_HORIZONTAL, and any other
					// value gives BOTTOM|CENTER_HORIZONTAL.
					if (mMoPubView.getVisibility() != View.VISIBLE) {

						mMoPubView.setVisibility(View.VISIBLE);
						mLinearLayout.addView(mMoPubView);

						int gravity = Gravity.BOTTOM;

						if (EngineActivity.sAdPosition == EngineActivity.AdPosition.Top) {
							gravity = Gravity.TOP;
						}

						gravity |= Gravity.CENTER_HORIZONTAL;

						mLinearLayout.setGravity(gravity);

					}
				} catch (Exception ex) {
					// Any failure, such as a banner that is still null, is logged here and not
					// rethrown.
					Log.i("Ad Exception", ex.toString());
				}
			}
		});
	}

	@Override
	public void hide() {
		if (!mInited)
			return;
		EngineActivity.getInstance().getJobHandler().post(new Runnable() {
			public void run() {
				try {
					// Hides the banner and also detaches it, which lets show add it again later.
					if (mMoPubView.getVisibility() == View.VISIBLE) {
						mMoPubView.setVisibility(View.GONE);
						mLinearLayout.removeView(mMoPubView);
					}
				} catch (Exception ex) {
					Log.i("Ad Exception", ex.toString());
				}
			}
		});
	}

	@Override
	public boolean isVisible() {
		if (!mInited)
			return false;
		// The null check is needed because mInited turns true before the posted job creates the
		// view.
		if (mMoPubView != null) {
			return (mMoPubView.getVisibility() == View.VISIBLE);
		} else
		  return false;
	}

	public void cacheInterstitial() {
		if (!mInited)
			return;
		EngineActivity.getInstance().getJobHandler().post(new Runnable() {
			public void run() {
			}
		});
	}

	public void showInterstitial() {
		if (!mInited)
			return;
		EngineActivity.getInstance().getJobHandler().post(new Runnable() {
			public void run() {
			}
		});
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {

	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {

	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial,
			MoPubErrorCode errorCode) {
		// Failed and shown are the only interstitial callbacks that notify the engine.
		EngineActivity.adInterstitialFailed();
		Log.i("INTERSTITIAL", "FAILED");
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {

	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
		EngineActivity.adInterstitialSucceeded();
		Log.i("INTERSTITIAL", "SUCCEEDED");
	}

	@Override
	public void enablePersonalizedAds() {
		// The consent manager is null until SDK setup finishes, so consent changes made before
		// then are dropped.
		if (mPersonalInfoManager != null) {
			mPersonalInfoManager.grantConsent();
		}
	}

	@Override
	public void disablePersonalizedAds() {
		if (mPersonalInfoManager != null) {
			mPersonalInfoManager.revokeConsent();
		}
	}

	@Override
	public void onDestroy() {
		if (!mInited || mMoPubView == null)
			return;
		mMoPubView.destroy();

	}

}
