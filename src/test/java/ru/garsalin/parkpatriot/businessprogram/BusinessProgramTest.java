/*
 * Walks the business programme from its menu down to single events, using the seeded local data:
 * days in a pager, sections per day, events per section, and an event's detail with its links to
 * venue, person and organisation. The helpers wait for fragment views to exist, click a list row,
 * and build the activity that the recorded intent names, since Robolectric only records started
 * activities. One test toggles a favourite and checks the calendar provider's insert and delete
 * together with the stored favourite row. Another adds a section and a midnight event, then moves
 * the default time zone to check how days are cut.
 */
package ru.garsalin.parkpatriot.businessprogram;

import android.app.ListFragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import ru.garsalin.parkpatriot.AppTestCase;
import ru.garsalin.parkpatriot.R;
import ru.garsalin.parkpatriot.db.DbHelper;
import ru.garsalin.parkpatriot.model.BusinessEvent;
import ru.garsalin.parkpatriot.model.BusinessEventFavorite;
import ru.garsalin.parkpatriot.model.BusinessSection;
import ru.garsalin.parkpatriot.persons.PersonDetailsActivity;
import ru.garsalin.parkpatriot.schema.SchemaActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BusinessProgramTest extends AppTestCase {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The sections of the business events' page of the day, header row first.
     */
    private static ListView day(BusinessEventsActivity activity, int page) throws Exception {
        // A list rather than a local variable, so the lambda can fill it. It is cleared on each
        // poll so that fragments seen on an earlier try are not counted twice.
        List<EventsListFragment> pages = new ArrayList<>();
        waitFor(() -> {
            pages.clear();
            for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof EventsListFragment && fragment.getView() != null)
                    pages.add((EventsListFragment) fragment);
            }
            // The wait ends only when both day pages have views, matching the two-page pager the
            // tests assert.
            return pages.size() == 2;
        });
        for (EventsListFragment fragment : pages) {
            // Matching the page's date argument against getBusinessDays makes the result
            // independent of the order in which the fragment manager lists its fragments.
            if (fragment.getArguments().getSerializable(EventsListFragment.PAGE_DATE).equals(activity.getBusinessDays().get(page)))
                return fragment.getView().findViewById(android.R.id.list);
        }
        // Reached only if no live page carries that day's date.
        throw new AssertionError("No page " + page);
    }

    private static BusinessSectionActivity section(BusinessEventsActivity events, ListView day, int position) {
        // performItemClick goes through the list's click listener, which starts the section
        // screen; the intent it records is then handed to a fresh activity.
        shadowOf(day).performItemClick(position);
        return Robolectric.buildActivity(BusinessSectionActivity.class, shadowOf(events).getNextStartedActivity()).setup().get();
    }

    private static ListView events(BusinessSectionActivity activity) throws Exception {
        // The fragment in list_frag is looked up again on every poll, because its view appears
        // only once that fragment's own lifecycle has run.
        waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.list_frag).getView() != null);
        return activity.getFragmentManager().findFragmentById(R.id.list_frag).getView().findViewById(R.id.listView);
    }

    @Test
    public void programmeOpensItsTwoParts() throws Exception {
        BusinessProgramActivity programme = Robolectric.buildActivity(BusinessProgramActivity.class).setup().get();
        waitFor(() -> programme.getActiveFragment().getView() != null);
        ListView parts = ((ListFragment) programme.getActiveFragment()).getListView();
        shadowOf(parts).performItemClick(0);
        assertEquals(BusinessEventsActivity.class.getName(), shadowOf(programme).getNextStartedActivity().getComponent().getClassName());
        shadowOf(parts).performItemClick(1);
        assertEquals(MeetingsActivity.class.getName(), shadowOf(programme).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void daysSectionsEventsAndTheEventsDetail() throws Exception {
        BusinessEventsActivity events = Robolectric.buildActivity(BusinessEventsActivity.class).setup().get();
        // Two pages, one for each day of the seeded events.
        assertEquals(2, ((ViewPager) events.findViewById(R.id.pager)).getAdapter().getCount());
        // The first day: header, Aviation, Navy and the other events; the second: header, Aviation.
        ListView first = day(events, 0);
        assertEquals(4, first.getAdapter().getCount());
        assertEquals(2, day(events, 1).getAdapter().getCount());

        // Position 1 is the first section after the header row, here Aviation.
        BusinessSectionActivity aviation = section(events, first, 1);
        ListView list = events(aviation);
        // The first row is the section header, as the Navy checks below show, so the section's
        // only event on this day is at position 1.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(aviation).getNextStartedActivity();
        BusinessEventDetailActivity detail = Robolectric.buildActivity(BusinessEventDetailActivity.class, intent).setup().get();
        waitFor(() -> detail.findViewById(R.id.textEventName) != null);
        assertEquals("Opening of the aviation forum", text(detail, R.id.textEventName));
        assertEquals("SECTION 1", text(detail, R.id.sectionNum));
        assertEquals("Arms Co", text(detail, R.id.textResponsibleName));
        assertEquals("1", text(detail, R.id.textVenue));
        // startsWith is used because the person text goes on past the name with further lines.
        assertTrue(text(detail, R.id.textResponsiblePerson).startsWith("Ivan Petrov\n"));

        // The venue click starts a screen whose intent carries a list of SchemaActivity.Marker
        // under markers, and the first marker must point at the stand's place in its group.
        detail.findViewById(R.id.venueLayout).performClick();
        Intent venue = shadowOf(detail).getNextStartedActivity();
        SchemaActivity.Marker marker = (SchemaActivity.Marker) ((List<?>) venue.getSerializableExtra("markers")).get(0);
        assertEquals("kvc", marker.groupId);
        assertEquals("s_1", marker.placeId);
        detail.findViewById(R.id.textResponsiblePerson).performClick();
        Intent person = shadowOf(detail).getNextStartedActivity();
        assertEquals(PersonDetailsActivity.class.getName(), person.getComponent().getClassName());
        // A missing extra would also yield the default 0, so asserting 1 proves that the id was
        // passed.
        assertEquals(1, person.getIntExtra("personId", 0));
        detail.findViewById(R.id.textResponsibleName).performClick();
        assertEquals(OrganizationDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // The events of no section are the other events.
        BusinessSectionActivity other = section(events, first, 3);
        ListView otherList = events(other);
        // Two rows again: the header standing for the other events, and the one event that has no
        // section.
        assertEquals(2, otherList.getAdapter().getCount());
        shadowOf(otherList).performItemClick(1);
        BusinessEventDetailActivity press = Robolectric.buildActivity(BusinessEventDetailActivity.class,
                shadowOf(other).getNextStartedActivity()).setup().get();
        waitFor(() -> press.findViewById(R.id.sectionNum) != null);
        assertEquals("OTHER", text(press, R.id.sectionNum));
        assertEquals("Press conference", text(press, R.id.textEventName));

        // A section without a curator is still its own section; a person without a rank shows no "null".
        BusinessSectionActivity navy = section(events, first, 2);
        ListView navyList = events(navy);
        // getChildAt reads the laid-out row views rather than the adapter items, so this checks
        // what the header row actually shows.
        assertEquals("SECTION 2", ((TextView) navyList.getChildAt(0).findViewById(R.id.sectionNum)).getText().toString());
        assertEquals("Navy", ((TextView) navyList.getChildAt(0).findViewById(R.id.textSectionName)).getText().toString());
        shadowOf(navyList).performItemClick(1);
        BusinessEventDetailActivity drones = Robolectric.buildActivity(BusinessEventDetailActivity.class,
                shadowOf(navy).getNextStartedActivity()).setup().get();
        waitFor(() -> drones.findViewById(R.id.sectionNum) != null);
        assertEquals("SECTION 2", text(drones, R.id.sectionNum));
        assertEquals("Navy", text(drones, R.id.textSectionName));
        // The whole text is compared, so any extra line for the missing rank, empty or not, would
        // fail.
        assertEquals("Anna Smirnova\nSales manager\n", text(drones, R.id.textResponsiblePerson));
    }

    @Test
    public void favouriteEventGoesIntoTheCalendarAndOutAgain() throws Exception {
        BusinessEventsActivity events = Robolectric.buildActivity(BusinessEventsActivity.class).setup().get();
        BusinessSectionActivity aviation = section(events, day(events, 0), 1);
        // The star of the first event row; this same view object is checked again after rebinding.
        View flag = events(aviation).getChildAt(1).findViewById(R.id.imageFlag);
        ContentResolver resolver = aviation.getApplicationContext().getContentResolver();

        flag.performClick();
        assertTrue(flag.isSelected());
        // Scrolled away and back, the row is bound again and keeps its star.
        ListView list = events(aviation);
        // Passing the current child as convertView makes the adapter rebind that very view, so the
        // flag reference taken above is still the one being checked.
        list.getAdapter().getView(1, list.getChildAt(1), list);
        assertTrue(flag.isSelected());
        // Exactly one insert, so rebinding the row did not add the event to the calendar a second
        // time.
        assertEquals(1, shadowOf(resolver).getInsertStatements().size());
        assertEquals("Opening of the aviation forum",
                shadowOf(resolver).getInsertStatements().get(0).getContentValues().getAsString(CalendarContract.Events.TITLE));
        // The favourite row is read back from the database by businessEventId 1, the event just
        // starred.
        BusinessEventFavorite favorite = favorite(1);
        assertEquals(1, (int) favorite.favorite);
        // The calendar id stored with the favourite is kept so the second click can be shown to
        // delete that very calendar entry.
        int calendarEventId = favorite.calendarEventId;

        // Unstarring deletes the calendar entry by the stored id, which is the last path segment
        // of the deleted uri, then resets the row to favourite 0 and calendarEventId -1 instead of
        // removing it.
        flag.performClick();
        assertEquals(1, shadowOf(resolver).getDeletedUris().size());
        assertEquals(calendarEventId, Integer.parseInt(shadowOf(resolver).getDeletedUris().get(0).getLastPathSegment()));
        assertEquals(0, (int) favorite(1).favorite);
        assertEquals(-1, (int) favorite(1).calendarEventId);
    }

    @Test
    public void daysAreMoscowDaysWhereverTheDeviceIsAndTakeAnEventAtTheirVeryStart() throws Exception {
        BusinessSection space = new BusinessSection();
        space.id = 3;
        space.name = "Space";
        space.num = 3;
        // CONFLICT_ABORT makes an insert over an existing id fail instead of replacing it, so a
        // clash with the seeded sections would fail the test.
        DbHelper.getInstance(RuntimeEnvironment.getApplication()).getTableFor(BusinessSection.class)
                .insert(space, SQLiteDatabase.CONFLICT_ABORT);
        BusinessEvent midnight = new BusinessEvent();
        midnight.header = "Night launch";
        midnight.details = "";
        // clear() drops the current time of day and milliseconds, so the event's instant is
        // exactly midnight in the +03:00 zone.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT+03:00"));
        day.clear();
        day.set(2026, Calendar.JUNE, 16);
        midnight.date = day.getTime();
        midnight.business_sectionid = 3;
        midnight.organizationid = 3;
        DbHelper.getInstance(null).getTableFor(BusinessEvent.class).insert(midnight, SQLiteDatabase.CONFLICT_ABORT);

        // The device is east of Moscow.
        TimeZone deviceZone = TimeZone.getDefault();
        // The default zone is process-wide, which is why it is restored in finally; otherwise
        // later tests would run at +10:00.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+10:00"));
        try {
            BusinessEventsActivity events = Robolectric.buildActivity(BusinessEventsActivity.class).setup().get();
            // The expected first day is that +03:00 midnight itself, 21:00 UTC the evening before.
            // A day cut in the device zone would start at +10:00 midnight, 14:00 UTC, seven hours
            // earlier, and fail this equality.
            assertEquals(day.getTime(), events.getBusinessDays().get(0));
            assertEquals("16.06.2026", ((ViewPager) events.findViewById(R.id.pager)).getAdapter().getPageTitle(0));
            // Header, Aviation, Navy, Space and the other events.
            assertEquals(5, day(events, 0).getAdapter().getCount());
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }

    /**
     * Reads an event's favourite row; get(0) throws on an empty result, so callers rely on that
     * row existing.
     */
    private static BusinessEventFavorite favorite(int eventId) {
        return DbHelper.getInstance(null).getTableFor(BusinessEventFavorite.class)
                .select("businessEventId = ?", new String[] {String.valueOf(eventId)}, null, null, null).get(0);
    }
}
