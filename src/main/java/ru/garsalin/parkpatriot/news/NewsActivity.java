/*
 * Navigation-shell screen whose only content is a NewsFragment supplied through getFragment.
 */
package ru.garsalin.parkpatriot.news;

import android.app.Fragment;

import ru.garsalin.parkpatriot.NavigationActivity;

public class NewsActivity extends NavigationActivity {
    @Override
    protected Fragment getFragment() {
        return new NewsFragment();
    }
}
