package com.weltevel;

import android.os.Handler;
import android.os.Message;

import java.util.List;

/**
 * Delivers background results to the listeners on this handler's looper thread. message.what picks
 * both the listener and the type of obj: 0/1 task list, 3/4 points, 5/6 offer list. Any other code
 * is dropped.
 */
class MessageHandler extends Handler {

    final AdRequestManager manager;

    MessageHandler(AdRequestManager adRequestManager) {
        this.manager = adRequestManager;
    }

    @Override
    public void handleMessage(Message message) {
        // obj must match its code: String for failures, List for lists and PointsResult for 3. A
        // mismatch throws ClassCastException here.
        switch (message.what) {
            case 0:
                String taskListError = (String) message.obj;
                manager.taskListListener.getAdListFailed(taskListError);
                return;
            case 1:
                List tasksList = (List) message.obj;
                manager.taskListListener.getAdListSucceeded(tasksList);
                return;

            case 3:
                PointsResult result = (PointsResult) message.obj;
                manager.addPointsListener.addPointsSucceeded(result.getPointsName(), result.getOrderId(), result.getTotalPoints());
                return;
            case 4:
                manager.addPointsListener.addPointsFailed((String) message.obj);
                return;

            case 5:
                String offerListError = (String) message.obj;
                manager.offerListListener.getAdListFailed(offerListError);
                return;
            case 6:
                List offersList = (List) message.obj;
                manager.offerListListener.getAdListSucceeded(offersList);
                return;
            default:
        }
    }
}
