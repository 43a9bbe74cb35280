// Stand-in for the Google Mobile Ads SDK: the AdMob adapter class, used only as the key of an ad request's network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
