/*
 * The kinds of ad named in AdsListener callbacks; interstitial is the only one.
 */
package com.common.android.ads;

public enum AdType {
    AdTypeInterstitialAds
}
