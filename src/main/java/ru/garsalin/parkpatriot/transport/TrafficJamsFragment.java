/*
 * Returns a WebView with JavaScript enabled that loads the traffic address from the string
 * resources and keeps its navigation inside the view.
 */
package ru.garsalin.parkpatriot.transport;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.garsalin.parkpatriot.R;

/**
 * The traffic map page; the map needs JavaScript.
 */
public class TrafficJamsFragment extends Fragment {
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        WebView web = new WebView(getActivity());
        web.getSettings().setJavaScriptEnabled(true);
        // Without a client, the page's navigation would be handed to an external browser.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(getString(R.string.traffic_url));
        return web;
    }
}
