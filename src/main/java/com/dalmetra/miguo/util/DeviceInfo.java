package com.dalmetra.miguo.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Stand-in written from its caller (CashApplication): the phone's device id.
 */
public class DeviceInfo {

    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
}
