// Stand-in for the AdMob banner callbacks (the ad service is not rebuilt); the stand-in AdView
// never calls them.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
