/*
 * Stand-in for the TileView library's DetailLevel (the library is not served): one tile set at a
 * scale. No tiles are drawn by the stand-in.
 */
package com.qozix.tileview.detail;

public class DetailLevel {

    private final float mScale;
    private final String mPattern;
    private final String mDownsample;

    public DetailLevel(float scale, String pattern, String downsample) {
        mScale = scale;
        mPattern = pattern;
        mDownsample = downsample;
    }

    public float getScale() {
        return mScale;
    }

    public String getPattern() {
        return mPattern;
    }
}
