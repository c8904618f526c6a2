/*
 * Configures a caller-supplied WebView for in-app web pages and returns that same instance. Scroll
 * bars, long press and zoom are turned off and file-URL access is blocked. JavaScript, DOM storage
 * and multiple windows are turned on, and the SDK's agent text is added to the default user agent.
 * The minimum font size may be raised by 8 depending on two config values, and three JavaScript
 * interface names are removed before returning.
 */
package com.evvenia.gup.payment.ui.web;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.UserAgentUtils;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class WebViewSettingsInitializer {

    public WebView createWebView(WebView view) {
        view.setHorizontalScrollBarEnabled(false);// 水平不显示
        view.setVerticalScrollBarEnabled(false); // 垂直不显示
        // Returning true consumes every long press, so the WebView's default long-press handling
        // never runs.
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                return true;
            }
        });// 禁用长按事件

        WebSettings settings = view.getSettings();
        // disable zoom in and out
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);//隐藏webview的默认缩放控制按钮
        settings.setSupportZoom(false);
        // Fixed at 100 percent so the system font-scale setting does not resize page text.
        settings.setTextZoom(100);
        settings.setAllowFileAccess(false);

        // These two file-URL setters only exist from API 16, so older devices skip them.
        if (Build.VERSION.SDK_INT >= 16) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        settings.setAllowContentAccess(true);
        settings.setAppCacheEnabled(true);
        //设置webview缓存策略
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        String ua = settings.getUserAgentString();
        // The SDK string is appended to the default user agent rather than replacing it.
        ua += UserAgentUtils.getUserAgent();
        GiantSDKLog.getInstance().d("GiantSdkPayBase", "WebViewSettingsInitializer:createWebView-ua----" + settings.getUserAgentString() + "----" + UserAgentUtils.getUserAgent());
        // 为web页面加上user agent
        settings.setUserAgentString(ua);

        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        try {
            // The font bump applies only when getDcversion holds JSON whose page_type is "1" and
            // config.payment.method is "0", so a minimum of 8 becomes 16. Any parse or lookup
            // error is swallowed by the catch, and the size stays unchanged.
            if (!TextUtils.isEmpty(PayPlatformSdk.getInstance().getDcversion())) {
                JSONObject jsonObject = new JSONObject(PayPlatformSdk.getInstance().getDcversion());
                String pageType = jsonObject.optString("page_type");
                if("0".equals(IZTLibBase.getUserInfo().get("config.payment.method"))) {
                    if (!TextUtils.isEmpty(pageType) && "1".equals(pageType)) {
                        settings.setMinimumFontSize(settings.getMinimumFontSize() + 8);
                    }
                }
            }
        } catch (Throwable throwable) {

        }

        // Below API 21 this setter is unavailable, so the platform's default mixed-content
        // handling stays in place there.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        view.getSettings().setSavePassword(false);

        // Remove searchBoxJavaBridge_
        try {
            // If the direct removal throws, the same three removals are retried by reflection, and
            // any further error is ignored.
            view.removeJavascriptInterface("searchBoxJavaBridge_");
            view.removeJavascriptInterface("accessibility");
            view.removeJavascriptInterface("accessibilityTraversal");
        } catch (Exception e) {
            try {
                Method method = view.getClass().getMethod(
                        "removeJavascriptInterface");
                if (null != method) {
                    method.invoke(view, "searchBoxJavaBridge_");
                    method.invoke(view, "accessibility");
                    method.invoke(view, "accessibilityTraversal");
                }
            } catch (Throwable et) {

            }
        }

        return view;
    }
}
