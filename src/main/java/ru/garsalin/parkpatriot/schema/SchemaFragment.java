/*
 * Shows one park schema as a zoomable tiled image and links it to the host activity, the database
 * and GPS. onCreate reads the schema, markers and optional geographic bounds from the arguments,
 * and onCreateView builds the TileView through initSchema. initSchema loads the schema's outlines
 * from the database as hotspots and highlights and places the passed markers. Hotspot and marker
 * taps go to the host through SchemaFragmentCallbacks. When bounds exist, GPS fixes pass through
 * latLonToXY to move a self-position marker, and xyToLatLon reverses that mapping for logged taps.
 */
package ru.garsalin.parkpatriot.schema;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.qozix.tileview.TileView;
import com.qozix.tileview.TileView.TileViewEventListener;
import com.qozix.tileview.detail.DetailLevel;
import com.qozix.tileview.detail.DetailLevelSet;
import com.qozix.tileview.hotspots.HotSpot;
import com.qozix.tileview.hotspots.HotSpotEventListener;
import com.qozix.tileview.paths.DrawablePath;
import com.qozix.tileview.tiles.selector.TileSetSelector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.garsalin.parkpatriot.ParkApplication;
import ru.garsalin.parkpatriot.R;
import ru.garsalin.parkpatriot.businessprogram.OrganizationDetailActivity;
import ru.garsalin.parkpatriot.db.DbHelper;
import ru.garsalin.parkpatriot.db.Table;
import ru.garsalin.parkpatriot.model.Group;
import ru.garsalin.parkpatriot.model.Map;
import ru.garsalin.parkpatriot.model.MapsBound;
import ru.garsalin.parkpatriot.model.MapsPoint;
import ru.garsalin.parkpatriot.model.Place;
import ru.garsalin.parkpatriot.organizations.OrganizationItem;
import ru.garsalin.parkpatriot.utils.GpsLocation;

public class SchemaFragment extends Fragment {
    private static final String ARG_SCHEMA = "schema";
    private static final String ARG_MARKERS = "markers";
    private static final String ARG_BOUNDS = "bounds";

    /**
     * Scale limits given to the TileView in initSchema; the zoom buttons step by ZOOM_FACTOR
     * inside them.
     */
    private static final double ZOOM_MIN = 0.5;
    private static final double ZOOM_MAX = 3.0;
    private static final double ZOOM_FACTOR = 0.25;

    /**
     * Used by mTileSelector: a detail level counts as too coarse when its scale is below this
     * fraction of the current view scale.
     */
    private static final double SCALE_MULTIPLIER = 0.3;

    private static final int GPS_MIN_UPDATE_TIME = 5000;   // ms

    /**
     * The host activity, cast in onCreate; it must implement this interface or onCreate throws
     * ClassCastException.
     */
    private SchemaFragmentCallbacks mSchemaFragmentCallbacks;

    private Schemas.Schema mSchema;
    /**
     * Geographic frame of the schema, or null when the schema has no location; null turns off GPS,
     * the position button and both coordinate conversions.
     */
    private MapsBound mBounds;
    /**
     * Rotation of the bounds in radians, converted from the degree value stored in mBounds.
     */
    private float mBoundsAlpha;
    /**
     * Latitude and longitude span of the bounds, rotated into schema axes; latLonToXY divides by
     * it to get a 0..1 fraction of the drawable area.
     */
    private PointF mBoundsSize;
    private List<SchemaActivity.Marker> mMarkers;

    private TileView mTileView;
    /**
     * True only for the schema named "kvc"; it controls whether the overview button is shown.
     */
    private boolean mOverview;

    private boolean mDisplayingHighlight;
    private List<Highlight> mHighlights;
    /**
     * Index into mHighlights set by a hotspot tap; the next onTap draws only that outline and
     * resets it to -1, while -1 makes onTap draw every visible outline.
     */
    private int mHighlightIndex = -1;

    /**
     * Indices from the marker_types array whose markers have already been added, so each type is
     * added once.
     */
    private Set<Integer> mVisibleMarkerTypes = new HashSet<>();

    private GpsLocation mGpsLocation;
    /**
     * Whether the GPS provider last reported AVAILABLE; it chooses between the position and
     * no-position icons.
     */
    private boolean mHasPosition;
    private ImageView mSelfMarker;
    /**
     * Whether mSelfMarker is currently on the TileView; centerToMyPosition shows a toast instead
     * of sliding when it is false.
     */
    private boolean mSelfMarkerAdded;
    /**
     * Last schema pixel position of the self marker, written by latLonToXY in updateSelfPosition
     * and read by centerToMyPosition.
     */
    private PointF mSelfLastLocation = new PointF();

    /**
     * The hotspot tag is the place name set in initSchema. The first visible highlight with that
     * name is remembered for the next onTap. Names starting with "s_" are reported as places and
     * all others as groups; a name shorter than two characters makes substring throw.
     */
    private HotSpotEventListener mHotSpotEventListener = new HotSpotEventListener() {
        @Override
        public void onHotSpotTap(HotSpot hotSpot, int x, int y) {
            String name = (String) hotSpot.getTag();
            mHighlightIndex = -1;
            for (int i = 0, n = mHighlights.size(); i < n; ++i) {
                Highlight highlight = mHighlights.get(i);
                if (highlight.placeId.equals(name) && !highlight.invisible) {
                    mHighlightIndex = i;
                    break;
                }
            }
            String prefix = name.substring(0, 2);
            switch (prefix) {
                case "s_":
                    mSchemaFragmentCallbacks.onPlaceClicked(name);
                    break;
                default:
                    mSchemaFragmentCallbacks.onGroupClicked(name);
                    break;
            }
        }
    };

    /**
     * Used for markers added by showMarkerTypes; the tag pair's marker carries the point's place
     * name, which goes straight to the host.
     */
    private OnClickListener mOnSpecialMarkerClickListener = new OnClickListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View view) {
            Pair<SchemaActivity.Marker, PointF> markerPos = (Pair<SchemaActivity.Marker, PointF>)view.getTag();
            mSchemaFragmentCallbacks.onPlaceClicked(markerPos.first.placeId);
        }
    };

    /**
     * Used for markers from the arguments: the map slides to the marker and a callout titled with
     * the marker text is anchored at its bottom centre.
     */
    private OnClickListener mOnMarkerClickListener = new OnClickListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View view) {
            Pair<SchemaActivity.Marker, PointF> markerPos = (Pair<SchemaActivity.Marker, PointF>)view.getTag();
            final SchemaActivity.Marker marker = markerPos.first;
            PointF position = markerPos.second;

            mTileView.slideToAndCenter(position.x, position.y);

            SchemaCallout callout = new SchemaCallout(view.getContext());
            callout.setTitle(marker.text);
            // Only markers tied to an organization get a tappable callout, which opens the
            // organization's detail screen with empty group and place objects.
            if (marker.organization != null) {
                callout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OrganizationItem organization = new OrganizationItem(new Group(), new Place(), marker.organization);
                        Intent intent = new Intent(getActivity(), OrganizationDetailActivity.class);
                        intent.putExtra("organization", organization);
                        startActivity(intent);
                    }
                });
            }
            mTileView.addCallout(callout, position.x, position.y, -0.5f, -1.0f);
            callout.transitionIn();
        }
    };

    /**
     * Only finger-down and tap are handled; every other event is ignored.
     */
    private TileViewEventListener mTileViewEventListener = new TileViewEventListener() {
        @Override
        public void onFingerDown(int i, int i1) {
            // Turns view coordinates at the current zoom into schema pixels by the ratio of scaled
            // size to schema size; the result is only logged, together with its geographic
            // position when bounds exist.
            float x = (float)i / mTileView.getScaledWidth() * mSchema.width;
            float y = (float)i1 / mTileView.getScaledHeight() * mSchema.height;
            Log.d("PP", "Tap at point: x=" + x + " y=" + y);
            PointF pos = xyToLatLon(new PointF(x, y), new PointF());
            if (pos != null)
                Log.d("PP", "Tap at location: x=" + pos.x + " y=" + pos.y);
        }

        @Override
        public void onFingerUp(int i, int i1) {
        }

        @Override
        public void onDrag(int i, int i1) {
        }

        @Override
        public void onDoubleTap(int i, int i1) {
        }

        // Flashes yellow filled outlines for 500 ms. mDisplayingHighlight ignores taps until the
        // delayed runnable removes the paths. The TileView's shared path paint is changed for
        // this.
        @Override
        public void onTap(int i, int i1) {
            if (!mDisplayingHighlight) {
                mDisplayingHighlight = true;
                Paint paint = mTileView.getPathPaint();
                paint.setARGB(0x88, 0xff, 0xff, 0x00); // Yellow highlight
                paint.setStyle(Paint.Style.FILL);

                final List<DrawablePath> drawablePaths = new ArrayList<DrawablePath>();

                // With no hotspot chosen, every visible highlight is drawn; if initSchema found no
                // map, mHighlights is null and nothing is drawn.
                if (mHighlightIndex == -1) {
                    if (mHighlights != null) {
                        for (Highlight highlight : mHighlights) {
                            if (!highlight.invisible)
                                drawablePaths.add(mTileView.drawPath(highlight.points));
                        }
                    }
                } else {
                    drawablePaths.add(mTileView.drawPath(mHighlights.get(mHighlightIndex).points));
                    mHighlightIndex = -1;
                }

                // The runnable can run after onDestroy has set mTileView to null, so it only
                // removes paths while the view still exists, but it always clears the flag.
                mTileView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mTileView != null) {
                            for (DrawablePath drawablePath : drawablePaths)
                                mTileView.removePath(drawablePath);
                        }
                        mDisplayingHighlight = false;
                    }
                }, 500);
            }
        }

        @Override
        public void onPinch(int i, int i1) {
        }

        @Override
        public void onPinchStart(int i, int i1) {
        }

        @Override
        public void onPinchComplete(int i, int i1) {
        }

        @Override
        public void onFling(int i, int i1, int i2, int i3) {
        }

        @Override
        public void onFlingComplete(int i, int i1) {
        }

        @Override
        public void onScaleChanged(double v) {
        }

        @Override
        public void onScrollChanged(int i, int i1) {
        }

        @Override
        public void onZoomStart(double v) {
        }

        @Override
        public void onZoomComplete(double v) {
        }

        @Override
        public void onDetailLevelChanged() {
        }

        @Override
        public void onRenderStart() {
        }

        @Override
        public void onRenderComplete() {
        }
    };

    /**
     * Chooses the detail level by scanning from the last entry down to the first entry whose scale
     * is below 0.3 times the view scale, then taking the one after it. With levels 0.25, 0.5, 1.0
     * at view scale 1.0, the limit is 0.3: 1.0 and 0.5 fail, 0.25 matches, so 0.5 is returned. If
     * nothing is below the limit, the loop ends on entry 0. If the last entry already matches, it
     * is kept.
     */
    private TileSetSelector mTileSelector = new TileSetSelector() {
        @Override
        public DetailLevel find(double scale, DetailLevelSet levelSet) {
            if (levelSet.isEmpty())
                return null;
            else if (levelSet.size() == 1)
                return levelSet.get(0);
            DetailLevel level = null;
            int maxI = levelSet.size() - 1;
            for (int i = maxI; i >= 0; --i) {
                level = levelSet.get(i);
                if (level.getScale() < SCALE_MULTIPLIER * scale) {
                    if (i < maxI)
                        level = levelSet.get(i + 1);
                    break;
                }
            }
            return level;
        }
    };

    private LocationListener mLocationListener = new LocationListener() {
        private PointF mSelfPos = new PointF();

        @Override
        public void onLocationChanged(Location location) {
            // The same point object is refilled on every fix, and latLonToXY shifts it in place.
            // x is the latitude and y the longitude, as in the bounds.
            mSelfPos.x = (float)location.getLatitude();
            mSelfPos.y = (float)location.getLongitude();
            Log.d("PP", " LOCATION: x=" + mSelfPos.x + " y=" + mSelfPos.y);
            if (mBounds != null)
                updateSelfPosition(mSelfPos);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle bundle) {
            Log.d("PP", "GPS Status changed to " + status);
            // The marker icon changes only when availability flips, not on every status callback.
            boolean hasPosition = (status == LocationProvider.AVAILABLE);
            if (hasPosition != mHasPosition) {
                mHasPosition = hasPosition;
                if (mSelfMarker != null)
                    mSelfMarker.setImageResource(hasPosition ? R.drawable.ic_position : R.drawable.ic_no_position);
            }
            // An out-of-service provider takes the self marker off the map; any other status
            // leaves it where it is.
            if (status == LocationProvider.OUT_OF_SERVICE)
                updateSelfPosition(null);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.i("GpsLocation", "onProviderEnabled: " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.i("GpsLocation", "onProviderDisabled: " + provider);
        }
    };

    /**
     * One outline from the database: its place name, its vertices as [x, y] pairs in schema
     * pixels, and whether it is hidden from hotspots and bulk highlighting.
     */
    private class Highlight {
        private final String placeId;
        private final List<double[]> points;
        private final boolean invisible;

        public Highlight(String placeId, List<double[]> hotspot, boolean invisible) {
            this.placeId = placeId;
            this.points = hotspot;
            this.invisible = invisible;
        }
    }

    public SchemaFragment() {
        super();
    }

    /**
     * The marker list must be a Serializable implementation, such as ArrayList, or the cast
     * throws; bounds may be null for a schema without a geographic frame.
     */
    public static SchemaFragment newInstance(Schemas.Schema schema, List<SchemaActivity.Marker> markers, MapsBound bounds) {
        SchemaFragment fragment = new SchemaFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SCHEMA, schema);
        args.putSerializable(ARG_MARKERS, (Serializable)markers);
        args.putSerializable(ARG_BOUNDS, bounds);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        // Without arguments, mSchema stays null and onCreateView would throw when it reads the
        // name, so the fragment must be built through newInstance.
        mSchemaFragmentCallbacks = (SchemaFragmentCallbacks)activity;
        Bundle args = getArguments();
        if (args != null) {
            mSchema = (Schemas.Schema) args.getSerializable(ARG_SCHEMA);
            mOverview = mSchema.name.equals("kvc");
            mMarkers = (List<SchemaActivity.Marker>) args.getSerializable(ARG_MARKERS);
            mBounds = (MapsBound) args.getSerializable(ARG_BOUNDS);
            if (mBounds != null) {
                // Degrees to radians, e.g. an alpha of 90 gives about 1.5708.
                mBoundsAlpha = (float)(mBounds.alpha / 180.0f * Math.PI);
                // The span between the two corners runs along latitude and longitude. Rotating it
                // by the same angle used for positions lets latLonToXY measure positions as
                // fractions of the span.
                PointF sz = new PointF(mBounds.latitude2.floatValue() - mBounds.latitude1.floatValue(),
                        mBounds.longitude2.floatValue() - mBounds.longitude1.floatValue());
                mBoundsSize = rotate(sz, new PointF(), mBoundsAlpha);
                // GPS runs only for schemas with bounds; onPause stops it and onResume starts it
                // again.
                mGpsLocation = new GpsLocation(getActivity());
                mGpsLocation.start(GPS_MIN_UPDATE_TIME, mLocationListener);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears tiles while paused; onResume calls resume on the same view to bring them back.
        if (mTileView != null)
            mTileView.clear();
        if (mGpsLocation != null)
            mGpsLocation.stop(mLocationListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mTileView != null)
            mTileView.resume();
        if (mGpsLocation != null)
            mGpsLocation.start(GPS_MIN_UPDATE_TIME, mLocationListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling mTileView lets the posted runnables in onTap and initSchema see that the view is
        // gone.
        if (mTileView != null) {
            mTileView.destroy();
            mTileView = null;
        }
        if (mGpsLocation != null) {
            mGpsLocation.stop(mLocationListener);
            mGpsLocation = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_schema, container, false);
        // Schemas whose name starts with "p_" get a light grey background behind their tiles.
        if (mSchema.name.startsWith("p_"))
            root.setBackgroundColor(getResources().getColor(R.color.Park_LightGray));
        mTileView = (TileView)root.findViewById(R.id.tileView);

        root.findViewById(R.id.buttonZoomIn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps the scale by 0.25, e.g. 1.0 to 1.25; the limits set in initSchema keep it
                // within 0.5 to 3.0.
                mTileView.setScaleFromCenter(mTileView.getScale() + ZOOM_FACTOR);
            }
        });
        root.findViewById(R.id.buttonZoomOut).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mTileView.setScaleFromCenter(mTileView.getScale() - ZOOM_FACTOR);
            }
        });
        root.findViewById(R.id.buttonOverview).setVisibility(mOverview ? View.VISIBLE : View.GONE);
        // The position button only makes sense with bounds; this fragment gives it no click
        // listener, and centerToMyPosition is public for the host.
        root.findViewById(R.id.buttonPosition).setVisibility(mBounds == null ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.buttonMarkers).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseMarkerTypes();
            }
        });

        initSchema();
        return root;
    }

    private void chooseMarkerTypes() {
        String[] markerTypes = getResources().getStringArray(R.array.marker_types);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.show)
                .setItems(markerTypes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showMarkerTypes(i);
                    }
                }).show();
    }

    /**
     * Adds a marker at the centre of every outline whose place name starts with the chosen type's
     * prefix. The type is recorded as shown before the map and icon checks, so picking it again
     * returns at once even when nothing was added.
     */
    private void showMarkerTypes(int type) {
        String[] markerTypes = getResources().getStringArray(R.array.marker_types);
        int[] markerTypesIds = getResources().getIntArray(R.array.marker_types_ids);
        String[] markerTypesPrefix = getResources().getStringArray(R.array.marker_types_prefix);
        // The index must fall inside both the id and prefix arrays.
        if (type < 0 || type >= markerTypesIds.length || type >= markerTypesPrefix.length || mVisibleMarkerTypes.contains(type))
            return;
        mVisibleMarkerTypes.add(type);

        Context context = getActivity();
        Schemas schemas = Schemas.getInstance(context);
        Map map = schemas.getMapsByName().get(mSchema.name);
        if (map == null)
            return;
        // The icon comes from a drawable named after the prefix; getIdentifier returns 0 when no
        // such drawable exists, and then no markers are added.
        String markerIconName = "ic_marker_" + markerTypesPrefix[type];
        int markerIconId = getResources().getIdentifier(markerIconName, "drawable", ParkApplication.class.getPackage().getName());
        if (markerIconId == 0)
            return;
        View decorView = getActivity().getWindow().getDecorView();
        // Markers are a tenth of the shorter window side, e.g. 108 px on a 1080 by 1920 window.
        int markerSize = Math.min(decorView.getWidth(), decorView.getHeight()) / 10;

        DbHelper db = DbHelper.getInstance(context);
        Table<MapsPoint> mapsPointTable = db.getTableFor(MapsPoint.class);
        // LIKE with a trailing % matches every place name that begins with the prefix on this map.
        List<MapsPoint> points = mapsPointTable.select("placename LIKE ? AND mapid = ?", new String[] { markerTypesPrefix[type] + "%", map.id.toString() }, null, null, null);
        for (MapsPoint point : points) {
            List<double[]> xy = parsePoints(point.coords);
            PointF center = getCenter(xy);
            // An outline with no coordinates has no centre and gets no marker.
            if (center == null) continue;

            ImageView marker = new ImageView(context);
            SchemaActivity.Marker m = new SchemaActivity.Marker(mSchema.name, point.placename, markerTypes[type]);
            marker.setTag(new Pair<>(m, center));
            marker.setImageResource(markerIconId);
            marker.setOnClickListener(mOnSpecialMarkerClickListener);
            marker.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mTileView.addMarker(marker, center.x, center.y);
            ViewGroup.LayoutParams params = marker.getLayoutParams();
            params.width = markerSize;
            params.height = markerSize;
            marker.setLayoutParams(params);
        }
    }

    /**
     * Sets up the TileView and fills it from the database. Must run after mTileView is found in
     * onCreateView, and before the listeners that read mHighlights.
     */
    private void initSchema() {
        mTileView.setTileSetSelector(mTileSelector);
        // Schema pixel size; hotspots, markers and highlights all use this coordinate space.
        mTileView.setSize(mSchema.width, mSchema.height);

        mTileView.setMarkerAnchorPoints(-0.5f, -1.0f);
        mTileView.setScaleLimits(ZOOM_MIN, ZOOM_MAX);
        mTileView.setScaleToFit(true);
        mTileView.addTileViewEventListener(mTileViewEventListener);

        // Each scale value is the detail level times 1000 and names its tile folder, e.g. 500
        // registers level 0.5 with tiles in schema/<name>/500/<col>_<row>.<ext>.
        int[] scales = mSchema.scales;
        for (int scale : scales) {
            String tileFolder = "schema/" + mSchema.name + "/" + scale;
            mTileView.addDetailLevel(scale / 1000.0f, tileFolder + "/%col%_%row%." + mSchema.ext, tileFolder + "/preview." + mSchema.ext);
        }

        PointF centerTo = null;
        ImageView markerCenterTo = null;
        DbHelper db = DbHelper.getInstance(getActivity());
        Table<Map> mapsTable = db.getTableFor(Map.class);
        Table<MapsPoint> mapsPointTable = db.getTableFor(MapsPoint.class);
        try {
            List<Map> maps = mapsTable.select("groupname = ?", new String[] { mSchema.name }, null, null, null);
            // With no map row, mHighlights stays null and no hotspots, markers or centring happen.
            if (maps.isEmpty()) {
                Log.e("PP", "Map not found: " + mSchema.name);
            } else {
                mHighlights = new ArrayList<>();

                String[] markerTypesPrefix = getResources().getStringArray(R.array.marker_types_prefix);

                Integer mapId = maps.get(0).id;
                // All outlines of the first matching map, ordered by place name; that order fixes
                // the indices the hotspot listener stores.
                List<MapsPoint> points = mapsPointTable.select("mapid = ?", new String[] { String.valueOf(mapId) }, null, null, "placename");
                for (MapsPoint point : points) {
                    // Outlines whose names begin with a marker-type prefix are kept as hidden
                    // highlights and get no hotspot, so they show only through showMarkerTypes.
                    boolean visible = true;
                    for (String prefix : markerTypesPrefix)
                        if (point.placename.startsWith(prefix)) {
                            visible = false;
                            break;
                        }
                    List<double[]> xy = parsePoints(point.coords);
                    mHighlights.add(new Highlight(point.placename, xy, !visible));
                    if (visible) {
                        HotSpot hotSpot = mTileView.addHotSpot(xy, mHotSpotEventListener);
                        hotSpot.setTag(point.placename);
                    }
                    // The host may pass no markers, leaving the loop below with nothing to do.
                    if (mMarkers != null) {
                        for (SchemaActivity.Marker marker : mMarkers) {
                            String placeId = marker.placeId;
                            // A marker's place id may carry a suffix after the first '-', e.g.
                            // "A12-3" matches the outline "A12".
                            int minusPos = placeId.indexOf('-');
                            if (minusPos != -1)
                                placeId = placeId.substring(0, minusPos);
                            if (marker.groupId.equals(mSchema.name) && placeId.equals(point.placename)) {
                                PointF center = getCenter(xy);
                                if (center == null) {
                                    Log.e("PP", "Can't get center for " + point.placename);
                                    continue;
                                }
                                ImageView markerView = new ImageView(getActivity());
                                markerView.setTag(new Pair<>(marker, center));
                                markerView.setImageResource(marker.isAd ? R.drawable.ic_marker_ad : R.drawable.ic_marker);
                                markerView.setOnClickListener(mOnMarkerClickListener);
                                mTileView.addMarker(markerView, center.x, center.y);
                                // The first non-ad marker found becomes the centring target; ad
                                // markers never take that role.
                                if (centerTo == null && !marker.isAd) {
                                    centerTo = center;
                                    markerCenterTo = markerView;
                                }
                            }
                        }
                    }
                }
                // Without a target marker, the view centres on the middle of the schema.
                final PointF centerPoint = centerTo != null ? centerTo : new PointF(mSchema.width / 2, mSchema.height / 2);
                final ImageView finalMarkerCenterTo = markerCenterTo;
                // Posted so centring runs after layout. The target marker's click handler is then
                // called directly to open its callout.
                mTileView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mTileView != null) {
                            mTileView.moveToAndCenter(centerPoint.x, centerPoint.y);
                            if (finalMarkerCenterTo != null)
                                mOnMarkerClickListener.onClick(finalMarkerCenterTo);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Parsing errors, e.g. bad numbers in coords, end setup here, leaving whatever was
            // added before the error.
            e.printStackTrace();
        }
    }

    /**
     * Reads a flat "x1,y1,x2,y2" list, e.g. "10,20,30,40" gives [10,20] and [30,40]; an odd number
     * of values throws on the missing y.
     */
    private List<double[]> parsePoints(String coords) {
        String[] splitStr = coords.split(",");
        List<double[]> points = new ArrayList<>(splitStr.length / 2);
        for (int i = 0; i < splitStr.length; i += 2)
            points.add(new double[] {Double.parseDouble(splitStr[i]), Double.parseDouble(splitStr[i + 1])});
        return points;
    }

    /**
     * Returns the mean of the vertices, e.g. (0,0), (10,0), (10,10), (0,10) give (5,5); null for
     * an empty list.
     */
    private PointF getCenter(List<double[]> xy) {
        if (xy.size() == 0)
            return null;
        float cX = 0.0f, cY = 0.0f, n = xy.size();
        for (double[] p : xy) {
            cX += p[0] / n;
            cY += p[1] / n;
        }
        return new PointF(cX, cY);
    }

    /**
     * Maps a latitude/longitude point to schema pixels and writes it into posXY. The point is
     * moved relative to the first corner and rotated into schema axes. It is then scaled into the
     * area inside the padding and offset by the padding, before the perspective step. Returns null
     * when there are no bounds.
     */
    private PointF latLonToXY(PointF posLatLon, PointF posXY) {
        if (mBounds == null)
            return null;

        // Drawable width and height after taking the padding off both sides.
        float W = mSchema.width - mBounds.padh * 2;
        float H = mSchema.height - mBounds.padv * 2;

        posLatLon.x -= mBounds.latitude1;
        posLatLon.y -= mBounds.longitude1;

        PointF pos = rotate(posLatLon, new PointF(), mBoundsAlpha);

        // A point halfway across the span on x, with W of 1000 and padh of 50, lands at 550.
        posXY.x =  (pos.x / mBoundsSize.x * W) + mBounds.padh;
        posXY.y =  (pos.y / mBoundsSize.y * H) + mBounds.padv;

        // Perspective correction: horizontal scale depends on the vertical position, from the
        // perspective factor at the top to 1 at the bottom
        float k = posXY.y / H;
        // With perspective 0.5 and W of 1000, a point at y 0 and x 900 becomes (900 - 500) * 0.5 +
        // 500 = 700.
        float m = k + mBounds.perspective * (1.0f - k);
        posXY.x = (posXY.x - W / 2) * m + W / 2;

        return posXY;
    }

    /**
     * Runs latLonToXY's steps backwards: undo the perspective, the padding and the scaling, rotate
     * by the negative angle, then add the first corner back.
     */
    private PointF xyToLatLon(PointF posXY, PointF posLatLon) {
        if (mBounds == null)
            return null;

        float W = mSchema.width - mBounds.padh * 2;
        float H = mSchema.height - mBounds.padv * 2;

        // Undoes latLonToXY's perspective correction, which left y as it was.
        float k = posXY.y / H;
        float m = k + mBounds.perspective * (1.0f - k);

        PointF pos = new PointF();
        pos.x = ((posXY.x - W / 2) / m + W / 2 - mBounds.padh) / W * mBoundsSize.x;
        pos.y = (posXY.y - mBounds.padv) / H * mBoundsSize.y;

        rotate(pos, posLatLon, -mBoundsAlpha);

        posLatLon.x += mBounds.latitude1;
        posLatLon.y += mBounds.longitude1;

        return posLatLon;
    }

    /**
     * Null takes the self marker off the map. Otherwise the marker is created on first use, added
     * once, and moved on later fixes.
     */
    private void updateSelfPosition(PointF posLatLon) {
        if (posLatLon == null) {
            if (mSelfMarkerAdded && mSelfMarker != null) {
                mTileView.removeMarker(mSelfMarker);
                mSelfMarkerAdded = false;
            }
        } else {
            if (mSelfMarker == null) {
                mSelfMarker = new ImageView(getActivity());
                mSelfMarker.setImageResource(mHasPosition ? R.drawable.ic_position : R.drawable.ic_no_position);
            }
            // latLonToXY returns null only without bounds, so with none the marker is created but
            // never placed.
            if (latLonToXY(posLatLon, mSelfLastLocation) != null) {
                if (!mSelfMarkerAdded) {
                    mTileView.addMarker(mSelfMarker, mSelfLastLocation.x, mSelfLastLocation.y);
                    mSelfMarkerAdded = true;
                } else {
                    mTileView.moveMarker(mSelfMarker, mSelfLastLocation.x, mSelfLastLocation.y);
                }
            }
        }
    }

    /**
     * Called by the host; mSelfLastLocation is only meaningful once the self marker has been
     * placed.
     */
    public void centerToMyPosition() {
        if (!mSelfMarkerAdded)
            Toast.makeText(getActivity(), R.string.cannot_determine_location, Toast.LENGTH_LONG).show();
        else
            mTileView.slideToAndCenter(mSelfLastLocation.x, mSelfLastLocation.y);
    }

    /**
     * Rotates by alpha radians in the direction that takes (1, 0) to about (0, -1) at alpha = π/2.
     * posOut is returned so callers can chain or reuse it; posIn and posOut may be different
     * objects.
     */
    public PointF rotate(PointF posIn, PointF posOut, float alpha) {
        float sn = (float)Math.sin(alpha);
        float cs = (float)Math.cos(alpha);
        posOut.x = posIn.x * cs + posIn.y * sn;
        posOut.y = - posIn.x * sn + posIn.y * cs;
        return posOut;
    }

    /**
     * Implemented by the host activity. Groups are hotspots whose name lacks the "s_" prefix;
     * places come from "s_" hotspots and special markers.
     */
    public interface SchemaFragmentCallbacks {
        public void onGroupClicked(String groupId);
        public void onPlaceClicked(String placeId);
    }
}
