/*
 * Turns the passed organization item into a list with one marker and hands it to SchemaActivity as
 * the "markers" extra.
 */
package ru.garsalin.parkpatriot.organizations;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.garsalin.parkpatriot.schema.SchemaActivity;

/**
 * The organization of the extra "organization" at its stand: the stand's schema opened on a
 * marker there, whose callout leads to the organization's details.
 */
public class OrganizationPlaceActivity extends SchemaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OrganizationItem item = (OrganizationItem) getIntent().getSerializableExtra("organization");
        List<Marker> markers = new ArrayList<>();
        markers.add(new Marker(item.group.position, item.place.schemaid, item.organization.shortname, item.organization));
        // The cast picks the Serializable overload of putExtra, which ArrayList satisfies. The
        // extra is in place before the superclass's onCreate runs, and it replaces any earlier one
        // when the activity is recreated.
        getIntent().putExtra("markers", (Serializable) markers);
        super.onCreate(savedInstanceState);
        setTitle(item.organization.shortname);
    }
}
