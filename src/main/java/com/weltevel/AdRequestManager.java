package com.weltevel;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * State shared by DevInit and its worker runnables: the settings sent with every request, the
 * listener of each operation and the last results. Results reach the listeners through handler,
 * on the looper of the thread that created this manager.
 */
class AdRequestManager {

    final MessageHandler handler;
    final HttpClient httpClient = new HttpClient();

    final String appId;
    final String channel;
    String userId;
    String packageName;

    // paging of the offer list request (getList)
    int listStart;
    int listCount;

    String errorMessage;
    String currencyName;
    long totalMoney;

    GetAdListListener taskListListener;
    GetAdListListener offerListListener;
    OnAddPointsListener addPointsListener;
    GetTotalMoneyListener totalMoneyListener;
    GiveMoneyListener giveMoneyListener;
    SpendMoneyListener spendMoneyListener;

    AdRequestManager(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
        this.handler = new MessageHandler(this);
    }

    void prepareRequest(Context context) {
        packageName = context.getPackageName();
    }

    /** Parameters of the offer list request. */
    String buildRequestParams(Context context) {
        return "act=list&" + commonParams() + "&start=" + listStart + "&count=" + listCount;
    }

    /** Parameters sent with every request. */
    String commonParams() {
        return "app_id=" + appId + "&channel=" + channel + "&user_id=" + userId + "&pkg=" + packageName;
    }

    /**
     * Reads {"list":[{...}, ...]} into a list of HashMaps holding each object's fields as they
     * are: strings as String, whole numbers as Integer.
     */
    static List parseAdList(Context context, String data) throws Exception {
        JSONArray array = new JSONObject(data).getJSONArray("list");
        List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            HashMap map = new HashMap();
            Iterator keys = object.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                map.put(key, object.get(key));
            }
            list.add(map);
        }
        return list;
    }
}
