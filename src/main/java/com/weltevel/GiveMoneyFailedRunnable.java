package com.weltevel;

class GiveMoneyFailedRunnable implements Runnable {

    final AdRequestManager presenter;

    GiveMoneyFailedRunnable(AdRequestManager adRequestManager) {
        this.presenter = adRequestManager;
    }

    @Override
    public void run() {
        // Reads errorMessage when run, not when posted, so a later failure can overwrite it first.
        presenter.giveMoneyListener.giveMoneyFailed(presenter.errorMessage);
    }
}
