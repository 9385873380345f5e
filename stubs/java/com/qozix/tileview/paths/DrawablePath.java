/*
 * Stand-in for the TileView library's DrawablePath: a polygon in schema pixels drawn with a
 * paint.
 */
package com.qozix.tileview.paths;

import android.graphics.Paint;

import java.util.List;

public class DrawablePath {
    public List<double[]> points;
    public Paint paint;

    public DrawablePath(List<double[]> points, Paint paint) {
        this.points = points;
        this.paint = paint;
    }
}
