/*
 * Worker of DevInit.getTotalMoney. It requests act=total, stores the currency name and the total
 * on the shared manager, then posts a runnable to the manager's handler instead of sending a
 * message code.
 */
package com.weltevel;

import android.content.Context;

import org.json.JSONObject;

/**
 * Fetches the user's total on a worker thread: {"currency":"...","total":n}. The result is posted
 * as GetTotalMoneySuccessRunnable or GetTotalMoneyFailedRunnable.
 */
class TotalMoneyRunnable implements Runnable {

    final AdRequestManager manager;
    final Context context;

    TotalMoneyRunnable(AdRequestManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void run() {
        manager.prepareRequest(this.context);
        try {
            String params = ("act=total&" + manager.commonParams() + "&output=JSON").replaceAll(" ", "%20");
            JSONObject json = new JSONObject(HttpClient.request(ApiConfig.getServerUrl(), params));
            // Both fields are written before the post, so GetTotalMoneySuccessRunnable can read
            // them from the manager.
            manager.currencyName = json.getString("currency");
            manager.totalMoney = json.getLong("total");
            manager.handler.post(new GetTotalMoneySuccessRunnable(manager));
        } catch (Exception e) {
            // Any failure, such as a non-200 status, missing keys or bad JSON, stores its message,
            // possibly null, for the failure runnable.
            manager.errorMessage = e.getMessage();
            manager.handler.post(new GetTotalMoneyFailedRunnable(manager));
        }
    }
}
