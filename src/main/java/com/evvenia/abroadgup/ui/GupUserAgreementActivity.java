/*
 * Picks a URL resource and a title resource from the "type" extra and sets the title through
 * GupTitleViewUtils. It then loads the URL, after languageUrl has adjusted it, into a WebView
 * prepared by WebViewSettingsInitializer. Back steps through the web view's history before it
 * leaves the screen, and onDestroy destroys the web view.
 */
package com.evvenia.abroadgup.ui;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvenia.abroadgup.view.GupTitleViewUtils;
import com.evvenia.gup.oversea.baseac.EVVENIAOverseaBaseActivity;
import com.evvenia.gup.payment.ui.web.WebViewSettingsInitializer;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

/**
 * Shows the user agreement, the privacy policy or the help page (extra "type" = user / privacy /
 * help) in the SDK's web view. The page URL comes from the string resources; a chosen language
 * other than Chinese is put before the URL's last '.', e.g. "privacy.html" → "privacy.en.html".
 */
public class GupUserAgreementActivity extends EVVENIAOverseaBaseActivity {

    protected WebView webView;

    @Override
    public String operationViewID() {
        return "evvenia_gup_layout_oversea_agreement";
    }

    @Override
    public String getADOnClickId() {
        return "";
    }

    @Override
    public String getCloseOnClickId() {
        return "";
    }

    @Override
    protected void initView() {
        webView = findCastViewById("evvenia_abroadgup_id_agreement_webview");
        new WebViewSettingsInitializer().createWebView(webView);
        // Links open inside this view.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        String type = getIntent().getStringExtra("type");
        String urlName;
        String titleName;
        if ("user".equals(type)) {
            urlName = "evvenia_abroadgup_oversea_license_url";
            titleName = "evvenia_abroadgup_string_usercenter_tool1";
        } else if ("privacy".equals(type)) {
            urlName = "evvenia_abroadgup_oversea_privacy_url";
            titleName = "evvenia_abroadgup_string_usercenter_tool2";
        } else {
            urlName = "evvenia_abroadgup_oversea_help_url";
            titleName = "evvenia_abroadgup_string_usercenter_tool3";
        }
        GupTitleViewUtils.setViewTitle(this, ResourceUtil.getStringForResName(this, titleName), "");
        webView.loadUrl(languageUrl(ResourceUtil.getStringForResName(this, urlName)));
    }

    private String languageUrl(String url) {
        String language = ZTSharedPrefs.getString(this, ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE);
        int index = url.lastIndexOf(".");
        if (TextUtils.isEmpty(language) || ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH.equals(language) || index < 0) {
            return url;
        }
        return url.substring(0, index) + "." + language + url.substring(index);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The view is destroyed before super.onDestroy, and the field is cleared so
        // onBackPressed's null check skips a destroyed view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
