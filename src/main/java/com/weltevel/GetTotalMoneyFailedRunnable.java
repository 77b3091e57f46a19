package com.weltevel;

class GetTotalMoneyFailedRunnable implements Runnable {

    final AdRequestManager presenter;

    GetTotalMoneyFailedRunnable(AdRequestManager adRequestManager) {
        this.presenter = adRequestManager;
    }

    @Override
    public void run() {
        // Reads errorMessage when run, not when posted, so a later failure can overwrite it first.
        presenter.totalMoneyListener.getTotalMoneyFailed(presenter.errorMessage);
    }
}
