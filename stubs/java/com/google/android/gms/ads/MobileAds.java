// Stand-in for the ad SDK's initialiser; the real SDK cannot be had here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Initialises the ad SDK: nothing to do here. */
    public static void initialize(Context context, String applicationCode) {
    }
}
