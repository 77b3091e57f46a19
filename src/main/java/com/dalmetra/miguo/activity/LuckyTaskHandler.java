/*
 * Applies the result of a lucky-task token request. Message 1 carries the token in msg.obj and
 * loads the page built from it into the web view. Message 2 carries optional error text and shows
 * it instead. Each path reports a token success or error event tagged with the advert's name.
 */
package com.dalmetra.miguo.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.EventReporter;

class LuckyTaskHandler extends Handler {

    final LuckyTaskActivity activity;

    LuckyTaskHandler(LuckyTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                String token = (String) msg.obj;
                this.activity.progressBar.setVisibility(View.GONE);
                this.activity.errorText.setVisibility(View.GONE);
                // The token is folded into the page address here; msg.obj must be a String.
                final String completeUrl = this.activity.buildCompleteUrl(token);
                DebugLog.info("locky url", completeUrl);
                this.activity.webView.loadUrl(completeUrl);
                this.activity.webView.setVisibility(View.VISIBLE);
                EventReporter.reportEvent(this.activity.context, EventReporter.eventLuckyTask,
                        EventReporter.getTokenSucceed, this.activity.advertInfo.ad_name);
                break;
            case 2:
                EventReporter.reportEvent(this.activity.context, EventReporter.eventLuckyTask,
                        EventReporter.getTokenError, this.activity.advertInfo.ad_name);
                this.activity.progressBar.setVisibility(View.GONE);
                this.activity.errorText.setVisibility(View.VISIBLE);
                String result = (String) msg.obj;
                // Null or empty text falls back to the default request-error string; otherwise the
                // server's text is shown as is.
                if (TextUtils.isEmpty(result)) {
                    this.activity.errorText.setText(R.string.lucky_task_request_error);
                } else {
                    this.activity.errorText.setText(result);
                }
                break;
            default:
                break;
        }
    }
}
