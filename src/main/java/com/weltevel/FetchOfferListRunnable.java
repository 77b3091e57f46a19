/*
 * Fetches the offer list off the calling thread and reports it through the manager's handler. It
 * prepares the manager, builds the request parameters, asks for JSON output, escapes spaces and
 * posts the request. A non-blank body is parsed and sent as code 6; a null or blank body, or any
 * exception, is stored in errorMessage and sent as code 5.
 */
package com.weltevel;

import android.content.Context;
import android.os.Message;

class FetchOfferListRunnable implements Runnable {

    final AdRequestManager manager;
    final Context context;

    FetchOfferListRunnable(AdRequestManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void run() {

        manager.prepareRequest(this.context);
        try {
            String rawParams = manager.buildRequestParams(this.context) + "&output=JSON";
            // Only spaces are escaped, e.g. "a b&c" becomes "a%20b&c".
            String params = rawParams.replaceAll(" ", "%20");
            String data = HttpClient.request(ApiConfig.getServerUrl(), params);
            Message message = manager.handler.obtainMessage();
            // A body of only whitespace counts as empty and goes down the error path with the raw
            // body as the message.
            if ((data != null) && (!data.trim().equals(""))) {
                message.what = 6;
                message.obj = AdRequestManager.parseAdList(this.context, data);
                manager.handler.sendMessage(message);
            } else {
                manager.errorMessage = data;
                message.what = 5;
                message.obj = manager.errorMessage;
                manager.handler.sendMessage(message);
            }
        } catch (Exception e) {
            Message message = manager.handler.obtainMessage();
            manager.errorMessage = e.getMessage();
            message.what = 5;
            message.obj = manager.errorMessage;
            manager.handler.sendMessage(message);
        }
    }

}
