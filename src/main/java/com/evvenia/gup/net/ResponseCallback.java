/*
 * Abstract listener for passport answers. Subclasses must implement onSuccess and override
 * whichever failure hooks they need. Every outcome they leave alone is funnelled into
 * onFailure(code, msg), which does nothing by default.
 */
package com.evvenia.gup.net;

import org.json.JSONObject;

/**
 * Answer of a passport request, delivered on the main thread by ZTHttpService.
 * Envelope code 0 gives onSuccess (third argument: the answer's "authcode" header, "" without one);
 * the verification code gives onVerification with the whole envelope; any other code gives onFailure
 * (the three-argument form when the envelope carries a data object); an IOException gives
 * onNetErrorResponse. Unless overridden, onVerification and the three-argument onFailure end in
 * onFailure(code, msg) with the service's text.
 */
public abstract class ResponseCallback {

    public abstract void onSuccess(int code, JSONObject data, String authCode);

    public void onFailure(int code, String msg) {
    }

    /**
     * An override that calls super has handled the failure itself, so only callbacks without one
     * end in onFailure(code, msg).
     */
    public void onFailure(int code, String msg, JSONObject data) {
        try {
            // Looks up which class declares the three-argument onFailure. If only this base class
            // does, the subclass has no override and the two-argument form reports the failure. An
            // override that calls super finds its own class here and stops, so the failure is not
            // reported twice.
            if (getClass().getMethod("onFailure", int.class, String.class, JSONObject.class).getDeclaringClass() == ResponseCallback.class) {
                onFailure(code, msg);
            }
        } catch (NoSuchMethodException e) {
            onFailure(code, msg);
        }
    }

    public void onVerification(int code, JSONObject data) {
        // The envelope's msg becomes the failure text; an envelope without msg gives an empty
        // string.
        onFailure(code, data.optString("msg"));
    }

    /** Callbacks without their own network-error handling see it as failure 600. */
    public void onNetErrorResponse(Throwable e) {
        onFailure(600, com.evvenia.gup.api.GiantRequestApi.getNetError(e));
    }
}
