/*
 * Two-tab login container: a TabHost draws the visitor and person tabs, but their own contents are
 * blank views, and the real page is a child fragment placed in realTabContent. On a tab change the
 * shared Profile is checked to pick that tab's login page or logged-in page. setActiveFragment
 * swaps pages by detaching all four possible pages and then attaching or adding the chosen one,
 * using its id as the fragment tag. mActiveFragment records the chosen page, which LoginActivity's
 * handlers read and cast.
 */
package ru.garsalin.parkpatriot.login;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import ru.garsalin.parkpatriot.R;
import ru.garsalin.parkpatriot.utils.Profile;

public class LoginTabsFragment extends Fragment {
    /**
     * These page ids double as array indexes and, as strings, as fragment tags, so they must stay
     * within 0 to 3.
     */
    public static final int FRAGMENT_VISITOR_LOGIN = 0;
    public static final int FRAGMENT_VISITOR_LOGOUT = 1;
    public static final int FRAGMENT_PERSON_LOGIN = 2;
    public static final int FRAGMENT_PERSON_LOGOUT = 3;

    private static final String TAB_VISITOR = "visitor";
    private static final String TAB_PERSON = "person";

    private Fragment mActiveFragment;

    public static LoginTabsFragment newInstance() {
        return new LoginTabsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_tabs, container, false);
        TabHost tabHost = (TabHost)view.findViewById(R.id.tabHost);
        tabHost.setup();
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                switch (tabId) {
                case TAB_VISITOR: {
                    // A stored email means a visitor is signed in, so the profile page is shown.
                    // Otherwise the login page is shown.
                    String visitorEmail = Profile.getInstance(getActivity()).getEmail();
                    int pageToShow = visitorEmail != null ? FRAGMENT_VISITOR_LOGOUT : FRAGMENT_VISITOR_LOGIN;
                    setActiveFragment(pageToShow);
                } break;
                case TAB_PERSON: {
                    // A stored token selects the person logout page, and a null token selects the
                    // login page.
                    String personToken = Profile.getInstance(getActivity()).getToken();
                    int pageToShow = personToken == null ? FRAGMENT_PERSON_LOGIN : FRAGMENT_PERSON_LOGOUT;
                    setActiveFragment(pageToShow);
                } break;
                }
            }
        });
        TabHost.TabSpec visitorsTab = tabHost.newTabSpec(TAB_VISITOR);
        visitorsTab.setIndicator(createIndicatorView(tabHost, getString(R.string.visitor_)));
        // Each tab needs content, so DummyTabContent supplies a blank view while the visible page
        // lives in realTabContent.
        visitorsTab.setContent(new DummyTabContent());
        tabHost.addTab(visitorsTab);
        TabHost.TabSpec personsTab = tabHost.newTabSpec(TAB_PERSON);
        personsTab.setIndicator(createIndicatorView(tabHost, getString(R.string.participant_)));
        personsTab.setContent(new DummyTabContent());
        tabHost.addTab(personsTab);

        return view;
    }

    private View createIndicatorView(TabHost tabHost, String label) {
        // The tab widget is passed only for layout parameters, since attachToRoot is false.
        final View tabIndicator = getActivity().getLayoutInflater().inflate(R.layout.layout_tab_blue_gray_indicator, tabHost.getTabWidget(), false);
        TextView textView = (TextView)tabIndicator.findViewById(R.id.textView);
        textView.setText(label);
        return tabIndicator;
    }

    public Fragment getActiveFragment() {
        return mActiveFragment;
    }

    public void setActiveFragment(int fragmentId) {
        // This is the activity's FragmentManager, so pages are looked up by tag among the
        // activity's fragments.
        FragmentManager fragmentManager = getFragmentManager();
        Fragment[] fragments = new Fragment[4];
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Detaching every existing page first leaves at most one page attached after commit.
        // Detached pages keep their instances and are reused on a later visit.
        for (int i = 0; i < 4; ++i) {
            fragments[i] = fragmentManager.findFragmentByTag(String.valueOf(i));
            if (fragments[i] != null) {
                transaction.detach(fragments[i]);
            }
        }

        // fragmentId must be within 0 to 3, or this index throws ArrayIndexOutOfBoundsException.
        mActiveFragment = fragments[fragmentId];
        if (mActiveFragment == null) {
            switch (fragmentId) {
                case FRAGMENT_VISITOR_LOGIN:
                    mActiveFragment = VisitorLoginFragment.newInstance();
                    break;
                case FRAGMENT_VISITOR_LOGOUT:
                    mActiveFragment = VisitorProfileFragment.newInstance();
                    break;
                case FRAGMENT_PERSON_LOGIN:
                    mActiveFragment = PersonLoginFragment.newInstance();
                    break;
                case FRAGMENT_PERSON_LOGOUT:
                    mActiveFragment = PersonLogoutFragment.newInstance();
                    break;
            }
            // A page is created on its first visit and added with its id as its tag, so the lookup
            // above finds it next time.
            transaction.add(R.id.realTabContent, mActiveFragment, String.valueOf(fragmentId));
        }
        else {
            // Only reused logged-in pages get updateView, because the account may have changed
            // since they were detached.
            transaction.attach(mActiveFragment);
            switch (fragmentId) {
                case FRAGMENT_VISITOR_LOGOUT:
                    ((VisitorProfileFragment)mActiveFragment).updateView();
                    break;
                case FRAGMENT_PERSON_LOGOUT:
                    ((PersonLogoutFragment)mActiveFragment).updateView();
                    break;
            }
        }

        // commit only schedules the transaction, so the page appears later, but mActiveFragment
        // already points to it.
        transaction.commit();
    }

    public class DummyTabContent implements TabHost.TabContentFactory {
        @Override
        public View createTabContent(String tag) {
            // Returns a new empty View for every tab, whatever its tag.
            View dummy = new View(getActivity());
            return dummy;
        }
    }
}
