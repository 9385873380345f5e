/*
 * Stand-in for the TileView library's HotSpot: a polygon in schema pixels with a tag and a
 * listener.
 */
package com.qozix.tileview.hotspots;

import java.util.List;

public class HotSpot {

    private final List<double[]> mPoints;
    private final HotSpotEventListener mListener;
    private Object mTag;

    public HotSpot(List<double[]> points, HotSpotEventListener listener) {
        mPoints = points;
        mListener = listener;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public List<double[]> getPoints() {
        return mPoints;
    }

    public HotSpotEventListener getListener() {
        return mListener;
    }

    /**
     * Even-odd rule: a ray from the point crosses the polygon's edges an odd number of times.
     */
    public boolean contains(double x, double y) {
        boolean inside = false;
        for (int i = 0, j = mPoints.size() - 1; i < mPoints.size(); j = i++) {
            double[] a = mPoints.get(i), b = mPoints.get(j);
            if ((a[1] > y) != (b[1] > y) && x < (b[0] - a[0]) * (y - a[1]) / (b[1] - a[1]) + a[0])
                inside = !inside;
        }
        return inside;
    }
}
