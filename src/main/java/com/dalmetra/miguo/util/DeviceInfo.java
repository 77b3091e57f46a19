package com.dalmetra.miguo.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

/**
 * The phone's device id, screen size, ids, network type, operator and fingerprints.
 */
public class DeviceInfo {

    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static String getImei(Context context) {
        TelephonyManager tm =
                (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public static String getImsi(Context context) {
        TelephonyManager tm =
                (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSubscriberId();
    }

    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        if (info != null) {
            return info.getMacAddress();
        }
        return "";
    }

    public static int getNetType(Context context) {
        String type = NetworkUtil.getNetworkTypeName(context);
        DebugLog.info("getNetType", type);
        if ("wifi".equalsIgnoreCase(type)) { // 网络
            return 1;
        } else if (""
                .equalsIgnoreCase(type)) {
            return 2;
        } else if (""
                .equalsIgnoreCase(type)) {
            return 3;
        } else if ("".equalsIgnoreCase(type)) {
            return 4;
        } else { // 无法确定
            return 5;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static void logDeviceInfo(Context context) {
        String imei = getImei(context);
        String imsi = getImsi(context);
        String os_version = android.os.Build.VERSION.SDK_INT + "";
        String brand = android.os.Build.BRAND;
        String model = android.os.Build.MODEL;
        String resolution = getScreenWidth(context) + "_"
                + getScreenHeight(context);
        String mac = getMacAddress(context);

        Log.i("debug", "imei: " + imei);
        Log.i("debug", "imsi: " + imsi);
        Log.i("debug", "os_version: " + os_version);
        Log.i("debug", "brand: " + brand);
        Log.i("debug", "model: " + model);
        Log.i("debug", "resolution: " + resolution);
        Log.i("debug", "mac: " + mac);

        TelephonyManager tm =
                (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
        Log.i("debug", "getSimCountryIso: " + tm.getSimCountryIso());
        Log.i("debug", "getSimOperator: " + tm.getSimOperator());
        Log.i("debug", "getSimOperatorName: " + tm.getSimOperatorName());
        Log.i("debug", "getSimSerialNumber: " + tm.getSimSerialNumber());
        Log.i("debug", "getSimState: " + tm.getSimState());

        Log.i("debug", "getNetworkCountryIso: " + tm.getNetworkCountryIso());
        Log.i("debug", "getNetworkOperator: " + tm.getNetworkOperator());
        Log.i("debug", "getNetworkOperatorName: " + tm.getNetworkOperatorName());
        Log.i("debug", "getNetworkType: " + tm.getNetworkType());
    }

    /**
     * 获取运营商的名字
     */
    public static String getOperatorName(Context context) {
        String type = getSimOperator(context);
        if ("46000".equals(type) || "46002".equals(type)
                || "46007".equals(type)) {
            return "";
        } else if ("46001".equals(type)) {
            return "";
        } else if ("46003".equals(type)) {
            return "";
        }
        return ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE))
                .getSimOperatorName();
    }

    /**
     * 获取运营商的编号
     */
    public static String getSimOperator(Context context) {
        return ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE))
                .getSimOperator();
    }

    /**
     * 根据设备信息生成指纹码
     */
    public static String fingerprintWithMac(Context context) {
        String imei = getImei(context);
        String brand = android.os.Build.BRAND;
        String board = android.os.Build.BOARD;
        String model = android.os.Build.MODEL;
        String resolution = getScreenWidth(context) + "";
        String mac = getMacAddress(context);
        String info = imei + brand + board + model + resolution + mac;
        return Base64Encoder.encode(DigestUtils.hash(info), 0);
    }

    /**
     * 根据设备信息生成指纹码
     */
    public static String fingerprintWithResolution(Context context) {
        String imei = getImei(context);
        String brand = android.os.Build.BRAND;
        String board = android.os.Build.BOARD;
        String resolution = getScreenWidth(context) + "_"
                + getScreenHeight(context);
        String mac = getMacAddress(context);
        String info = imei + brand + board + resolution + mac;
        return Base64Encoder.encode(DigestUtils.hash(info), 0);
    }

    public static String fingerprintWithHeight(Context context) {
        String imei = getImei(context);
        String brand = android.os.Build.BRAND;
        String board = android.os.Build.BOARD;
        String model = android.os.Build.MODEL;
        String height = getScreenHeight(context) + "";
        String info = imei + brand + board + model + height;
        return Base64Encoder.encode(DigestUtils.hash(info), 0);
    }

    // 首次调用时保存指纹，之后与已保存的指纹比对
    public static boolean verifyDevice(Context context) {
        String macInfo = fingerprintWithMac(context);
        String resolutionInfo = fingerprintWithResolution(context);
        String heightInfo = fingerprintWithHeight(context);

        String savedMacInfo = Settings.System.getString(context.getContentResolver(),
                "build_s1");
        String savedResolutionInfo = Settings.System.getString(context.getContentResolver(),
                "build_i2");
        String savedHeightInfo = Settings.System.getString(context.getContentResolver(),
                "build_g3");

        if (TextUtils.isEmpty(savedMacInfo) && TextUtils.isEmpty(savedResolutionInfo)
                && TextUtils.isEmpty(savedHeightInfo)) {
            Settings.System.putString(context.getContentResolver(), "build_s1",
                    macInfo);
            Settings.System.putString(context.getContentResolver(), "build_i2",
                    resolutionInfo);
            Settings.System.putString(context.getContentResolver(), "build_g3",
                    heightInfo);
            return true;
        }

        if (macInfo.equalsIgnoreCase(savedMacInfo)
                && resolutionInfo.equalsIgnoreCase(savedResolutionInfo)
                && heightInfo.equalsIgnoreCase(savedHeightInfo)) {
            return true;
        }

        return false;
    }

    public static String getBadIds(Context context) {
        String userIds = Settings.System.getString(context.getContentResolver(),
                "build_user_ids");
        DebugLog.info("getBadIds", userIds);
        return userIds;
    }

    public static void addBadId(Context context, String id) {
        String userIds = Settings.System.getString(context.getContentResolver(),
                "build_user_ids");
        if (!TextUtils.isEmpty(userIds)) {
            String[] ids = userIds.split(",");
            if (ids != null) {
                for (String key : ids) {
                    if (key.equals(id)) {
                        return;
                    }
                }
            }
            id = userIds + "," + id;
        }
        DebugLog.info("setBadIds", id);
        Settings.System.putString(context.getContentResolver(), "build_user_ids",
                id);
    }
}
