package com.dalmetra.miguo.activity;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The "(如何关闭?)" link of AdDianLeTaskDetailActivity's game guide. It
 * opens the guide's help link in HelpActivity.
 */
class HelpLinkSpan extends ClickableSpan {

    final AdDianLeTaskDetailActivity activity;

    HelpLinkSpan(AdDianLeTaskDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(activity.mContext, HelpActivity.class);
        intent.putExtra("title", "如何关闭?");
        intent.putExtra("url", "http://www.baidu.com");
        activity.startActivity(intent);
    }
}
