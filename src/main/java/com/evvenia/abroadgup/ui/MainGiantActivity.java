/*
 * Fills a login screen's slots from the inherited lists loginTypeList, drawableIdList and
 * stringIdList, then turns taps on those slots into analytics events and router calls. initData
 * walks the lists by index: indexes 0 and 1 go to two large buttons, indexes 2 to 4 go to small
 * icon-and-label rows, and later indexes are not placed. Each slot's view tag holds its login-type
 * string, and onClick reads it back to choose both the reported payload and the route.
 * operationViewID picks the layout from the length of resourceConfigList, and permissionGranted
 * starts a guest login with stored visitor data.
 */
package com.evvenia.abroadgup.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpmodel.ApiModel;
import com.evvenia.gup.net.ResponseCallback;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;

import org.json.JSONObject;

/**
 * Relies on IndexCommonActivity for the lists, the slot views, checkDoubleClick, router,
 * showDialog and the common failure handlers used below.
 */
public class MainGiantActivity extends IndexCommonActivity {

    @Override
    protected void initData() {
        // Reports event "20001" with an empty payload each time initData runs, before any slot is
        // filled.
        ZTBuriedPoint.sdkBuriedPoint("20001", "");
        // The loop length comes from drawableIdList, so for every index up to 4 that is reached,
        // loginTypeList and stringIdList must hold an entry too, or get(i) throws
        // IndexOutOfBoundsException.
        int len = drawableIdList.size();
        for (int i = 0; i < len; i++) {
            // Slot 0 handles four type codes by swapping the button background for an image named
            // after the code; for example "6" picks evvenia_abroadgup_image_facebook_login. Any
            // other code keeps the background and shows the matching label from stringIdList.
            if (i == 0) {
                if (evvenia_gup_login_btn != null) {
                    if ("5".equals(loginTypeList.get(i))) {
                        evvenia_gup_login_btn.setBackground(getResources().getDrawable(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_google_login")));
                        // The tag is what onClick later hands to router, so every branch sets it
                        // whatever the button looks like.
                        evvenia_gup_login_btn.setTag(loginTypeList.get(i).toString());
                    } else if ("6".equals(loginTypeList.get(i))) {
                        evvenia_gup_login_btn.setBackground(getResources().getDrawable(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_facebook_login")));
                        evvenia_gup_login_btn.setTag(loginTypeList.get(i).toString());
                    } else if ("9".equals(loginTypeList.get(i))) {
                        evvenia_gup_login_btn.setBackground(getResources().getDrawable(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_twitter_login")));
                        evvenia_gup_login_btn.setTag(loginTypeList.get(i).toString());
                    } else if ("10".equals(loginTypeList.get(i))) {
                        evvenia_gup_login_btn.setBackground(getResources().getDrawable(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_line_login")));
                        evvenia_gup_login_btn.setTag(loginTypeList.get(i).toString());
                    } else {
                        evvenia_gup_login_btn.setText(stringIdList.get(i).toString());
                        evvenia_gup_login_btn.setTag(loginTypeList.get(i).toString());
                    }
                }
            } else if (i == 1) {
                if (evvenia_gup_login_btn2 != null) {
                    if ("5".equals(loginTypeList.get(i))) {
                        evvenia_gup_login_btn2.setBackground(getResources().getDrawable(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_google_login")));
                        evvenia_gup_login_btn2.setTag(loginTypeList.get(i).toString());
                    } else if ("6".equals(loginTypeList.get(i))) {
                        evvenia_gup_login_btn2.setBackground(getResources().getDrawable(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_facebook_login")));
                        evvenia_gup_login_btn2.setTag(loginTypeList.get(i).toString());
                    } else if ("9".equals(loginTypeList.get(i))) {
                        evvenia_gup_login_btn2.setBackground(getResources().getDrawable(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_twitter_login")));
                        evvenia_gup_login_btn2.setTag(loginTypeList.get(i).toString());
                    } else if ("10".equals(loginTypeList.get(i))) {
                        evvenia_gup_login_btn2.setBackground(getResources().getDrawable(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_line_login")));
                        evvenia_gup_login_btn2.setTag(loginTypeList.get(i).toString());
                    } else {
                        evvenia_gup_login_btn2.setText(stringIdList.get(i).toString());
                        evvenia_gup_login_btn2.setTag(loginTypeList.get(i).toString());

                    }
                }
            } else if (i == 2) {
                if (evvenia_gup_login_type_iv_position1 != null) {
                    // Entries in drawableIdList must be Integer resource ids, or this throws
                    // ClassCastException. The label and row views are assumed present whenever the
                    // icon is.
                    evvenia_gup_login_type_iv_position1.setImageResource(drawableIdList.get(i));
                    evvenia_gup_login_type_tv_position1.setText(stringIdList.get(i).toString());
                    evvenia_gup_login_type_ll_position1.setVisibility(View.VISIBLE);
                    // Only the icon carries the tag; onClick reads the icon's tag for a tap on
                    // either the icon or its label.
                    evvenia_gup_login_type_iv_position1.setTag(loginTypeList.get(i).toString());
                }
            } else if (i == 3) {
                if (evvenia_gup_login_type_iv_position2 != null) {
                    evvenia_gup_login_type_iv_position2.setImageResource(drawableIdList.get(i));
                    evvenia_gup_login_type_tv_position2.setText(stringIdList.get(i).toString());
                    evvenia_gup_login_type_ll_position2.setVisibility(View.VISIBLE);
                    evvenia_gup_login_type_iv_position2.setTag(loginTypeList.get(i).toString());
                }
            } else if (i == 4) {
                if (evvenia_gup_login_type_iv_position3 != null) {
                    evvenia_gup_login_type_ll_position3.setVisibility(View.VISIBLE);
                    // With more than five entries the last slot becomes an overflow entry instead
                    // of showing entry 4. For example, with length 7, entries 0 to 3 fill the
                    // first four slots and the fifth shows the more image and text, so entries 4
                    // to 6 are not shown on this screen.
                    if (len > 5) {
                        String more_text = getResources().getString(ResourceUtil.getStringId(this, "evvenia_abroadgup_string_login_more"));
                        evvenia_gup_login_type_iv_position3.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_more_small_selector"));
                        evvenia_gup_login_type_tv_position3.setText(more_text);

                        // "-1" marks the "more login types" entry
                        evvenia_gup_login_type_iv_position3.setTag("-1");
                    } else {
                        // Exactly five entries: the fifth slot shows entry 4 itself with its own
                        // icon, label and tag.
                        evvenia_gup_login_type_iv_position3.setImageResource(drawableIdList.get(i));
                        evvenia_gup_login_type_tv_position3.setText(stringIdList.get(i).toString());
                        evvenia_gup_login_type_iv_position3.setTag(loginTypeList.get(i).toString());
                    }
                }
            }
        }


    }


    /**
     * Maps the count of resourceConfigList to a layout name: 1 to 5 entries pick the matching
     * one-to-five layout, and 0 or more than 5 fall back to the five layout. initData also uses at
     * most five slots.
     */
    @Override
    public String operationViewID() {
        if (resourceConfigList.length == 1) {
            return "evvenia_gup_layout_switch_account_login_one_oversea";
        } else if (resourceConfigList.length == 2) {
            return "evvenia_gup_layout_switch_account_login_two_oversea";
        } else if (resourceConfigList.length == 3) {
            return "evvenia_gup_layout_switch_account_login_three_oversea";
        } else if (resourceConfigList.length == 4) {
            return "evvenia_gup_layout_switch_account_login_four_oversea";
        } else if (resourceConfigList.length == 5) {
            return "evvenia_gup_layout_switch_account_login_five_oversea";
        } else {
            return "evvenia_gup_layout_switch_account_login_five_oversea";
        }

    }

    /**
     * Drops repeated taps through checkDoubleClick, then reports and routes by tag. The large
     * buttons use the tapped view's own tag. A tap on a row's icon or its label uses the icon's
     * tag, so both report and route the same type. A null tag routes with an empty string.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (checkDoubleClick(id)) return;

        if (id == ResourceUtil.getId(this, "evvenia_gup_login_btn")) {
            viewBuriedPoint(v, "21002");
            router(v.getTag() != null ? v.getTag().toString() : "");
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_login_btn2")) {
            viewBuriedPoint(v, "21002");
            router(v.getTag() != null ? v.getTag().toString() : "");
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_login_type_iv_position1") || id == ResourceUtil.getId(this, "evvenia_gup_login_type_tv_position1")) {
            viewBuriedPoint(evvenia_gup_login_type_iv_position1, "21002");
            router(evvenia_gup_login_type_iv_position1.getTag() != null ? evvenia_gup_login_type_iv_position1.getTag().toString() : "");
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_login_type_iv_position2") || id == ResourceUtil.getId(this, "evvenia_gup_login_type_tv_position2")) {
            viewBuriedPoint(evvenia_gup_login_type_iv_position2, "21002");
            router(evvenia_gup_login_type_iv_position2.getTag() != null ? evvenia_gup_login_type_iv_position2.getTag().toString() : "");
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_login_type_iv_position3") || id == ResourceUtil.getId(this, "evvenia_gup_login_type_tv_position3")) {
            viewBuriedPoint(evvenia_gup_login_type_iv_position3, "21002");
            router(evvenia_gup_login_type_iv_position3.getTag() != null ? evvenia_gup_login_type_iv_position3.getTag().toString() : "");
        }
    }


    /**
     * Reports a login-type click. The "more" entry ("-1") sends "21001" with no payload and
     * returns early; any other tag sends eventId with {"ga_type": tag}. Failures are
     * swallowed so the click still routes afterwards.
     */
    private void viewBuriedPoint(View v, String eventId) {
        String loginType = v.getTag() == null ? "" : v.getTag().toString();
        if ("-1".equals(loginType)) {
            ZTBuriedPoint.sdkBuriedPoint("21001", "");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("ga_type", loginType);
            ZTBuriedPoint.sdkBuriedPoint(eventId, json.toString());
        } catch (Throwable e) {
        }
    }


    /**
     * Runs the base class's permission handling first, shows the loading dialog, then sends a
     * guest login with the visitor data saved under "giant_visitor_login_info" in shared
     * preferences.
     */
    @Override
    protected void permissionGranted() {
        super.permissionGranted();
        showDialog();

        String visitorJson = ZTSharedPrefs.getString(this, "giant_visitor_login_info");
        ApiModel.getInstance().guestLogin(GiantInvocation.UI, this, visitorJson, null, null, new ResponseCallback() {
            @Override
            public void onSuccess(int actionID, JSONObject object, String authCode) {
                // The result and authCode go to GiantUtil.vistorLoginOK only when
                // object.toString() is not empty; the log line runs either way.
                if (!TextUtils.isEmpty(object.toString()))
                    GiantUtil.vistorLoginOK(GiantInvocation.UI, MainGiantActivity.this, object, authCode);
                Log.e("EVVENIAOverseaActivity", "ApiModel onSuccess: ");
            }

            @Override
            public void onFailure(int actionID, String msg) {
                // Failures and network errors go to the base class's shared handlers instead of
                // being handled here.
                MainGiantActivity.this.onCommonFailure(actionID, msg);
                Log.e("EVVENIAOverseaActivity", "ApiModel onFailure: ");
            }

            @Override
            public void onNetErrorResponse(Throwable e) {
                MainGiantActivity.this.onCommonNetError(e);
                Log.e("EVVENIAOverseaActivity", "ApiModel onNetErrorResponse: ");
            }

            @Override
            public void onVerification(int actionID, JSONObject object) {
                // A verification response is only logged; nothing else follows from this class.
                Log.e("EVVENIAOverseaActivity", "ApiModel onVerification: ");
            }
        });
    }

    /**
     * Each of these four getters returns a fixed event id that the base class can use for the ad,
     * close, help and privacy taps.
     */
    @Override
    public String getADOnClickId() {
        return "21003";
    }

    @Override
    public String getCloseOnClickId() {
        return "21005";
    }

    @Override
    public String getHelpOnClickId() {
        return "21004";
    }

    @Override
    public String getPrivateOnClickId() {
        return "21006";
    }
}
