package com.weltevel;

class SpendMoneySuccessRunnable implements Runnable {

    final AdRequestManager presenter;

    SpendMoneySuccessRunnable(AdRequestManager adRequestManager) {
        this.presenter = adRequestManager;
    }

    @Override
    public void run() {
        // Reads totalMoney when run, not when posted, so a later update wins.
        presenter.spendMoneyListener.spendMoneySuccess(presenter.totalMoney);
    }
}
