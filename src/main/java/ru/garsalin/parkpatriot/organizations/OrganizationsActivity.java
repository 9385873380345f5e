/*
 * Lists the organizations whose stand's group position equals the "id" extra. Through showList,
 * which other screens can call too, a tapped row opens OrganizationPlaceActivity. The up button
 * acts as back.
 */
package ru.garsalin.parkpatriot.organizations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import ru.garsalin.parkpatriot.R;

/**
 * The organizations at the stands of the schema of the extra "id"; a tap shows one at its stand.
 */
public class OrganizationsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.organizations);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        ListView listView = new ListView(this);
        // The string extra is bound to the group's position, which is f2 in
        // OrganizationItem.select.
        showList(this, listView, OrganizationItem.select(this, "f2.position = ?",
                new String[] {getIntent().getStringExtra("id")}));
        setContentView(listView);
    }

    /**
     * Shows organizations at their stands in the list; a tap shows one at its stand.
     */
    public static void showList(final Activity activity, ListView listView, final List<OrganizationItem> items) {
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, OrganizationPlaceActivity.class);
                intent.putExtra("organization", items.get(position));
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow reports android.R.id.home; treating it as back returns to the
        // previous screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
