// Stand-in for Umeng analytics' com.umeng.analytics.AnalyticsConfig (not served by any registry):
// the app key and channel go nowhere; nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {

    public static void setAppkey(Context context, String key) {
    }

    public static void setChannel(String id) {
    }
}
