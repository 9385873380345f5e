/*
 * Stand-in for the TileView library's DetailLevelSet: the detail levels in ascending scale.
 */
package com.qozix.tileview.detail;

import java.util.ArrayList;

/**
 * No sorting here, unlike the library.
 */
public class DetailLevelSet extends ArrayList<DetailLevel> {
}
