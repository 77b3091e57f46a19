/*
 * Reports the manager's totalMoney to the spend-money success callback, reading the field when
 * run, not when created.
 */
package com.weltevel;

class SpendMoneySuccessRunnable implements Runnable {

    final AdRequestManager manager;

    SpendMoneySuccessRunnable(AdRequestManager adRequestManager) {
        this.manager = adRequestManager;
    }

    @Override
    public void run() {
        manager.spendMoneyListener.spendMoneySuccess(manager.totalMoney);
    }
}
