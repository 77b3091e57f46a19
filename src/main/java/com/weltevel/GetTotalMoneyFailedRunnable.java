/*
 * Passes the manager's errorMessage to the total-money failure callback, reading the field when
 * run, not when created.
 */
package com.weltevel;

class GetTotalMoneyFailedRunnable implements Runnable {

    final AdRequestManager manager;

    GetTotalMoneyFailedRunnable(AdRequestManager adRequestManager) {
        this.manager = adRequestManager;
    }

    @Override
    public void run() {
        manager.totalMoneyListener.getTotalMoneyFailed(manager.errorMessage);
    }
}
