/*
 * Shows one park schema screen and turns taps on groups, stands and search results into further
 * screens. getFragment works out which schema to show from the launching intent's "id" or
 * "markers" extras, adds advertisement markers from the database, and builds a SchemaFragment with
 * the schema, the markers and any stored map bounds. The fragment calls back into onGroupClicked
 * and onPlaceClicked. A group tap opens another instance of this activity carrying the same non-ad
 * markers, and a stand tap looks up the organizations placed there. A search selection is turned
 * into markers that launch a new instance of this activity with no id.
 */
package ru.garsalin.parkpatriot.schema;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.garsalin.parkpatriot.NavigationActivity;
import ru.garsalin.parkpatriot.R;
import ru.garsalin.parkpatriot.db.DbHelper;
import ru.garsalin.parkpatriot.db.Table;
import ru.garsalin.parkpatriot.model.Ad;
import ru.garsalin.parkpatriot.model.Entity;
import ru.garsalin.parkpatriot.model.Event;
import ru.garsalin.parkpatriot.model.EventsPlace;
import ru.garsalin.parkpatriot.model.Group;
import ru.garsalin.parkpatriot.model.MapsBound;
import ru.garsalin.parkpatriot.model.Organization;
import ru.garsalin.parkpatriot.model.Place;
import ru.garsalin.parkpatriot.model.PlacesOrganization;
import ru.garsalin.parkpatriot.model.SchemaSearch;
import ru.garsalin.parkpatriot.organizations.OrganizationItem;
import ru.garsalin.parkpatriot.organizations.OrganizationPlaceActivity;
import ru.garsalin.parkpatriot.organizations.OrganizationsActivity;
import ru.garsalin.parkpatriot.utils.AutoCompleteSearchView;

public class SchemaActivity extends NavigationActivity implements SchemaFragment.SchemaFragmentCallbacks {

    private static final String DEFAULT_SCHEMA_NAME = "kvc";

    /**
     * Null until isNavigationDrawerEnabled first runs, then cached for the activity's lifetime so
     * the intent is read only once.
     */
    private Boolean mHomeAsBack;
    private SchemaSearchAdapter mSearchAdapter;

    /**
     * Name of the schema on screen, set in getFragment; also used as the group position for the
     * title and as the origin when navigating between schemas.
     */
    private String mId;

    private List<Marker> mMarkers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isNavigationDrawerEnabled()) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Titles the screen with the first group, by sortorder, whose position equals mId; this
        // relies on getFragment having already assigned mId.
        Table<Group> table = DbHelper.getInstance(this).getTableFor(Group.class);
        List<Group> groups = table.select("position = ?", new String[] {mId}, null, null, "sortorder", "1");
        if (!groups.isEmpty()) {
            setTitle(groups.get(0).name);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_autocomplete, menu);
        AutoCompleteSearchView searchView = (AutoCompleteSearchView) menu.findItem(R.id.search).getActionView();
        // A fresh adapter is made each time the menu is built, and mSearchClicked reads the
        // selected row from whichever one is current.
        mSearchAdapter = new SchemaSearchAdapter();
        searchView.setAdapter(mSearchAdapter);
        searchView.setOnItemClickListener(mSearchClicked);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected boolean isNavigationDrawerEnabled() {
        if (mHomeAsBack == null) {
            // Opening with either extra means this is a pushed screen, so home acts as back and
            // the drawer is off.
            mHomeAsBack = getIntent().getStringExtra("id") != null ||
                    getIntent().getSerializableExtra("markers") != null;
        }
        return !mHomeAsBack;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isNavigationDrawerEnabled()) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Fragment getFragment() {
        mId = getIntent().getStringExtra("id");

        List<Marker> markers = (List<Marker>) getIntent().getSerializableExtra("markers");
        // Only when launched with markers but no schema id (for example from search) is the schema
        // derived from the markers themselves.
        if (mId == null && markers != null && markers.size() > 0) {
            int initialMarkersCount = markers.size();

            Schemas schemas = Schemas.getInstance(this);
            Map<String, ru.garsalin.parkpatriot.model.Map> mapsByName = schemas.getMapsByName();
            Map<Integer, ru.garsalin.parkpatriot.model.Map> mapsById = schemas.getMapsById();

            ru.garsalin.parkpatriot.model.Map topMap = null;
            Set<String> groups = new HashSet<>();
            List<Marker> schemaMarkers = new ArrayList<>();

            for (Marker marker : markers) {
                // Skips markers whose group, or whose parent's group, has already been handled, so
                // each parent gets at most one pointer marker per child group seen.
                if (groups.contains(marker.groupId))
                    continue;

                ru.garsalin.parkpatriot.model.Map map = mapsByName.get(marker.groupId);
                if (map == null) {
                    Log.e("PP", "Can't find map by name: " + marker.groupId);
                    // An unknown group name stops the whole loop; markers processed before it keep
                    // their effect.
                    break;
                }

                groups.add(map.groupname);

                ru.garsalin.parkpatriot.model.Map parentMap = mapsById.get(map.parentid);
                if (parentMap != null) {
                    // Keeps the parent with the lowest id; with parents of id 7 and then 3, topMap
                    // ends as the id-3 map.
                    if (topMap == null || topMap.id > parentMap.id) {
                        topMap = parentMap;
                    }
                    groups.add(parentMap.groupname);
                    // Adds a marker on the parent schema whose place is the child group's name, so
                    // the parent view shows where the child lies.
                    schemaMarkers.add(new Marker(parentMap.groupname, marker.groupId, marker.text));
                }
            }

            // A single marker opens its own group directly and the parent markers are discarded;
            // with several, the lowest-id parent is shown with both the original and parent
            // markers.
            if (initialMarkersCount == 1) {
                if (mId == null)
                    mId = markers.get(0).groupId;
            } else if (topMap != null) {
                mId = topMap.groupname;
                markers.addAll(schemaMarkers);
            }
        }
        if (markers == null) {
            markers = new ArrayList<>();
        }
        // Kept without the ad markers, which every schema screen adds itself.
        mMarkers = new ArrayList<>(markers);

        DbHelper db = DbHelper.getInstance(this);
        Table<Ad> adTable = db.getTableFor(Ad.class);
        try {
            // The join aliases f0 to f3 follow the join order and match the indexes of res.first:
            // Organization, PlacesOrganization, Place, Group.
            List<Pair<Entity[], Ad>> ads = adTable.selectJoined(new Table.Join[] {
                    new Table.Join("organizationid", Organization.class, "id"),
                    new Table.Join(PlacesOrganization.class, "f1.organizationid = f0.id"),
                    new Table.Join(Place.class, "f2.id = f1.placeid"),
                    new Table.Join(Group.class, "f3.id = f2.groupid"),
            }, null, null, null);

            for (Pair<Entity[], Ad> res : ads) {
                Organization organization = (Organization) res.first[0];
                Place place = (Place) res.first[2];
                Group group = (Group) res.first[3];

                // Only places whose name starts with a digit get an ad marker; the same test is
                // used for organization search results.
                if (place.name.matches("^[0-9].*$")) {
                    markers.add(new Marker(group.position, place.schemaid, organization.shortname, organization, true));
                }
            }
        } catch (Exception e) {
            // A failed ad query only loses the ad markers; the schema is still shown with the
            // other markers.
            e.printStackTrace();
        }

        if (mId == null)
            mId = DEFAULT_SCHEMA_NAME;

        Schemas schemas = Schemas.getInstance(this);
        Schemas.Schema schema = schemas.getSchema(mId);
        // An id with no matching schema shows an error, closes the screen and yields no fragment.
        if (schema == null) {
            Toast.makeText(this, R.string.error_loading_data, Toast.LENGTH_SHORT).show();
            finish();
            return null;
        }
        MapsBound bounds = null;
        // Bounds are passed only when a Map row has this group name and at least one MapsBound
        // row; otherwise the fragment receives null.
        ru.garsalin.parkpatriot.model.Map map = schemas.getMapsByName().get(mId);
        if (map != null) {
            Table<MapsBound> boundsTable = DbHelper.getInstance(this).getTableFor(MapsBound.class);
            List<MapsBound> boundsList = boundsTable.select("mapid = ?", new String[] {String.valueOf(map.id)}, null, null, null);
            if (!boundsList.isEmpty()) {
                bounds = boundsList.get(0);
            }
        }
        return SchemaFragment.newInstance(schema, markers, bounds);
    }

    public void onOrganizationsClicked(View view) {
        Intent intent = new Intent(this, OrganizationsActivity.class);
        intent.putExtra("id", mId);
        startActivity(intent);
    }

    @Override
    public void onGroupClicked(String groupId) {
        Schemas schemas = Schemas.getInstance(this);
        // Group ids that have no schema are ignored without any message.
        Schemas.Schema schema = schemas.getSchema(groupId);
        if (schema != null) {
            Intent intent = new Intent(this, SchemaActivity.class);
            intent.putExtra("id", groupId);
            if (mMarkers != null) {
                // Passes mMarkers, which has no ad markers, because the new screen adds its own in
                // getFragment.
                intent.putExtra("markers", (Serializable) mMarkers);
            }
            startActivity(intent);

            // Only screens whose id starts with "p_" or "kz" are replaced rather than stacked, and
            // they get a slide animation chosen by number.
            if (mId != null && (mId.startsWith("p_") || mId.startsWith("kz"))) {
                finish();

                String currIdStr = parseId(mId);
                String nextIdStr = parseId(groupId);
                if (currIdStr == null || nextIdStr == null) return;
                int currId, nextId;
                try {
                    currId = Integer.parseInt(currIdStr);
                    nextId = Integer.parseInt(nextIdStr);
                }
                catch (Exception e) { return; }
                // Moving from "kz5" to "kz3" gives 5 > 3 and uses the enter animations; moving to
                // a higher number uses the leave ones. If either id does not parse, the default
                // transition stays.
                if (currId > nextId) {
                    overridePendingTransition(R.anim.enter_left_ro_right, R.anim.enter_right_to_left);
                } else {
                    overridePendingTransition(R.anim.leave_right_to_left, R.anim.leave_left_ro_right);
                }
            }
        }
    }

    // Extracts the number part of a schema id, used to pick the slide direction
    private String parseId(String id) {
        // "kz12" becomes "12". For "p_12_a", start is 1 and end is 4, so substring(2, 4) gives
        // "12". An id without a second underscore is returned unchanged.
        if (id.startsWith("kz"))
            id = id.substring(2);
        else {
            int start = id.indexOf('_'), end = id.indexOf('_', start + 1);
            if (start != -1 && end != -1) {
                id = id.substring(start + 1, end - start + 1);
            }
        }
        return id;
    }

    private AdapterView.OnItemClickListener mSearchClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Built fresh for each selection, holding only markers for the chosen item.
            List<Marker> markers = new ArrayList<>();

            DbHelper db = DbHelper.getInstance(SchemaActivity.this);
            SchemaSearch search = (SchemaSearch) mSearchAdapter.getItem(position);
            // An entity value not listed below leaves the list empty and ends in the not-found
            // message.
            switch (search.entity) {
                case "places": {
                    Table<Place> table = db.getTableFor(Place.class);
                    List<Pair<Entity[], Place>> places;
                    try {
                        places = table.selectJoined(new Table.Join[] {
                                        new Table.Join("groupid", Group.class, "id")
                                },
                                "t.id = ?", new String[] {String.valueOf(search.id)}, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    for (Pair<Entity[], Place> res : places) {
                        Place place = res.second;
                        Group group = (Group) res.first[0];
                        // One marker per matching place, on the schema named by its group's
                        // position.
                        markers.add(new Marker(group.position, place.schemaid, place.name));
                    }
                    break;
                }

                case "events": {
                    Table<Event> table = db.getTableFor(Event.class);
                    List<Pair<Entity[], Event>> placesEvents;
                    try {
                        placesEvents = table.selectJoined(new Table.Join[] {
                                        new Table.Join("id", EventsPlace.class, "eventid"),
                                        new Table.Join(Place.class, "f1.id = f0.placeid"),
                                        new Table.Join(Group.class, "f2.id = f1.groupid")
                                },
                                "t.id = ?", new String[] {String.valueOf(search.id)}, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // An event held at several places produces one marker per place, each labelled
                    // with the event header.
                    for (Pair<Entity[], Event> res : placesEvents) {
                        Place place = (Place) res.first[1];
                        Group group = (Group) res.first[2];
                        Event event = res.second;
                        markers.add(new Marker(group.position, place.schemaid, event.header));
                    }
                    break;
                }

                case "organizations": {
                    Table<Organization> table = db.getTableFor(Organization.class);
                    List<Pair<Entity[], Organization>> organizations;
                    try {
                        organizations = table.selectJoined(new Table.Join[] {
                                        new Table.Join("id", PlacesOrganization.class, "organizationid"),
                                        new Table.Join(Place.class, "f1.id = f0.placeid"),
                                        new Table.Join(Group.class, "f2.id = f1.groupid")
                                },
                                "t.id = ?", new String[] {String.valueOf(search.id)}, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    for (Pair<Entity[], Organization> res : organizations) {
                        Place place = (Place) res.first[1];
                        Group group = (Group) res.first[2];
                        Organization organization = res.second;
                        // Organizations at stands whose name does not start with a digit are left
                        // off the schema.
                        if (place.name.matches("^[0-9].*$"))
                            markers.add(new Marker(group.position, place.schemaid,
                                    organization.shortname, organization));
                    }
                    break;
                }
            }

            if (markers.isEmpty()) {
                Toast.makeText(SchemaActivity.this, getString(R.string.stand_not_found), Toast.LENGTH_SHORT).show();
            } else {
                // The new screen gets only markers, so its getFragment chooses the schema from
                // their groups.
                Intent intent = new Intent(SchemaActivity.this, SchemaActivity.class);
                intent.putExtra("markers", (Serializable) markers);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onPlaceClicked(String placeId) {
        String placeName;

        DbHelper db = DbHelper.getInstance(this);
        final Table<PlacesOrganization> placesOrganizationTable =
                db.getTableFor(PlacesOrganization.class);
        try {
            String where;
            String[] args;

            // Ids such as "s_12b" are stand names: the name becomes "12B" and matches "12B" or any
            // "12B-..." place. Other ids are matched exactly against the place's schemaid.
            if (placeId.length() > 2 && placeId.charAt(1) == '_') {
                placeName = placeIdToName(placeId);
                where = "f0.name = ? OR f0.name LIKE ?";
                args = new String[] {placeName, placeName + "-%"};
            } else {
                where = "f0.schemaid = ?";
                args = new String[] {placeId};
                placeName = placeId.toUpperCase();
            }

            // Aliases: f0 is Place, f1 Organization, f2 Group; rows are sorted by group sortorder,
            // then by organization full name.
            List<Pair<Entity[], PlacesOrganization>> placesOrganizations =
                    placesOrganizationTable.selectJoined(new Table.Join[] {
                                new Table.Join("placeid", Place.class, "id"),
                                new Table.Join("organizationid", Organization.class, "id"),
                                new Table.Join(Group.class, "f2.id = f0.groupid"),
                            }, where, args, "f2.sortorder, f1.fullname");

            List<String> strItems = new ArrayList<>();
            final List<OrganizationItem> items = new ArrayList<>();
            for (Pair<Entity[], PlacesOrganization> res : placesOrganizations) {
                Place place = (Place) res.first[0];
                Organization organization = (Organization) res.first[1];
                Group group = (Group) res.first[2];

                items.add(new OrganizationItem(group, place, organization));
                strItems.add(organization.shortname + " " + place.name);
            }

            // No match does nothing, one match opens it directly, and several show a picker titled
            // with the stand name.
            switch (items.size()) {
                case 0:
                    break;
                case 1:
                    startOrganizationActivity(items.get(0));
                    break;
                default:
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.stand) + ": " + placeName)
                            .setItems(strItems.toArray(new String[strItems.size()]),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // which indexes items correctly because items and
                                            // strItems are filled in the same order.
                                            startOrganizationActivity(items.get(which));
                                        }
                                    })
                            .show();
                    break;
            }
        } catch (Exception e) {
            // Any query error is only logged; the tap then shows nothing.
            e.printStackTrace();
        }
    }

    private void startOrganizationActivity(OrganizationItem organizationItem) {
        Intent intent = new Intent(this, OrganizationPlaceActivity.class);
        intent.putExtra("organization", organizationItem);
        startActivity(intent);
    }

    private String placeIdToName(String id) {
        // Drops the first two characters; the caller ensures the id is longer than two.
        return id.substring(2).toUpperCase();
    }

    public void onOverviewClicked(View view) {
        onGroupClicked("overview");
    }

    /**
     * Assumes the active fragment is the SchemaFragment built by getFragment.
     */
    public void onPositionClicked(View view) {
        ((SchemaFragment) getActiveFragment()).centerToMyPosition();
    }

    private class SchemaSearchAdapter extends BaseAdapter implements Filterable {

        /**
         * Replaced as a whole by each filter result rather than updated in place.
         */
        private List<SchemaSearch> mItems = new ArrayList<>();
        private LayoutInflater mLayoutInflater;

        public SchemaSearchAdapter() {
            mLayoutInflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Colors are set only when a row view is first inflated; recycled views keep them and
            // only get new text.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                ((TextView) convertView).setTextColor(getResources().getColor(R.color.Park_Black));
                convertView.setBackgroundResource(R.color.Park_White);
            }
            ((TextView) convertView).setText(mItems.get(position).name);

            return convertView;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {

                // Fetched on the first non-empty query and reused for later ones from this filter.
                public Table<SchemaSearch> mTable;

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // An empty query returns results with null values, which publishResults treats
                    // as clearing the list.
                    if (constraint == null || constraint.length() == 0) {
                        return results;
                    }

                    if (mTable == null) {
                        mTable = DbHelper.getInstance(SchemaActivity.this).getTableFor(SchemaSearch.class);
                    }
                    // Substring match on name, ordered by name and capped at 100 rows; any % or _
                    // typed by the user acts as a LIKE wildcard.
                    List<SchemaSearch> list = mTable.select("name LIKE ?", new String[] {"%" + constraint + "%"}, null, null, "name", "100");
                    results.values = list;
                    results.count = list.size();

                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs after performFiltering and swaps in the new rows before telling the
                    // view to redraw.
                    if (results.values != null) {
                        mItems = (List<SchemaSearch>) results.values;
                    } else {
                        mItems.clear();
                    }
                    notifyDataSetChanged();
                }
            };
        }
    }

    /**
     * Passed between screens as a Serializable intent extra; groupId names the schema the marker
     * belongs on and placeId is the spot on it.
     */
    public static class Marker implements Serializable {
        public String groupId;
        public String placeId;
        public String text;
        public Organization organization;
        /**
         * True only for markers built from the ad query; the shorter constructors leave it false.
         */
        boolean isAd;

        public Marker(String groupId, String placeId, String text, Organization organization,
                      boolean isAd) {
            super();
            this.groupId = groupId;
            this.placeId = placeId;
            this.text = text;
            this.organization = organization;
            this.isAd = isAd;
        }

        /**
         * Leaves isAd false.
         */
        public Marker(String groupId, String placeId, String text, Organization organization) {
            super();
            this.groupId = groupId;
            this.placeId = placeId;
            this.organization = organization;
            this.text = text;
        }

        /**
         * Leaves organization null and isAd false.
         */
        public Marker(String groupId, String placeId, String text) {
            super();
            this.groupId = groupId;
            this.placeId = placeId;
            this.text = text;
        }
    }
}
