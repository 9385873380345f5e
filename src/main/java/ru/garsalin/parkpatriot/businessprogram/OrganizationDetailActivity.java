package ru.garsalin.parkpatriot.businessprogram;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import ru.garsalin.parkpatriot.R;
import ru.garsalin.parkpatriot.organizations.OrganizationItem;
import ru.garsalin.parkpatriot.organizations.OrganizationPlaceActivity;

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

        OrganizationItem item = (OrganizationItem) getIntent().getSerializableExtra("organization");
        setTitle(item.organization.shortname);
        ((TextView) findViewById(R.id.textName)).setText(item.organization.fullname);

        final List<OrganizationItem> stands = OrganizationItem.select(this, "f1.id = ?",
                new String[] {String.valueOf(item.organization.id)});
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, stands));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OrganizationDetailActivity.this, OrganizationPlaceActivity.class);
                intent.putExtra("organization", stands.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
