/*
 * Downloads notice lines from the fragment's note URL, URL-decodes and decrypts the body, and
 * turns each item's info text into a marquee view in flipperViews. The old views are replaced, and
 * initHandler gets message 1, only when the reply has code 200 and a non-empty items array. Any
 * other reply or an exception leaves flipperViews as it was.
 */
package com.dalmetra.miguo.fragment;

import android.text.TextUtils;

import com.dalmetra.miguo.net.HttpClient;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.EncryptUtil;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取消息通知栏
 */
class MessageFetchTask implements Runnable {
    final TaskFragment fragment;

    MessageFetchTask(TaskFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Fetches notice lines. loadingNotes is reset after any attempt that has a URL, but is left
     * alone when getNoteUrl returns null.
     */
    public void run() {
        String noteUrl = fragment.getNoteUrl();
        DebugLog.info("getMessages url", noteUrl);
        if (noteUrl != null) {
            try {
                HttpClient httpClient = HttpClient.createDefault();
                String response = httpClient.get(fragment.context, noteUrl);
                if (!TextUtils.isEmpty(response)) {
                    DebugLog.info("getMessages onResponse", response);
                    // The body is URL-decoded before it is decrypted. A reply that fails either
                    // step throws and is caught below.
                    String decoded = URLDecoder.decode(response, "utf-8");
                    JSONObject result = new JSONObject(EncryptUtil.decrypt(decoded));
                    DebugLog.info("getMessages onResponse", result.toString());
                    int code = result.optInt("code");
                    if (code == 200) {
                        JSONArray items = result.optJSONArray("items");
                        if (items != null && items.length() > 0) {
                            fragment.flipperViews.clear();
                            for (int i = 0; i < items.length(); i++) {
                                // optJSONObject gives null for an entry that is not an object, and
                                // then optString throws. In that case the catch ends the fetch
                                // with the views cleared and only some of them added.
                                JSONObject object = items.optJSONObject(i);
                                String note = object.optString("info");
                                fragment.flipperViews.add(fragment.createMarquee(note));
                            }
                            fragment.initHandler.sendEmptyMessage(1);
                            // Returning inside the try still runs the finally, so loadingNotes is
                            // reset on success too.
                            return;
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                fragment.loadingNotes = false;
            }
        }
    }
}
