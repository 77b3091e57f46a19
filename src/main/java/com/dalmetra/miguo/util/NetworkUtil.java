/*
 * Provides stateless static network helpers. openConnection turns a URL string into an
 * HttpURLConnection without configuring it, so callers set timeouts themselves. isWifiConnected
 * and getNetworkTypeName both read the active network through getActiveNetwork. That helper yields
 * null when the connectivity service or an active network is missing, and both callers treat null
 * as not connected. getClientIp scans the device's interfaces for an IPv4 address.
 */
package com.dalmetra.miguo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

/**
 * Opens connections and tells the network type and the
 * device's own address. Connections use plain URL.openConnection(), so the JVM's proxy settings
 * apply.
 */
public class NetworkUtil {

    public static HttpURLConnection openConnection(String path, Context context) throws IOException {
        // A malformed string throws MalformedURLException, which is an IOException.
        URL url = new URL(path);
        // The cast holds for http and https URLs; other schemes give a connection of another type
        // and the cast fails.
        return (HttpURLConnection) url.openConnection();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null; in that case the callers see no network.
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // The network must also be connected, so a known but disconnected Wi-Fi network gives
        // false.
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "wifi", "2g", "3g", "4g", or "unknown" when there is no connection or the type is not known.
     */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "unknown";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Subtypes not listed here, including NETWORK_TYPE_UNKNOWN, fall to the default and
            // report "3g".
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4g";
                default:
                    return "3g";
            }
        }
        // Any other connected type, such as ethernet, ends here.
        return "unknown";
    }

    /**
     * The first non-loopback IPv4 address of this device's interfaces, or "" when there is none.
     */
    public static String getClientIp(Context context) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when the device has no interfaces, so the loop
            // is guarded.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // A 4-byte address is IPv4 and 16 bytes is IPv6, so this skips IPv6. The order
                    // of enumeration decides which address wins.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A socket error is logged and the method falls through to the empty result.
            e.printStackTrace();
        }
        return "";
    }
}
