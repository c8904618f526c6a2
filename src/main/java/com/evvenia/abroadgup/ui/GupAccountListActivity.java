/*
 * Shows login methods in a grid, using the drawable, string and login-type lists inherited from
 * IndexCommonActivity. It runs in one of two modes chosen by the ISINDEX intent extra: login
 * (hasIndex true) or binding an extra account (false). Grid position p maps to list index p +
 * listOffset in the adapter, the click handler and the tracking payload, so leading list entries
 * are skipped. After third-party auth, thirdLoginBase either defers to the base login flow or
 * sends a bind request carrying the stored auth code. The tracking codes and title differ by mode.
 */
package com.evvenia.abroadgup.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenia.abroadgup.view.GupTitleViewUtils;
import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.api.ThirdBindApi;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.sqlDb.DBManager;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;

import org.json.JSONObject;

/**
 * <p>
 * 功能描述:登录和绑定的账号列表 <br/>
 */
public class GupAccountListActivity extends IndexCommonActivity implements View.OnClickListener {
    protected GridView evvenia_abroadgup_id_login_mode_gv;
    /**
     * Index in the inherited lists where the grid begins; recomputed in initAccountListView before
     * the adapter is created.
     */
    protected int listOffset = 4;   //登录方式列表的起始偏移
    protected boolean isHideText = false;

    @Override
    protected void initView() {
        try {
            // Item labels are hidden only when this string resource is exactly "true"; a missing
            // resource is swallowed and labels stay visible.
            String isHide = getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_login_tv_hidden"));
            if ("true".equals(isHide)) {
                isHideText = true;
            }
        } catch (Throwable e) {
        }

        try {
            // A missing extra defaults to false, which is bind mode.
            hasIndex = getIntent().getBooleanExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_ISINDEX, false);
        } catch (Exception e) {
        }
        if (hasIndex) {
            ZTBuriedPoint.sdkBuriedPoint("20004", "");
        } else {
            ZTBuriedPoint.sdkBuriedPoint("20010", "");
        }
        super.initView();
        this.evvenia_abroadgup_id_login_mode_gv = findCastViewById("evvenia_abroadgup_id_login_mode_gv");
    }

    @Override
    protected void initData() {
        if (hasIndex) {
            GupTitleViewUtils.setViewTitle(this, getString(ResourceUtil.getStringId(this,
                    "evvenia_abroadgup_string_login_more")), "21020");
        } else {
            GupTitleViewUtils.setViewTitle(this, getString(ResourceUtil.getStringId(this,
                    "evvenia_abroadgup_string_usercenter_bind")), "21050");
        }

        try {
            // With an empty drawable list no adapter or click listener is installed.
            if (sdrawableIdList.size() > 0) {
                initAccountListView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAccountListView() {
        // Login mode skips 4 entries, or only 2 when the local database holds saved accounts; bind
        // mode shows every entry. For example, with 8 entries and no saved accounts, positions 0
        // to 3 show entries 4 to 7.
        if (hasIndex) {
            listOffset = 4;
            if (DBManager.getInstance(this).queryAll().size() > 0) {
                listOffset = 2;
            }
        } else {
            listOffset = 0;
        }
        this.evvenia_abroadgup_id_login_mode_gv.setAdapter(new LoginModeAdapter(this));
        this.evvenia_abroadgup_id_login_mode_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    JSONObject json = new JSONObject();
                    // The tracking payload uses the same offset index as the routing call below,
                    // so both report the same login type.
                    json.put("ga_type", loginTypeList.get(listOffset + position).toString());
                    if (hasIndex) {
                        ZTBuriedPoint.sdkBuriedPoint("21022", json.toString());
                    } else {
                        ZTBuriedPoint.sdkBuriedPoint("21052", json.toString());
                    }
                } catch (Throwable e) {
                }
                router(loginTypeList.get(position + listOffset).toString());
            }
        });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (checkDoubleClick(viewId)) {
        }
    }

    @Override
    protected void thirdLoginBase(int type, String accessTokenString) {
        if (hasIndex) {
            super.thirdLoginBase(type, accessTokenString);
        } else {
            //如过不是首页显示，则是发起绑定，调用三方绑定接口
            String userId = ZTSharedPrefs.getString(GupAccountListActivity.this, GiantConsts.UserInfo.GIANT_USER_UID);
            // The auth code saved for the current uid is sent in the request header to identify
            // the signed-in user.
            String authCode = DBManager.getInstance(GupAccountListActivity.this).queryAuthCode(userId);
            ThirdBindApi.thirdBind(GupAccountListActivity.this, type, accessTokenString, GiantRequest.requestHeader(authCode), new ResponseCallback() {
                @Override
                public void onSuccess(int code, JSONObject data, String msg) {
                    try {
                        ZTGiantCommonUtils.ZTToast.showShort(GupAccountListActivity.this, getString(ResourceUtil.getStringId(GupAccountListActivity.this, "evvenia_abroadgup_string_alert_bindAccount_success")));
                        // The new auth code from the response is stored before every open screen
                        // is closed.
                        GiantUtil.updateAuthCode(GupAccountListActivity.this, data, msg);
                        closeAllActivity();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    ZTGiantCommonUtils.ZTToast.showShort(GupAccountListActivity.this, msg);
                    // Both failure overloads report -1 as the code, whatever code the server
                    // returned.
                    ZTLibGiant.sendThirdBindFailureMessage(-1, msg);
                    Log.d("EVVENIAOverseaActivity", "onFailure: ", new Throwable(msg));
                }

                @Override
                public void onFailure(int code, String msg, JSONObject data) {
                    ZTGiantCommonUtils.ZTToast.showShort(GupAccountListActivity.this, msg);
                    ZTLibGiant.sendThirdBindFailureMessage(-1, msg);
                    Log.d("EVVENIAOverseaActivity", "onFailure: ", new Throwable(msg));
                }
            });
        }
    }

    @Override
    public String getCloseOnClickId() {
        //"关闭"
        if (hasIndex) {
            // Close-button tracking code, chosen by mode.
            return "21021";
        } else {
            return "21051";
        }
    }

    @Override
    public String getADOnClickId() {
        return "";
    }

    @Override
    public String operationViewID() {
        return "evvenia_gup_layout_oversea_login_mode";
    }

    class LoginModeAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context mContext;

        public LoginModeAdapter(Context context) {
            this.mContext = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Count is entries after the offset, e.g. 6 entries with offset 4 gives 2 grid items.
            return (sdrawableIdList.size() - listOffset);
        }

        @Override
        public Object getItem(int position) {
            try {
                // An out-of-range index returns null instead of throwing.
                return sdrawableIdList.get(position + listOffset);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Views are inflated once and reused through the ViewHolder tag. Label visibility is
            // set only at inflation, which works because isHideText does not change after
            // initView.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = this.inflater.inflate(ResourceUtil.getLayoutId(mContext, "evvenia_gup_layout_oversea_login_mode_item"), null);
                viewHolder.evvenia_abroadgup_id_login_mode_item_iv = convertView.findViewById(ResourceUtil.getId(mContext, "evvenia_abroadgup_id_login_mode_item_iv"));
                viewHolder.evvenia_abroadgup_id_login_mode_item_tv = convertView.findViewById(ResourceUtil.getId(mContext, "evvenia_abroadgup_id_login_mode_item_tv"));
                if (isHideText) {
                    viewHolder.evvenia_abroadgup_id_login_mode_item_tv.setVisibility(View.GONE);
                } else {
                    viewHolder.evvenia_abroadgup_id_login_mode_item_tv.setVisibility(View.VISIBLE);
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                // Binding errors are only logged, so a recycled view can keep its earlier icon and
                // text.
                viewHolder.evvenia_abroadgup_id_login_mode_item_iv.setImageResource(sdrawableIdList.get(listOffset + position));

                viewHolder.evvenia_abroadgup_id_login_mode_item_tv.setText(stringIdList.get(position + listOffset).toString());
            } catch (Exception e) {
                GiantSDKLog.getInstance().i("EVVENIAOverseaActivity", ":getView exception " + e.getMessage());
            }
            return convertView;
        }

        class ViewHolder {
            private ImageView evvenia_abroadgup_id_login_mode_item_iv;
            private TextView evvenia_abroadgup_id_login_mode_item_tv;
        }
    }
}
