/*
 * Sends a third-party account bind to the passport server and hands the answer back to the caller.
 * The platform's bind payload gets the share platform's app id added. The request carries the type
 * and channel next to that payload, and uses the caller's headers as given. Every outcome reaches
 * the caller's callback unchanged.
 */
package com.evvenia.gup.api;

import android.app.Activity;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.sharesdk.GAShareType;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ThirdBindApi {

    /**
     * Binds a third-party account to the account whose auth code the headers carry. The fields
     * are those of ThirdLoginApi.thirdLogin, with the platform's answer as "bind_data". A bind
     * that succeeds reaches the game as message 33 before the callback runs; failures are left to
     * the callback.
     */
    public static void thirdBind(Activity activity, final int actionId, String bindData, Map<String, Object> headers,
                                 final ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // The type comes from the action id here and again in the success message, so the request
        // and the game's message always name the same type.
        params.put("type", GAShareType.getTypeByActionId(actionId));
        try {
            // A payload that fails to parse, or is null, only prints the exception, and the string
            // is sent as given without app_id.
            JSONObject jsonObject = new JSONObject(bindData);
            jsonObject.put("app_id", MShareSDK.getInstance().getmPlatform().getMarsPlatform("MAppID"));
            bindData = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("bind_data", bindData);
        params.put("channel_id", "" + IZTLibBase.getInstance().getPlatform());
        // The path is relative, so the passport host is put in front of it. The caller's headers
        // are what tie the bind to the logged-in account.
        ZTHttpService.post().url(GiantConsts.Url.REQ_URL_POST_THIRDBIND)
                .addParams(params).addHeader(headers).enqueue(new ResponseCallback() {
                    @Override
                    public void onSuccess(int code, JSONObject data, String msg) {
                        ZTMessage message = new ZTMessage();
                        message.errcode = 0;
                        message.put("type", GAShareType.getTypeByActionId(actionId));
                        // optJSONObject gives null when the answer has no "account" object, so the
                        // message may carry a null account.
                        message.put("account", data.optJSONObject("account"));
                        // The game's message goes out before the caller's onSuccess, so game
                        // listeners see the bind first.
                        ZTLibGiant.sendThirdBindSuccessMessage(0, message);
                        callback.onSuccess(code, data, msg);
                    }

                    // All non-success outcomes are only forwarded with their arguments unchanged.
                    // No game message is sent for them.
                    @Override
                    public void onFailure(int code, String msg) {
                        callback.onFailure(code, msg);
                    }

                    @Override
                    public void onFailure(int code, String msg, JSONObject data) {
                        callback.onFailure(code, msg, data);
                    }

                    @Override
                    public void onVerification(int code, JSONObject data) {
                        callback.onVerification(code, data);
                    }

                    @Override
                    public void onNetErrorResponse(Throwable e) {
                        callback.onNetErrorResponse(e);
                    }
                });
    }
}
