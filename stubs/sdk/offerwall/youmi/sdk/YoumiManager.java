// Stand-in for the Youmi offer SDK's offerwall.youmi.sdk.YoumiManager (not served by any registry):
// init only keeps the app id and secret; nothing is sent anywhere.
package offerwall.youmi.sdk;

import android.content.Context;

public class YoumiManager {

    private static YoumiManager instance;

    private String appId;
    private String appSecret;

    public static synchronized YoumiManager getInstance(Context context) {
        if (instance == null) {
            instance = new YoumiManager();
        }
        return instance;
    }

    public void init(String appId, String appSecret, boolean isTestModel) {
        this.appId = appId;
        this.appSecret = appSecret;
    }
}
