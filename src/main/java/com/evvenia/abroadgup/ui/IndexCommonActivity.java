/*
 * Abstract base activity for a login index screen. It binds the login buttons, up to three
 * login-type slots, an account row and two agreement lines, and sends a login-type code string to
 * the matching screen or platform login. initView first fills four parallel lists from
 * resourceConfigList, one entry per recognised code, and then finds views by resource name and
 * routes their clicks to this activity. The shared hasIndex flag makes router and
 * initLoginTypeData choose between the login flow and the bind flow. Results from thirdLoginBase
 * go to onCommonSuccess and onCommonFailure, which pass them on to GiantUtil or GiantSdkApi.
 */
package com.evvenia.abroadgup.ui;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenia.abroadgup.view.TipsDialog;
import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.api.ThirdLoginApi;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.oversea.baseac.EVVENIAOverseaBaseActivity;
import com.evvenia.gup.oversea.mvpactivity.EmailBindActivity;
import com.evvenia.gup.oversea.mvpactivity.EmailLoginActivity;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The class is abstract and does not implement View.OnClickListener.onClick, so a subclass must.
 * Every view wired below with setOnClickListener(this) reports its clicks to that subclass method.
 */
public abstract class IndexCommonActivity extends EVVENIAOverseaBaseActivity implements View.OnClickListener {

    protected Button evvenia_gup_login_btn, evvenia_gup_login_btn2;
    protected TextView evvenia_gup_login_user,evvenia_gup_login_privacy;//privacy
    protected ImageView evvenia_gup_id_login_index_logo,evvenia_gup_login_type_iv_position1,evvenia_gup_login_type_iv_position2,evvenia_gup_login_type_iv_position3,evvenia_gup_id_acc_login_type;
    protected LinearLayout evvenia_gup_login_type_ll_position1,evvenia_gup_login_type_ll_position2,evvenia_gup_login_type_ll_position3,evvenia_gup_id_account_ll;
    protected TextView evvenia_gup_login_type_tv_position1,evvenia_gup_login_type_tv_position2,evvenia_gup_login_type_tv_position3,evvenia_gup_id_tv_account_tip,evvenia_gup_id_tv_account;
    protected ImageView evvenia_gup_id_iv_account_arrow;
    protected TipsDialog tipsDialog;
    /**
     * hasIndex starts true. When it is false, router opens bind screens instead of login screens,
     * and initLoginTypeData may leave out the visitor entry. isClickTVLogin is reset to false here
     * before the visitor route runs.
     */
    protected boolean hasIndex = true, isClickTVLogin = false;
    /**
     * These two lists run in step with loginTypeList and stringIdList: index i in each of them
     * describes the same login code. sdrawableIdList holds the normal selector ids and
     * drawableIdList holds the "small" variants.
     */
    protected List<Integer> drawableIdList,sdrawableIdList;
    /**
     * These are raw Lists. loginTypeList holds code strings such as "1", and stringIdList holds
     * resolved label text rather than resource ids.
     */
    protected List loginTypeList,stringIdList;
    @Override
    protected void initView() {
        // If initLoginTypeData throws, initLoginView is skipped and the error is only logged. The
        // screen then shows with no click wiring.
        try {
            initLoginTypeData();
            initLoginView();
        } catch (Throwable e) {
            Log.d("EVVENIAOverseaActivity", "initView: exception " + e.getMessage());
        }

    }

    /**
     * Each view is found by its resource name through the base class helper, so a layout without a
     * given id leaves that field null. Any throwable is swallowed by the outer catch, so a failure
     * partway through leaves the later wiring and the agreement text undone.
     */
    private void initLoginView() {
        try {
            evvenia_gup_login_btn = findCastViewById("evvenia_gup_login_btn");
            evvenia_gup_login_btn2 = findCastViewById("evvenia_gup_login_btn2");

            evvenia_gup_id_login_index_logo = findCastViewById("evvenia_gup_id_login_index_logo");

            evvenia_gup_login_type_ll_position1 = findCastViewById("evvenia_gup_login_type_ll_position1");
            evvenia_gup_login_type_iv_position1 = findCastViewById("evvenia_gup_login_type_iv_position1");
            evvenia_gup_login_type_tv_position1 = findCastViewById("evvenia_gup_login_type_tv_position1");

            evvenia_gup_login_type_ll_position2 = findCastViewById("evvenia_gup_login_type_ll_position2");
            evvenia_gup_login_type_iv_position2 = findCastViewById("evvenia_gup_login_type_iv_position2");
            evvenia_gup_login_type_tv_position2 = findCastViewById("evvenia_gup_login_type_tv_position2");

            evvenia_gup_login_type_ll_position3 = findCastViewById("evvenia_gup_login_type_ll_position3");
            evvenia_gup_login_type_iv_position3 = findCastViewById("evvenia_gup_login_type_iv_position3");
            evvenia_gup_login_type_tv_position3 = findCastViewById("evvenia_gup_login_type_tv_position3");

            evvenia_gup_id_account_ll = findCastViewById("evvenia_gup_id_account_ll");
            evvenia_gup_id_acc_login_type = findCastViewById("evvenia_gup_id_acc_login_type");
            evvenia_gup_id_tv_account_tip = findCastViewById("evvenia_gup_id_tv_account_tip");
            evvenia_gup_id_tv_account = findCastViewById("evvenia_gup_id_tv_account");
            evvenia_gup_id_iv_account_arrow = findCastViewById("evvenia_gup_id_iv_account_arrow");

            // The user-agreement line is shown in the view with id evvenia_gup_login_privacy, and
            // the privacy line in evvenia_gup_login_privacy2.
            evvenia_gup_login_user = findCastViewById("evvenia_gup_login_privacy");
            evvenia_gup_login_privacy = findCastViewById("evvenia_gup_login_privacy2");

            if (evvenia_gup_login_btn != null) {
                evvenia_gup_login_btn.setOnClickListener(this);
            }

            if (evvenia_gup_login_btn2 != null) {
                evvenia_gup_login_btn2.setOnClickListener(this);
            }

            // The logo opens HelpActivity with extra type=help. Before that, the click is recorded
            // under the id from getHelpOnClickId.
            if (evvenia_gup_id_login_index_logo != null) {
                evvenia_gup_id_login_index_logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ZTBuriedPoint.sdkBuriedPoint(getHelpOnClickId(), "");//帮助点击
                        Intent intent = new Intent(IndexCommonActivity.this, HelpActivity.class);
                        intent.putExtra("type", "help");
                        startActivity(intent);
                    }
                });
            }

            // The labels are hidden only when the string resource evvenia_gup_login_tv_hidden
            // reads exactly "true". If that resource is missing or cannot be read, the empty catch
            // keeps the default of false.
            boolean hideLabels = false;
            try {
                hideLabels = "true".equals(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_login_tv_hidden")));
            } catch (Throwable e) {
            }
            // Only the LinearLayout is null-checked here, so the icon and text views of a slot
            // must exist whenever the layout does. Otherwise a NullPointerException ends
            // initLoginView through the outer catch.
            if (evvenia_gup_login_type_ll_position1 != null) {
                evvenia_gup_login_type_iv_position1.setOnClickListener(this);
                evvenia_gup_login_type_tv_position1.setOnClickListener(this);
                evvenia_gup_login_type_ll_position1.setGravity(Gravity.CENTER);
                if (hideLabels) {
                    evvenia_gup_login_type_tv_position1.setVisibility(View.GONE);
                }
            }
            if (evvenia_gup_login_type_ll_position2 != null) {
                evvenia_gup_login_type_iv_position2.setOnClickListener(this);
                evvenia_gup_login_type_tv_position2.setOnClickListener(this);
                evvenia_gup_login_type_ll_position2.setGravity(Gravity.CENTER);
                if (hideLabels) {
                    evvenia_gup_login_type_tv_position2.setVisibility(View.GONE);
                }
            }
            if (evvenia_gup_login_type_ll_position3 != null) {
                evvenia_gup_login_type_iv_position3.setOnClickListener(this);
                evvenia_gup_login_type_tv_position3.setOnClickListener(this);
                evvenia_gup_login_type_ll_position3.setGravity(Gravity.CENTER);
                if (hideLabels) {
                    evvenia_gup_login_type_tv_position3.setVisibility(View.GONE);
                }
            }
            // The account icon, the account text and the arrow all report to the same onClick. A
            // subclass tells them apart by view id.
            if (evvenia_gup_id_acc_login_type != null) {
                evvenia_gup_id_acc_login_type.setOnClickListener(this);
            }
            if (evvenia_gup_id_tv_account != null) {
                evvenia_gup_id_tv_account.setOnClickListener(this);
            }
            if (evvenia_gup_id_iv_account_arrow != null) {
                evvenia_gup_id_iv_account_arrow.setOnClickListener(this);
            }


            // All four strings come from resources looked up by name. A missing name makes the
            // lookup fail, and the outer catch then skips both agreement lines.
            String userDes = getResources().getString(ResourceUtil.getStringId(this, "evvenia_abroadgup_string_login_user_agreement"));
            String privacyDes = getResources().getString(ResourceUtil.getStringId(this, "evvenia_abroadgup_string_login_privacy"));
            String userRuleText = getResources().getString(ResourceUtil.getStringId(this, "evvenia_abroadgup_string_protocol_rule"));
            String privacyRuleText = getResources().getString(ResourceUtil.getStringId(this, "evvenia_abroadgup_string_privacy_rule"));

            int textColorBlue = getResources().getColor(ResourceUtil.getColorId(this, "evvenia_abroadgup_color_titleblue"));
            // Both lines are built only when both description strings are non-null. Each line is
            // still set only if its own TextView exists.
            if (userDes != null && privacyDes != null) {

                if (evvenia_gup_login_privacy != null) {
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    // The span starts at privacyDes.length() and covers the space plus privacyRuleText.
                    // With "Read" (4) and "Privacy" (7), the text is "Read Privacy" (12) and the
                    // span is 4..12, so " Privacy" is blue and clickable.
                    builder.append(privacyDes).append(" ").append(privacyRuleText);//拼接内容
                    //设置颜色
                    builder.setSpan(new ForegroundColorSpan(textColorBlue), privacyDes.length(), privacyDes.length() + privacyRuleText.length() + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //设置点击事件
                    builder.setSpan(privacyRule, privacyDes.length(), privacyDes.length() + privacyRuleText.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Without LinkMovementMethod the ClickableSpan would be drawn but would not
                    // receive taps. The transparent highlight stops the tapped span from being
                    // tinted.
                    evvenia_gup_login_privacy.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
                    evvenia_gup_login_privacy.setHighlightColor(getResources().getColor(android.R.color.transparent));//设置点击后背景颜色
                    evvenia_gup_login_privacy.setText(builder);
                }

                if (evvenia_gup_login_user != null) {
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    // This follows the same layout as the privacy line. The blue clickable span
                    // runs from userDes.length() to userDes.length() + userRuleText.length() + 1
                    // and covers the joining space and the rule text.
                    builder.append(userDes).append(" ").append(userRuleText);//拼接内容
                    //设置颜色
                    builder.setSpan(new ForegroundColorSpan(textColorBlue), userDes.length(), userDes.length() + userRuleText.length() + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //设置点击事件
                    builder.setSpan(userRule, userDes.length(), userDes.length() + userRuleText.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    evvenia_gup_login_user.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
                    evvenia_gup_login_user.setHighlightColor(getResources().getColor(android.R.color.transparent));//设置点击后背景颜色
                    evvenia_gup_login_user.setText(builder);
                }
            }
        } catch (Throwable e) {

        }
    }


    /**
     * Maps a login-type code to an action. Null or empty codes return at once, and codes not
     * listed below do nothing. Exceptions from any branch are caught and logged, so a failed
     * launch leaves the user on this screen.
     */
    protected void router(String loginType) {
        if (TextUtils.isEmpty(loginType)) {
            return;
        }
        try {
            if ("0".equals(loginType)) {//visitor
                isClickTVLogin = false;
                checkLoginPermission();
            } else if ("1".equals(loginType)) {//email
                // With hasIndex true, code "1" opens EmailLoginActivity; otherwise it opens
                // EmailBindActivity. overridePendingTransition(0,0) turns off the switch animation
                // in both cases.
                if (hasIndex) {
                    startActivity(new Intent(this, EmailLoginActivity.class));
                    overridePendingTransition(0,0);
                } else {
                    startActivity(new Intent(IndexCommonActivity.this, EmailBindActivity.class));
                    overridePendingTransition(0,0);
                }
            } else if ("5".equals(loginType)) {//google
                // Codes "5", "6", "9", "10" and "20" each pass a fixed platform key such as
                // "MPlatformGP" to platformLogin and differ only in that key.
                platformLogin("MPlatformGP");
            } else if ("6".equals(loginType)) {//facebook
                platformLogin("MPlatformFB");
            } else if ("9".equals(loginType)) {//twitter
                platformLogin("MPlatformTT");
            } else if ("10".equals(loginType)) {//line
                platformLogin("MPlatformLINE");
            } else if ("20".equals(loginType)) {//taptap
                platformLogin("MPlatformTapTap");
            } else if ("19".equals(loginType)) {//fs
                // Code "19" follows the same hasIndex split, calling GiantUtil.gotoFeiShu when
                // hasIndex is true and GiantUtil.bindFeiShu when it is false.
                if (hasIndex) {
                    GiantUtil.gotoFeiShu(this);
                } else {
                    GiantUtil.bindFeiShu(this);
                }
            } else if ("-1".equals(loginType)) {//account list
                // Code "-1" passes the current hasIndex to GupAccountListActivity, so the list
                // screen can keep the same login-or-bind mode.
                Intent listIntent = new Intent(IndexCommonActivity.this, GupAccountListActivity.class);
                listIntent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_ISINDEX, hasIndex);
                startActivity(listIntent);
                overridePendingTransition(0, 0);
            }
        } catch (Throwable e) {
            Log.d("EVVENIAOverseaActivity", "router: exception " + e.getMessage());
        }
    }

    /**
     * This span opens GupUserAgreementActivity with type=user after recording the click.
     * updateDrawState does not call super, so the default link colour and underline are not
     * applied. The blue comes only from the ForegroundColorSpan set beside it.
     */
    private ClickableSpan userRule = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            ZTBuriedPoint.sdkBuriedPoint(getPrivateOnClickId(), "");//隐私点击
            Intent intent = new Intent(IndexCommonActivity.this, GupUserAgreementActivity.class);
            intent.putExtra("type", "user");
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };

    /**
     * This is the same as userRule except for the extra type=privacy.
     */
    private ClickableSpan privacyRule = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            ZTBuriedPoint.sdkBuriedPoint(getPrivateOnClickId(), "");//隐私点击
            Intent intent = new Intent(IndexCommonActivity.this, GupUserAgreementActivity.class);
            intent.putExtra("type", "privacy");
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };


    /**
     * The progress dialog is shown before ThirdLoginApi.thirdLogin is called, and each callback
     * path dismisses it. onSuccess lets onCommonSuccess apply the result before it dismisses. If
     * thirdLogin itself throws, the catch dismisses the dialog so it does not stay on screen.
     */
    @Override
    protected void thirdLoginBase(int type, String data) {
        try {
            showDialog();
            ThirdLoginApi.thirdLogin(type, data, new ResponseCallback() {

                @Override
                public void onSuccess(int code, JSONObject result, String authCode) {
                    Log.e("giant", "thirdLogin onSuccess: ");
                    onCommonSuccess(result, authCode);
                    dismissDialog();
                }

                @Override
                public void onVerification(int code, JSONObject jsonObject) {
                    dismissDialog();
                }

                @Override
                public void onFailure(int code, String msg, JSONObject jsonObject) {
                    onCommonFailure(code, msg);
                    dismissDialog();
                }

                @Override
                public void onFailure(int code, String msg) {
                    onCommonFailure(code, msg);
                    dismissDialog();
                }
            });
        } catch (Throwable e) {
            Log.d("EVVENIAOverseaActivity", "thirdLoginBase: exception " + e.getMessage());
            dismissDialog();
        }
    }

    /**
     * Code 412 goes only to onCheckSupport, with no toast and no login callback. Any other failure
     * shows msg and reports status 1 with an empty AccountBean.
     */
    public void onCommonFailure(int code, String msg) {
        dismissDialog();
        if (412 == code) {
            onCheckSupport(code, msg);
            return;
        }
        try {
            ToastUtils.showToast(this, msg, Toast.LENGTH_SHORT);
            // Status 1 and a newly created, empty AccountBean are what the SDK callback receives
            // on failure. The UI value marks the call as coming from this screen.
            GiantSdkApi.getInstance().onLoginComplete(GiantInvocation.UI,this,1, new AccountBean());
        } catch (Throwable e) {
        }

    }

    /**
     * Data whose text is empty is ignored. Errors while applying the login data are
     * swallowed, so nothing further is reported from here.
     */
    public void onCommonSuccess(JSONObject data, String authCode) {
        // Both an empty-text check and a failure in GiantUtil.loginAutoOrSwitchData end without
        // any callback from this method. The caller must not expect a failure report from here.
        if (TextUtils.isEmpty(data.toString())) {
            return;
        }
        try {
            GiantUtil.loginAutoOrSwitchData(GiantInvocation.UI, this, data, authCode);
        } catch (Throwable e) {
        }
    }


    /**
     * Closes the dialog before showing the network error, so the error UI is not left under a
     * progress dialog.
     */
    public void onCommonNetError(Throwable throwable) {
        dismissDialog();
        showNetError(throwable);
    }

    @Override
    protected void onDestroy() {
        // The base class teardown runs first. The four lists are then emptied and set to null, so
        // any later use of them here must check for null.
        super.onDestroy();
        try {
            if (drawableIdList != null) {
                drawableIdList.clear();
                drawableIdList = null;
            }
            if (sdrawableIdList != null) {
                sdrawableIdList.clear();
                sdrawableIdList = null;
            }
            if (stringIdList != null) {
                stringIdList.clear();
                stringIdList = null;
            }
            if (loginTypeList != null) {
                loginTypeList.clear();
                loginTypeList = null;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Builds the four parallel lists in the order of resourceConfigList. Each recognised code
     * appends exactly one entry to every list, so the indexes stay aligned even though branches
     * add in different orders. Unrecognised codes are skipped. For example, a config of
     * ["5","x","1"] gives loginTypeList ["5","1"] and two entries in each of the other lists.
     */
    protected void initLoginTypeData() {
        drawableIdList = new ArrayList<>();
        sdrawableIdList = new ArrayList<>();
        stringIdList = new ArrayList<>();
        loginTypeList = new ArrayList<>();
        // resourceConfigList comes from the base class and must be set before initView runs. A
        // null array throws here, and initView only logs it.
        for (int i = 0; i < resourceConfigList.length; i++) {
            if ("1".equals(resourceConfigList[i])) {//email
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_mail_small_selector"));
                sdrawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_mail_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_abroadgup_string_login_mail")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("5".equals(resourceConfigList[i])) {//google
                sdrawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_google_selector"));
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_google_small_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_abroadgup_string_login_google")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("6".equals(resourceConfigList[i])) {//facebook
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_fb_small_selector"));
                sdrawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_fb_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_abroadgup_string_login_facebook")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("9".equals(resourceConfigList[i])) {//twitter
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_twitter_small_selector"));
                sdrawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_twitter_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_abroadgup_string_login_twitter")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("10".equals(resourceConfigList[i])) {//line
                sdrawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_line_selector"));
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_line_small_selector"));
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_abroadgup_string_login_line")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("20".equals(resourceConfigList[i])) {//taptap
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_abroadgup_string_login_taptap")));
                sdrawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_tap_selector"));
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_tap_small_selector"));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("19".equals(resourceConfigList[i])) {//fs
                stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_abroadgup_string_login_fs")));
                sdrawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_fs_selector"));
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_fs_small_selector"));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("0".equals(resourceConfigList[i])) {//visitor
                // The visitor entry is left out only when hasIndex is false and the local class
                // name contains GupAccountListActivity. In every other case it is added like the
                // other codes.
                if(!hasIndex && getLocalClassName().contains("GupAccountListActivity")){
                    Log.i("EVVENIAOverseaActivity", "initLoginTypeData:GupAccountListActivity " + hasIndex);
                }else{
                    stringIdList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_abroadgup_string_login_visitor")));
                    sdrawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_guest_selector"));
                    drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_guest_small_selector"));
                    loginTypeList.add(resourceConfigList[i]);
                }
            }
        }
    }

    /**
     * This is an overridable hook that gives the event id the help click records through
     * ZTBuriedPoint.sdkBuriedPoint.
     */
    public String getHelpOnClickId() {
        return "";//帮助点击
    }

    /**
     * This hook gives the event id that both agreement spans record when tapped.
     */
    public String getPrivateOnClickId() {
        return "";//隐私点击
    }

    /**
     * The base implementation loads nothing. All setup happens in initView.
     */
    @Override
    protected void initData() {

    }

}
