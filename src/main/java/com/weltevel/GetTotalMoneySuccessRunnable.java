/*
 * Reports the manager's currency name and total to the total-money listener, reading both fields
 * when run, not when created.
 */
package com.weltevel;

class GetTotalMoneySuccessRunnable implements Runnable {

    final AdRequestManager manager;

    GetTotalMoneySuccessRunnable(AdRequestManager adRequestManager) {
        this.manager = adRequestManager;
    }

    @Override
    public void run() {
        manager.totalMoneyListener.getTotalMoneySuccessed(manager.currencyName, manager.totalMoney);
    }
}
