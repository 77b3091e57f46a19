/*
 * A clickable text span that, when tapped, calls AdWordsUtil.joinGroup with the qqKey and qqGroup
 * from the application's current settings, read at tap time.
 */
package com.dalmetra.miguo.activity;

import android.text.style.ClickableSpan;
import android.view.View;

import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.util.AdWordsUtil;

class JoinGroupSpan extends ClickableSpan {

    final AboutActivity activity;

    JoinGroupSpan(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        AdWordsUtil.joinGroup(this.activity.context, CashApplication.getInstance().getSettings().qqKey, CashApplication.getInstance().getSettings().qqGroup);
    }
}
