/*
 * Callback for the balance refresh after a withdrawal. Success and failure both send message 3, so
 * the screen updates and closes either way.
 */
package com.dalmetra.miguo.activity;

import com.dalmetra.miguo.api.TaskManager;

class WithdrawalBalanceCallback implements  TaskManager.MoneyCallback {
    final RequestWithdrawalsHandler handler;
    WithdrawalBalanceCallback(RequestWithdrawalsHandler pHandler) {
        this.handler = pHandler;
    }
    @Override
    public void onSuccess() {
        handler.activity.handler.sendEmptyMessage(3);
    }

    @Override
    public void onFailure() {
        handler.activity.handler.sendEmptyMessage(3);
    }
}
