/*
 * Defines the single callback through which the SDK hands each result to the game: a message id,
 * an error code and a JSON payload.
 */
package com.quadania.mobileappsdk.common;

import org.json.JSONObject;

/**
 * Receives every SDK message: what identifies the message, errcode is 0 on success.
 */
public interface IZTListener {
    void onFinished(int what, int errcode, JSONObject json);
}
