package com.dream.sports.ad.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.dream.sports.ad.model.AdRequestInfo;

import java.io.File;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Device facts for the ad request, read from the platform's own services. A value that cannot
 * be read, for a missing permission or a missing service, comes back empty ("" or 0) rather
 * than throwing.
 */
public class DeviceInfoUtil {

    /**
     * The first non-loopback IPv4 address of an interface that is up, or "".
     */
    public static String getIp() {
        InetAddress address = findAddress(false);
        return address == null ? "" : address.getHostAddress();
    }

    /**
     * The first non-loopback, non-link-local IPv6 address of an interface that is up, without its
     * "%scope" suffix, or "".
     */
    public static String getIpv6() {
        InetAddress address = findAddress(true);
        if (address == null) {
            return "";
        }
        String host = address.getHostAddress();
        int scopeIndex = host.indexOf('%');
        return scopeIndex == -1 ? host : host.substring(0, scopeIndex);
    }

    private static InetAddress findAddress(boolean ipv6) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    if (ipv6) {
                        if (address instanceof Inet6Address && !address.isLinkLocalAddress()) {
                            return address;
                        }
                    } else if (address instanceof Inet4Address) {
                        return address;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The MAC address WifiManager reports; Android 6 and later hide the real one and give
     * "02:00:00:00:00:00".
     */
    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return wifiInfo == null || wifiInfo.getMacAddress() == null ? "" : wifiInfo.getMacAddress();
    }

    /**
     * The network operator as MCC+MNC, for example "46000", or "" without a SIM or network.
     */
    public static String getCarrier(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String operator = tm.getNetworkOperator();
                return operator == null ? "" : operator;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 0 unknown or offline, 1 ethernet, 2 wifi, 3 cellular of unknown generation, 4 2G, 5 3G,
     * 6 4G or newer.
     */
    @SuppressLint("MissingPermission")
    public static int getConnectionType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return 0;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_ETHERNET:
                    return 1;
                case ConnectivityManager.TYPE_WIFI:
                    return 2;
                case ConnectivityManager.TYPE_MOBILE:
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            return 4;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return 5;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case TelephonyManager.NETWORK_TYPE_NR:
                            return 6;
                        default:
                            return 3;
                    }
                default:
                    return 0;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The root state: "1" when an su binary is found in a usual place, else "0".
     */
    public static String getRootState(Context context) {
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new File(path).exists()) {
                return "1";
            }
        }
        return "0";
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT (1), ORIENTATION_LANDSCAPE (2), or 0 when undefined.
     */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Puts the newest last known location of the enabled providers into location. Without a
     * location permission, or with no fix yet, location is left as it is.
     */
    @SuppressLint("MissingPermission")
    public static void fillLocation(Context context, AdRequestInfo.LocationInfo location) {
        if (location == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return;
            }
            Location best = null;
            for (String provider : lm.getProviders(true)) {
                Location last = lm.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
            if (best != null) {
                location.updateLocation(best.getLatitude(), best.getLongitude());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
