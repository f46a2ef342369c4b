package com.common.android.ads.platform.multiple;

public class AdUnitEntry {

    /**
     * The vendor's key: "dfp" for vendor 1 (Google Ad Manager), "fan" for vendor 2 (Audience
     * Network), null for any other.
     */
    public static String getVendorKey(int vendor){
        // Any vendor other than 1 or 2, zero and negatives included, gives null.
        switch (vendor){
            case 1:
                return "dfp";

            case 2:
                return "fan";

            default:
                return null;
        }
    }
}
