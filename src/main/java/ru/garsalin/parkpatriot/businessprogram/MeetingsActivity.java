/*
 * Shows two pages of meetings, queries and accepted, each a MeetingsListFragment created for its
 * page index, plus a button that opens AddQueryActivity. The selected page is kept in a static
 * field and also written to the saved instance state. The pager therefore reopens on the last page
 * after re-creation and when the activity is started again in the same process.
 */
package ru.garsalin.parkpatriot.businessprogram;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import ru.garsalin.parkpatriot.R;

public class MeetingsActivity extends AppCompatActivity {
    static final String SAVE_PAGE_NUMBER = "save_page_number";
    /**
     * Static, so the value outlives the activity instance for as long as the process lives;
     * onPageSelected keeps it up to date.
     */
    private static int savedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle value is used only on re-creation; a fresh start keeps the static value.
        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getInt(SAVE_PAGE_NUMBER, 0);
        }
        setContentView(R.layout.activity_meetings);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        MeetingsPagerAdapter pagerAdapter =
                new MeetingsPagerAdapter(getFragmentManager());
        pager.setAdapter(pagerAdapter);
        // The page is set before the listener is attached, so this call does not go through
        // onPageSelected.
        pager.setCurrentItem(savedPosition);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                savedPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        Button buttonAdd = (Button) findViewById(R.id.button);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MeetingsActivity.this, AddQueryActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(SAVE_PAGE_NUMBER, savedPosition);
    }

    /**
     * Built on the framework FragmentManager from getFragmentManager, so its pages are android.app
     * fragments.
     */
    private class MeetingsPagerAdapter extends FragmentStatePagerAdapter {

        public MeetingsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // The page index is passed on as the fragment's argument: 0 for queries and 1 for
            // accepted, matching getPageTitle.
            return MeetingsListFragment.newInstance(i);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 or 1 gets an empty title.
            String title = "";
            switch (position) {
                case 0:
                    title = getString(R.string.meetings_page_queries);
                    break;
                case 1:
                    title = getString(R.string.meetings_page_accepted);
                    break;
            }
            return title;
        }
    }
}
