/*
 * Shows the news address from the string resources in a WebView that is the fragment's whole view,
 * with JavaScript left at its default of off.
 */
package ru.garsalin.parkpatriot.news;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.garsalin.parkpatriot.R;

/**
 * The portal's news page.
 */
public class NewsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        WebView web = new WebView(getActivity());
        // Without a client, link taps would leave for an external browser.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(getString(R.string.news_url));
        return web;
    }
}
