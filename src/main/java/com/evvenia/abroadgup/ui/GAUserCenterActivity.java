/*
 * Builds the user-center screen: initView looks up the views by resource-name strings and routes
 * the bind and switch rows to onClick, and initData fills them from shared preferences and builds
 * the function tiles, so initData must run after initView. The account level read from preferences
 * decides the avatar icon, the switch-row label and whether the guest tip stays visible. Function
 * tiles come from a string-array resource of ids and are laid out two per horizontal row. Each
 * tile's id string is stored as its tag, so the same value picks its icon and label in
 * initFunction and its destination in clickFunction. Every open and action reports a tracking code
 * through ZTBuriedPoint.
 */
package com.evvenia.abroadgup.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenia.abroadgup.view.GupTitleViewUtils;
import com.evvenia.abroadgup.view.SwtichConfirmDialog;
import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.oversea.baseac.EVVENIAOverseaBaseActivity;
import com.evvenia.gup.oversea.widget.ScreenAdapterLinear;
import com.evvenia.gup.utils.AESUtils;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;

/**
 * 用户中心
 */
public class GAUserCenterActivity extends EVVENIAOverseaBaseActivity implements View.OnClickListener {
    protected ScreenAdapterLinear evvenia_abroadgup_id_user_center_ll_bindaccount;
    protected ScreenAdapterLinear evvenia_abroadgup_id_user_center_ll_switchaccount;
    protected TextView evvenia_abroadgup_id_user_center_tv_switchaccount;
    protected ImageView evvenia_abroadgup_id_user_center_iv_usertype;
    protected TextView evvenia_abroadgup_id_user_center_tv_username;
    protected ScreenAdapterLinear evvenia_abroadgup_id_user_center_ll_function;
    protected TextView evvenia_abroadgup_id_tv_usercenter_tip;//游客账号提醒

    private SwtichConfirmDialog swtichConfirmDialog;

    @Override
    protected void initView() {
        // Tracking event sent each time the screen's views are set up.
        ZTBuriedPoint.sdkBuriedPoint("20009", "");

        // Views are resolved from resource-name strings, so a renamed layout id would only fail at
        // runtime.
        this.evvenia_abroadgup_id_user_center_ll_bindaccount = findCastViewById("evvenia_abroadgup_id_user_center_ll_bindaccount");
        this.evvenia_abroadgup_id_user_center_ll_switchaccount = findCastViewById("evvenia_abroadgup_id_user_center_ll_switchaccount");
        this.evvenia_abroadgup_id_user_center_tv_switchaccount = findCastViewById("evvenia_abroadgup_id_user_center_tv_switchaccount");
        this.evvenia_abroadgup_id_user_center_iv_usertype = findCastViewById("evvenia_abroadgup_id_user_center_iv_usertype");
        this.evvenia_abroadgup_id_user_center_tv_username = findCastViewById("evvenia_abroadgup_id_user_center_tv_username");
        this.evvenia_abroadgup_id_user_center_ll_function = findCastViewById("evvenia_abroadgup_id_user_center_ll_function");
        this.evvenia_abroadgup_id_tv_usercenter_tip = findCastViewById("evvenia_abroadgup_id_tv_usercenter_tip");

        // Only these two rows use this activity as listener; the function tiles get their own
        // listeners in initData.
        this.evvenia_abroadgup_id_user_center_ll_bindaccount.setOnClickListener(this);
        this.evvenia_abroadgup_id_user_center_ll_switchaccount.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        GupTitleViewUtils.setViewTitle(this, getString(ResourceUtil.getStringId(this,
                "evvenia_abroadgup_string_usercenter_title")), "", true);
        String userId = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_UID);
        // The display name is stored encrypted and is decrypted before it is shown.
        String displayName = AESUtils.decrypt(ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME));
        // Level 0 is the guest case (see initUserImg), and it keeps the layout's default switch
        // label and guest tip.
        int type = ZTSharedPrefs.getInt(this, GiantConsts.UserInfo.GIANT_USER_LEVEL);
        // For any non-guest level the switch row gets the switch-bind text and the guest tip is
        // removed from layout.
        if (type != 0) {
            //是不是游客
            this.evvenia_abroadgup_id_user_center_tv_switchaccount.setText(getString(ResourceUtil.getStringId(this,
                    "evvenia_abroadgup_string_usercenter_switchbind")));
            this.evvenia_abroadgup_id_tv_usercenter_tip.setVisibility(View.GONE);
        }
        initUserImg(type);
        this.evvenia_abroadgup_id_user_center_tv_username.setText(displayName);

        // The array is found by name at runtime, and each element is a numeric id string such as
        // "1" that initFunction and clickFunction both interpret.
        String[] functionArr = getResources().getStringArray(getResources().getIdentifier("evvenia_abroadgup_oversea_usercenter", "array", getPackageName()));
        ScreenAdapterLinear ll = null;
        for (int itemIndex = 0; itemIndex < functionArr.length; itemIndex++) {
            View view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this,
                    "evvenia_gup_layout_oversea_user_center_item"), null);
            // Every tile gets a fixed 346 by 104 size; Android treats these LayoutParams values as
            // pixels.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(346, 104);
            lp.gravity = Gravity.LEFT;
            // Odd indexes are the right-hand tile of a row and get a left gap (18 in portrait, 44
            // in landscape) plus a bottom margin of 6.
            if (itemIndex % 2 != 0) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    lp.leftMargin = 18;
                } else {
                    lp.leftMargin = 44;
                }
                lp.bottomMargin = 6;
            }
            view.setLayoutParams(lp);

            initFunction(view, functionArr[itemIndex]);

            // The tag carries the id so the shared click handler can route without knowing the
            // index.
            view.setTag(functionArr[itemIndex]);
            //view添加点击监听
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickFunction(view.getTag().toString());
                }
            });

            // Even indexes start a new row; for five items the rows are [0,1], [2,3] and [4]. The
            // null check only matters on the first pass.
            if (ll == null || itemIndex % 2 == 0) {
                ll = new ScreenAdapterLinear(this);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                        .LayoutParams.WRAP_CONTENT);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setLayoutParams(llp);

                ll.addView(view);
                // The row is attached as soon as it is created, so the following odd tile can
                // still be appended to it in the else branch.
                this.evvenia_abroadgup_id_user_center_ll_function.addView(ll);

            } else {
                ll.addView(view);
            }
        }
    }

    @Override
    public String getADOnClickId() {
        // Tracking code reported by the base screen for its ad click.
        return "21045";
    }

    @Override
    public String getCloseOnClickId() {
        //关闭
        return "21043";
    }

    @Override
    public String operationViewID() {
        // Name of the layout resource used for this screen.
        return "evvenia_gup_layout_oversea_user_center";
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // A repeated tap on the same view within the double-click window is ignored.
        if (checkDoubleClick(viewId)) {
            return;
        }
        if (viewId == ResourceUtil.getId(this, "evvenia_abroadgup_id_user_center_ll_bindaccount")) {
            //21044"====="查看用户绑定列表
            ZTBuriedPoint.sdkBuriedPoint("21044", "");
            Intent intent = new Intent();
            // Passing false opens the account list in bind mode rather than login mode.
            intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_ISINDEX, false);
            intent.setClass(this, GupAccountListActivity.class);
            startActivity(intent);
            // Zero animation ids make the screen change without a transition.
            overridePendingTransition(0, 0);
        } else if (viewId == ResourceUtil.getId(this, "evvenia_abroadgup_id_user_center_ll_switchaccount")) {
            // 21046====== 切换账号
            ZTBuriedPoint.sdkBuriedPoint("21046", "");

            // Any error from the switch call is only printed, so the screen still closes
            // afterwards.
            try {
                GiantSdkApi.getInstance().actionSwitch();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            finish();
        }
    }

    /**
     * Ids "1" to "3" open HelpActivity with the type extra user, privacy or help, and "1" and "2"
     * report the same tracking code. Id "4" opens the language list, and any other id does
     * nothing.
     */
    protected void clickFunction(String functionId) {
        if ("1".equals(functionId)) {
            Intent intent = new Intent(this, HelpActivity.class);
            ZTBuriedPoint.sdkBuriedPoint("21048", "");
            intent.putExtra("type", "user");
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else if ("2".equals(functionId)) {
            ZTBuriedPoint.sdkBuriedPoint("21048", "");
            Intent intent = new Intent(this, HelpActivity.class);
            intent.putExtra("type", "privacy");
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else if ("3".equals(functionId)) {
            ZTBuriedPoint.sdkBuriedPoint("21049", "");
            Intent intent = new Intent(this, HelpActivity.class);
            intent.putExtra("type", "help");
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else if ("4".equals(functionId)) {
            ZTBuriedPoint.sdkBuriedPoint("21047", "");
            //语言设置
            Intent intent = new Intent(this, GupLanguageListActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else if ("5".equals(functionId)) {
        }
    }


    /**
     * 初始化功能项
     */
    protected void initFunction(View view, String functionId) {
        // Both views are looked up inside the inflated tile, not in the activity layout.
        ImageView img = view.findViewById(ResourceUtil.getId(this, "evvenia_abroadgup_id_user_center_iv_function"));
        TextView tv = view.findViewById(ResourceUtil.getId(this, "evvenia_abroadgup_id_user_center_tv_function"));
        if (tv != null) {
            tv.setTextColor(getResources().getColor(ResourceUtil.getColorId(this, "evvenia_abroadgup_color_textblack")));
        }
        // A non-numeric id makes Integer.valueOf throw, and numbers outside 1 to 5 leave the tile
        // with the layout's default icon and text.
        switch (Integer.valueOf(functionId).intValue()) {
            case 1:
                img.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_usercenter_tool1"));
                // setText with an int loads that string resource rather than printing the number.
                tv.setText(ResourceUtil.getStringId(this, "evvenia_abroadgup_string_usercenter_tool1"));
                break;
            case 2:
                img.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_usercenter_tool2"));
                tv.setText(ResourceUtil.getStringId(this, "evvenia_abroadgup_string_usercenter_tool2"));
                break;
            case 3:
                img.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_usercenter_tool3"));
                tv.setText(ResourceUtil.getStringId(this, "evvenia_abroadgup_string_usercenter_tool3"));
                break;
            case 4:
                img.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_usercenter_tool4"));
                tv.setText(ResourceUtil.getStringId(this, "evvenia_abroadgup_string_usercenter_tool4"));
                break;
            case 5:
                img.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_abroadgup_image_usercenter_tool5"));
                tv.setText(ResourceUtil.getStringId(this, "evvenia_abroadgup_string_usercenter_tool5"));
                break;
            default:
                break;
        }
    }


    /**
     * 初始化用户头像
     */
    protected void initUserImg(int type) {
        // Maps the stored account level to an icon; any level not listed keeps whatever image the
        // layout sets.
        switch (type) {
            case 0:
                //游客
                this.evvenia_abroadgup_id_user_center_iv_usertype.setImageResource(ResourceUtil.getDrawableId
                        (this, "evvenia_abroadgup_image_guest_usercenter"));
                break;
            case 1:
                //普通账号
                this.evvenia_abroadgup_id_user_center_iv_usertype.setImageResource(ResourceUtil.getDrawableId(this,
                        "evvenia_abroadgup_image_mail_usercenter"));
                break;
            case 5:
                //google
                this.evvenia_abroadgup_id_user_center_iv_usertype.setImageResource(ResourceUtil.getDrawableId(this,
                        "evvenia_abroadgup_image_google_usercenter"));
                break;
            case 6:
                //fb
                this.evvenia_abroadgup_id_user_center_iv_usertype.setImageResource(ResourceUtil.getDrawableId(this,
                        "evvenia_abroadgup_image_facebook_usercenter"));
                break;
            case 9:
                //twitter
                this.evvenia_abroadgup_id_user_center_iv_usertype.setImageResource(ResourceUtil.getDrawableId(this,
                        "evvenia_abroadgup_image_twitter_usercenter"));
                break;
            case 10:
                //line
                this.evvenia_abroadgup_id_user_center_iv_usertype.setImageResource(ResourceUtil.getDrawableId(this,
                        "evvenia_abroadgup_image_line_usercenter"));
                break;
            case 19:
                //feishu
                this.evvenia_abroadgup_id_user_center_iv_usertype.setImageResource(ResourceUtil.getDrawableId(this,
                        "evvenia_abroadgup_image_feishu_usercenter"));
                break;
            case 20:
                //taptap
                this.evvenia_abroadgup_id_user_center_iv_usertype.setImageResource(ResourceUtil.getDrawableId(this,
                        "evvenia_abroadgup_image_taptap_usercenter"));
                break;
            default:
                break;
        }
    }
}
