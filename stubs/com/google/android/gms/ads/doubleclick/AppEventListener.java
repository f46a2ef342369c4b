/*
 * Stand-in for Google Mobile Ads' AppEventListener, which is not served here: an ad's app event,
 * by name, with its data.
 */
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {
    void onAppEvent(String name, String info);
}
