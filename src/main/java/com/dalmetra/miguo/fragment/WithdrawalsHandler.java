package com.dalmetra.miguo.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * WithdrawalsFragment's handler: message 1, posted by updateMoneyInfo, refreshes the
 * income figures on the main thread.
 */
class WithdrawalsHandler extends Handler {
    final WithdrawalsFragment fragment;

    WithdrawalsHandler(WithdrawalsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                fragment.refreshIncome();
                break;
            default:
                break;
        }
    }
}
