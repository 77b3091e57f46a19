/*
 * Receives the Dianle total requested by loadTotalMoney and compares it with the stored dl_score.
 * A new value is saved first, then the activity refreshes its ad list and the task page reloads
 * Dianjoy offers. Failures are ignored.
 */
package com.dalmetra.miguo;

import com.weltevel.GetTotalMoneyListener;
import com.dalmetra.miguo.util.CounterStore;
import com.dalmetra.miguo.util.DebugLog;

class TotalMoneyListenerImpl implements GetTotalMoneyListener {

    final MainActivity activity;

    TotalMoneyListenerImpl(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void getTotalMoneySuccessed(String result, long totalMoney) {
        DebugLog.info("checkDLScore", totalMoney);
        if (CounterStore.getLong(this.activity.context, "dl_score") != totalMoney) {

            CounterStore.putLong(this.activity.context, "dl_score", totalMoney);
            this.activity.refreshAdList();
            this.activity.taskFragment.loadDianjoyOffers();
        }
    }

    @Override
    public void getTotalMoneyFailed(String status) {
    }
}
