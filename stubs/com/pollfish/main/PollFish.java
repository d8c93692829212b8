// Stand-in for the Pollfish survey panel (the survey service is not rebuilt): no survey is ever
// received, so the panel has nothing to show.
package com.pollfish.main;

import android.app.Activity;

import com.pollfish.constants.Position;

public final class PollFish {
    private PollFish() {
    }

    public static void init(Activity activity, String apiKey, Position position, int padding) {
    }

    public static void show() {
    }

    public static void hide() {
    }
}
