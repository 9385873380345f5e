package ru.garsalin.parkpatriot.navigation;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.garsalin.parkpatriot.NavigationActivity;

public class ParkNavigationActivity extends NavigationActivity {
    @Override
    protected Fragment getFragment() {
        return new ParkNavigationFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate so the shell's setup is complete before the window switches to
        // full screen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The action bar may be absent depending on the theme, so it is only hidden when present.
        ActionBar bar = getSupportActionBar();
        if (bar != null)
            bar.hide();
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first, so the first back press does not leave the screen while
        // the drawer is showing.
        if (isNavigationDrawerOpen())
            showHideNavigationDrawer();
        else
            super.onBackPressed();
    }

    public static class ParkNavigationFragment extends Fragment {
        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            WebView web = new WebView(getActivity());
            web.loadUrl("file:///android_asset/navigation/index.html");
            web.getSettings().setJavaScriptEnabled(true);
            web.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.equals("goback://")) {
                        //noinspection ConstantConditions
                        ((ParkNavigationActivity) getActivity()).showHideNavigationDrawer();
                        return true;
                    }
                    return false;
                }
            });
            return web;
        }
    }
}
