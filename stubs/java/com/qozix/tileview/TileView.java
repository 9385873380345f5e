/*
 * Stand-in for the TileView library's TileView (the library is not served; it is a tile renderer,
 * so this is a plain stand-in). A FrameLayout that keeps the schema size, the scale within its
 * limits, the detail levels, hot spots, paths, markers and callouts. Markers and callouts are
 * child views placed at their schema point times the scale, moved by their anchor offsets. A tap
 * inside a hot spot's polygon calls its listener; every tap calls the listeners' onTap. It draws
 * the hot spot outlines and paths, and no tiles.
 */
package com.qozix.tileview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.qozix.tileview.detail.DetailLevel;
import com.qozix.tileview.detail.DetailLevelSet;
import com.qozix.tileview.hotspots.HotSpot;
import com.qozix.tileview.hotspots.HotSpotEventListener;
import com.qozix.tileview.paths.DrawablePath;
import com.qozix.tileview.tiles.selector.TileSetSelector;

import java.util.ArrayList;
import java.util.List;

public class TileView extends FrameLayout {

    public interface TileViewEventListener {
        void onFingerDown(int x, int y);
        void onFingerUp(int x, int y);
        void onDrag(int x, int y);
        void onDoubleTap(int x, int y);
        void onTap(int x, int y);
        void onPinch(int x, int y);
        void onPinchStart(int x, int y);
        void onPinchComplete(int x, int y);
        void onFling(int startX, int startY, int endX, int endY);
        void onFlingComplete(int x, int y);
        void onScaleChanged(double scale);
        void onScrollChanged(int x, int y);
        void onZoomStart(double scale);
        void onZoomComplete(double scale);
        void onDetailLevelChanged();
        void onRenderStart();
        void onRenderComplete();
    }

    private static class PointParams extends FrameLayout.LayoutParams {
        double x, y;
        float anchorX, anchorY;

        PointParams(double x, double y, float anchorX, float anchorY) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.x = x;
            this.y = y;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
    }

    private int mBaseWidth, mBaseHeight;
    private double mScale = 1, mMinScale = 0, mMaxScale = Double.MAX_VALUE;
    private float mAnchorX, mAnchorY;
    private TileSetSelector mSelector;
    private DetailLevel mDetailLevel;
    private final DetailLevelSet mDetailLevels = new DetailLevelSet();
    private final List<HotSpot> mHotSpots = new ArrayList<>();
    private final List<DrawablePath> mPaths = new ArrayList<>();
    private final List<View> mCallouts = new ArrayList<>();
    private final List<TileViewEventListener> mListeners = new ArrayList<>();
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mDragged;

    public TileView(Context context) {
        this(context, null);
    }

    public TileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xf4, 0xf1, 0xe8));
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setStrokeWidth(3);
        mOutlinePaint.setColor(Color.rgb(0x1e, 0x5a, 0xa8));
    }

    public void setSize(int width, int height) {
        mBaseWidth = width;
        mBaseHeight = height;
        requestLayout();
    }

    public void setTileSetSelector(TileSetSelector selector) {
        mSelector = selector;
    }

    public void addDetailLevel(float scale, String pattern, String downsample) {
        mDetailLevels.add(new DetailLevel(scale, pattern, downsample));
        updateDetailLevel();
    }

    public DetailLevel getDetailLevel() {
        return mDetailLevel;
    }

    public void setMarkerAnchorPoints(float anchorX, float anchorY) {
        mAnchorX = anchorX;
        mAnchorY = anchorY;
    }

    public void setScaleLimits(double min, double max) {
        mMinScale = min;
        mMaxScale = max;
        setScale(mScale);
    }

    /**
     * Ignored here, unlike the library, where it bounds the minimum scale by the container's size.
     */
    public void setScaleToFit(boolean scaleToFit) {
    }

    public void addTileViewEventListener(TileViewEventListener listener) {
        mListeners.add(listener);
    }

    public double getScale() {
        return mScale;
    }

    public int getScaledWidth() {
        return (int) (mBaseWidth * mScale);
    }

    public int getScaledHeight() {
        return (int) (mBaseHeight * mScale);
    }

    public void setScale(double scale) {
        mScale = Math.max(mMinScale, Math.min(mMaxScale, scale));
        updateDetailLevel();
        requestLayout();
        invalidate();
        for (TileViewEventListener listener : mListeners)
            listener.onScaleChanged(mScale);
    }

    public void setScaleFromCenter(double scale) {
        double centerX = (getScrollX() + getWidth() / 2.0) / mScale;
        double centerY = (getScrollY() + getHeight() / 2.0) / mScale;
        setScale(scale);
        moveToAndCenter(centerX, centerY);
    }

    private void updateDetailLevel() {
        if (mSelector == null)
            return;
        DetailLevel level = mSelector.find(mScale, mDetailLevels);
        if (level != mDetailLevel) {
            mDetailLevel = level;
            for (TileViewEventListener listener : mListeners)
                listener.onDetailLevelChanged();
        }
    }

    public void moveToAndCenter(double x, double y) {
        scrollTo((int) (x * mScale - getWidth() / 2.0), (int) (y * mScale - getHeight() / 2.0));
    }

    /**
     * Jumps at once here; the library animates the slide to the point.
     */
    public void slideToAndCenter(double x, double y) {
        moveToAndCenter(x, y);
    }

    public HotSpot addHotSpot(List<double[]> points, HotSpotEventListener listener) {
        HotSpot hotSpot = new HotSpot(points, listener);
        mHotSpots.add(hotSpot);
        invalidate();
        return hotSpot;
    }

    public Paint getPathPaint() {
        return mPathPaint;
    }

    public DrawablePath drawPath(List<double[]> points) {
        DrawablePath path = new DrawablePath(points, new Paint(mPathPaint));
        mPaths.add(path);
        invalidate();
        return path;
    }

    public void removePath(DrawablePath path) {
        mPaths.remove(path);
        invalidate();
    }

    public View addMarker(View view, double x, double y) {
        addView(view, new PointParams(x, y, mAnchorX, mAnchorY));
        return view;
    }

    public void moveMarker(View view, double x, double y) {
        PointParams params = (PointParams) view.getLayoutParams();
        params.x = x;
        params.y = y;
        requestLayout();
    }

    public void removeMarker(View view) {
        removeView(view);
    }

    public View addCallout(View view, double x, double y, float anchorX, float anchorY) {
        addView(view, new PointParams(x, y, anchorX, anchorY));
        mCallouts.add(view);
        return view;
    }

    /**
     * Empty here, as is resume below; in the library, clear releases tile bitmaps and resume
     * restarts rendering.
     */
    public void clear() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
        mHotSpots.clear();
        mPaths.clear();
        mCallouts.clear();
        mListeners.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            PointParams params = (PointParams) child.getLayoutParams();
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            int x = (int) (params.x * mScale + params.anchorX * w);
            int y = (int) (params.y * mScale + params.anchorY * h);
            child.layout(x, y, x + w, y + h);
        }
    }

    /**
     * No tiles are drawn here, only hot spot outlines and paths; the library renders its tile
     * bitmaps.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (HotSpot hotSpot : mHotSpots)
            canvas.drawPath(toPath(hotSpot.getPoints()), mOutlinePaint);
        for (DrawablePath path : mPaths)
            canvas.drawPath(toPath(path.points), path.paint);
    }

    private Path toPath(List<double[]> points) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            float x = (float) (points.get(i)[0] * mScale), y = (float) (points.get(i)[1] * mScale);
            if (i == 0)
                path.moveTo(x, y);
            else
                path.lineTo(x, y);
        }
        path.close();
        return path;
    }

    /**
     * Only drag and tap are handled here; the library also pinch-zooms, flings and
     * double-tap-zooms, so the pinch, fling, double-tap, zoom and render callbacks are never
     * called.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX() + getScrollX(), y = (int) event.getY() + getScrollY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mDragged = false;
                for (TileViewEventListener listener : mListeners)
                    listener.onFingerDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - mDownX) + Math.abs(event.getY() - mDownY) > 16)
                    mDragged = true;
                if (mDragged) {
                    scrollBy((int) (mLastX - event.getX()), (int) (mLastY - event.getY()));
                    for (TileViewEventListener listener : mListeners)
                        listener.onDrag(x, y);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                for (TileViewEventListener listener : mListeners)
                    listener.onFingerUp(x, y);
                if (!mDragged)
                    onTap(x, y);
                break;
        }
        return true;
    }

    private void onTap(int x, int y) {
        for (View callout : mCallouts)
            removeView(callout);
        mCallouts.clear();
        double schemaX = x / mScale, schemaY = y / mScale;
        for (HotSpot hotSpot : new ArrayList<>(mHotSpots)) {
            if (hotSpot.contains(schemaX, schemaY)) {
                hotSpot.getListener().onHotSpotTap(hotSpot, (int) schemaX, (int) schemaY);
                break;
            }
        }
        for (TileViewEventListener listener : new ArrayList<>(mListeners))
            listener.onTap(x, y);
    }
}
