/*
 * Wraps the Unity Ads SDK for one interstitial and one rewarded placement. The constructor
 * registers a listener and starts initialization; on success it calls native initializeDone and
 * writes the stored consent as metadata. Availability checks and show calls refuse empty placement
 * IDs and ads that are not yet ready. Each show clears awarded, the listener sets it only when the
 * rewarded placement completes, and every finish event reports it to native AdFinished.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.util.Log;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

public class UnityAdsHandler {
    /**
     * The interstitial and rewarded placement IDs are compared against listener callbacks, and an
     * empty ID disables that ad type.
     */
    private String InterstitialId = "";
    private String RewardedVideoId = "";
    private String BannerId = "";
    private boolean Consent = false;

    private boolean loadingInterstitial;
    private boolean loadingRewardedVideo;
    /**
     * Result of the last shown ad, reset on each show and reported by onUnityAdsFinish.
     */
    private boolean awarded;

    private Activity mActivity;

    //Native methods
    public static native void initializeDone();
    public static native void AdFinished(boolean awarded);

    public UnityAdsHandler(Activity activity, String GameID, String iId, String rvId, String bId, boolean consent) {
        mActivity = activity;
        InterstitialId = iId;
        RewardedVideoId = rvId;
        BannerId = bId;
        Consent = consent;

        //Add Listener
       UnityAds.addListener(new UnityAdsListener());

        UnityAds.initialize(mActivity, GameID, new IUnityAdsInitializationListener() {
                   @Override
                   public void onInitializationComplete() {
                       Log.d("[DEBUG][UnityAds]", "Initialization Complete");
                       initializeDone();

                       // Consent is applied only after initialization succeeds; a failed
                       // initialization leaves it unset and calls no native method.
                       updateConsentStatus(Consent);
                   }

                   @Override
                   public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                       Log.d("[DEBUG][UnityAds]", "Initialization Failed: " + message);
                   }
               }
        );
    }

    //Initialize
    public boolean isInitialized() {
        return UnityAds.isInitialized();
    }

    //Interstitial
    public boolean isInterstitialAvailable() {
        if (InterstitialId.isEmpty()) {
            Log.d("[DEBUG][UnityAds]", "InterstitialId is EMPTY");
            return false;
        }

        // Availability is whatever the SDK reports as ready for the placement at the time of the
        // call.
        if (UnityAds.isReady(InterstitialId)) {
            return true;
        } else {
            Log.d("[DEBUG][UnityAds]", "Interstitial is NOT ready");
            return false;
        }
    }

    public void showInterstitial() {
        if (!InterstitialId.isEmpty()) {
            if (UnityAds.isReady(InterstitialId)) {
                // Cleared before showing, so a finished interstitial reports false.
                awarded = false;
                UnityAds.show(mActivity, InterstitialId);
            } else {
                Log.d("[DEBUG][UnityAds]", "Interstitial is NOT ready");
            }
        } else {
            Log.d("[DEBUG][UnityAds]", "InterstitialId is EMPTY");
        }
    }

    //Rewarded Video
    public boolean isRewardedVideoAvailable() {
        if (RewardedVideoId.isEmpty()) {
            return false;
        }

        if (UnityAds.isReady(RewardedVideoId)) {
            return true;
        } else {
            return false;
        }
    }

    public void showRewardedVideo() {
        if (!RewardedVideoId.isEmpty()) {
            if (UnityAds.isReady(RewardedVideoId)) {
                // Cleared here so that only a COMPLETED finish of this video can report true; a
                // skipped or failed video reports false.
                awarded = false;
                UnityAds.show(mActivity, RewardedVideoId);
            }
        }
    }

    public void updateConsentStatus(boolean on){
        final MetaData gdprMetaData = new MetaData(mActivity);
        // The same flag is written under both the gdpr and the privacy consent keys, and commit
        // sends them to the SDK.
        gdprMetaData.set("gdpr.consent", on);
        gdprMetaData.set("privacy.consent", on);
        gdprMetaData.commit();
    }

    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String placementId) {
            // Ready events are only logged, because the show calls check readiness themselves.
            if (placementId.equals(InterstitialId)) {
                Log.d("[DEBUG][UnityAds]", "Interstitial is ready");
            } else if (placementId.equals(RewardedVideoId)) {
                Log.d("[DEBUG][UnityAds]", "RewardedVideo is ready");
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {

        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            if (placementId.equals(InterstitialId)) {
                Log.d("[DEBUG][UnityAds]", "Interstitial is finished");
            } else if (placementId.equals(RewardedVideoId)) {
                Log.d("[DEBUG][UnityAds]", "RewardedVideo is finished");

                if (finishState.equals(UnityAds.FinishState.COMPLETED)) {
                    awarded = true;
                }
            }

            // Sent for every finish event, including placements that match neither ID, which pass
            // on the last awarded value. For example, a rewarded video that finishes COMPLETED
            // sets awarded to true and AdFinished(true) follows; a later interstitial resets it at
            // show and reports false.
            AdFinished(awarded);
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
            // Errors are only logged and no native method is called, so the engine receives no
            // notice of a failed show.
            switch (unityAdsError) {
                case NOT_INITIALIZED:
                    Log.d("[DEBUG][UnityAds]", "The Unity Ads service is currently uninitialized.");
                    break;
                case INITIALIZE_FAILED:
                    Log.d("[DEBUG][UnityAds]", "An error occurred in the initialization process.");
                    break;
                case INVALID_ARGUMENT:
                    Log.d("[DEBUG][UnityAds]", "Unity Ads initialization failed due to invalid parameters.");
                    break;
                case VIDEO_PLAYER_ERROR:
                    Log.d("[DEBUG][UnityAds]", "An error occurred due to the video player failing.");
                    break;
                case INIT_SANITY_CHECK_FAIL:
                    Log.d("[DEBUG][UnityAds]", "Initialization of the Unity Ads service failed due to an invalid environment.");
                    break;
                case AD_BLOCKER_DETECTED:
                    Log.d("[DEBUG][UnityAds]", "An error occurred due to an ad blocker.");
                    break;
                case FILE_IO_ERROR:
                    Log.d("[DEBUG][UnityAds]", "An error occurred due to inability to read or write a file.");
                    break;
                case DEVICE_ID_ERROR:
                    Log.d("[DEBUG][UnityAds]", "An error occurred due to a bad device identifier.");
                    break;
                case SHOW_ERROR:
                    Log.d("[DEBUG][UnityAds]", "An error occurred when attempting to show an ad.");
                    break;
                case INTERNAL_ERROR:
                    Log.d("[DEBUG][UnityAds]", "An internal Unity Ads service error occurred.");
                    break;
                default:
                    break;
            }

            Log.d("[DEBUG][UnityAds]", "Message: " + message);
        }
    }
}
