package com.weltevel;

import java.util.List;

/**
 * Receives an offer or task list on the looper of the thread that called DevInit.initGoogleContext.
 * Items are HashMaps keyed by the field names of the server's JSON.
 */
public interface GetAdListListener {

    void getAdListSucceeded(List list);

    void getAdListFailed(String reason);
}
