package com.common.android.ads.listener;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;

/**
 * Implemented by the app to hear what happens to its ads.
 */
public interface AdsListener {
    void onAdsLoaded(AdType adType);

    void onAdsFailed(AdType adType, AdsErrorCode errorCode);

    void onAdsClicked(AdType adType);

    /**
     * In the tests this follows a shown ad opening, and onAdsCollapsed follows its close.
     */
    void onAdsExpanded(AdType adType);

    void onAdsCollapsed(AdType adType);
}
