/*
 * Shows a guest-login prompt dialog that asks whether to keep playing as a guest or sign in with
 * another login type, and reports the choice to a TouristorDialogCallBack. After onCreate,
 * initView binds the views, highlights one phrase of the prompt text, and builds buttonList from
 * the codes that appear in both of two pipe-separated user-info configs. The number of codes left
 * decides whether a single centred button, a left/right pair, or no login row is shown. Each login
 * button's tag holds a platform key: email opens EmailLoginActivity, other keys go through
 * MShareSDK with mMShareSDKCallback, which tears down the platform and then forwards success or
 * reports error and cancel.
 */
package com.evvenia.abroadgup.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.oversea.mvpactivity.EmailLoginActivity;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.utils.RegexUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * The dialog needs an Activity as its context for the login paths, because login,
 * GiantUtil.gotoFeiShu and platformLogin cast context to Activity; any ClassCastException is
 * caught and logged.
 */
public class TouristorDialog extends Dialog implements View.OnClickListener {

    /**
     * Used for every resource lookup by name through ResourceUtil, and as the Activity that starts
     * login flows.
     */
    private Context context;
    /**
     * May be null; the continue and close handlers then dismiss the dialog themselves, and a
     * successful third-party login is not forwarded anywhere.
     */
    private TouristorDialogCallBack callBack;
    private TextView bt_vistor_login;
    private ImageView iv_vistor_close;
    private TextView tv_vistor_content;
    private ImageView leftButton;
    private Button mediumButton;
    private ImageView rightButton;
    private RelativeLayout loginExtra;
    /**
     * Login type codes to show, in display order, where index 0 feeds the centred or left button
     * and index 1 the right button; it stays null when initView returns early because a config is
     * empty.
     */
    private LinkedList<String> buttonList;
    /**
     * Raw codes from config.GAVisitorButton; types holds the raw codes from
     * config.login_button_list.
     */
    private String[] logins;
    private String[] types;

    /**
     * The dialog never dismisses itself when a callback is set, so implementations are expected to
     * close it in onClickContinue, onClickCancel and onThirdSuccess as needed.
     */
    public interface TouristorDialogCallBack {
        /**
         * mShareSDK回调函数， 登录成功
         *
         * @param loginType 登录类型
         * @param json     登录返回的信息
         */
        public void onThirdSuccess(int loginType, String json);

        /**
         * 游客继续游戏
         * **/
        public void onClickContinue();

        /**
         * 关闭游客dialog
         * **/
        public void onClickCancel();
    }

    /**
     * The theme is looked up by resource name, so a missing style resource resolves to whatever id
     * ResourceUtil returns for an unknown name.
     */
    public TouristorDialog(Context context, TouristorDialogCallBack callBack) {
        super(context, ResourceUtil.getStyleId(context, "evvenia_gup_main_dialog"));
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView, because every findViewById there searches this
        // content view.
        setContentView(ResourceUtil.getLayoutId(context, "evvenia_gup_touristor_login_dialog"));

        initView();
    }

    private void initView() {
        // Records an analytics event when the dialog's views are built; the same ZTBuriedPoint
        // call is used in onClick with different event ids.
        ZTBuriedPoint.sdkBuriedPoint("20003", "");
        try {
            //游客登录按钮
            bt_vistor_login = findViewById(ResourceUtil.getId(context, "evvenia_gup_id_visitor_dialog_login"));
            //游客登录内容
            tv_vistor_content = findViewById(ResourceUtil.getId(context, "evvenia_gup_id_visitor_dialog_tv"));
            //关闭按钮
            iv_vistor_close = findViewById(ResourceUtil.getId(context, "evvenia_gup_id_close_windows"));
            //登录按钮
            leftButton = findViewById(ResourceUtil.getId(context, "evvenia_visitor_left_login"));
            mediumButton = findViewById(ResourceUtil.getId(context, "evvenia_visitor_medium_login"));
            rightButton = findViewById(ResourceUtil.getId(context, "evvenia_visitor_right_login"));
            // loginExtra is the container row for the login buttons and is hidden as a whole when
            // no common codes remain.
            loginExtra = findViewById(ResourceUtil.getId(context, "evvenia_visiter_logintype"));

            bt_vistor_login.setOnClickListener(this);
            iv_vistor_close.setOnClickListener(this);
            leftButton.setOnClickListener(this);
            mediumButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);

            //字符串切割显示红色文字
            String content = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_abroadgup_geust_dialog_tips"));
            String red = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_abroadgup_geust_dialog_content_red"));
            int sourceColor = context.getResources().getColor(ResourceUtil.getColorId(context, "evvenia_gup_color_visitor_content_red"));
            // split treats red as a regular expression and drops trailing empty parts. If red is
            // missing from content, or sits at its very end, the array has one element, so
            // contentParts[1] throws and the catch below shows the plain text instead.
            String[] contentParts = content.split(red);
            // Example: with content "Bind now to keep your data" and red "keep", the parts are
            // "Bind now to " and " your data", and the middle word is wrapped in a font tag
            // carrying the colour int.
            try {
                tv_vistor_content.setText(
                        Html.fromHtml(contentParts[0]
                                + "<font color='"+ sourceColor +"'>"
                                + red
                                + "</font>"
                                + contentParts[1]));
            } catch (Throwable e) {
                Log.d("giant", "initView: touristor dialog content split exception");
                tv_vistor_content.setText(content);
            }
            //设置登录按钮
            String config = IZTLibBase.getUserInfo().get("config.GAVisitorButton");
            if (TextUtils.isEmpty(config)) {
                Log.d("giant", "GAVisitorButton config is null");
                return;
            }
            String configTypes = IZTLibBase.getUserInfo().get("config.login_button_list");
            if (TextUtils.isEmpty(configTypes)) {
                Log.d("giant", "loginTypes config is null");
                return;
            }
            // The pattern is escaped so each config is split on the literal pipe character, e.g.
            // "5|6|1" becomes the codes 5, 6 and 1.
            logins = RegexUtils.getSplits(config, "\\|");
            types = RegexUtils.getSplits(configTypes, "\\|");
            // Only codes present in both configs survive, in the order of whichever array
            // getCommonLogins walks.
            String[] intersection = getCommonLogins(logins, types);
            buttonList = new LinkedList<>(Arrays.asList(intersection));
            //去掉类型 "0"
            if (buttonList.contains("0")) {
                buttonList.remove("0");
            }

            if (buttonList.size() == 0) {
                loginExtra.setVisibility(View.GONE);
            } else if (buttonList.size() == 1) {
                mediumButton.setVisibility(View.VISIBLE);
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                // The display name for the code is compared with each of four brand name strings;
                // a match gives the button that brand's background image, and the tag always
                // receives the platform key.
                if (context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_abroadgup_string_login_google"))
                        .equals(getLoginNameOrKey(buttonList.get(0), false))) {
                    mediumButton.setBackground(context.getResources().getDrawable(ResourceUtil.getDrawableId(context,
                            "evvenia_abroadgup_image_google_login_selector")));
                    mediumButton.setTag(getLoginNameOrKey(buttonList.get(0), true));
                } else if (context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_abroadgup_string_login_twitter"))
                        .equals(getLoginNameOrKey(buttonList.get(0), false))) {
                    mediumButton.setBackground(context.getResources().getDrawable(ResourceUtil.getDrawableId(context,
                            "evvenia_abroadgup_image_twitter_login_selector")));
                    mediumButton.setTag(getLoginNameOrKey(buttonList.get(0), true));
                } else if (context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_abroadgup_string_login_facebook"))
                        .equals(getLoginNameOrKey(buttonList.get(0), false))) {
                    mediumButton.setBackground(context.getResources().getDrawable(ResourceUtil.getDrawableId(context,
                            "evvenia_abroadgup_image_fb_login_selector")));
                    mediumButton.setTag(getLoginNameOrKey(buttonList.get(0), true));
                } else if (context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_abroadgup_string_login_line"))
                        .equals(getLoginNameOrKey(buttonList.get(0), false))) {
                    mediumButton.setBackground(context.getResources().getDrawable(ResourceUtil.getDrawableId(context,
                            "evvenia_abroadgup_image_line_login_selector")));
                    mediumButton.setTag(getLoginNameOrKey(buttonList.get(0), true));
                } else {
                    mediumButton.setText(getLoginNameOrKey(buttonList.get(0), false));
                    mediumButton.setTag(getLoginNameOrKey(buttonList.get(0), true));
                }

            } else if (buttonList.size() >= 2) {
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                mediumButton.setVisibility(View.GONE);
                // Each image button gets its platform key as tag and its icon from getLoginBgId,
                // so login can read the key back from the clicked view.
                leftButton.setTag(getLoginNameOrKey(buttonList.get(0), true));
                leftButton.setImageResource(getLoginBgId(buttonList.get(0)));
                rightButton.setTag(getLoginNameOrKey(buttonList.get(1), true));
                rightButton.setImageResource(getLoginBgId(buttonList.get(1)));
            }
        } catch (Throwable e) {
            Log.d("giant", e.getMessage());
        }
    }

    /**
     * 获取两个数组的公共值
     * **/
    private static String[] getCommonLogins(String[] aArray, String[] bArray) {
        List<String> list = new ArrayList<>();
        // The longer array becomes the lookup set and the shorter one is walked, so the result
        // keeps the shorter array's order; on equal lengths aArray is walked. Example: a = {5, 6,
        // 1}, b = {1, 5} walks b and returns {1, 5}.
        String[] max = aArray.length > bArray.length ? aArray : bArray;
        aArray = aArray.length > bArray.length ? bArray : aArray;
        Set<String> collect = new HashSet<>(Arrays.asList(max));
        for (String a : aArray) {
            if (collect.contains(a)) {
                list.add(a);
            }
        }
        return list.toArray(new String[0]);
    }

    private int getLoginBgId(String s) {
        // Returns 0 for any code not listed below, because the switch has no default value.
        int loginId = 0;
        switch (s) {
            case "5":
                loginId = ResourceUtil.getDrawableId(context, "evvenia_abroadgup_image_google_selector");
                break;
            case "1":
                loginId = ResourceUtil.getDrawableId(context, "evvenia_abroadgup_image_mail_small_selector");
                break;
            case "6":
                loginId = ResourceUtil.getDrawableId(context, "evvenia_abroadgup_image_fb_selector");
                break;
            case "9":
                loginId = ResourceUtil.getDrawableId(context, "evvenia_abroadgup_image_twitter_selector");
                break;
            case "10":
                loginId = ResourceUtil.getDrawableId(context, "evvenia_abroadgup_image_line_selector");
                break;
            case "20":
                loginId = ResourceUtil.getDrawableId(context, "evvenia_abroadgup_image_tap_selector");
                break;
            case "19":
                loginId = ResourceUtil.getDrawableId(context, "evvenia_abroadgup_image_fs_selector");
                break;
            default:
                break;
        }
        return loginId;
    }

    /**
     * With asPlatformKey true, returns the platform key stored as the button tag and passed to MShareSDK.
     * With asPlatformKey false, returns the localized display name. Both are empty for unknown codes.
     */
    private String getLoginNameOrKey(String type, boolean asPlatformKey) {
        // Both values start empty, so an unknown code returns "" whichever one is asked for.
        String loginName = "";
        String platformKey = "";
        switch (type) {
            case "1":
                loginName = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_abroadgup_string_login_mail"));
                platformKey = "EMAIL";
                break;
            case "5":
                loginName = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_abroadgup_string_login_google"));
                platformKey = "MPlatformGP";
                break;
            case "6":
                loginName = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_abroadgup_string_login_facebook"));
                platformKey = "MPlatformFB";
                break;
            case "9":
                loginName = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_abroadgup_string_login_twitter"));
                platformKey = "MPlatformTT";
                break;
            case "10":
                loginName = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_abroadgup_string_login_line"));
                platformKey = "MPlatformLINE";
                break;
            case "20":
                loginName = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_abroadgup_string_login_taptap"));
                platformKey = "MPlatformTapTap";
                break;
            case "19":
                loginName = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_abroadgup_string_login_fs"));
                platformKey = "feishu";
                break;
            default:
                break;
        }
        return asPlatformKey ? platformKey : loginName;
    }

    @Override
    public void onClick(View view) {
        try {
            // Clicks that GiantUtil.isFastDoubleClick reports as too quick are ignored entirely,
            // including their analytics event.
            if (GiantUtil.isFastDoubleClick()) {
                return;
            }
            int id = view.getId();
            // View ids are resolved by name on every click and compared in turn, so each branch
            // matches exactly one of the five bound views.
            if (id == ResourceUtil.getId(context, "evvenia_gup_id_visitor_dialog_login")) {
                ZTBuriedPoint.sdkBuriedPoint("21017", "");
                // With a callback present, the dialog is left open and the callback decides what
                // happens next; only without one does the click close it.
                if (callBack != null) {
                    callBack.onClickContinue();
                }else{
                    this.dismiss();
                }
            } else if (id == ResourceUtil.getId(context, "evvenia_gup_id_close_windows")) {
                ZTBuriedPoint.sdkBuriedPoint("21019", "");
                if (callBack != null) {
                    callBack.onClickCancel();
                }else{
                    this.dismiss();
                }
            } else if (id == ResourceUtil.getId(context, "evvenia_visitor_left_login")) {
                // The analytics payload uses the code at the same buttonList index that set the
                // button's tag, so the reported type matches the button pressed.
                viewBuriedPoint(buttonList.get(0), "21018");
                login(leftButton);
            } else if (id == ResourceUtil.getId(context, "evvenia_visitor_medium_login")) {
                // The centred button is shown only when buttonList has exactly one code, so index
                // 0 is the code it represents.
                viewBuriedPoint(buttonList.get(0), "21018");
                login(mediumButton);
            } else if (id == ResourceUtil.getId(context, "evvenia_visitor_right_login")) {
                viewBuriedPoint(buttonList.get(1), "21018");
                login(rightButton);
            }
        } catch (Throwable e) {
            Log.d("giant", e.getMessage());
        }
    }

    /**
     * Sends the event with a JSON body of the form {"ga_type": code}; any failure while building
     * or sending it is silently ignored.
     */
    private void viewBuriedPoint(String ga_type, String eventId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ga_type", ga_type);
            ZTBuriedPoint.sdkBuriedPoint(eventId, jsonObject.toString());
        } catch (Throwable e) {
        }
    }

    /**
     * The view's tag must have been set in initView; a null tag throws at toString and the
     * exception is caught and logged.
     */
    private void login(View view) {
        try {
            // Email login needs no SDK call: it starts EmailLoginActivity and returns before
            // platformLogin is reached.
            if ("EMAIL".equals(view.getTag().toString())) {
                Intent intent = new Intent(context, EmailLoginActivity.class);
                context.startActivity(intent);
                return;
            }
            // For the "feishu" key, GiantUtil.gotoFeiShu runs first and execution then continues
            // into platformLogin with the same key.
            if ("feishu".equals(view.getTag().toString())) {
                GiantUtil.gotoFeiShu((Activity) context);
            }
            // Every key other than "EMAIL", including "feishu" and empty tags, is handed to
            // MShareSDK as the login type.
            platformLogin(view.getTag().toString());
        } catch (Throwable e) {
            Log.d("giant", e.getMessage());
        }
    }

    /**
     * 第三方登录
     *
     * @param loginType 登录类型
     */
    protected void platformLogin(final String loginType) {
        // The result arrives later through mMShareSDKCallback rather than as a return value;
        // failures to start the login are only logged.
        try {
            MShareSDK.getInstance().doLogin((Activity) context, loginType, mMShareSDKCallback);
        } catch (Throwable e) {
            Log.d("giant", e.getMessage());
        }
    }

    /**
     * Each outcome first calls mShareSDKDestroy so the platform object is released before the
     * result is passed on.
     */
    protected MShareSDKCallback mMShareSDKCallback = new MShareSDKCallback() {

        @Override
        public void onSuccess(int type, String jsonstring) {
            // The platform is destroyed before onThirdSuccess runs, so the callback gets the type
            // and JSON but should not rely on the platform still being live.
            mShareSDKDestroy();
            if (callBack != null) {
                callBack.onThirdSuccess(type, jsonstring);
            }
        }

        @Override
        public void onError(int type, String error) {
            mShareSDKDestroy();
            // Errors and cancellations are not sent to callBack; they go to
            // ZTLibGiant.sendGiantMessage with codes -3 and -2 respectively, and the dialog stays
            // open.
            ZTLibGiant.sendGiantMessage(-3, error);
        }

        @Override
        public void onCancel(int type, String cancel) {
            mShareSDKDestroy();
            ZTLibGiant.sendGiantMessage(-2, cancel);
        }
    };

    /**
     * 销毁当前平台
     */
    private void mShareSDKDestroy() {
        // Each step is null-checked and any exception is caught, so calling this when no login has
        // been started is harmless.
        try {
            MShareSDK mMShareSDK = MShareSDK.getInstance();
            if (mMShareSDK == null) {
                return;
            }
            // Only the platform that MShareSDK currently holds is destroyed, which is the one set
            // by the most recent doLogin.
            MPlatform mPlatform = mMShareSDK.getmPlatform();
            if (mPlatform == null) {
                return;
            }
            mPlatform.onDestroy();
        } catch (Throwable e) {
            Log.d("giant", e.getMessage());
        }

    }
}
