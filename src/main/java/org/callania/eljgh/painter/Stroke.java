/*
 * Holds one drawn mark, either a single point or a path, with its color, width and erase flag;
 * each constructor sets exactly one of point or path.
 */
package org.callania.eljgh.painter;

import android.graphics.Path;
import android.graphics.Point;

public class Stroke {
    public Point point;
    public Path path;
    public int color;
    public float width;
    public boolean erase;

    /**
     * Leaves path null, so isPath returns false for a point stroke.
     */
    public Stroke(Point p, int c, float w, boolean e){
        this.point = p;
        this.path = null;
        this.color = c;
        this.width = w;
        this.erase = e;
    }

    public Stroke(Path p, int c, float w, boolean e){
        this.path = p;
        this.point = null;
        this.color = c;
        this.width = w;
        this.erase = e;
    }

    /**
     * Tells which constructor built this stroke by checking path alone.
     */
    public boolean isPath(){
        return path != null;
    }
}
