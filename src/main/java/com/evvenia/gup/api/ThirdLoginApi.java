/*
 * Starts third-party logins. authorizedLogin maps an action code to an MShareSDK platform key and
 * starts that login with the given callback; guest login, a GiantUtil helper or an error message
 * are the other outcomes. thirdLogin posts login data for an action code, with app_id added, the
 * type looked up from the code, and channel, ad and optional visitor-account details, to the
 * third-party login URL.
 */
package com.evvenia.gup.api;

import android.app.Activity;
import android.text.TextUtils;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.presenter.MainGiantPresenter;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sqlDb.DBManager;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.sharesdk.GAShareType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ThirdLoginApi {

    /**
     * If loginData is not valid JSON, the parse fails and it is sent unchanged, without app_id.
     */
    public static void thirdLogin(int action_id, String loginData, ResponseCallback responseCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", GAShareType.getTypeByActionId(action_id));
        try {
            JSONObject jsonObject = new JSONObject(loginData);
            jsonObject.put("app_id", MShareSDK.getInstance().getmPlatform().getMarsPlatform("MAppID"));
            loginData = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
            // login_data is always sent, with or without app_id.
            params.put("login_data", loginData);
            String channel_id = "" + IZTLibBase.getInstance().getPlatform();
            if (!TextUtils.isEmpty(channel_id)) {
                params.put("channel_id", channel_id);
            }

            final String adid = IZTLibBase.getUserInfo().get("config.ad_id");
            if (!TextUtils.isEmpty(adid)) {
                params.put("ad_id", adid);
            }
            // The visitor account is looked up only when config.login_interface_bindvisitor is
            // "1". Any error leaves it empty, and an empty account makes the header be built with
            // null.
            String visitorAccount = "";
            try {
                String loginInterface =
                        IZTLibBase.getUserInfo().get("config.login_interface_bindvisitor");
                //游客位置判断
                if (!TextUtils.isEmpty (loginInterface) && "1".equals(loginInterface)) {
                    visitorAccount = DBManager.getInstance(IZTLibBase.getInstance ()
                            .getContext()).queryAccountByType("0");
                }
            } catch (Throwable e) {
                ;
            }

        //这个字段表示第三方登录
        params.put("channel_login", "1");
        // The response goes straight to responseCallback, and nothing here reads it.
        ZTHttpService.post().url(GiantConsts.Url.REQ_URL_POST_THIRDLOGIN)
                .addParams(params).addHeader(GiantRequest.requestHeader(TextUtils.isEmpty(visitorAccount) ? null : visitorAccount)).enqueue(responseCallback);
    }

    /**
     * mShareSDKCallback is used only by the MShareSDK cases. Actions 0 and 19 and unknown codes
     * never call it.
     */
    public static void authorizedLogin(Activity activity, int action, MShareSDKCallback mShareSDKCallback) {
        switch (action) {
            case 3:
                MShareSDK.getInstance().doLogin(activity, "MPlatformWX", mShareSDKCallback);
                break;
            case 4:
                MShareSDK.getInstance().doLogin(activity, "MPlatformQQ", mShareSDKCallback);
                break;
            case 6:
                MShareSDK.getInstance().doLogin(activity, "MPlatformFB", mShareSDKCallback);
                break;
            case 5:
                MShareSDK.getInstance().doLogin(activity, "MPlatformGP", mShareSDKCallback);
                break;
            case 10:
                MShareSDK.getInstance().doLogin(activity, "MPlatformLINE", mShareSDKCallback);
                break;
            case 9:
                MShareSDK.getInstance().doLogin(activity, "MPlatformTT", mShareSDKCallback);
                break;
            case 12:
                MShareSDK.getInstance().doLogin(activity, "MPlatformDY", mShareSDKCallback);
                break;
            case 7:
                MShareSDK.getInstance().doLogin(activity, "MPlatformWB", mShareSDKCallback);
                break;
            // Action 0 is a guest login. It uses the saved visitor info and the IZTLibBase context
            // instead of activity, with INTERFACE invocation and no callbacks.
            case 0:
                String visitorInfo = ZTSharedPrefs.getString(IZTLibBase.getInstance().getContext(),
                        "giant_visitor_login_info");
                new MainGiantPresenter().guestLogin(GiantInvocation.INTERFACE, IZTLibBase.getInstance().
                    getContext(), visitorInfo, null, null);
                break;
            case 20:
                MShareSDK.getInstance().doLogin(activity, "MPlatformTapTap", mShareSDKCallback);
                break;
            case 17:
                MShareSDK.getInstance().doLogin(activity, "MPlatformWW", mShareSDKCallback);
                break;
            case 19:
                GiantUtil.gotoFeiShu(activity);
                break;
            // Any other code, such as 8, sends the giant message -1 with "login error" and starts
            // nothing.
            default:
                ZTLibGiant.sendGiantMessage(-1, "login error");
                break;
        }
    }
}
