/*
 * Drives the app's navigation under Robolectric. The first screen's drawer must hold one entry per
 * top-level screen and start each one by position, and the web-backed screens must load their
 * pages. Robolectric records started intents instead of launching them, so each target screen is
 * built by hand from the recorded intent. The drawer checks draw the window before reading the
 * drawer state, because the drawer only moves while the window is drawn.
 */
package ru.garsalin.parkpatriot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.garsalin.parkpatriot.businessprogram.BusinessProgramActivity;
import ru.garsalin.parkpatriot.catalog.CatalogActivity;
import ru.garsalin.parkpatriot.login.LoginActivity;
import ru.garsalin.parkpatriot.navigation.ParkNavigationActivity;
import ru.garsalin.parkpatriot.news.NewsActivity;
import ru.garsalin.parkpatriot.qrscanner.QRScannerActivity;
import ru.garsalin.parkpatriot.schema.SchemaActivity;
import ru.garsalin.parkpatriot.transport.TransportActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTestCase {

    /**
     * The drawer slides as the screen is drawn, which Robolectric leaves to the test.
     */
    private static boolean drawn(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view and then thrown away; only the draw pass matters.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        // Returning true lets a call sit at the head of an && in a waitFor condition, so every
        // poll draws once before it reads the drawer state.
        return true;
    }

    @Test
    public void drawerOpensEachTopLevelScreen() throws Exception {
        // The order must match the drawer adapter's positions, because item i is expected to start
        // screens[i].
        Class<?>[] screens = {SchemaActivity.class, CatalogActivity.class, BusinessProgramActivity.class,
                TransportActivity.class, NewsActivity.class, ParkNavigationActivity.class,
                QRScannerActivity.class, LoginActivity.class};
        SchemaActivity schema = Robolectric.buildActivity(SchemaActivity.class).setup().get();
        ListView drawer = schema.findViewById(R.id.drawerList);
        assertEquals(screens.length, drawer.getAdapter().getCount());
        // The screen shown is not opened again.
        shadowOf(drawer).performItemClick(0);
        assertNull(shadowOf(schema).getNextStartedActivity());
        for (int i = 1; i < screens.length; i++) {
            shadowOf(drawer).performItemClick(i);
            Intent intent = shadowOf(schema).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // The cast is unchecked because the array is typed Class<?>, but every entry is an
            // Activity subclass.
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i], intent).setup().get();
            // The condition holds from the start, so this call relies on whatever waitFor does
            // before its first check; the screen must then still not be finishing.
            waitFor(() -> true);
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void newsShowsThePortalsNewsPage() throws Exception {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // The fragment's view is created after setup, so the test waits for it before casting it
        // to a WebView.
        waitFor(() -> news.getActiveFragment().getView() != null);
        WebView web = (WebView) news.getActiveFragment().getView();
        assertEquals(news.getString(R.string.news_url), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void parkNavigationPageGoBackLinkTogglesTheDrawer() throws Exception {
        ParkNavigationActivity activity = Robolectric.buildActivity(ParkNavigationActivity.class).setup().get();
        waitFor(() -> activity.getActiveFragment().getView() != null);
        WebView web = (WebView) activity.getActiveFragment().getView();
        assertEquals("file:///android_asset/navigation/index.html", shadowOf(web).getLastLoadedUrl());
        // The goback scheme is consumed by the client (it returns true) rather than loaded, and it
        // opens the drawer instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "goback://"));
        waitFor(() -> drawn(activity) && activity.isNavigationDrawerOpen());
        // Back closes the drawer before it leaves the screen.
        activity.onBackPressed();
        waitFor(() -> drawn(activity) && !activity.isNavigationDrawerOpen());
        assertFalse(activity.isFinishing());
        // An ordinary asset page is not overridden, which shows that the client intercepts only
        // its own scheme and leaves other loads to the WebView.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/navigation/map.html"));
    }
}
