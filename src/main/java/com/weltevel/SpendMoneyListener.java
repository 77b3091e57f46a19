package com.weltevel;

/**
 * Listener type of AdRequestManager.spendMoneyListener (SpendMoneySuccessRunnable /
 * SpendMoneyFailedRunnable).
 */
interface SpendMoneyListener {

    void spendMoneySuccess(long totalMoney);

    void spendMoneyFailed(String reason);
}
