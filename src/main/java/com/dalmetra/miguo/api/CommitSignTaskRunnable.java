/*
 * Sends one task's sign to apiTask/sign and reports the result to an optional callback. The common
 * params plus task_id go encrypted and URL-encoded into the info query; the reply is URL-decoded,
 * decrypted and parsed as JSON.
 */
package com.dalmetra.miguo.api;

import android.content.Context;
import android.text.TextUtils;

import com.dalmetra.miguo.net.HttpClient;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.EncryptUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Records one sign of a sign task
 * (an installed app opened once a day). Code 200 is success.
 */
class CommitSignTaskRunnable implements Runnable {
    private final Context context;
    private final String taskId;
    private final TaskManager.TaskCallback callback;

    CommitSignTaskRunnable(Context context, String taskId, TaskManager.TaskCallback callback) {
        this.context = context;
        this.taskId = taskId;
        this.callback = callback;
    }

    @Override
    public void run() {
        String url = "http://api.rewards.example/apiTask/sign?info=";
        // A failure here is only printed; url then stays the bare prefix and is still requested.
        try {
            JSONObject json = CommonParams.buildCommonParams(context);
            json.put("task_id", taskId);

            String info = json.toString();
            String encryptedInfo = EncryptUtil.encrypt(info);
            String encodeInfo = URLEncoder.encode(encryptedInfo, "utf-8");
            url = url + encodeInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.info("commitSignTask url", url);

        // Stays false on an empty reply, a code other than 200 (a missing code reads as 0) or any
        // exception while fetching, decoding or parsing.
        boolean isSuccess = false;
        try {
            HttpClient client = HttpClient.createDefault();
            String content = client.get(context, url);
            if (!TextUtils.isEmpty(content)) {
                // URLDecoder解码
                content = URLDecoder.decode(content, "utf-8");
                JSONObject json = new JSONObject(EncryptUtil.decrypt(content));

                DebugLog.info("commitSignTask onResponse", json.toString());

                if (200 == json.optInt("code")) {
                    isSuccess = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The callback runs on the thread that runs this runnable; with null the result is
        // dropped.
        if (callback != null) {
            if (isSuccess) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }
}
