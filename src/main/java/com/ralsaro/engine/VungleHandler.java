/*
 * Wraps the Vungle SDK for one interstitial and one rewarded-video placement and reports results
 * to native code. The constructor starts SDK init. On success it signals initializeDone, applies
 * the stored consent choice and starts loading both placements. The availability checks poll
 * canPlayAd and start a load when the ad isn't ready and no load is pending, tracked by
 * per-placement loading flags that the load callbacks clear. Showing an ad resets the shared
 * awarded flag, which the play callback sets on reward and passes to AdFinished when the ad ends,
 * after reloading the placement just shown.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.util.Log;

import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleHandler {

	/**
	 * An empty id disables that placement: availability checks return false and loads and plays
	 * are skipped.
	 */
	private String InterstitialId = "";
	private String RewardedVideoId = "";
	private boolean Consent = false;
	/**
	 * True from a loadAd call until its success or error callback fires, so repeated availability
	 * checks don't start overlapping loads.
	 */
	private boolean loadingRewardedVideo;
	private boolean loadingInterstitial;
	/**
	 * Reward result of the current play, reset before each playAd so an earlier reward is not
	 * reported again.
	 */
	private boolean awarded;

	public VungleHandler(Context context, String appId, String interstitialId, String rewardedVideoId, boolean consent) {

		InterstitialId = interstitialId;
		RewardedVideoId = rewardedVideoId;
		Consent = consent;

		// Passes the application context rather than the given one to the SDK.
		Vungle.init(appId, context.getApplicationContext(), new InitCallback() {
			@Override
			public void onSuccess() {

				initializeDone();

				// Consent is applied before the first loads are requested.
				updateConsentStatus(Consent);

				cacheInterstitial();
				cacheRewardedVideo();

			}

			@Override
			public void onError(VungleException exception) {
				// Init failure is only logged, so initializeDone is not called and nothing is
				// loaded.
				Log.d("[DEBUG][Vungle]", "onError [" + exception.getLocalizedMessage() + "]");
			}

			@Override
			public void onAutoCacheAdAvailable(final String placementId) {
			}
		});
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public boolean isInterstitialAvailable() {
		if (InterstitialId.isEmpty()) {
			return false;
		}
		if (Vungle.canPlayAd(InterstitialId)) {
			return true;
		} else {
			// Start loading so the ad is ready on a later check
			if (!loadingInterstitial) {
				cacheInterstitial();
			}

			return false;
		}
	}

	public void showInterstitial() {
		if (!InterstitialId.isEmpty()) {
			if (Vungle.canPlayAd(InterstitialId)) {
				awarded = false;
				Vungle.playAd(InterstitialId, null, vunglePlayAdCallback);
			}
		}
	}

	public void cacheInterstitial() {
		if (!InterstitialId.isEmpty()) {
			loadingInterstitial = true;
			Vungle.loadAd(InterstitialId, new LoadAdCallback() {

				@Override
				public void onAdLoad(String id) {
					Log.d("[DEBUG][Vungle]", "Interstitial is cached");
					loadingInterstitial = false;
				}

				@Override
				public void onError(String id, VungleException cause) {
					loadingInterstitial = false;
				}
			});
		} else {
			Log.d("[DEBUG][Vungle]", "InterstitialId is empty");
		}
	}

	public boolean isRewardedVideoAvailable() {
		if (RewardedVideoId.isEmpty()) {
			return false;
		}
		if (Vungle.canPlayAd(RewardedVideoId)) {
			return true;
		} else {
			// Start loading so the ad is ready on a later check
			if (!loadingRewardedVideo) {
				cacheRewardedVideo();
			}

			return false;
		}
	}

	public void showRewardedVideo() {

		if (!RewardedVideoId.isEmpty()) {
			if (Vungle.canPlayAd(RewardedVideoId)) {
				awarded = false;
				Vungle.playAd(RewardedVideoId, null, vunglePlayAdCallback);
			}
		}
	}

	public void cacheRewardedVideo() {
		if (!RewardedVideoId.isEmpty()) {
			loadingRewardedVideo = true;
			Vungle.loadAd(RewardedVideoId, new LoadAdCallback() {

				@Override
				public void onAdLoad(String id) {
					Log.d("[DEBUG][Vungle]", "RewardVideo is cached");
					loadingRewardedVideo = false;
				}

				@Override
				public void onError(String id, VungleException cause) {
					loadingRewardedVideo = false;
				}
			});
		}
	}

	public void updateConsentStatus(boolean status) {
		Log.d("[DEBUG][Vungle]", "updateConsentStatus is running");
		// true maps to OPTED_IN and false to OPTED_OUT.
		Vungle.Consent gdprStatus = status ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT;

		// The same choice is applied to both GDPR and CCPA
		Vungle.updateConsentStatus(gdprStatus, "1.0.0");
		Vungle.updateCCPAStatus(gdprStatus);

	}

	private final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {

		@Override
		public void onAdStart(String id) {}

		@Override
		public void onAdRewarded(String id) {
			awarded = true;
		}

		@Override
		public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
		}

		@Override
		public void onAdEnd(String id) {
			Log.d("[DEBUG][Vungle]", "new onAdEnd is running");

			// Reload the placement that was just shown
			if (id.equals(InterstitialId)) {
				cacheInterstitial();
			}
			else {
				cacheRewardedVideo();
			}

			// For an interstitial this stays false unless onAdRewarded fired during the play.
			AdFinished(awarded);
		}

		@Override
		public void onAdClick(String id) {}

		@Override
		public void onAdLeftApplication(String id) {}

		@Override
		public void onError(String id, VungleException exception) {
			// A play error reports no reward and starts no reload.
			AdFinished(false);
		}
	};

	/**
	 * Implemented in native code and called when an ad ends or fails to play.
	 */
	public static native void AdFinished(boolean adReward);

	public static native void initializeDone();
}
