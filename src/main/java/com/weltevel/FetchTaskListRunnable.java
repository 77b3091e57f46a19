/*
 * Worker of DevInit.getTaskAdList. It requests act=tasklist with the shared parameters and sends
 * one message to the manager's handler.
 */
package com.weltevel;

import android.content.Context;
import android.os.Message;

/**
 * Fetches the sign, time and install task list on a worker thread and delivers it with codes 0
 * (failure) and 1 (list).
 */
class FetchTaskListRunnable implements Runnable {

    final AdRequestManager manager;
    final Context context;

    FetchTaskListRunnable(AdRequestManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void run() {
        manager.prepareRequest(this.context);
        Message message = manager.handler.obtainMessage();
        try {
            String params = ("act=tasklist&" + manager.commonParams() + "&output=JSON").replaceAll(" ", "%20");
            String data = HttpClient.request(ApiConfig.getServerUrl(), params);
            message.what = 1;
            // Unlike the offer list, the body is not checked for blank first, so an empty body
            // makes parseAdList throw and is reported as code 0.
            message.obj = AdRequestManager.parseAdList(this.context, data);
        } catch (Exception e) {
            // The error text is stored both as the manager's shared errorMessage and as
            // message.obj.
            manager.errorMessage = e.getMessage();
            message.what = 0;
            message.obj = manager.errorMessage;
        }
        manager.handler.sendMessage(message);
    }
}
