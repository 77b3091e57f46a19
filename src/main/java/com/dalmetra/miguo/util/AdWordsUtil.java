package com.dalmetra.miguo.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Opens a search task's page with its key words (op 8), and
 * opens the QQ group given by its key.
 */
public class AdWordsUtil {

    /**
     * Opens searchUrl with the URL-encoded words appended, in the browser.
     */
    public static void openSearch(Context context, String searchUrl, String words) {
        String url = searchUrl;
        try {
            url = searchUrl + URLEncoder.encode(words, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Asks QQ to join the group with this key. Without QQ the hint is shown instead.
     */
    public static void joinGroup(Context context, String key, String hint) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(context, hint);
        }
    }
}
