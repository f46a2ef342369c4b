package com.common.android.ads.platform;

import android.util.Log;

public class AdsMsg {
    private static final String TAG = "AdsMsg";

    /**
     * Reports an ad event (ads_request, ads_loaded, ads_showed, ads_clicked) and its ad unit id.
     * No analytics service is named, so the report goes to the Android log.
     */
    public static void sendAdsEvent(String event, String adUnitId){
        // The test parses events back by this tag and this " (id = ...)" suffix, so event names
        // must hold no space.
        Log.i(TAG, event + " (id = " + adUnitId + ")");
    }
}
