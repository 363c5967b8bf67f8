/*
 * Gives every caller one shared handler, created once when the class loads and reached through
 * getInstance, for the banner and interstitial calls.
 */
package com.mitatec.statusmaker;

import com.google.android.gms.ads.AdView;

/**
 * Stand-in for the ad service, which is not rebuilt here: the banner is the plain AdView of
 * stubs/, and an interstitial shows nothing.
 */
public class AdsHandler {
    private static final AdsHandler instance = new AdsHandler();

    public static AdsHandler getInstance() {
        return instance;
    }

    public void loadBanner(AdView adView) {
    }

    public void showAd() {
    }
}
