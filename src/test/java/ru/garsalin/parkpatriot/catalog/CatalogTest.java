/*
 * Checks the catalogue. It covers the section list and a section's organisations, with one row per
 * stand an organisation occupies. It also covers the stand passed on when a row is opened, and a
 * section that has no organisations. Lists live in fragments that get their views after setup, so
 * list() waits until the fragment in a container has a view before reading its ListView.
 */
package ru.garsalin.parkpatriot.catalog;

import android.app.ListFragment;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.garsalin.parkpatriot.AppTestCase;
import ru.garsalin.parkpatriot.R;
import ru.garsalin.parkpatriot.organizations.OrganizationItem;
import ru.garsalin.parkpatriot.organizations.OrganizationPlaceActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CatalogTest extends AppTestCase {

    private static ListView list(android.app.Activity activity, int container) throws Exception {
        // Both checks are needed: the fragment may be added before its view exists, and calling
        // getView on a fragment not yet found would throw.
        waitFor(() -> activity.getFragmentManager().findFragmentById(container) != null
                && activity.getFragmentManager().findFragmentById(container).getView() != null);
        return ((ListFragment) activity.getFragmentManager().findFragmentById(container)).getListView();
    }

    private static SectionContentActivity openSection(CatalogActivity catalog, ListView sections, int position) {
        // Robolectric only records the intent the click starts; building it into a
        // SectionContentActivity lets its extras reach the screen.
        shadowOf(sections).performItemClick(position);
        Intent intent = shadowOf(catalog).getNextStartedActivity();
        return Robolectric.buildActivity(SectionContentActivity.class, intent).setup().get();
    }

    @Test
    public void sectionsListTheirOrganizationsAtTheirStands() throws Exception {
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
        ListView sections = list(catalog, R.id.container);
        assertEquals(3, sections.getAdapter().getCount());
        // Section titles are numbered in the list, while the section screen's header shows the
        // bare name.
        assertEquals("1. Armament", sections.getAdapter().getItem(0));

        SectionContentActivity section = openSection(catalog, sections, 0);
        assertEquals("Armament", ((TextView) section.findViewById(R.id.textHeader)).getText().toString());
        ListView organizations = list(section, R.id.list_frag);
        // Arms Co at stands 1 and 101, Tank Works at stands 102 and 2.
        assertEquals(4, organizations.getAdapter().getCount());
        // Row 3 is the last organisation-and-stand pair, and its text joins the organisation name
        // and the stand.
        assertEquals("Tank Works 2", organizations.getAdapter().getItem(3).toString());

        // Row 1 is the first organisation at its second stand, so the intent must carry that stand
        // and not its first one.
        shadowOf(organizations).performItemClick(1);
        Intent intent = shadowOf(section).getNextStartedActivity();
        assertEquals(OrganizationPlaceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("101", ((OrganizationItem) intent.getSerializableExtra("organization")).place.name);
    }

    @Test
    public void sectionWithoutOrganizationsIsEmpty() throws Exception {
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class).setup().get();
        SectionContentActivity section = openSection(catalog, list(catalog, R.id.container), 2);
        // Position 2 is the third section; even with nothing in it, the fragment and its view must
        // be created, or list() would keep waiting.
        assertEquals(0, list(section, R.id.list_frag).getAdapter().getCount());
    }
}
