/*
 * Times how long a target app stays in the foreground and credits the task once the required time
 * is passed. It first sends the task tips as a toast, waits 5 seconds, then polls
 * getTopProcessState every 2 seconds. Time adds up only while the target is on top and is saved to
 * TaskDatabase on each such poll. If this app comes back to the front the run ends unfinished, and
 * if any other app is in front the clock pauses. On completion it commits state 6 through
 * TaskManager, updates local state and score, and refreshes money info.
 */
package com.dalmetra.miguo.task;

import android.content.Context;
import android.os.Message;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.api.TaskManager;
import com.dalmetra.miguo.database.TaskDatabase;
import com.dalmetra.miguo.model.TaskInfo;
import com.dalmetra.miguo.util.CounterStore;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.EventReporter;

import java.util.Calendar;

class TaskRunner implements Runnable {

    final TaskStarter owner;
    private final TaskInfo taskInfo;
    private final Context context;


    TaskRunner(TaskStarter owner, TaskInfo taskInfo, Context context) {
        this.owner = owner;
        this.taskInfo = taskInfo;
        this.context = context;
    }

    @Override
    public void run() {
        // The tips toast goes through the owner's handler instead of being shown from this worker
        // thread.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = taskInfo.tips;
        owner.handler.sendMessage(msg);

        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        long targetTime = taskInfo.taskTime;
        // finishTime holds time already accumulated, so timing resumes from that value rather than
        // from zero.
        long elapsedTime = taskInfo.finishTime;
        // Marks the start of the span being counted. Each poll adds only the time from this mark
        // to now.
        long lastTaskTime = System.currentTimeMillis();
        // Set to 1 after a pause toast and back to 0 once the target is on top again, so a long
        // pause shows its message once rather than every 2 seconds.
        int pauseToastState = 0;
        long currentTaskTime = 0;
        while (true) {
            int status = owner.getTopProcessState(context, taskInfo.packageName);
            if (status == TaskStarter.STATE_TARGET_TOP) {
                DebugLog.info("startTask", "任务进行中: " + elapsedTime);
                currentTaskTime = System.currentTimeMillis();
                // Example: with a target of 60000 ms, resuming from 55000, and about 2000 added
                // per poll, the totals go 57000, 59000, 61000, so the third poll finishes the
                // task.
                long addTaskTime = currentTaskTime - lastTaskTime;
                lastTaskTime = currentTaskTime;
                elapsedTime = elapsedTime + addTaskTime;
                // The check is strictly greater, so a total exactly equal to the target needs one
                // more poll. adType 3 returns without recording anything, and startTask never
                // creates a runner for that type anyway.
                if (elapsedTime > targetTime) {
                    // 完成任务
                    if (taskInfo.adType != 3) {
                        DebugLog.info("startTask", "完成任务");
                        taskInfo.state = 6;
                        // Local state, score and the sign or finish records change only when the
                        // commit succeeds. A failed commit still ends the loop, and finishTime
                        // keeps the value saved on the previous poll.
                        if (TaskManager.commitTaskState(context, taskInfo)) {
                            taskInfo.finishTime = elapsedTime;
                            // 修改本地task的state为完成
                            TaskDatabase.updateStateByPackage(context,
                                    taskInfo.packageName, 6);
                            // 添加分数
                            long score = CounterStore.getLong(context,
                                    "me_score");
                            // me_score goes up by exactly one per finished task, whatever the
                            // task's points are.
                            CounterStore.putLong(context, "me_score",
                                    ++score);
                            // Type 2 saves the day of month with signCount reset to 0 and
                            // signMaxCount 5. Other types report a finish event instead.
                            if (taskInfo.adType == 2) {
                                int day = Calendar.getInstance().get(
                                        Calendar.DAY_OF_MONTH);
                                taskInfo.signDay = day;
                                taskInfo.signCount = 0;
                                taskInfo.signMaxCount = 5;
                                TaskDatabase.saveSignTask(context, taskInfo);
                            } else {
                                EventReporter.reportEvent(context,
                                        EventReporter.eventApkTask,
                                        EventReporter.taskFinish, taskInfo.id);
                            }

                            TaskManager.updateMoneyInfo(context, null);
                        }
                    }
                    return;
                } else {
                    // Saving on every poll keeps the time accumulated so far in the database if
                    // the run stops early.
                    taskInfo.finishTime = elapsedTime;
                    // 记录任务时间
                    TaskDatabase.updateAdTaskFinish(context,
                            taskInfo);
                    // Having the target on top again allows the pause toast to show the next time
                    // a pause happens.
                    pauseToastState = 0;
                }

            } else if (status == TaskStarter.STATE_SELF_TOP) {
                // This app in front ends the run. The unfinished toast is skipped if a pause toast
                // was already shown.
                DebugLog.info("startTask", "未完成任务: " + elapsedTime);
                // 未完成任务
                taskInfo.finishTime = elapsedTime;
                TaskDatabase.updateAdTaskFinish(context,
                        taskInfo);

                if (pauseToastState == 0) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = context
                            .getString(R.string.task_unfinish);
                    owner.handler.sendMessage(message);
                }
                return;
            } else {
                // Neither app is on top, so lastTaskTime moves to now and the time away is never
                // counted. The first pause in a row also waits an extra 3 seconds.
                DebugLog.info("startTask", "任务暂停: " + elapsedTime);
                if (pauseToastState == 0) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = context
                            .getString(R.string.task_unfinish);
                    owner.handler.sendMessage(message);
                    try {
                        pauseToastState = 1;
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                currentTaskTime = System.currentTimeMillis();
                lastTaskTime = currentTaskTime;
            }
            try {
                // This is the poll interval. An interrupt is only logged, so the loop keeps
                // running until one of the returns above.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
}
