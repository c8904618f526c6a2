/*
 * Holds fixed user-facing texts for network failures, one per exception kind, each constant named
 * after the exception type it describes. These names match java.lang.RuntimeException and
 * java.io.IOException, so within this class the simple names refer to the strings.
 */
package com.quadania.mobileappsdk.common;

/**
 * Texts shown for network failures, by exception kind.
 */
public class ZTException {
    public static final String RuntimeException = "Network request failed, please try again later";
    public static final String SocketTimeoutException = "Network connection timed out, please try again later";
    public static final String ConnectException = "Unable to connect to the server, please check your network";
    public static final String SocketException = "Network connection error, please check your network";
    public static final String UnknownHostException = "Network unavailable, please check your network";
    public static final String IOException = "Network read error, please try again later";
}
