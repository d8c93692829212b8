// Small working replacement for the showcase library's point target: a fixed point on the screen.
package com.espian.showcaseview.targets;

import android.graphics.Point;

public class PointTarget {
    private final Point point;

    public PointTarget(int x, int y) {
        point = new Point(x, y);
    }

    public Point getPoint() {
        return point;
    }
}
