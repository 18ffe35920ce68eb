/*
 * Shows the page at its "url" extra in a WebView, with the title bar's left button closing the
 * screen.
 */
package com.paiba.app000005;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bmy.bmynovel.R;
import com.paiba.app000005.common.uibase.SZBaseActivity;

/** A web page screen: loads its "url" extra. */
public class SZWebshellActivity extends SZBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webshell);
        findViewById(R.id.common_title_bar_left_button).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links followed in the page open inside this WebView rather
        // than in another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
