/*
 * Handles the server's answer to starting a task. On success it saves a new task row in state 7,
 * built from the activity's advert and stamped with the current time, then sends message 1. On
 * failure it forwards the server's text in message 2.
 */
package com.dalmetra.miguo.activity;

import android.os.Message;

import com.dalmetra.miguo.api.TaskManager;
import com.dalmetra.miguo.database.TaskDatabase;
import com.dalmetra.miguo.model.TaskInfo;

class TaskStartCallback implements TaskManager.StringCallback {

    final HtmlTaskDetailsActivity activity;

    TaskStartCallback(HtmlTaskDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.id = this.activity.advertInfo.ad_id;
        taskInfo.state = 7;
        taskInfo.name = this.activity.advertInfo.ad_name;
        taskInfo.packageName = this.activity.advertInfo.ad_packname;
        taskInfo.tips = this.activity.advertInfo.ad_adwords;
        taskInfo.finishTime = 0;
        taskInfo.taskTime = this.activity.advertInfo.ad_task_time;
        taskInfo.adType = this.activity.advertInfo.ad_op_type;
        // startTime is in milliseconds from the device clock.
        taskInfo.startTime = System.currentTimeMillis();
        // An advert with no task time gets 60 * 1000 = 60000 instead of 0.
        if (taskInfo.taskTime == 0) {
            taskInfo.taskTime = 60 * 1000;
        }
        // Saved before message 1 is sent, so the handler's reaction sees the stored row.
        TaskDatabase.saveAdTask(this.activity.context, taskInfo);
        this.activity.handler.sendEmptyMessage(1);
    }

    @Override
    public void onFailure(String res) {
        Message message = new Message();
        message.what = 2;
        message.obj = res;
        this.activity.handler.sendMessage(message);
    }
}
