package com.common.android.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A full-screen view laid over an activity's content that takes every touch, so nothing under it
 * is tapped while an ad is being opened. Only one is up at a time.
 */
public class LockMask {
    private static LockMask sInstance;

    private View mMask;

    /**
     * Synchronized so that racing first calls create one instance. The mask's views themselves
     * belong to the main thread.
     */
    public static synchronized LockMask getInstance(){
        if (sInstance == null) {
            sInstance = new LockMask();
        }
        return sInstance;
    }

    /**
     * Lays the mask over the activity's content, replacing any mask already up. It is black at
     * alpha of 255. A timeout above zero closes it after that many ms; any other value leaves it
     * up until closeMask().
     */
    public void showMask(Activity activity, int timeout, int alpha){
        // Closing first keeps at most one mask, so closeMask() removes the one on screen.
        closeMask();
        final View mask = new View(activity);
        // An alpha of 0 gives an invisible mask that still blocks every touch.
        mask.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        mask.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming each touch is what keeps it from reaching the views underneath.
                return true;
            }
        });
        // The content frame draws later children on top, so the mask covers what is already there.
        activity.addContentView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mMask = mask;
        if (timeout > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    // A mask raised since then is left alone.
                    if (mMask == mask) {
                        closeMask();
                    }
                }
            }, timeout);
        }
    }

    public void closeMask(){
        if (mMask != null) {
            ((ViewGroup) mMask.getParent()).removeView(mMask);
            mMask = null;
        }
    }
}
