package com.weltevel;

class GetTotalMoneySuccessRunnable implements Runnable {

    final AdRequestManager presenter;

    GetTotalMoneySuccessRunnable(AdRequestManager adRequestManager) {
        this.presenter = adRequestManager;
    }

    @Override
    public void run() {
        // Both currencyName and totalMoney are read when run, not when posted.
        presenter.totalMoneyListener.getTotalMoneySuccessed(presenter.currencyName, presenter.totalMoney);
    }
}
