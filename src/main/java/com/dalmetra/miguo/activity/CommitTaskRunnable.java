/*
 * Sends a task's auditing request, with the activity's three image paths, and reports the outcome
 * to the activity's handler by message code. Code 4 means success, 5 means the server rejected it
 * and carries its info text, and 6 means an exception was thrown. On success it also marks the
 * advert's package as checked, sets that package's stored task state to 8 and bumps the locally
 * stored "me_score" counter.
 */
package com.dalmetra.miguo.activity;

import android.os.Message;

import java.net.URLDecoder;

import org.json.JSONObject;

import com.dalmetra.miguo.api.TaskManager;
import com.dalmetra.miguo.database.TaskDatabase;
import com.dalmetra.miguo.util.CheckedTaskStore;
import com.dalmetra.miguo.util.CounterStore;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.EncryptUtil;

class CommitTaskRunnable implements Runnable {

    final HtmlTaskDetailsActivity activity;

    private final String comment;

    private final String taskId;

    CommitTaskRunnable(HtmlTaskDetailsActivity activity, final String taskId, final String comment) {
        this.activity = activity;
        this.taskId = taskId;
        this.comment = comment;
    }

    @Override
    public void run() {
        try {
            // taskId and comment only feed the auditing URL; the images travel separately through
            // uploadFiles.
            String url = this.activity.buildAuditingUrl(this.taskId, this.comment);
            DebugLog.info("commitTaskChecked url", url);
            String response = TaskManager.uploadFiles(this.activity.context, url, this.activity.imagePathOne,
                    this.activity.imagePathTwo, this.activity.imagePathThree);
            DebugLog.info("commitTaskChecked onResponse", response);
            // The body is URL-decoded before decryption. The decrypted text must be a JSON object,
            // or the constructor throws and message 6 is sent.
            response = URLDecoder.decode(response, "utf-8");
            JSONObject responseJson = new JSONObject(EncryptUtil.decrypt(response));
            DebugLog.info("commitTaskChecked onResponse", responseJson.toString());
            // optInt reads a missing or non-numeric code as 0, so such a response takes the
            // failure branch.
            if (responseJson != null && responseJson.optInt("code") == 200) {
                CheckedTaskStore.markChecked(this.activity.context, this.activity.advertInfo.ad_packname);
                TaskDatabase.updateStateByPackage(this.activity.context, this.activity.advertInfo.ad_packname, 8);
                this.activity.handler.sendEmptyMessage(4);
                // Read, add one, write back: a stored 3 becomes 4.
                long count = CounterStore.getLong(this.activity.context, "me_score");
                count++;
                CounterStore.put(this.activity.context, "me_score", count);
            } else {
                Message msg = new Message();
                msg.what = 5;
                // optString gives an empty string when "info" is absent, so the handler may
                // receive "".
                msg.obj = responseJson.optString("info");
                this.activity.handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Covers network, decoding, decryption and JSON errors alike.
            this.activity.handler.sendEmptyMessage(6);
        }
    }
}
