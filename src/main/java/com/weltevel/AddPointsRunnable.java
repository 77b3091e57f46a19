/*
 * Worker of DevInit.download. It builds the act=download request from the shared parameters, the
 * ad id and the AdType name. It then sends exactly one message to the manager's handler.
 */
package com.weltevel;

import android.content.Context;
import android.os.Message;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Reports a downloaded offer or task on a worker thread and delivers the credit with codes 3
 * (PointsResult from {"points_name":"...","order_id":"...","total":n}) and 4 (failure).
 */
class AddPointsRunnable implements Runnable {

    final AdRequestManager manager;
    final Context context;
    final String adId;
    final AdType adType;

    AddPointsRunnable(AdRequestManager manager, Context context, String adId, AdType adType) {
        this.manager = manager;
        this.context = context;
        this.adId = adId;
        this.adType = adType;
    }

    @Override
    public void run() {
        manager.prepareRequest(this.context);
        Message message = manager.handler.obtainMessage();
        try {
            // Only adId is URL-encoded, which turns its spaces into '+'. The replaceAll then turns
            // any spaces left, such as those in commonParams values, into %20.
            String params = ("act=download&" + manager.commonParams() + "&ad_id=" + URLEncoder.encode(adId, "UTF-8")
                    + "&ad_type=" + adType.name() + "&output=JSON").replaceAll(" ", "%20");
            JSONObject json = new JSONObject(HttpClient.request(ApiConfig.getServerUrl(), params));
            message.what = 3;
            message.obj = new PointsResult(json.getString("points_name"), json.getString("order_id"), json.getInt("total"));
        } catch (Exception e) {
            // Any exception lands here as code 4: a missing JSON key, bad JSON, or a non-200
            // status whose error body becomes the message. The message may be null.
            manager.errorMessage = e.getMessage();
            message.what = 4;
            message.obj = manager.errorMessage;
        }
        manager.handler.sendMessage(message);
    }
}
