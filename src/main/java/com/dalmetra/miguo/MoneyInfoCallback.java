/*
 * Ends refreshAdList's money update by redrawing the withdrawals page on success; on failure
 * nothing is redrawn.
 */
package com.dalmetra.miguo;

import com.dalmetra.miguo.api.TaskManager;

class MoneyInfoCallback implements TaskManager.MoneyCallback {

    final MainActivity activity;

    MoneyInfoCallback(MainActivity activity) {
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
