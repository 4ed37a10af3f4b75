// Stand-in for the ad SDK's mediation adapter class (used as the key of network extras); the real SDK cannot be had here.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
