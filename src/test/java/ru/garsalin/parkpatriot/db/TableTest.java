/*
 * Tests the generic Table layer over the app's SQLite tables on the seeded data. It covers joined
 * selects with left and inner joins, insert with column defaults, update by id, and ordering,
 * grouping and limits passed through to the query. Each call gets its table from DbHelper by model
 * class. selectJoined returns, for each row, the joined entities in join order paired with the
 * main entity.
 */
package ru.garsalin.parkpatriot.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import ru.garsalin.parkpatriot.AppTestCase;
import ru.garsalin.parkpatriot.model.BusinessEvent;
import ru.garsalin.parkpatriot.model.BusinessEventFavorite;
import ru.garsalin.parkpatriot.model.BusinessSection;
import ru.garsalin.parkpatriot.model.Entity;
import ru.garsalin.parkpatriot.model.Event;
import ru.garsalin.parkpatriot.model.Group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The rules of the local database that the screens rest on, on a fresh install's data.
 */
public class TableTest extends AppTestCase {

    private static <T extends Entity> Table<T> table(Class<T> model) {
        return DbHelper.getInstance(RuntimeEnvironment.getApplication()).getTableFor(model);
    }

    @Test
    public void leftJoinGivesNullWhereInnerJoinDropsTheRow() {
        // Joined entities come back in Join order, with first[0] the favourite and first[1] the
        // section. Ordering by t.id, the main table's id, makes list positions follow event ids.
        List<Pair<Entity[], BusinessEvent>> all = table(BusinessEvent.class).selectJoined(new Table.Join[] {
                new Table.Join("id", BusinessEventFavorite.class, "businessEventId", "left"),
                new Table.Join("business_sectionid", BusinessSection.class, "id", "left")}, null, null, "t.id");
        assertEquals(5, all.size());
        // An unmatched left join leaves its slot null rather than filling it with an empty entity.
        assertNull(all.get(0).first[0]);
        assertEquals("Aviation", ((BusinessSection) all.get(0).first[1]).name);
        // Event 3 has no section.
        assertNull(all.get(2).first[1]);
        // A Join without a type acts as an inner join: the event with no section is dropped, and 5
        // rows become 4.
        assertEquals(4, table(BusinessEvent.class).selectJoined(new Table.Join[] {
                new Table.Join("business_sectionid", BusinessSection.class, "id")}, null, null, null).size());
    }

    @Test
    public void insertLeavesNullFieldsToTheirDefaultsAndUpdateChangesTheRowOfTheId() {
        Event event = new Event();
        event.header = "Night show";
        event.details = "Fireworks";
        event.date = new Date(1781650000000L);
        table(Event.class).insert(event, SQLiteDatabase.CONFLICT_ABORT);
        Event stored = table(Event.class).select("header = ?", new String[] {"Night show"}, null, null, null).get(0);
        // type was never set on the object, yet it reads back as TYPE_PUBLIC, so the column
        // default filled it.
        assertEquals(Event.TYPE_PUBLIC, (int) stored.type);
        assertEquals(1781650000000L, stored.date.getTime());
        // The new row takes id 3, the next one after the seeded rows.
        assertEquals(3, (int) stored.id);

        stored.details = "Fireworks and lasers";
        // update selects the row by the object's id; row 1 must stay as it was, which the next
        // assertion checks.
        table(Event.class).update(stored, SQLiteDatabase.CONFLICT_REPLACE);
        assertEquals("Fireworks and lasers", table(Event.class).select("id = ?", new String[] {"3"}, null, null, null).get(0).details);
        assertEquals("Flights of the aerobatic teams", table(Event.class).select("id = ?", new String[] {"1"}, null, null, null).get(0).details);
    }

    @Test
    public void orderGroupAndLimitAreAsPassed() {
        // The last argument is the limit, passed as a string; sorted by sortorder descending, the
        // first group is the one with the highest sortorder.
        List<Group> groups = table(Group.class).select(null, null, null, null, "sortorder DESC", "2");
        assertEquals(2, groups.size());
        assertEquals("Park overview", groups.get(0).name);
        // Grouped by section: Aviation holds three events, Navy one.
        List<Pair<Entity[], BusinessEvent>> sections = table(BusinessEvent.class).selectJoined(new Table.Join[] {
                new Table.Join("business_sectionid", BusinessSection.class, "id")}, null, null, "f0.num DESC", "f0.id");
        assertEquals(2, sections.size());
        assertEquals("Navy", ((BusinessSection) sections.get(0).first[0]).name);
    }
}
