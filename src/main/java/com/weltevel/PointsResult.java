/*
 * Immutable value that AddPointsRunnable passes as message.obj with code 3. It holds the points
 * name, the order id and the new total read from the server's JSON.
 */
package com.weltevel;

/**
 * Answer of a credited download, delivered with message code 3.
 */
class PointsResult {

    private final String pointsName;
    private final String orderId;
    private final int totalPoints;

    PointsResult(String pointsName, String orderId, int totalPoints) {
        this.pointsName = pointsName;
        this.orderId = orderId;
        this.totalPoints = totalPoints;
    }

    String getPointsName() {
        return pointsName;
    }

    String getOrderId() {
        return orderId;
    }

    int getTotalPoints() {
        return totalPoints;
    }
}
