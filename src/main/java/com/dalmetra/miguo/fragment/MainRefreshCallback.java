/*
 * Callback for the money refresh after a successful bind: on success it asks the fragment's
 * MainActivity to refresh withdrawals, and it ignores failures.
 */
package com.dalmetra.miguo.fragment;

import com.dalmetra.miguo.api.TaskManager;

class MainRefreshCallback implements TaskManager.MoneyCallback {
    final MeMessageHandler handler;

    MainRefreshCallback(MeMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess() {
        handler.fragment.mainActivity.refreshWithdrawals();
    }

    @Override
    public void onFailure() {
    }
}
