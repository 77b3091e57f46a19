/*
 * Builds the JSON object of user, channel, network and device fields that the request builders in
 * MoneyInfoUpdater and TaskManager start from; callers then add their own keys, encrypt the text
 * and URL-encode it. User fields are read from the application's settings object on each call.
 * Device fields come from DeviceInfo, NetworkUtil and Build. A JSONException stops filling at the
 * failing key, but the partly filled object is still returned, so the method never returns null.
 */
package com.dalmetra.miguo.api;

import android.content.Context;
import android.os.Build;

import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.DeviceInfo;
import com.dalmetra.miguo.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonParams {
    
    public static JSONObject buildCommonParams(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("user_type", 2); // 用户类型
            json.put("client_type", 1); // 客户端类型
            //设备类型
            json.put("device_type", "phone");

            //用户标识
            json.put("user_id", CashApplication.getInstance().getSettings().userId);
            // Both the string and the integer form of the user id are sent, under separate keys.
            json.put("user_id_int", CashApplication.getInstance().getSettings().userIdInt);

            //渠道
            json.put("channel", CashApplication.getInstance().getChannel());
            json.put("v1_sign", CashApplication.getInstance().getDeviceIdString());
            json.put("v1_ver", DebugLog.version);

            //运营商
            try {
                // Each operator lookup has its own try block, so a failure in either one writes an
                // empty string for that key instead of skipping every field after it.
                json.put("mobileOperator", DeviceInfo.getSimOperator(context));
            } catch (Exception e) {
                e.printStackTrace();
                json.put("mobileOperator", "");
            }
            try {
                json.put("mobileOperatorName", DeviceInfo.getOperatorName(context));
            } catch (Exception e) {
                e.printStackTrace();
                json.put("mobileOperatorName", "");
            }

            //设备ID
            json.put("deviceid", DeviceInfo.getAndroidId(context));
            // The same Android ID goes under two key names. MAC, IMEI and IMSI below are also sent
            // twice, and each key triggers its own lookup.
            json.put("device_id", DeviceInfo.getAndroidId(context));

            //客户端IP
            json.put("client_ip", NetworkUtil.getClientIp(context));

            //mac地址
            json.put("mac", DeviceInfo.getMacAddress(context));
            json.put("device_mac", DeviceInfo.getMacAddress(context));
            //imsi
            json.put("imsi", DeviceInfo.getImsi(context));

            //imei
            json.put("imei", DeviceInfo.getImei(context));
            json.put("device_imei", DeviceInfo.getImei(context));
            json.put("device_imsi", DeviceInfo.getImsi(context));

            //网络类型
            json.put("net_type", DeviceInfo.getNetType(context));

            //os版本
            json.put("os_version", Build.VERSION.RELEASE);

            //设备型号名称
            json.put("device_name", Build.MODEL);
            json.put("sdk_type", 100);
            json.put("format", 1);
        } catch (JSONException e) {
            // Only logged: the returned object keeps every key put before the failing one and
            // lacks the rest.
            e.printStackTrace();
        }
        return json;
    }
}
