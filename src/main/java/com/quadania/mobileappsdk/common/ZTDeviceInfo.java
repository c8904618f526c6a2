/*
 * Supplies device details: the model from Build, the Android id through the context held by
 * IZTLibBase, the first IPv4 address and the first hardware address found on the network
 * interfaces. Each lookup falls back to "" instead of throwing, so callers always get a string.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device data sent with logins: model, device id, IP and MAC address.
 */
public class ZTDeviceInfo {
    private static ZTDeviceInfo instance;

    /**
     * Lazily creates one shared instance; the method is synchronized so two threads calling it
     * first cannot create two.
     */
    public static synchronized ZTDeviceInfo getInstance() {
        if (instance == null) {
            instance = new ZTDeviceInfo();
        }
        return instance;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The Android id of the device, or "" when there is no context yet.
     */
    public String getDeviceId() {
        // Returns "" until IZTLibBase exists and has a context, so calls made too early give an
        // empty id rather than failing.
        Context context = IZTLibBase.getInstance() == null ? null : IZTLibBase.getInstance().getContext();
        if (context == null) return "";
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The first non-loopback IPv4 address, or "".
     */
    public String getAppIp() {
        try {
            // If getNetworkInterfaces returns null, Collections.list throws, and the catch below
            // turns that into "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The hardware address of the first interface that has one, or "".
     */
    public String getAppMac() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Interfaces without a hardware address, such as loopback, give null or an empty
                // array and are passed over.
                if (mac == null || mac.length == 0) continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    // For a byte the formatter prints the unsigned value, so -1 becomes FF; the
                    // bytes 0x02, 0xAB and 0x00 come out as 02:AB:00.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
