// Stand-in for the Google Mobile Ads SDK: the error a rewarded ad reports when it cannot be shown.
package com.google.android.gms.ads;

public class AdError {
}
