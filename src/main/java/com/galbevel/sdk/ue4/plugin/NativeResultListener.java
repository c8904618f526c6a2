/*
 * A callback that receives each encoded SDK result string and returns a string.
 */
package com.galbevel.sdk.ue4.plugin;

public interface NativeResultListener {
    String onResult(String msg);
}
