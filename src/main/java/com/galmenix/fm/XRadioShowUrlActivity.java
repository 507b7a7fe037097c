/*
 * Loads the address from the KEY_SHOW_URL extra into a WebView with JavaScript enabled, under a
 * title taken from KEY_HEADER. Back steps through the WebView history before leaving, up leaves at
 * once, and the WebView is destroyed together with the activity.
 */
package com.galmenix.fm;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a web page in the app: the title comes in extra KEY_HEADER, the address in KEY_SHOW_URL.
 */
public class XRadioShowUrlActivity extends AppCompatActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_url);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("KEY_HEADER"));

        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this page, not in a browser.
        webView.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra("KEY_SHOW_URL");
        // A missing or empty extra leaves the page blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Back goes through the page's history first.
     */
    @Override
    public void onBackPressed() {
        // Only once the history is used up does back close the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView's resources, so it must not be used after this call.
        webView.destroy();
        super.onDestroy();
    }
}
