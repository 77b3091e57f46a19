package com.weltevel;

/**
 * Listener type of AdRequestManager.giveMoneyListener (GiveMoneySuccessRunnable /
 * GiveMoneyFailedRunnable).
 */
interface GiveMoneyListener {

    void giveMoneySuccess(long totalMoney);

    void giveMoneyFailed(String reason);
}
