/*
 * Holds the group, place and organization of one stand and builds lists of them from a joined
 * query over PlacesOrganization. select assembles the joins, and each result's entity array
 * follows the join order, which is why the constructor call picks indexes 2, 0 and 1. The item is
 * Serializable so that screens can pass it in intents, which needs its three entities to serialize
 * too.
 */
package ru.garsalin.parkpatriot.organizations;

import android.content.Context;
import android.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.garsalin.parkpatriot.db.DbHelper;
import ru.garsalin.parkpatriot.db.Table;
import ru.garsalin.parkpatriot.model.Entity;
import ru.garsalin.parkpatriot.model.Group;
import ru.garsalin.parkpatriot.model.Organization;
import ru.garsalin.parkpatriot.model.Place;
import ru.garsalin.parkpatriot.model.PlacesOrganization;

/**
 * An organization at one of its stands, with the stand's group.
 */
public class OrganizationItem implements Serializable {
    public Group group;
    public Place place;
    public Organization organization;

    public OrganizationItem(Group group, Place place, Organization organization) {
        this.group = group;
        this.place = place;
        this.organization = organization;
    }

    /**
     * Shown in lists as the organization's short name and the stand.
     */
    @Override
    public String toString() {
        // ArrayAdapter shows this text; for example, short name "ABC" at place "Stand 5" gives
        // "ABC Stand 5".
        return organization.shortname + " " + place.name;
    }

    /**
     * Organizations at their stands, by short name and stand. The condition may name the place
     * f0, the organization f1, the group f2 and any further joins, which follow as f3, f4, ...
     */
    public static List<OrganizationItem> select(Context context, String where, String[] args, Table.Join... moreJoins) {
        // The order of these three joins fixes the aliases f0, f1 and f2. The group joins through
        // the place's groupid rather than through a column of the main table, hence its written
        // condition.
        List<Table.Join> joins = new ArrayList<>(Arrays.asList(
                new Table.Join("placeid", Place.class, "id"),
                new Table.Join("organizationid", Organization.class, "id"),
                new Table.Join(Group.class, "f2.id = f0.groupid")));
        // Extra joins come after the first three, so they take f3 onwards and never shift them.
        joins.addAll(Arrays.asList(moreJoins));
        List<OrganizationItem> items = new ArrayList<>();
        for (Pair<Entity[], PlacesOrganization> res : DbHelper.getInstance(context).getTableFor(PlacesOrganization.class)
                .selectJoined(joins.toArray(new Table.Join[joins.size()]), where, args, "f1.shortname, f0.name")) {
            items.add(new OrganizationItem((Group) res.first[2], (Place) res.first[0], (Organization) res.first[1]));
        }
        return items;
    }
}
