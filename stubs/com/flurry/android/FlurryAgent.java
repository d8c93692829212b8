// Stand-in for the Flurry analytics agent (the analytics service is not rebuilt): sessions are
// opened and closed and nothing is sent.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
