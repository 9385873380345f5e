/*
 * Shows the business program as a pager with one page per event day. getBusinessDays reads the
 * distinct event dates once and caches them. The adapter turns each date into a page title and an
 * EventsListFragment for that day. The starting page comes from savedPosition, which is restored
 * from the saved instance state and written back on save.
 */
package ru.garsalin.parkpatriot.businessprogram;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ru.garsalin.parkpatriot.NavigationActivity;
import ru.garsalin.parkpatriot.R;
import ru.garsalin.parkpatriot.db.DbHelper;
import ru.garsalin.parkpatriot.utils.DeviceUtils;

public class BusinessEventsActivity extends NavigationActivity {

    static final String SAVE_PAGE_NUMBER = "save_page_number";
    /**
     * Static, so all instances of this activity share it and it outlives each of them.
     */
    private static int savedPosition = 0;
    /**
     * Filled lazily by getBusinessDays; one list per activity instance.
     */
    private List<Date> business_days_cache = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a saved state overwrites the static value, so a fresh start keeps whatever value it
        // already holds.
        if(savedInstanceState != null) {
            savedPosition = savedInstanceState.getInt(SAVE_PAGE_NUMBER, 0);
        }
        FrameLayout view = (FrameLayout) findViewById(R.id.container);
        getLayoutInflater().inflate(R.layout.activity_business_events, view, true);

        ViewPager pager = (ViewPager)view.findViewById(R.id.pager);
        BusinessEventsPagerAdapter pagerAdapter = new BusinessEventsPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(savedPosition);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt(SAVE_PAGE_NUMBER, savedPosition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the distinct event days in ascending order, each cut to midnight in GMT+03:00, the
     * zone of the page titles and the day windows. For example, events at 10:00 and 15:30 on one
     * day give one entry. An empty result is queried again on every call.
     */
    public List<Date> getBusinessDays() {
        if (business_days_cache.isEmpty()) {
            SQLiteDatabase db = DbHelper.getInstance(this).getReadableDatabase();
            // The distinct query is over the full timestamp, ordered by date, so two events on one
            // day still yield two rows; the contains check below merges them.
            Cursor cursor = db.query(true, "business_events", new String[]{"date"},
                    null, null, null, null, "date", null);
            try {
                Calendar calendar;
                while (cursor.moveToNext()) {
                    calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+03:00"));
                    calendar.setTimeInMillis(cursor.getLong(0));
                    // Clearing AM_PM as well as HOUR gives true midnight: 15:30 becomes 00:00,
                    // whereas setting only the 12-hour field would leave it at 12:00.
                    calendar.set(Calendar.AM_PM, 0);
                    calendar.set(Calendar.HOUR, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    // Date equality compares the instant. Because rows arrive in ascending order,
                    // the list stays ascending with no repeats.
                    if (!business_days_cache.contains(calendar.getTime()))
                        business_days_cache.add(calendar.getTime());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
                db.close();
            }
        }
        return business_days_cache;
    }

    public class BusinessEventsPagerAdapter extends FragmentStatePagerAdapter {

        @SuppressLint("SimpleDateFormat")
        private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy");
        private List<Date> mPageDates;

        public BusinessEventsPagerAdapter(FragmentManager fm) {
            super(fm);
            // Titles use the same GMT+03:00 zone as the midnight cut, so each title names the day
            // its events fall on.
            mDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
            // The day list is taken once when the adapter is built; getCount, getItem and
            // getPageTitle all index into it.
            mPageDates = getBusinessDays();

        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built for each day; FragmentStatePagerAdapter may destroy and
            // recreate pages as the user swipes.
            return EventsListFragment.newInstance(mPageDates.get(position));
        }

        @Override
        public int getCount() {
            return mPageDates.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Date date = mPageDates.get(position);
            return mDateFormat.format(date);
        }

        @Override
        public float getPageWidth(int position) {
            // On a tablet in landscape each page takes 0.4 of the width, so two full pages and a
            // fifth of a third are visible; otherwise one page fills the screen.
            if (DeviceUtils.isTablet(getApplicationContext())
                    && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return 0.4f;
            }
            return 1.0f;
        }
    }
}
