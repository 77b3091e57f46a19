package com.dalmetra.miguo.activity;

import android.view.View;

/**
 * Retry puts the views back into the loading state and calls requestToken again.
 */
class LuckyTaskRetryListener implements View.OnClickListener {

    final LuckyTaskActivity activity;

    LuckyTaskRetryListener(LuckyTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.progressBar.setVisibility(View.VISIBLE);
        this.activity.webView.setVisibility(View.GONE);
        this.activity.errorText.setVisibility(View.GONE);
        this.activity.requestToken();
    }
}
