package com.weltevel;

/**
 * Result of DevInit.download: the currency name, the order id and the new total on success.
 */
public interface OnAddPointsListener {

    void addPointsSucceeded(String pointsName, String orderId, int totalPoints);

    void addPointsFailed(String reason);
}
