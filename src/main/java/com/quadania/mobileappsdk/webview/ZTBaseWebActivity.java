/*
 * Hosts one web page in a screen: onCreate inflates the layout, prepares the web view, wires the
 * close button, then reads the game id, URL and web type before loading. Subclasses change what is
 * shown only through otherInit, and the URL is loaded once, after it. Back walks the page history
 * before closing, and onDestroy releases the web view.
 */
package com.quadania.mobileappsdk.webview;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.payment.ui.web.WebViewSettingsInitializer;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * The SDK's base web screen: a web view set up by WebViewSettingsInitializer and a close button.
 * Opened alone (IZTLibBase.openBaseWeb) it shows the intent's "loadUrl"; subclasses set loadUrl
 * in otherInit, which runs before the page is loaded.
 */
public class ZTBaseWebActivity extends Activity {

    protected WebView webView;
    protected String loadUrl;
    protected String gameId;
    /** Tells the game which page closed: the intent's web type ("0" when it has none). */
    protected String functionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "evvenia_base_layout_web"));
        // The view from the layout goes through WebViewSettingsInitializer, and the view it
        // returns is the one used afterwards.
        webView = new WebViewSettingsInitializer().createWebView(
                (WebView) findViewById(ResourceUtil.getId(this, "evvenia_base_web_view")));
        // Links open inside this view.
        webView.setWebViewClient(new WebViewClient());
        findViewById(ResourceUtil.getId(this, "evvenia_base_web_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gameId = IZTLibBase.getUserInfo().get("game_id");
        loadUrl = getIntent().getStringExtra("loadUrl");
        // A missing extra reads as 0, so functionType is never null.
        functionType = String.valueOf(getIntent().getIntExtra(GiantConsts.WebViewUrl.WEB_TYPE, 0));
        otherInit();
        // A null or empty URL after otherInit leaves the view blank rather than failing.
        if (!TextUtils.isEmpty(loadUrl)) {
            webView.loadUrl(loadUrl);
        }
    }

    /** Hook for subclasses: runs after the web view is set up and before loadUrl is loaded. */
    public void otherInit() {
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            // Nulled so onBackPressed after destruction skips the view and just finishes.
            webView = null;
        }
        super.onDestroy();
    }
}
