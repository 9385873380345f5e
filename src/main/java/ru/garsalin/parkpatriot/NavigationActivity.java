/*
 * Base activity for every top-level screen. onCreate fills the drawer list from SCREEN_TITLES and
 * routes each tap to onNavigationDrawerShowView, which starts the activity at the same index in
 * SCREENS. Subclasses override getFragment to supply the content placed in R.id.container, and
 * isNavigationDrawerEnabled to lock the drawer shut. The drawer toggle is created only when the
 * drawer is enabled, so every lifecycle hook that forwards to it checks it for null first.
 */
package ru.garsalin.parkpatriot;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ru.garsalin.parkpatriot.businessprogram.BusinessProgramActivity;
import ru.garsalin.parkpatriot.catalog.CatalogActivity;
import ru.garsalin.parkpatriot.login.LoginActivity;
import ru.garsalin.parkpatriot.navigation.ParkNavigationActivity;
import ru.garsalin.parkpatriot.news.NewsActivity;
import ru.garsalin.parkpatriot.qrscanner.QRScannerActivity;
import ru.garsalin.parkpatriot.schema.SchemaActivity;
import ru.garsalin.parkpatriot.transport.TransportActivity;

/**
 * A top-level screen: its content in R.id.container and a drawer that opens the other top-level
 * screens.
 */
public class NavigationActivity extends AppCompatActivity {

    /**
     * Parallel to SCREEN_TITLES: drawer position i shows SCREEN_TITLES[i] and starts SCREENS[i].
     * For example, position 1 is labelled R.string.catalog and opens CatalogActivity. Both arrays
     * must keep the same length and order, or a tap opens a screen other than the label it shows.
     */
    private static final Class<?>[] SCREENS = {
            SchemaActivity.class, CatalogActivity.class, BusinessProgramActivity.class,
            TransportActivity.class, NewsActivity.class, ParkNavigationActivity.class,
            QRScannerActivity.class, LoginActivity.class
    };
    private static final int[] SCREEN_TITLES = {
            R.string.schema, R.string.catalog, R.string.business_program, R.string.transport,
            R.string.news, R.string.park_navigation, R.string.qr_scanner, R.string.login
    };

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Holds what getFragment returned during onCreate; it stays null for subclasses that fill
     * R.id.container themselves.
     */
    private Fragment mActiveFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mDrawerList = (ListView) findViewById(R.id.drawerList);
        // Titles are resolved once here, so the list always has exactly SCREEN_TITLES.length rows.
        String[] titles = new String[SCREEN_TITLES.length];
        for (int i = 0; i < titles.length; i++)
            titles[i] = getString(SCREEN_TITLES[i]);
        mDrawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onNavigationDrawerShowView(position);
            }
        });

        // When this is false, mDrawerToggle stays null, and there is no home indicator or toggle
        // behaviour.
        if (isNavigationDrawerEnabled()) {
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.open_drawer, R.string.close_drawer);
            mDrawerLayout.addDrawerListener(mDrawerToggle);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            // Locked closed, the user cannot swipe the drawer open, though
            // showHideNavigationDrawer still calls openDrawer.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // replace rather than add, so a fragment restored after recreation is not shown twice.
        mActiveFragment = getFragment();
        if (mActiveFragment != null)
            getFragmentManager().beginTransaction().replace(R.id.container, mActiveFragment).commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState runs after state restoration so the indicator matches whether the drawer was
        // left open.
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home tap to open or close the drawer; any other item goes to the
        // default handling.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    /**
     * The content of the screen; null when the subclass fills R.id.container itself. Called during
     * onCreate.
     */
    protected Fragment getFragment() {
        return null;
    }

    public Fragment getActiveFragment() {
        return mActiveFragment;
    }

    protected boolean isNavigationDrawerEnabled() {
        return true;
    }

    /**
     * Opens the top-level screen of the drawer's item index; the current one stays as it is.
     */
    public void onNavigationDrawerShowView(int index) {
        // The drawer is closed first, so it is shut both when the user returns here and when the
        // tap picks the current screen.
        mDrawerLayout.closeDrawer(mDrawerList);
        // The exact runtime class is compared, so picking the entry for the screen already shown
        // starts nothing. For example, in CatalogActivity, position 1 only closes the drawer.
        if (SCREENS[index] != getClass())
            startActivity(new Intent(this, SCREENS[index]));
    }

    public boolean isNavigationDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(mDrawerList);
    }

    /**
     * Flips the drawer between open and closed, based on its state at the moment of the call.
     */
    public void showHideNavigationDrawer() {
        if (isNavigationDrawerOpen())
            mDrawerLayout.closeDrawer(mDrawerList);
        else
            mDrawerLayout.openDrawer(mDrawerList);
    }
}
