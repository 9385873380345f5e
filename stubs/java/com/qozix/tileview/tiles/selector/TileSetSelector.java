/*
 * Stand-in for the TileView library's TileSetSelector: picks the detail level for a scale.
 */
package com.qozix.tileview.tiles.selector;

import com.qozix.tileview.detail.DetailLevel;
import com.qozix.tileview.detail.DetailLevelSet;

public interface TileSetSelector {
    DetailLevel find(double scale, DetailLevelSet levelSet);
}
