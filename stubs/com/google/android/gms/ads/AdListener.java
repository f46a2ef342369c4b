/*
 * Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads), which is not served
 * here: the five callbacks that SingleInterstitial overrides, each empty.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
