/*
 * Static helpers that pass tag and message to android.util.Log at debug, info and error level; the
 * Context argument is ignored by each.
 */
package com.common.android.ads.tools;

import android.content.Context;
import android.util.Log;

/**
 * The Android log at each level.
 */
public class AdsLog {

    public static void d(Context context, String tag, String msg){
        Log.d(tag, msg);
    }

    public static void i(Context context, String tag, String msg){
        Log.i(tag, msg);
    }

    public static void e(Context context, String tag, String msg){
        Log.e(tag, msg);
    }
}
