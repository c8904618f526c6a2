/*
 * A native-backed NativeResultListener that hands each result string, with two opaque native
 * pointers and an int tag, to a static native method. Loading the class loads the GiantSDKProtocol
 * library, so class loading fails if that library is missing.
 */
package com.galbevel.sdk.ue4.plugin;

import android.util.Log;

public class JniUtils implements NativeResultListener {
    /**
     * These values come from native code and are passed back unchanged.
     */
    private long mMetadataPointer;
    private long mResultPointer;
    private int mTag = -1;

    static {
        System.loadLibrary("GiantSDKProtocol");
    }

    public JniUtils(long metadataPointer,long resultPointer) {
        mMetadataPointer = metadataPointer;
        mResultPointer = resultPointer;
    }

    public void setTag(int tag) {
        mTag = tag;
    }

    public native String OnLoginResult(String msg);


    @Override
    public String onResult(String msg) {
        // The returned text is only a debug echo; msg follows the tag directly, with no separator.
        String result = "mMetadataPointer = " + mMetadataPointer + " ; " + "mResultPointer = " + mResultPointer + " ; " + "mTag = " + mTag + msg;
        onResult(mMetadataPointer, mResultPointer, mTag, msg);
        Log.d("JniUtils","result = "+result);
        return result;
    }

    public native static void onResult(long metadataPointer,long resultPointer, int tag, String msg);

}
