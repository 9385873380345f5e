/*
 * Stand-in for the TileView library's HotSpotEventListener.
 */
package com.qozix.tileview.hotspots;

public interface HotSpotEventListener {
    void onHotSpotTap(HotSpot hotSpot, int x, int y);
}
