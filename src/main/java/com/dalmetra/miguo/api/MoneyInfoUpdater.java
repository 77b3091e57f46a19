/*
 * Runnable that fetches the user's money summary and copies it into the shared application
 * settings. The common params are encrypted with EncryptUtil and URL-encoded into the info query
 * parameter. The reply is URL-decoded, decrypted and parsed as JSON. Income figures, the ID card
 * and the withdrawal accounts are written into the settings object, which is stored back before
 * the callback reports success. TaskManager.updateMoneyInfo runs it on a new thread, so the
 * callback also runs on that thread.
 */
package com.dalmetra.miguo.api;

import android.content.Context;
import android.text.TextUtils;

import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.model.AppConfig;
import com.dalmetra.miguo.model.SimpleItem;
import com.dalmetra.miguo.net.HttpClient;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.EncryptUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class MoneyInfoUpdater implements Runnable {
    private final Context context;
    /**
     * May be null; every callback call below is guarded.
     */
    private final TaskManager.MoneyCallback callback;

    MoneyInfoUpdater(Context context, TaskManager.MoneyCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        String url = "http://api.198pai.com/api2/moeny_summary?info=";
        // If building the query throws, the exception is only logged and the request goes out with
        // the bare prefix.
        try {
            JSONObject json = CommonParams.buildCommonParams(context);

            String info = json.toString();
            String encryptedInfo = EncryptUtil.encrypt(info);

            String encodeInfo = URLEncoder.encode(encryptedInfo, "utf-8");
            url = url + encodeInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.info("updateMoneyInfo url", url);

        if (url != null) {
            try {
                HttpClient client = HttpClient.createDefault();
                String content = client.get(context, url);
                if (!TextUtils.isEmpty(content)) {
                    DebugLog.info("updateMoneyInfo onResponse", content);
                    // URLDecoder解码
                    content = URLDecoder.decode(content, "utf-8");
                    // The reply is undone in reverse of the request's order: URL-decode first,
                    // then decrypt.
                    JSONObject json = new JSONObject(EncryptUtil.decrypt(content));

                    DebugLog.info("updateMoneyInfo onResponse", json.toString());

                    AppConfig config = CashApplication.getInstance().getSettings();
                    // optDouble returns NaN for a missing key, so an absent figure overwrites the
                    // stored value with NaN instead of keeping it.
                    config.availableIncome = json.optDouble("current_price");
                    config.cashedIncome = json.optDouble("cashed_price");
                    config.totalIncome = json.optDouble("total_price");
                    config.lastCashed = json.optDouble("last_cashed");
                    config.lastIncome = json.optDouble("last_income");

                    // Unlike the income figures, id_card is replaced only when the key is present.
                    if (json.has("id_card")) {
                        config.idCard = json.optString("id_card");
                    }

                    // A missing or empty array leaves the stored withdrawAccounts untouched; a
                    // non-empty one replaces the whole list.
                    JSONArray array = json.optJSONArray("withdraw_account");
                    if (array != null && array.length() > 0) {
                        ArrayList<SimpleItem> items = new ArrayList<SimpleItem>();
                        JSONObject item = null;
                        for (int i = 0; i < array.length(); i++) {
                            item = array.optJSONObject(i);
                            int type = item.optInt("type");
                            // Type 1 and type 2 entries also fill the two dedicated account
                            // fields. If several entries share a type, the last one wins. Every
                            // entry, whatever its type, is added to the generic list.
                            if (type == 1) {
                                config.wechatAccount.value = item.optString("account");
                            } else if (type == 2) {
                                config.alipayAccount.first = item.optString("account");
                                config.alipayAccount.second = item.optString("account_name");
                            }

                            SimpleItem simpleItem = new SimpleItem();
                            simpleItem.type = type;
                            simpleItem.account = item.optString("account");
                            simpleItem.accountName = item.optString("account_name");
                            items.add(simpleItem);
                        }

                        config.withdrawAccounts = items;
                    }

                    // The modified settings object is stored back through setSettings before
                    // onSuccess runs, so a callback that reads the settings sees the new values.
                    CashApplication.getInstance().setSettings(config);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    // An empty body counts as failure. A non-200 status, or a decode, decrypt or
                    // parse error, reaches the catch below and also reports failure.
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailure();
                }
            }
        }
    }
}
