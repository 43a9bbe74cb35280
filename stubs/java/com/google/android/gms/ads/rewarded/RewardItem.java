// Stand-in for the Google Mobile Ads SDK: the reward a viewer earns by watching a rewarded ad to the end.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
