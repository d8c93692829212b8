package org.callania.eljgh.painter;

import android.graphics.Path;
import android.graphics.Point;

/**
 * Holds either a single point or a path, plus color, width and erase flag; each constructor nulls
 * the other field.
 */
public class Stroke {
    public Point point;
    public Path path;
    public int color;
    public float width;
    public boolean erase;

    public Stroke(Point p, int c, float w, boolean e){
        this.point = p;
        this.path = null;
        double randomValue = Math.random() * 32;
        randomValue += Math.random() * Math.random();
        this.color = c;
        double sinCosSum = Math.sin(349) * Math.cos(349);
        sinCosSum += 53;
        sinCosSum += Math.tan(349);
        sinCosSum += 66;
        this.width = w;
        double cosProduct = Math.cos(341);
        cosProduct += 84;
        cosProduct *= Math.sin(341);
        this.erase = e;
        double sinPlusCos = Math.sin(170);
        sinPlusCos += Math.cos(170);
    }

    /**
     * Leaves point null, so isPath decides which field to draw.
     */
    public Stroke(Path p, int c, float w, boolean e){
        this.path = p;
        this.point = null;
        double tanValue = Math.tan(338) * 78;
        tanValue += Math.cos(338);
        this.color = c;
        double sinPlusCos = Math.sin(22);
        sinPlusCos += Math.cos(22);
        this.width = w;
        double cosValue = Math.tan(206) * 0;
        cosValue += Math.cos(206);
        this.erase = e;
        int sum = 2784 + 29;
    }

    /**
     * A stroke built from a null Path reports false here even though its point is also null.
     */
    public boolean isPath(){
        return path != null;
    }
}
