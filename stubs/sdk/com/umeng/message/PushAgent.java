// Stand-in for Umeng push's com.umeng.message.PushAgent (not served by any registry): enabling
// push registers nothing; no messages arrive.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
    }
}
