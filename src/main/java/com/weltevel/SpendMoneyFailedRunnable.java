/*
 * Passes the manager's errorMessage to the spend-money failure callback, reading the field when
 * run, not when created.
 */
package com.weltevel;

class SpendMoneyFailedRunnable implements Runnable {

    final AdRequestManager manager;

    SpendMoneyFailedRunnable(AdRequestManager adRequestManager) {
        this.manager = adRequestManager;
    }

    @Override
    public void run() {
        manager.spendMoneyListener.spendMoneyFailed(manager.errorMessage);
    }
}
