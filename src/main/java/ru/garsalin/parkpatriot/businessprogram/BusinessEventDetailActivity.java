/*
 * Hosts the detail fragment for one business event. It reads the event, section number and section
 * name from the intent and passes them unchanged to the fragment. The up arrow acts as back.
 */
package ru.garsalin.parkpatriot.businessprogram;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import ru.garsalin.parkpatriot.R;

public class BusinessEventDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusinessEventItem businessEvent = (BusinessEventItem) getIntent().getSerializableExtra("business_event");
        // A missing extra defaults to 0, which the fragment shows as section 0; only negative
        // values switch it to the "other" labels.
        int sectionNum = getIntent().getIntExtra("section_num", 0);
        String sectionName = getIntent().getStringExtra("section_name");

        setContentView(R.layout.activity_business_event_detail);
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment, BusinessEventDetailFragment.newInstance(businessEvent, sectionNum, sectionName))
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so no menu entries appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        int id = item.getItemId();

        switch (id) {
            // The up arrow goes back to the previous screen rather than to a declared parent
            // activity.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
