/*
 * Handler owned by TaskStarter that shows a toast with the String in msg.obj when what is 1 and
 * ignores every other code. TaskRunner sends its messages here from its worker thread.
 */
package com.dalmetra.miguo.task;

import android.os.Handler;
import android.os.Message;

import com.dalmetra.miguo.util.ToastUtil;

class TaskMessageHandler extends Handler {

    final TaskStarter owner;

    TaskMessageHandler(TaskStarter taskStarter) {
        this.owner = taskStarter;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                // context is set by TaskStarter.startTask. If it is still null, the toast is
                // skipped.
                if (owner.context != null) {
                    ToastUtil.show(owner.context, (String) msg.obj);
                }
                break;
            default:
                break;
        }
    }
}
