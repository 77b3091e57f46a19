package com.weltevel;

import android.content.Context;

/**
 * Entry of the ad SDK. initGoogleContext must be called first, on the thread whose looper is to
 * receive the results (the main thread); each other call runs its request on a new thread.
 */
public class DevInit {

    static AdRequestManager manager;

    public static void initGoogleContext(Context context, String appId, String channel) {
        manager = new AdRequestManager(appId, channel);
    }

    public static void setCurrentUserID(Context context, String userId) {
        manager.userId = userId;
    }

    /** Offer list from index start, at most count entries. */
    public static void getList(Context context, int start, int count, GetAdListListener listener) {
        manager.offerListListener = listener;
        manager.listStart = start;
        manager.listCount = count;
        new Thread(new FetchOfferListRunnable(manager, context)).start();
    }

    /** Sign, time and install tasks. */
    public static void getTaskAdList(Context context, GetAdListListener listener) {
        manager.taskListListener = listener;
        new Thread(new FetchTaskListRunnable(manager, context)).start();
    }

    public static void getTotalMoney(Context context, GetTotalMoneyListener listener) {
        manager.totalMoneyListener = listener;
        new Thread(new TotalMoneyRunnable(manager, context)).start();
    }

    /** Reports the offer or task adId of the given type as downloaded; the server credits it. */
    public static void download(Context context, String adId, AdType adType, OnAddPointsListener listener) {
        manager.addPointsListener = listener;
        new Thread(new AddPointsRunnable(manager, context, adId, adType)).start();
    }
}
