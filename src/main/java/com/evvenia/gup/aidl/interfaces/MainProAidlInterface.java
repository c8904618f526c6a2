/*
 * Receives web-page requests over AIDL and runs them in this process. handleWebAction logs each
 * call and hands it to handleRemoteAction, which picks a branch by the action string and passes
 * param to account, auth-code, messaging or browser code. After the branch, a non-null callback
 * gets onResult(1, action, …), and only bindGupType carries a header payload. An exception thrown
 * out of a branch ends the call in handleWebAction's catch, so the callback is skipped for that
 * request.
 */
package com.evvenia.gup.aidl.interfaces;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantRequestApi;
import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.utils.GLog;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.aidl.IWebAidlCallback;
import com.quadania.mobileappsdk.aidl.IWebAidlInterface;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;

import java.util.Map;

import org.json.JSONObject;

public class MainProAidlInterface extends IWebAidlInterface.Stub {
    public static final String TAG = "MainProAidlInterface";
    /**
     * Used for shared preferences, the database lookups and starting the browser activity.
     */
    private Context context;

    public MainProAidlInterface(Context context) {
        this.context = context;
    }

    @Override
    public void handleWebAction(int webMode, String action, String param, IWebAidlCallback callback) {
        GLog.i(String.format("MainProAidlInterface: 进程ID（%d）， WebView请求（%s）, 参数 （%s）",
                android.os.Process.myPid(), action, param));
        // Catches everything handleRemoteAction throws, so a bad param never reaches the AIDL
        // caller as an error and only shows in the log.
        try {
            handleRemoteAction(webMode, action, param, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleRemoteAction(int webMode, String action, String param, IWebAidlCallback callback) throws Exception {
        if ("authCallback".equals(action)) {
            try {
                // An empty param falls back to the auth code stored in the database under the
                // saved user id. A failed lookup leaves param empty, and realNameAuth is still
                // called.
                if (TextUtils.isEmpty(param)) {
                    String uid = ZTSharedPrefs.getString(context, GiantConsts.UserInfo.GIANT_USER_UID);
                    try {
                        param = DBManager.getInstance(context).queryAuthCode(uid);
                    } catch (Exception e) {
                        e.printStackTrace();
                        GLog.e("giant", "handleRemoteAction异常 : " + e.toString());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            GLog.i(String.format("MainProAidlInterface: 进程ID（%d）， WebView请求（%s）, 参数 （%s）",
                    android.os.Process.myPid(), action, param));
            new GiantRequestApi(context).realNameAuth(param);
        } else if ("switchAccount".equals(action)) {
            GLog.i("giant", "switchAccount");
            try {
                GiantSdkApi.getInstance().actionSwitch();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if ("changeInfo".equals(action)) {
            try {
                JSONObject data = new JSONObject(param);//外层拦截返回的json数据
                com.evvenia.gup.common.GiantUtil.updateAuthCode(context, data, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if("thirdFailureMsg".equals(action)) {
            ZTLibGiant.sendThirdBindFailureMessage(-1, param);
        } else if("bindFailure".equals(action)) {
            ZTLibGiant.sendThirdBindFailureMessage(-1, param);
        } else if("loginFailure".equals(action)) {
            ZTLibGiant.sendGiantMessage(-1, param);
        } else if("updateAuthCode".equals(action)){
            // param must have the form "prefix@json" with no '@' inside the JSON part. For
            // example, "a@{}" splits into "a", passed as the third argument, and "{}", which is
            // parsed. With no '@', index 1 throws, nothing in this branch catches it, and the
            // callback is skipped.
            JSONObject data = new JSONObject(param.split("@")[1]);//外层拦截返回的json数据
            GiantUtil.updateAuthCode(context, data,param.split("@")[0]);
        }else if("loginUpdateAuthCode".equals(action)) {
            try {
                JSONObject data = new JSONObject(param.split("@")[1]);//外层拦截返回的json数据
                // Uses the same split as updateAuthCode, but errors are caught here, so the
                // callback still runs.
                GiantUtil.loginAutoOrSwitchData(GiantInvocation.UI,
                        IZTLibBase.getInstance().getActivity(), data,
                        param.split("@")[0]);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if("webviewFinish".equals(action)) {
            // Cleared before the message is built, so it is reset even if sending the close
            // message fails.
            GAAntiAddictionApi.isShowing = false;
            try {
                // webMode 2 sends the plain CLOSE message. Any other mode sends message 81
                // carrying type "webClose" and {"webType": param}.
                if (2 == webMode) {
                    ZTMessage msg = new ZTMessage();
                    msg.errcode = 0;
                    IZTLibBase.getInstance().sendMessage(ZTConsts.Message.CLOSE, msg);
                } else {
                    ZTMessage msg = new ZTMessage();
                    msg.errcode = 0;
                    msg.put("type", "webClose");
                    JSONObject msgJson = new JSONObject();
                    msgJson.put("webType", param);
                    msg.put("msg", msgJson);
                    IZTLibBase.getInstance().sendMessage(81, msg);
                }
            } catch (Exception e) {
                GiantSDKLog.getInstance().i("MainProAidlInterface", "MainProAidlInterface:sendPushMessage -- exception " + e.getMessage());
            }
        } else if ("openSystemWeb".equals(action)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(param));
                // Any failure to open the URL, such as an unparsable or unhandled link, is dropped
                // without logging.
                context.startActivity(intent);
            } catch (Throwable e) {

            }
        }

        if (callback != null) {
            try {
                // bindGupType has no branch above and is answered only here. With "type" 3 and
                // headers {"a":"b"}, the result is "3#{"a":"b"}". Without a "type" key, no
                // callback is made.
                if ("bindGupType".equals(action)) {
                    final JSONObject jsonObject = new JSONObject(param);
                    if(jsonObject.has("type")) {
                        String uid = ZTSharedPrefs.getString(context, GiantConsts.UserInfo.GIANT_USER_UID);
                        // header
                        Map<String, Object> headers = GiantRequest.requestHeader(DBManager.getInstance(context).queryAuthCode (uid));
                        Gson gson = new Gson();
                        String head = gson.toJson(headers);
                        callback.onResult(1, action, jsonObject.getInt("type") + "#" + head);
                        Log.e(TAG, "handleRemoteAction: " + jsonObject.getInt("type"));

                    }
                } else {
                    // Every other action, unknown ones included, is acknowledged with code 1 and
                    // no data.
                    callback.onResult(1, action, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
