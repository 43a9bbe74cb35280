// Stand-in for the Vungle SDK: init, loading placements, playing them (the viewer's choice, a
// play error and which placements are rewarded are input setters) and the consent status.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vungle.warren.error.VungleException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Vungle {
    private static final String TAG = "Vungle";

    public enum Consent { OPTED_IN, OPTED_OUT }

    private static final Set<String> playable = new HashSet<>();
    private static final Set<String> rewarded = new HashSet<>();
    private static boolean initialized;
    private static boolean viewerWatchesToEnd = true;
    private static boolean playFails;

    /** Input: whether the viewer watches an ad to the end (rewarded, completed) or leaves early. Default true. */
    public static void setViewerWatchesToEnd(boolean watches) {
        viewerWatchesToEnd = watches;
    }

    /** Input: whether playing an ad fails with an error instead of showing it. Default false. */
    public static void setPlayFails(boolean fails) {
        playFails = fails;
    }

    /** Input: the placements that the app's Vungle settings mark as rewarded. None by default. */
    public static void setRewardedPlacements(String... placementIds) {
        rewarded.clear();
        rewarded.addAll(Arrays.asList(placementIds));
    }

    public static void init(String appId, Context context, final InitCallback callback) {
        Log.d(TAG, "init " + appId);
        post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                callback.onSuccess();
            }
        });
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    callback.onError(placementId, new VungleException("Vungle is not initialized"));
                    return;
                }
                playable.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return playable.contains(placementId);
    }

    public static void playAd(final String placementId, AdConfig settings, final PlayAdCallback callback) {
        if (!playable.remove(placementId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(placementId, new VungleException("Placement " + placementId + " is not playable"));
                }
            });
            return;
        }
        final boolean fails = playFails;
        final boolean completed = viewerWatchesToEnd;
        final boolean rewards = completed && rewarded.contains(placementId);
        Log.d(TAG, "playAd " + placementId + (fails ? " error" : " completed=" + completed));
        post(new Runnable() {
            @Override
            public void run() {
                if (fails) {
                    callback.onError(placementId, new VungleException("Playing " + placementId + " failed"));
                    return;
                }
                callback.onAdStart(placementId);
                if (rewards) {
                    callback.onAdRewarded(placementId);
                }
                callback.onAdEnd(placementId, completed, false);
                callback.onAdEnd(placementId);
            }
        });
    }

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
        Log.d(TAG, "updateConsentStatus " + status + " " + consentMessageVersion);
    }

    public static void updateCCPAStatus(Consent status) {
        Log.d(TAG, "updateCCPAStatus " + status);
    }

    private static void post(Runnable job) {
        new Handler(Looper.getMainLooper()).post(job);
    }
}
