package com.common.android.ads.platform.multiple;

/**
 * Implemented by the app to hear what happens to one SingleInterstitial.
 */
public interface MkCustomInterstitialListener {
    void onInterstitialAdOpened(SingleInterstitial interstitial);

    void onInterstitialAdOpenedFailed(SingleInterstitial interstitial);

    void onInterstitialAdClosed(SingleInterstitial interstitial);

    /**
     * In the tests, reason is "error code = 2" for vendor 1 and the vendor's error message for
     * vendor 2.
     */
    void onInterstitialAdFailedToLoad(SingleInterstitial interstitial, String reason);
}
