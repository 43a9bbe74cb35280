// Stand-in for the Google Mobile Ads SDK: the callback of a rewarded ad being loaded.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() { }

    public void onRewardedAdFailedToLoad(LoadAdError loadAdError) { }
}
