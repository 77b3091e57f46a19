// Stand-in for Umeng's com.umeng.update.UmengUpdateAgent (not served by any registry): the update
// check finds no update; nothing is sent anywhere.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
    }

    public static void update(Context context) {
    }
}
