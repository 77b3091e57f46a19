/*
 * Passes the manager's errorMessage to the give-money failure callback, reading the field when
 * run, not when created.
 */
package com.weltevel;

class GiveMoneyFailedRunnable implements Runnable {

    final AdRequestManager manager;

    GiveMoneyFailedRunnable(AdRequestManager adRequestManager) {
        this.manager = adRequestManager;
    }

    @Override
    public void run() {
        manager.giveMoneyListener.giveMoneyFailed(manager.errorMessage);
    }
}
