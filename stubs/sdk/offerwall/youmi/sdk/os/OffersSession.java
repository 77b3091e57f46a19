// Stand-in for the Youmi offer SDK's offerwall.youmi.sdk.os.OffersSession (not served by any
// registry): start and stop only mark the session as running or not.
package offerwall.youmi.sdk.os;

import android.content.Context;

public class OffersSession {

    private static OffersSession instance;

    private boolean running;

    public static synchronized OffersSession getInstance(Context context) {
        if (instance == null) {
            instance = new OffersSession();
        }
        return instance;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }
}
