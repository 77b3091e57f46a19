package com.dalmetra.miguo.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The phone's device id.
 */
public class DeviceInfo {

    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
}
