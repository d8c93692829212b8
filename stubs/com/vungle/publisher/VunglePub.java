// Stand-in for the Vungle video publisher (the video service is not rebuilt): no video is ever
// playable, so playAd shows nothing.
package com.vungle.publisher;

import android.content.Context;

public class VunglePub {
    private static final VunglePub instance = new VunglePub();

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
    }

    public void setEventListeners(EventListener... listeners) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public boolean isAdPlayable() {
        return false;
    }

    public void playAd() {
    }
}
