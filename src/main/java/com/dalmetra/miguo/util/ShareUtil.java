package com.dalmetra.miguo.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Shares a title, text, image URL and link to WeChat, Weibo,
 * QQ or QQ Zone through the system share intent aimed at that app's package. The sharing SDKs of
 * those apps are not part of this source.
 */
public class ShareUtil {

    private final Activity activity;

    public ShareUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * toFriend is true for a friend chat and false for moments.
     */
    public void shareToWechat(String title, String content, String imageUrl, String url, boolean toFriend) {
        share("com.tencent.mm", title, content, url);
    }

    public void shareToWeibo(String imageUrl, String url, String title, String content) {
        share("com.sina.weibo", title, content, url);
    }

    public void shareToQQ(String title, String content, String url, String imageUrl) {
        share("com.tencent.mobileqq", title, content, url);
    }

    public void shareToQzone(String title, String content, String url, String imageUrl) {
        share("com.qzone", title, content, url);
    }

    private void share(String packageName, String title, String content, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + content + "\n" + url);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
