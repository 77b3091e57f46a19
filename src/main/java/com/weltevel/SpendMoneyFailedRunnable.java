package com.weltevel;

class SpendMoneyFailedRunnable implements Runnable {

    final AdRequestManager presenter;

    SpendMoneyFailedRunnable(AdRequestManager adRequestManager) {
        this.presenter = adRequestManager;
    }

    @Override
    public void run() {
        // Reads errorMessage when run, not when posted, so a later failure can overwrite it first.
        presenter.spendMoneyListener.spendMoneyFailed(presenter.errorMessage);
    }
}
