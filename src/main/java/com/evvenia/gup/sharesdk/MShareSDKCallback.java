/*
 * Three outcomes of a platform login or share, each with a text: the response, an error, or a
 * cancel note.
 */
package com.evvenia.gup.sharesdk;

/**
 * Result of a platform login or share. The int is the platform's action id.
 */
public interface MShareSDKCallback {
    void onSuccess(int actionId, String response);

    void onError(int actionId, String error);

    void onCancel(int actionId, String cancel);
}
