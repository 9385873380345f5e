/*
 * Shows one organization, taken from the intent extra "organization": its short name as the title,
 * its full name, and below them the list produced by OrganizationItem.select for that
 * organization's id. The list is drawn by OrganizationsActivity.showList, and the home arrow
 * behaves like Back.
 */
package ru.garsalin.parkpatriot.businessprogram;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import ru.garsalin.parkpatriot.R;
import ru.garsalin.parkpatriot.organizations.OrganizationItem;
import ru.garsalin.parkpatriot.organizations.OrganizationsActivity;

/**
 * The organization of the extra "organization" and its stands; a tap on a stand shows it there.
 */
public class OrganizationDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_detail);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // The caller must put an OrganizationItem under "organization", because the next lines
        // read item.organization without a null check.
        OrganizationItem item = (OrganizationItem) getIntent().getSerializableExtra("organization");
        setTitle(item.organization.shortname);
        ((TextView) findViewById(R.id.textName)).setText(item.organization.fullname);

        // The filter names f1, which is the alias Table.selectJoined gives the join at index 1 of
        // the query that OrganizationItem.select builds. The organization's id is passed as a
        // bound argument rather than pasted into the SQL.
        OrganizationsActivity.showList(this, (ListView) findViewById(R.id.listView),
                OrganizationItem.select(this, "f1.id = ?", new String[] {String.valueOf(item.organization.id)}));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in onCreate is handled as a Back press, returning to whichever
        // screen started this one.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
