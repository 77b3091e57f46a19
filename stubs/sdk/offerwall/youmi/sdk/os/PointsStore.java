// Stand-in for the Youmi offer SDK's offerwall.youmi.sdk.os.PointsStore (not served by any
// registry): no Youmi offers are ever done here, so the balance is always 0.
package offerwall.youmi.sdk.os;

import android.content.Context;

public class PointsStore {

    private static PointsStore instance;

    public static synchronized PointsStore getInstance(Context context) {
        if (instance == null) {
            instance = new PointsStore();
        }
        return instance;
    }

    public float queryPoints() {
        return 0f;
    }
}
