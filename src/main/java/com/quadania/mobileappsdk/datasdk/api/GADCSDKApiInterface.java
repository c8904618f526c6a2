/*
 * Lists the public entry points of the data reporting SDK. These are overloads that register an
 * app id with optional ad id, channel id and config; overloads that report an event with optional
 * JSON data, write policy and a flag for collecting base data; a debug switch; and the SDK
 * version.
 */
package com.quadania.mobileappsdk.datasdk.api;

/**
 * Public calls of the data reporting SDK, implemented by {@link GADCSDKApi}.
 */
public interface GADCSDKApiInterface {

    void registerSDK(String appId);

    void registerSDK(String appId, GADCSDKConfig config);

    void registerSDK(String appId, String adId, String channelId);

    void registerSDK(String appId, String adId, String channelId, GADCSDKConfig config);

    void isEnableDebug(boolean enable);

    void event(String eventType);

    void event(String eventType, String jsonData);

    void event(String eventType, String jsonData, GADCWritePolicy policy);

    /**
     * This overload takes the write policy as an int, while the one below takes a GADCWritePolicy.
     */
    void event(String eventType, String jsonData, int writePolicy, boolean isCollectBaseData);

    void event(String eventType, String jsonData, GADCWritePolicy writePolicy, boolean isCollectBaseData);

    /**
     * Has the same parameters as the full event overload and reports the installed-app list, which
     * is the call behind CompatibleApplicationHandles.installedAppListEvent.
     */
    void installedAppListEvent(String eventType, String jsonData, GADCWritePolicy writePolicy, boolean isCollectBaseData);

    @Deprecated
    void onGAEvent(String appId, String eventType, String jsonData, int writePolicy, boolean isCollectBaseData);

    String sdkVersion();
}
