package com.dalmetra.miguo;

import com.dalmetra.miguo.api.TaskManager;

/**
 * Redraws withdrawal money info after a successful update. Failure is ignored.
 */
class AdListCallback implements TaskManager.MoneyCallback {

    final MainActivity activity;

    AdListCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        this.activity.withdrawalsFragment.updateMoneyInfo();
    }

    @Override
    public void onFailure() {
    }
}
