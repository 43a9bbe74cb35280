// Stand-in for the Google Mobile Ads SDK: a rewarded ad. A load makes it loaded; a show opens it,
// rewards the viewer if they watch to the end (input: setViewerWatchesToEnd), and closes it.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private static final String TAG = "MobileAds";

    private static boolean viewerWatchesToEnd = true;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private boolean loaded;

    // Input: whether the viewer watches the next shown rewarded ads to the end (true) or skips them (false).
    public static void setViewerWatchesToEnd(boolean watchesToEnd) {
        viewerWatchesToEnd = watchesToEnd;
    }

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        Log.i(TAG, "loadAd " + adUnitId + " " + request);
        mainHandler.post(() -> {
            loaded = true;
            callback.onRewardedAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            return;
        }
        loaded = false;
        mainHandler.post(callback::onRewardedAdOpened);
        mainHandler.post(() -> {
            if (viewerWatchesToEnd) {
                callback.onUserEarnedReward(new RewardItem() { });
            }
            callback.onRewardedAdClosed();
        });
    }
}
