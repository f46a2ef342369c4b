package com.common.android.ads.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AdsTools {

    /**
     * Opens the app store's page of target, the package name of the app.
     */
    public static void openAppStore(Context context, String target){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + target));
        // Needed when context is not an activity; Android refuses to start an activity from other
        // contexts without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
