package com.dalmetra.miguo.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * An intent that opens a URL in the browser.
 */
public class BrowserIntents {

    public static Intent createBrowserIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
