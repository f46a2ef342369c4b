/*
 * Stand-in for Google Mobile Ads' PublisherInterstitialAd, which is not served here; no ad
 * service is reached. loadAd answers on the main looper: loaded when the device has a connected
 * network, else failed with error code 2 (network error). show() opens a plain Dialog naming the
 * ad unit, unless the activity is finishing: shown, it reports opened; a tap on it,
 * left-application; dismissed, closed.
 */
package com.google.android.gms.ads.doubleclick;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

public class PublisherInterstitialAd {
    private static final String TAG = "PublisherInterstitialAd";

    private static final int ERROR_CODE_NETWORK_ERROR = 2;

    private final Context context;

    private AdListener adListener;

    private String adUnitId;

    private AppEventListener appEventListener;

    public PublisherInterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAppEventListener(AppEventListener appEventListener) {
        this.appEventListener = appEventListener;
    }

    public void loadAd(PublisherAdRequest request) {
        if (TextUtils.isEmpty(adUnitId)) {
            throw new IllegalStateException("The ad unit ID must be set on PublisherInterstitialAd before loadAd is called.");
        }
        Log.i(TAG, "loadAd " + adUnitId + " " + request + " app events to " + appEventListener);
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Only connectivity decides here; the real SDK asks the ad server and can also fail with
        // no fill, code 3.
        final boolean connected = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (connected) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    public void show() {
        if (((Activity) context).isFinishing()) {
            Log.w(TAG, "show: the activity is finishing, so the ad is not shown");
            return;
        }
        TextView text = new TextView(context);
        text.setText("Ad " + adUnitId);
        text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                adListener.onAdLeftApplication();
            }
        });
        Dialog dialog = new Dialog(context);
        dialog.setContentView(text);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface d) {
                adListener.onAdOpened();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                adListener.onAdClosed();
            }
        });
        dialog.show();
    }
}
