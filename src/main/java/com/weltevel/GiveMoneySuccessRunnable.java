package com.weltevel;

class GiveMoneySuccessRunnable implements Runnable {

    final AdRequestManager presenter;

    GiveMoneySuccessRunnable(AdRequestManager adRequestManager) {
        this.presenter = adRequestManager;
    }

    @Override
    public void run() {
        // Reads totalMoney when run, not when posted, so a later update wins.
        presenter.giveMoneyListener.giveMoneySuccess(presenter.totalMoney);
    }
}
