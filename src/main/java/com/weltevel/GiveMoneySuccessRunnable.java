/*
 * Reports the manager's totalMoney to the give-money success callback, reading the field when run,
 * not when created.
 */
package com.weltevel;

class GiveMoneySuccessRunnable implements Runnable {

    final AdRequestManager manager;

    GiveMoneySuccessRunnable(AdRequestManager adRequestManager) {
        this.manager = adRequestManager;
    }

    @Override
    public void run() {
        manager.giveMoneyListener.giveMoneySuccess(manager.totalMoney);
    }
}
