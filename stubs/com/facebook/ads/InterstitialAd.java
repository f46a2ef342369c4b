/*
 * Stand-in for Audience Network's InterstitialAd; no ad service is reached. loadAd answers on the
 * main looper: loaded when the device has a connected network, else an error "Network Error".
 * show() opens a plain Dialog naming the placement: shown, it reports displayed and an
 * impression; a tap on it, clicked; dismissed, dismissed. destroy() closes the dialog.
 */
package com.facebook.ads;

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

public class InterstitialAd implements Ad {
    private static final String TAG = "InterstitialAd";

    private final Context context;

    private final String placementId;

    private InterstitialAdListener adListener;

    private Dialog dialog;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        if (TextUtils.isEmpty(placementId)) {
            throw new IllegalStateException("Placement ID must be set before loadAd is called.");
        }
        Log.i(TAG, "loadAd " + placementId);
        // Here the result rests only on whether the device reports a connected network; the real
        // SDK requests an ad from Audience Network's servers.
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean connected = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (connected) {
                    adListener.onAdLoaded(InterstitialAd.this);
                } else {
                    adListener.onError(InterstitialAd.this, new AdError("Network Error"));
                }
            }
        });
    }

    /**
     * Returns nothing in this stub, unlike the SDK, whose show() returns a boolean saying whether
     * the ad was shown.
     */
    public void show() {
        TextView text = new TextView(context);
        text.setText("Ad " + placementId);
        text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(InterstitialAd.this);
                }
            }
        });
        dialog = new Dialog(context);
        dialog.setContentView(text);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface d) {
                if (adListener != null) {
                    adListener.onInterstitialDisplayed(InterstitialAd.this);
                    adListener.onLoggingImpression(InterstitialAd.this);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                if (adListener != null) {
                    adListener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        dialog.show();
    }

    public void destroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
