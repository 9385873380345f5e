/*
 * Hosts the list of business events for one section and date and, on layouts that include a
 * details pane, also shows the chosen event's details beside the list. The section id and date
 * arrive as intent extras and go into the list fragment. That fragment reports taps back through
 * onFragmentInteraction, which either opens a separate detail screen or swaps the detail fragment
 * in place.
 */
package ru.garsalin.parkpatriot.businessprogram;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import java.util.Date;

import ru.garsalin.parkpatriot.R;

public class BusinessSectionActivity extends AppCompatActivity
        implements BusinessSectionFragment.OnFragmentInteractionListener {

    /**
     * Detail fragment shown in the side pane; it stays null on layouts without details_frag, so
     * taps never try to replace it there.
     */
    BusinessEventDetailFragment mEventDetailFragment = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without adding items, so this screen contributes no menu entries of its
        // own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retval = true;
        switch (item.getItemId()) {
            // The up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing sectionId becomes 0, which the fragment treats as events without a section.
        int sectionId = getIntent().getIntExtra("sectionId", 0);
        Date pageDate = (Date)getIntent().getSerializableExtra("date");

        setContentView(R.layout.activity_business_section);

        FrameLayout detailsFrag = (FrameLayout) findViewById(R.id.details_frag);
        // A details_frag view exists only in the two-pane layout; its presence both makes list
        // rows checkable and decides where taps go.
        boolean isTablet = (detailsFrag != null);

        BusinessSectionFragment sectionFragment = BusinessSectionFragment.newInstance(sectionId, pageDate, isTablet);
        getFragmentManager().beginTransaction().replace(R.id.list_frag, sectionFragment).commit();

        // commit() runs later, so onCreate is called by hand to load the items and section right
        // away; getFirstEvent, getSectionNum and getSectionName below read that loaded state.
        sectionFragment.onCreate(null);

        if (detailsFrag != null) {

            mEventDetailFragment = BusinessEventDetailFragment.newInstance(
                    sectionFragment.getFirstEvent(), sectionFragment.getSectionNum(),
                    sectionFragment.getSectionName());
            getFragmentManager().beginTransaction().replace(R.id.details_frag, mEventDetailFragment).commit();
        }
    }

    @Override
    public void onFragmentInteraction(BusinessEventItem item, int sectionNum, String sectionName) {
        FrameLayout detailsFrag = (FrameLayout) findViewById(R.id.details_frag);

        // Single-pane layout: the event and its section info travel as extras to a separate detail
        // activity.
        if (detailsFrag == null) {
            Intent intent = new Intent(this, BusinessEventDetailActivity.class);
            intent.putExtra("business_event", item);
            intent.putExtra("section_num", sectionNum);
            intent.putExtra("section_name", sectionName);
            startActivity(intent);
        } else {

            // The previous detail fragment is removed, and a new one built for the tapped item
            // takes its place in details_frag.
            if (mEventDetailFragment != null) {

                getFragmentManager().beginTransaction().remove(mEventDetailFragment).commit();

                mEventDetailFragment = BusinessEventDetailFragment.newInstance(
                        item, sectionNum, sectionName);

                getFragmentManager().beginTransaction()
                        .replace(R.id.details_frag, mEventDetailFragment)
                        .commit();
            }
        }
    }
}
