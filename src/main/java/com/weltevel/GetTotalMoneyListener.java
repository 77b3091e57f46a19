package com.weltevel;

/**
 * Result of DevInit.getTotalMoney: the currency name and the user's total.
 */
public interface GetTotalMoneyListener {

    void getTotalMoneySuccessed(String currencyName, long totalMoney);

    void getTotalMoneyFailed(String reason);
}
