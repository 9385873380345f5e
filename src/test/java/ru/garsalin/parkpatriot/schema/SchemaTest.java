/*
 * Robolectric tests of the schema map screen, a TileView with hot spots and markers. They cover
 * taps that open nested schemas, sibling schemas and stand organizations, zoom, the overview,
 * marker types, own position from a simulated GPS fix, search, and the organization list. open()
 * builds SchemaActivity from an optional intent, where null gives the root schema, and openNext()
 * follows the intent the previous screen started, so a test walks between schemas as a user would.
 * tap() turns schema coordinates into view coordinates, and views() collects markers and callouts
 * from the view tree.
 */
package ru.garsalin.parkpatriot.schema;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.widget.ImageView;
import android.widget.ListView;

import com.qozix.tileview.TileView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ru.garsalin.parkpatriot.AppTestCase;
import ru.garsalin.parkpatriot.R;
import ru.garsalin.parkpatriot.businessprogram.OrganizationDetailActivity;
import ru.garsalin.parkpatriot.organizations.OrganizationItem;
import ru.garsalin.parkpatriot.organizations.OrganizationPlaceActivity;
import ru.garsalin.parkpatriot.organizations.OrganizationsActivity;
import ru.garsalin.parkpatriot.utils.AutoCompleteSearchView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SchemaTest extends AppTestCase {

    private SchemaActivity open(Intent intent) throws Exception {
        SchemaActivity activity = Robolectric.buildActivity(SchemaActivity.class, intent).setup().get();
        // An always-true wait, used as a pause so work posted during setup runs before the
        // activity is used.
        waitFor(() -> true);
        return activity;
    }

    private SchemaActivity openNext(SchemaActivity from) throws Exception {
        // The previous screen must have started another SchemaActivity, and that intent is
        // replayed to build it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(SchemaActivity.class.getName(), next.getComponent().getClassName());
        return open(next);
    }

    /**
     * A tap at a schema point, as a finger on the screen.
     */
    private static void tap(TileView tileView, double x, double y) {
        // A schema point maps to the view by multiplying by the current scale and subtracting the
        // scroll. For example, at scale 0.5 with scrollX 100, schema x 500 lands at view x 150; at
        // scale 1 with no scroll, it lands at 500.
        float viewX = (float) (x * tileView.getScale() - tileView.getScrollX());
        float viewY = (float) (y * tileView.getScale() - tileView.getScrollY());
        long time = SystemClock.uptimeMillis();
        // DOWN and UP at the same spot, 50 ms apart and with the same down time, so the gesture
        // reads as a short tap rather than a drag or long press.
        tileView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, viewX, viewY, 0));
        tileView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, viewX, viewY, 0));
    }

    /**
     * Collects matches depth-first, parent before children, and includes root itself when it
     * matches.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    @Test
    public void hotSpotsOpenNestedSchemasSiblingsAndStands() throws Exception {
        SchemaActivity kvc = open(null);
        TileView tileView = kvc.findViewById(R.id.tileView);
        // The pavilion hot spot on the root schema opens a new SchemaActivity and leaves the root
        // open, so Back returns to it.
        tap(tileView, 500, 450);
        SchemaActivity pavilion = openNext(kvc);
        assertEquals("Pavilion 1", pavilion.getTitle().toString());
        assertFalse(kvc.isFinishing());
        // Its two stands with ads have one ad marker each.
        assertEquals(2, views(pavilion.findViewById(R.id.tileView), ImageView.class).stream()
                .filter(marker -> marker.getTag() instanceof Pair && ((SchemaActivity.Marker) ((Pair<?, ?>) marker.getTag()).first).isAd).count());

        // Stand 1 has one organization, which opens at once.
        tap(tileView, 400, 1000);
        // A stand with a single organization starts OrganizationPlaceActivity directly, passing
        // the OrganizationItem as the "organization" extra and showing no dialog.
        Intent organization = shadowOf(kvc).getNextStartedActivity();
        assertEquals(OrganizationPlaceActivity.class.getName(), organization.getComponent().getClassName());
        assertEquals("Arms Co", ((OrganizationItem) organization.getSerializableExtra("organization")).organization.shortname);

        // Stand 101 holds places 101 and 101-2, so the user chooses.
        TileView pavilionView = pavilion.findViewById(R.id.tileView);
        tap(pavilionView, 250, 250);
        // A stand holding two places shows a dialog titled with the stand and listing both places,
        // and item 1 picks the second one.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Stand: 101", shadowOf(choice).getTitle().toString());
        assertEquals(2, choice.getListView().getAdapter().getCount());
        shadowOf(choice).clickOnItem(1);
        OrganizationItem chosen = (OrganizationItem) shadowOf(pavilion).getNextStartedActivity().getSerializableExtra("organization");
        assertEquals("Bolt Ltd", chosen.organization.shortname);
        assertEquals("101-2", chosen.place.name);
        // A place of a one-letter id is matched by its id, and none is there.
        pavilion.onPlaceClicked("a");
        assertNull(shadowOf(pavilion).getNextStartedActivity());

        // The door to the sibling pavilion replaces the screen.
        tap(pavilionView, 1075, 775);
        assertEquals("Pavilion 2", openNext(pavilion).getTitle().toString());
        assertTrue(pavilion.isFinishing());
    }

    @Test
    public void organizationAtItsStandOpensCalloutThatLeadsToDetails() throws Exception {
        // The where clause filters on the organization's short name and the place name, and the
        // first matching item is used.
        OrganizationItem item = OrganizationItem.select(RuntimeEnvironment.getApplication(), "f1.shortname = ? AND f0.name = ?",
                new String[] {"Arms Co", "101"}).get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrganizationPlaceActivity.class);
        intent.putExtra("organization", item);
        OrganizationPlaceActivity activity = Robolectric.buildActivity(OrganizationPlaceActivity.class, intent).setup().get();
        // The callout is added after setup, so the test waits until one appears in the tile view.
        // Both the title and the callout text are the organization's short name.
        waitFor(() -> !views(activity.findViewById(R.id.tileView), SchemaCallout.class).isEmpty());
        assertEquals("Arms Co", activity.getTitle().toString());
        SchemaCallout callout = views(activity.findViewById(R.id.tileView), SchemaCallout.class).get(0);
        assertEquals("Arms Co", callout.getText().toString());

        // Clicking the callout opens OrganizationDetailActivity, which shows the full name and
        // lists the organization's two stands.
        callout.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrganizationDetailActivity.class.getName(), details.getComponent().getClassName());
        OrganizationDetailActivity detail = Robolectric.buildActivity(OrganizationDetailActivity.class, details).setup().get();
        assertEquals("Arms Company JSC", ((android.widget.TextView) detail.findViewById(R.id.textName)).getText().toString());
        ListView stands = detail.findViewById(R.id.listView);
        assertEquals(2, stands.getAdapter().getCount());
        assertEquals("Arms Co 1", stands.getAdapter().getItem(0).toString());
    }

    @Test
    public void zoomOverviewMarkerTypesAndOwnPosition() throws Exception {
        SchemaActivity kvc = open(null);
        TileView tileView = kvc.findViewById(R.id.tileView);
        // One zoom-in takes the starting scale to 1.25, and four zoom-outs end at 0.5.
        kvc.findViewById(R.id.buttonZoomIn).performClick();
        assertEquals(1.25, tileView.getScale(), 1e-9);
        for (int i = 0; i < 4; i++)
            kvc.findViewById(R.id.buttonZoomOut).performClick();
        assertEquals(0.5, tileView.getScale(), 1e-9);

        kvc.findViewById(R.id.buttonOverview).performClick();
        assertEquals("Park overview", openNext(kvc).getTitle().toString());

        // Choosing the first marker type from the markers dialog adds exactly one ImageView to the
        // tile view.
        int before = views(tileView, ImageView.class).size();
        kvc.findViewById(R.id.buttonMarkers).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(before + 1, views(tileView, ImageView.class).size());

        kvc.findViewById(R.id.buttonPosition).performClick();
        // Before any fix exists, asking for the position gives the cannot_determine_location
        // toast.
        assertEquals(kvc.getString(R.string.cannot_determine_location), ShadowToast.getTextOfLatestToast());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(36.82);
        fix.setLatitude(55.555);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) kvc.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(fix);
        // The simulated fix adds a position marker, the second ImageView beyond the count taken
        // before.
        waitFor(() -> views(tileView, ImageView.class).size() == before + 2);
        // Reset so that a null latest toast shows the second press raised no toast.
        ShadowToast.reset();
        kvc.findViewById(R.id.buttonPosition).performClick();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // Bounds from 55.55 to 55.57 north and 36.8 to 36.84 east span 100 to 1900 across and 100
        // to 1400 down: the fix is a quarter across, half down.
        assertEquals(550 * tileView.getScale() - tileView.getWidth() / 2.0, tileView.getScrollX(), 1);
        assertEquals(750 * tileView.getScale() - tileView.getHeight() / 2.0, tileView.getScrollY(), 1);
    }

    @Test
    public void schemaWithoutBoundsHasNoPositionButton() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchemaActivity.class);
        // Schema "p_1" has no geographic bounds, so both the position and overview buttons stay
        // hidden.
        intent.putExtra("id", "p_1");
        SchemaActivity pavilion = open(intent);
        assertFalse(pavilion.findViewById(R.id.buttonPosition).isShown());
        assertFalse(pavilion.findViewById(R.id.buttonOverview).isShown());
    }

    @Test
    public void searchFindsPlacesEventsAndOrganizationsOnTheirSchemas() throws Exception {
        SchemaActivity kvc = open(null);
        // The first AutoCompleteSearchView anywhere in the window's decor view is used.
        AutoCompleteSearchView search = views(kvc.getWindow().getDecorView(), AutoCompleteSearchView.class).get(0);
        search.setText("o");
        // "o" gives four suggestions, while "Stand 1" narrows them to one.
        waitFor(() -> search.getAdapter().getCount() == 4);
        search.setText("Stand 1");
        waitFor(() -> search.getAdapter().getCount() == 1);
        // Picking a suggestion starts SchemaActivity with a one-element "markers" list, which
        // opens the pavilion holding that stand.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Intent intent = shadowOf(kvc).getNextStartedActivity();
        List<?> markers = (List<?>) intent.getSerializableExtra("markers");
        assertEquals(1, markers.size());
        SchemaActivity pavilion = open(intent);
        assertEquals("Pavilion 1", pavilion.getTitle().toString());

        // Picked from the suggestions as a user picks it, the box keeps what was typed.
        search.setText("Air");
        waitFor(() -> search.getAdapter().getCount() == 1);
        search.showDropDown();
        waitFor(() -> true);
        // onCommitCompletion stands in for choosing entry 0 from the shown drop-down. The box
        // keeps the typed text, and the started marker carries the event's text and place id.
        search.onCommitCompletion(new CompletionInfo(0, 0, null));
        assertEquals("Air", search.getText().toString());
        SchemaActivity.Marker event = (SchemaActivity.Marker) ((List<?>) shadowOf(kvc).getNextStartedActivity().getSerializableExtra("markers")).get(0);
        assertEquals("Air show", event.text);
        assertEquals("s_1", event.placeId);

        search.setText("Ghost");
        waitFor(() -> search.getAdapter().getCount() == 1);
        // "Ghost" is suggested, but its stand is on no schema, so picking it gives the
        // stand_not_found toast.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals(kvc.getString(R.string.stand_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void schemaListsItsOrganizationsAtTheirStands() throws Exception {
        SchemaActivity kvc = open(null);
        // The Organizations button passes the schema id "kvc" to OrganizationsActivity. Its list
        // holds two items, and clicking one starts an activity with an "organization" extra.
        kvc.findViewById(R.id.buttonOrganizations).performClick();
        Intent intent = shadowOf(kvc).getNextStartedActivity();
        assertEquals("kvc", intent.getStringExtra("id"));
        OrganizationsActivity organizations = Robolectric.buildActivity(OrganizationsActivity.class, intent).setup().get();
        ListView list = views(organizations.getWindow().getDecorView(), ListView.class).get(0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Tank Works 2", list.getAdapter().getItem(1).toString());
        shadowOf(list).performItemClick(1);
        assertNotNull(shadowOf(organizations).getNextStartedActivity().getSerializableExtra("organization"));
    }
}
