// Stand-in for the ad SDK's banner size; the real SDK cannot be had here.
package com.google.android.gms.ads;

public class AdSize {

    /** The standard banner size. */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
