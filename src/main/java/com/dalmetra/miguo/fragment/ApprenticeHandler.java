package com.dalmetra.miguo.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * ApprenticeFragment's handler: message 1, posted by updateMoneyInfo, refreshes the
 * apprentice incomes and invite code on the main thread.
 */
class ApprenticeHandler extends Handler {
    final ApprenticeFragment fragment;

    ApprenticeHandler(ApprenticeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                fragment.refreshInfo();
                break;
            default:
                break;
        }
    }
}
