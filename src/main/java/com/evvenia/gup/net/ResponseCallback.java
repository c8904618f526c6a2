package com.evvenia.gup.net;

import org.json.JSONObject;

/**
 * Answer of a passport request, delivered on the main thread by ZTHttpService.
 * Envelope code 0 gives onSuccess (third argument: the answer's "authcode" header, "" without one);
 * the verification code gives onVerification; any other code gives onFailure (the three-argument
 * form when the envelope carries a data object); an IOException gives onNetErrorResponse.
 */
public abstract class ResponseCallback {

    public abstract void onSuccess(int code, JSONObject data, String msg);

    public void onFailure(int code, String msg) {
    }

    public void onFailure(int code, String msg, JSONObject data) {
    }

    public void onVerification(int code, JSONObject data) {
    }

    /** Callbacks without their own network-error handling see it as failure 600. */
    public void onNetErrorResponse(Throwable e) {
        onFailure(600, com.evvenia.gup.api.GiantRequestApi.getNetError(e));
    }
}
