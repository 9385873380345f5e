/*
 * Shows the ticket address from the string resources in a full-screen WebView with JavaScript on,
 * and treats the up button as back.
 */
package ru.garsalin.parkpatriot.ticket;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.garsalin.parkpatriot.R;

/**
 * The portal's ticket sale page.
 */
public class BuyTicketActivity extends AppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        WebView web = new WebView(this);
        // JavaScript is turned on here, unlike on the news page; the lint annotation above accepts
        // that.
        web.getSettings().setJavaScriptEnabled(true);
        // The client keeps followed links and redirects inside this view instead of handing them
        // to an external browser.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(getString(R.string.ticket_url));
        setContentView(web);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
