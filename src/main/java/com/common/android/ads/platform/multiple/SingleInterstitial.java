/*
 * Wraps one interstitial ad unit and runs its request, show, reload and expiry cycle for one of
 * two SDKs, picked by the vendor code: 1 uses Google's PublisherInterstitialAd, 2 uses the
 * Facebook ads InterstitialAd. A caller sets vendor, unit ID, index and listeners, usually through
 * Builder, then calls preload() and later show(). The SDK callbacks update the shared flags
 * bLoaded and bShowing and the counter mLoadingCount, and forward events to the AdsListener and
 * MkCustomInterstitialListener. A failed load arms a Timer that posts message 60002 to a
 * main-looper Handler, which calls preload() again. Facebook ads also expire a fixed time after
 * loading.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.tools.AdsLog;
import com.common.android.ads.tools.AdsTools;
import com.common.android.view.LockMask;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class SingleInterstitial implements AppEventListener{
    private static final String TAG = "SingleInterstitial";

    /**
     * Lifetime of a loaded vendor-2 ad in seconds, since isAdVaild compares it with wall-clock
     * seconds, so 1800 is 30 minutes.
     */
    private static final long AD_VALID_INTERVAL = 1800;

    private InterstitialAd fanInterstitialAd;

    private InterstitialAdListener fanAdListener;

    private PublisherInterstitialAd dfpInterstitialAd;

    private AdListener dfpAdsListener;

    private AdsListener mAdsListener;

    private Context mContext;

    /**
     * Set by either SDK's load callback and cleared on close, on show timeout and on an expired
     * show attempt. For vendors 1 and 2, isLoaded() returns it directly.
     */
    private boolean bLoaded;


    /**
     * Single-shot timer that starts when show() posts its UI work and is cancelled by the
     * opened/displayed callback. If it fires first, the show counts as failed.
     */
    private Timer mShowVideoTimeoutTimer;

    private MkCustomInterstitialListener mkCustomInterstitialListener;


    /**
     * Runs on the main looper, so a reload that a Timer thread triggers reaches preload() from the
     * main thread's message queue.
     */
    protected Handler mReloadHandler;

    /**
     * Delay in milliseconds before a failed request is retried: 10000 gives a retry 10 seconds
     * later.
     */
    protected int mReloadInterval;

    protected Timer mTimer;

    /**
     * Requests in flight. It goes up right before each loadAd and down on a successful load or
     * when the retry message is handled. Any value above zero makes newRequestWillCanceled block
     * new requests.
     */
    protected int mLoadingCount;

    private String mAdID;

    /**
     * 1 selects the PublisherInterstitialAd path and 2 the Facebook InterstitialAd path. Any other
     * value, including the initial -1, makes preload, show and isLoaded do nothing or return
     * false.
     */
    private int mAdVendor;

    private boolean bShowing;

    private int index;

    /**
     * Epoch second at which the current vendor-2 ad loaded, or -1 when no such ad is held. Only
     * the Facebook callbacks set or reset it.
     */
    private long mValidCounter;

    /**
     * Milliseconds the show timeout timer waits for the ad to report it opened.
     */
    private int mAdsShowTimeout;

    /**
     * The context must be an Activity for preload() and show() to do anything, because both depend
     * on runOnUiThread. The reload handler is created here, so retries work before any request is
     * sent.
     */
    public SingleInterstitial(Context context) {
        bLoaded = false;
        mReloadHandler = null;
        mReloadInterval = 10000;
        mTimer = null;
        mContext = context;
        mLoadingCount = 0;
        mAdID = null;
        mAdVendor = -1;
        bShowing = false;
        index = -1;
        mValidCounter = -1;
        mAdsShowTimeout = 6000;
        initReloadHandler();
    }

    public void setMkCustomInterstitialListener(MkCustomInterstitialListener mkCustomInterstitialListener) {
        this.mkCustomInterstitialListener = mkCustomInterstitialListener;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.mAdsListener = adsListener;
    }

    public void setAdVendor(int adVendor){
        mAdVendor = adVendor;
    }

    public void setAdUnitID(String id){
        mAdID = id;
    }

    public String getAdUnitId(){
        return mAdID;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getVendor(){
        return mAdVendor;
    }

    /**
     * Hops to the UI thread and sends the vendor's request there. The synchronized lock covers
     * only the posting, not the request itself. With a non-Activity context the call is silently
     * ignored.
     */
    public synchronized void preload(){
        if (mContext != null && mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    if (getVendor() != -1) {
                        AdsLog.d(mContext, TAG, "Ad_" + (getIndex() + 1) + " send an new request.(id = " + getAdUnitId() + ")");
                    }
                    // The vendor-specific preload first consults newRequestWillCanceled, so
                    // calling preload() repeatedly while an ad is loaded, loading or showing does
                    // not stack requests.
                    switch (getVendor()) {
                        case 1:
                            dfpInterstitialPreload();
                            break;

                        case 2:
                            fanInterstitialPreload();
                        break;

                        default:
                        break;

                    }
                }
            });
        }
    }

    /**
     * Returns true once a show has been posted to the UI thread, not when the ad is actually on
     * screen. Failure to open is reported later, through the timeout or the custom listener.
     */
    public synchronized boolean show(){
        boolean bRet = false;
        switch (getVendor()){
            case 1:
                bRet = dfpInterstitialShow();
            break;

            case 2:
                bRet = fanInterstitialShow();
            break;

            default:
            break;

        }
        return bRet;
    }

    public synchronized boolean isShowing(){
        return bShowing;
    }

    /**
     * Cancels both timers, which also closes the lock mask, then drops the vendor's ad object.
     * Clearing mReloadHandler afterward means any reload timer that still fires finds it null and
     * sends nothing.
     */
    public void destory(){
        cancelReloadTimer();
        cancelShowVideoTimeoutTimer();

        switch (getVendor()){
            case 1:
                dfpInterstitialAd = null;
                dfpAdsListener = null;
            break;

            case 2:
                // Clearing the listener before destroy stops this object from receiving further
                // SDK callbacks for the discarded ad.
                if(fanInterstitialAd != null){
                    fanInterstitialAd.setAdListener(null);
                    fanInterstitialAd.destroy();
                }
            break;

            default:
            break;
        }

        if (mReloadHandler != null) {
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }
    }


    /**
     * Both vendor branches read the same flag. The switch only makes an unset or unknown vendor
     * report false.
     */
    public synchronized boolean isLoaded(){
        boolean bRet = false;
        switch (getVendor()){
            case 1:
                bRet = bLoaded;
                break;

            case 2:
                bRet = bLoaded;
                break;

            default:
                break;
        }
        return bRet;
    }

    /**
     * Stops the show timeout and removes the full-screen mask on the UI thread. It is called when
     * an ad opens, when the timeout fires and on destroy, so the mask never outlives a show
     * attempt through those paths.
     */
    private void cancelShowVideoTimeoutTimer() {
        if (mShowVideoTimeoutTimer != null) {
            mShowVideoTimeoutTimer.purge();
            mShowVideoTimeoutTimer.cancel();
            mShowVideoTimeoutTimer = null;
        }
        if (mContext != null && mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    LockMask.getInstance().closeMask();
                }
            });
        }
    }

    /**
     * Arms the timeout only if none is pending, so a second show during a wait keeps the first
     * deadline. It then covers the screen with LockMask until the ad opens or the timeout clears
     * it.
     */
    private void createShowVideoTimeoutTimer(){
        if (mShowVideoTimeoutTimer == null) {
            mShowVideoTimeoutTimer = new Timer();
            mShowVideoTimeoutTimer.schedule(new TimerTask() {
                public void run() {
                    // Runs on the Timer's thread. The ad is treated as spent: bLoaded is cleared
                    // so the preload that follows can pass newRequestWillCanceled and request a
                    // fresh ad. The custom listener then learns that the open failed.
                    cancelShowVideoTimeoutTimer();
                    bLoaded = false;
                    preload();
                    AdsLog.d(mContext, TAG, AdUnitEntry.getVendorKey(getVendor()) + " Ad_" + (getIndex()+1) + " showing-time-out error occured,ad unit id = "+getAdUnitId());
                    if(mkCustomInterstitialListener != null){
                        mkCustomInterstitialListener.onInterstitialAdOpenedFailed(SingleInterstitial.this);
                    }
                }
            }, mAdsShowTimeout);
        }

        if (mContext != null && mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    LockMask.getInstance().showMask((Activity) mContext, -1000, 153);
                }
            });
        }
    }

    public void cancelReloadTimer() {
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
    }


    /**
     * Replaces any pending reload with a single one that sends msg to mReloadHandler after
     * interval milliseconds. For example, resetReloadTimer(10000, 60002) retries 10 seconds after
     * a failure.
     */
    protected synchronized void resetReloadTimer(int interval, final int msg) {
        cancelReloadTimer();
        AdsLog.d(mContext, TAG, "Ad_" + (getIndex() + 1) + " will try to load after " + (interval / 1000) + "s,(id = " + getAdUnitId() + ")");
        mTimer = new Timer();
        mTimer.schedule(
                new TimerTask() {
                    public void run() {
                        if (mReloadHandler != null) {
                            mReloadHandler.sendEmptyMessage(msg);
                        }
                    }
                },
                interval);
    }

    /**
     * Message 60002 is the only one handled. It retires one in-flight request from mLoadingCount
     * before calling preload(), so the retry is not itself blocked by the failed request.
     */
    private void initReloadHandler() {
        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 60002:
                            mLoadingCount--;
                            preload();
                            break;

                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Checks in order whether the ad is loaded, loading or showing. A loaded ad blocks a new
     * request unless it is a vendor-2 ad past its lifetime. For example, a loaded vendor-1 ad
     * returns true, while an idle unit with mLoadingCount 0 and bShowing false returns false.
     */
    private boolean newRequestWillCanceled(){
        boolean bRet = false;
        if(isLoaded()){
            if(getVendor() == 2 && isAdExpired()){
                // an expired FAN ad lets the new request through
            }else {
                AdsLog.d(mContext, TAG, "Canceled,since Ad_" + (getIndex() + 1) + " is loaded,new request will be canceled.(id = " + getAdUnitId() + ")");
                bRet = true;
            }
        }else if(mLoadingCount > 0){
            AdsLog.d(mContext, TAG, "Canceled,since Ad_" + (getIndex() + 1) + " is loading/re-loading,new request will be canceled.(id = " + getAdUnitId() + ")");
            bRet = true;
        }else if(isShowing()){
            AdsLog.d(mContext, TAG, "Canceled,since Ad_" + (getIndex() + 1) + " is showing,new request will be canceled.(id = " + getAdUnitId() + ")");
            bRet = true;
        }
        return bRet;
    }


    private void updateAdValidCounter(){
        mValidCounter = System.currentTimeMillis() / 1000;
    }

    private void resetAdVaildCounter(){
        mValidCounter = -1;
    }

    /**
     * Valid only while a load time is recorded and fewer than AD_VALID_INTERVAL seconds have
     * passed. For example, loaded at 1000 and checked at 2799 gives 1799, which is valid. Checked
     * at 2800 gives 1800, which is not.
     */
    private boolean isAdVaild(){
        boolean bRet = false;
        long now = System.currentTimeMillis() / 1000;
        if(mValidCounter > 0) {
            if (now - mValidCounter < AD_VALID_INTERVAL) {
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Only vendor 2 can expire, and only when a load time is recorded. An ad with mValidCounter -1
     * is never reported expired, only not valid.
     */
    public boolean isAdExpired(){
        boolean bRet = false;
        switch(getVendor()){
            case 2:
                if(mValidCounter > 0 && !isAdVaild()){
                    bRet = true;
                }
            break;

            default:
            break;
        }
        return bRet;
    }

    private void initDfpInterstitial(){
        dfpInterstitialAd = new PublisherInterstitialAd(mContext);
        dfpInterstitialAd.setAdListener(getDfpAdsListener());
        dfpInterstitialAd.setAdUnitId(getAdUnitId());
    }

    /**
     * Builds a fresh PublisherInterstitialAd for every request that passes the guard, reusing the
     * one cached AdListener. A synchronous exception from loadAd is reported as a no-fill failure
     * and schedules the normal retry.
     */
    private void dfpInterstitialPreload(){
        if(!newRequestWillCanceled()) {
            //新请求触发
            initDfpInterstitial();
            if (dfpInterstitialAd != null) {
                PublisherAdRequest.Builder publisherAdRequestBuilder = new PublisherAdRequest.Builder();
                // Every request carries the targeting pair openInStore=_yes. App events the
                // creative sends back arrive in onAppEvent through the listener registered on the
                // next line.
                publisherAdRequestBuilder.addCustomTargeting("openInStore", "_yes");
                dfpInterstitialAd.setAppEventListener(this);
                PublisherAdRequest adRequest = publisherAdRequestBuilder.build();
                try {
                    // Incremented before loadAd, so the count already covers this request if
                    // loadAd throws. The catch schedules the reload that takes it off again.
                    mLoadingCount++;
                    dfpInterstitialAd.loadAd(adRequest);
                    AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
                }catch(Exception e){
                    if (mAdsListener != null) {
                        mAdsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
                    }
                    resetReloadTimer(mReloadInterval, 60002);
                }
            }
        }
    }

    /**
     * Requires a loaded ad and an Activity context. The timeout timer and mask are started on the
     * UI thread just before show(), so a creative that never calls onAdOpened still releases the
     * screen after mAdsShowTimeout.
     */
    private boolean dfpInterstitialShow(){
        boolean bRet = false;
        if (mContext != null && mContext instanceof Activity && dfpInterstitialAd != null && isLoaded()) {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                public void run() {
                    createShowVideoTimeoutTimer();
                    dfpInterstitialAd.show();
                }
            });
            bRet = true;
        }
        return bRet;
    }

    private AdListener getDfpAdsListener() {
        if (dfpAdsListener == null) {
            dfpAdsListener = new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    bLoaded = false;
                    bShowing = false;
                    AdsLog.i(mContext, TAG, "JavaLog onInterstitialDismissed.Ad_" + (getIndex()+1) + " priority = " + getIndex() + ",(id = " + getAdUnitId() + ")");
                    // The Handler binds to the looper of the thread running the SDK callback. The
                    // closed events reach the listeners 300 ms after the flags are cleared, so a
                    // listener that immediately calls isLoaded or preload sees the ad as gone.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        public void run() {
                            if (mkCustomInterstitialListener != null) {
                                mkCustomInterstitialListener.onInterstitialAdClosed(SingleInterstitial.this);
                            }
                            if (mAdsListener != null) {
                                mAdsListener.onAdsCollapsed(AdType.AdTypeInterstitialAds);
                            }
                        }
                    }, 300);
                }

                // Reports the failure to both listeners and schedules the retry. mLoadingCount
                // stays raised until the retry message lowers it, which keeps other preload calls
                // out in the meantime.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    AdsLog.i(mContext, TAG, "JavaLog onInterstitialFailed errorCode = " + errorCode + ",Ad_" + (getIndex()+1) + " priority = " + getIndex() + ",(id = " + getAdUnitId() + ")");
                    if (mAdsListener != null) {
                        mAdsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
                    }
                    if (mkCustomInterstitialListener != null) {
                        mkCustomInterstitialListener.onInterstitialAdFailedToLoad(SingleInterstitial.this, "error code = " + errorCode);
                    }
                    resetReloadTimer(mReloadInterval, 60002);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    if (mAdsListener != null) {
                        mAdsListener.onAdsClicked(AdType.AdTypeInterstitialAds);
                    }
                    AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    AdsLog.i(mContext, TAG, "JavaLog onInterstitialShown.Ad_" + (getIndex()+1) + " priority = " + getIndex() + ",(id = " + getAdUnitId() + ")");
                    bShowing = true;
                    if (mkCustomInterstitialListener != null) {
                        mkCustomInterstitialListener.onInterstitialAdOpened(SingleInterstitial.this);
                    }
                    if (mAdsListener != null) {
                        mAdsListener.onAdsExpanded(AdType.AdTypeInterstitialAds);
                    }
                    AdsMsg.sendAdsEvent("ads_showed", getAdUnitId());

                    // Opening the ad is the success signal for the show timeout, so the timer and
                    // the lock mask are cleared here.
                    cancelShowVideoTimeoutTimer();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AdsLog.i(mContext, TAG, "JavaLog onInterstitialLoaded.Ad_" + (getIndex()+1) + " priority = " + getIndex() + ",(id = " + getAdUnitId() + ")");
                    // Setting bLoaded before notifying mAdsListener means a listener that calls
                    // show() from onAdsLoaded passes the isLoaded check.
                    bLoaded = true;
                    if (mAdsListener != null) {
                        mAdsListener.onAdsLoaded(AdType.AdTypeInterstitialAds);
                    }
                    AdsMsg.sendAdsEvent("ads_loaded", getAdUnitId());
                    // A successful load makes any pending retry unnecessary. One request is
                    // retired from the in-flight count.
                    cancelReloadTimer();
                    mLoadingCount--;
                }
            };
        }
        return dfpAdsListener;
    }

    /**
     * Destroys the previous Facebook ad before replacing it, because each request needs a new
     * InterstitialAd bound to the current unit ID.
     */
    private void initFanInterstitial(){
        if(fanInterstitialAd != null){
            fanInterstitialAd.setAdListener(null);
            fanInterstitialAd.destroy();
        }
        // Create the interstitial unit with a placement ID.
        fanInterstitialAd = new InterstitialAd(mContext, getAdUnitId());
        // Set a listener to get notified on changes or when the user interact with the ad.
        fanInterstitialAd.setAdListener(getFanAdListener());
    }

    private void fanInterstitialPreload(){
        if(!newRequestWillCanceled()) {
            // Only logs. An expired ad reaches this point because newRequestWillCanceled lets it
            // through, and the new request replaces it.
            if(isAdExpired()){
                AdsLog.e(mContext, TAG, "New request works,since Ad_" + (getIndex() + 1) + " has been expired.(id = " + getAdUnitId() + ")");
            }
            //新请求触发
            initFanInterstitial();
            if (fanInterstitialAd != null) {
                try {
                    // Load a new interstitial.
                    mLoadingCount++;
                    fanInterstitialAd.loadAd();
                    AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
                } catch (Exception e) {
                    if (mAdsListener != null) {
                        mAdsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
                    }
                    resetReloadTimer(mReloadInterval, 60002);
                }
            }
        }
    }

    /**
     * When the loaded ad has expired it is not shown. bLoaded is cleared and a new request is sent
     * instead, and the method returns false so the caller knows nothing was shown.
     */
    private boolean fanInterstitialShow(){
        boolean bRet = false;
        if (mContext != null && mContext instanceof Activity && fanInterstitialAd != null && isLoaded()) {
            if(!isAdExpired()) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        createShowVideoTimeoutTimer();
                        // Show the ad.
                        fanInterstitialAd.show();
                    }
                });
                bRet = true;
            }else{
                bLoaded = false;
                preload();
            }
        }
        return bRet;
    }

    private InterstitialAdListener getFanAdListener(){
        if(fanAdListener == null) {
            fanAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    AdsLog.i(mContext, TAG, "JavaLog onInterstitialShown.Ad_" + (getIndex()+1) + " priority = " + getIndex() + ",(id = " + getAdUnitId() + ")");
                    bShowing = true;
                    if (mkCustomInterstitialListener != null) {
                        mkCustomInterstitialListener.onInterstitialAdOpened(SingleInterstitial.this);
                    }
                    if (mAdsListener != null) {
                        mAdsListener.onAdsExpanded(AdType.AdTypeInterstitialAds);
                    }
                    AdsMsg.sendAdsEvent("ads_showed", getAdUnitId());

                    cancelShowVideoTimeoutTimer();
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    bLoaded = false;
                    // A dismissed ad is used up, so its load time is dropped. isAdExpired then
                    // stays false until the next load records a new time.
                    resetAdVaildCounter();
                    bShowing = false;
                    AdsLog.i(mContext, TAG, "JavaLog onInterstitialDismissed.Ad_" + (getIndex()+1) + " priority = " + getIndex() + ",(id = " + getAdUnitId() + ")");
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        public void run() {
                            if (mkCustomInterstitialListener != null) {
                                mkCustomInterstitialListener.onInterstitialAdClosed(SingleInterstitial.this);
                            }
                            if (mAdsListener != null) {
                                mAdsListener.onAdsCollapsed(AdType.AdTypeInterstitialAds);
                            }
                        }
                    }, 300);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Clears the load time so a failed request does not leave an earlier ad's
                    // timestamp behind. The retry then follows the same 60002 path as the other
                    // vendor.
                    resetAdVaildCounter();
                    AdsLog.i(mContext, TAG, "JavaLog onInterstitialFailed error = " + adError.getErrorMessage() + ",Ad_" + (getIndex()+1) + " priority = " + getIndex() + ",(id = " + getAdUnitId() + ")");
                    if (mAdsListener != null) {
                        mAdsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
                    }
                    if (mkCustomInterstitialListener != null) {
                        mkCustomInterstitialListener.onInterstitialAdFailedToLoad(SingleInterstitial.this, adError.getErrorMessage());
                    }
                    resetReloadTimer(mReloadInterval, 60002);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    AdsLog.i(mContext, TAG, "JavaLog onInterstitialLoaded.Ad_" + (getIndex()+1) + " priority = " + getIndex() + ",(id = " + getAdUnitId() + ")");
                    bLoaded = true;
                    // Starts the expiry clock at the moment of load. From here isAdExpired turns
                    // true after AD_VALID_INTERVAL seconds.
                    updateAdValidCounter();
                    if (mAdsListener != null) {
                        mAdsListener.onAdsLoaded(AdType.AdTypeInterstitialAds);
                    }
                    AdsMsg.sendAdsEvent("ads_loaded", getAdUnitId());
                    cancelReloadTimer();
                    mLoadingCount--;
                }

                @Override
                public void onAdClicked(Ad ad) {
                    AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };
        }
        return fanAdListener;
    }

    /**
     * Handles app events from vendor-1 creatives. A "click" event opens the app store with the
     * event data and records a click. Empty or other names are only logged.
     */
    @Override
    public void onAppEvent(String name, String info) {
        AdsLog.d(mContext, TAG, "AppEvent name = "+name+",data = "+info);
        if(!TextUtils.isEmpty(name)) {
            if (name.equals("click")) {
                AdsTools.openAppStore(mContext, info);
                AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
            }
        }
    }

    /**
     * Creates the SingleInterstitial at construction and forwards each setter to it. build()
     * returns that same instance every time, so one Builder yields one shared object.
     */
    public static class Builder {
        private SingleInterstitial P;

        public Builder(Context context) {
            P = new SingleInterstitial(context);
        }

        public Builder setAdListener(AdsListener adsListener) {
            P.setAdsListener(adsListener);
            return this;
        }

        public Builder setMkCustomInterstitialListener(MkCustomInterstitialListener mkCustomInterstitialListener){
            P.setMkCustomInterstitialListener(mkCustomInterstitialListener);
            return this;
        }

        public Builder setAdVendor(int adVendor){
            P.setAdVendor(adVendor);
            return this;
        }

        public Builder setAdID(String adID){
            P.setAdUnitID(adID);
            return this;
        }

        public Builder setIndex(int index) {
            P.setIndex(index);
            return this;
        }



        public SingleInterstitial build() {
            Log.d(TAG, "this \uff1d " + P);

            return P;
        }
    }

}
