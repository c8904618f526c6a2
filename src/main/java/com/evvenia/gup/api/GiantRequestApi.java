/*
 * Sends the real-name query to the passport with the auth code in the request header, and routes
 * every outcome to the SDK's message channel. A success answer goes to ZTLibGiant's
 * channelRealNameCallBack. Every failure path becomes a REAL_NAME message through fail, including
 * an exception thrown while making that call. getNetError turns a network exception into error
 * text and is also used by GiantSdkApi.thirdLogin.
 */
package com.evvenia.gup.api;

import android.content.Context;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantRequest;
import com.evvenia.gup.net.ResponseCallback;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONObject;

public class GiantRequestApi {
    public GiantRequestApi(Context context) {
    }

    /** The network error text for a failed request (subclasses tested before their parents). */
    public static String getNetError(Throwable e) {
        if (e instanceof SocketTimeoutException) {
            return ZTException.SocketTimeoutException;
        } else if (e instanceof ConnectException) {
            return ZTException.ConnectException;
        } else if (e instanceof SocketException) {
            return ZTException.SocketException;
        } else if (e instanceof UnknownHostException) {
            return ZTException.UnknownHostException;
        } else if (e instanceof IOException) {
            return ZTException.IOException;
        }
        return ZTException.RuntimeException;
    }

    /**
     * Asks the passport for the real-name state of the account with this auth code and hands the
     * answer to ZTLibGiant's real-name callback (message 34, or 1 for event_type 0); a failure is
     * message 34 with errcode -1.
     */
    public void realNameAuth(String authCode) {
        ZTHttpService.post().url(GiantConsts.Url.REQ_URL_POST_REALNAME_INFO)
                .addHeader(GiantRequest.requestHeader(authCode)).enqueue(new ResponseCallback() {
            @Override
            public void onSuccess(int code, JSONObject data, String msg) {
                try {
                    // getDeclaredMethod finds the method whatever its access, and setAccessible
                    // allows the call. invoke needs IZTLibBase.getInstance() to be a ZTLibGiant;
                    // otherwise it throws IllegalArgumentException. That exception, like a
                    // NoSuchMethodException or an exception thrown by the callback, is caught
                    // below and reported through fail.
                    Method callback = ZTLibGiant.class.getDeclaredMethod("channelRealNameCallBack", JSONObject.class);
                    callback.setAccessible(true);
                    callback.invoke(IZTLibBase.getInstance(), data);
                } catch (Exception e) {
                    fail(e.toString());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                fail(msg);
            }

            @Override
            public void onFailure(int code, String msg, JSONObject data) {
                fail(msg);
            }

            @Override
            public void onNetErrorResponse(Throwable e) {
                fail(getNetError(e));
            }
        });
    }

    /**
     * Every failure reaches the game as REAL_NAME with errcode -1 and the reason under "error".
     * For example, a timeout gives error = ZTException.SocketTimeoutException.
     */
    private static void fail(String error) {
        ZTMessage message = new ZTMessage();
        message.errcode = -1;
        message.put("error", error);
        IZTLibBase.getInstance().sendMessage(ZTConsts.Message.REAL_NAME, message);
    }
}
