/*
 * Fetches the account record for an open id. On a 200 response it fills the application-wide
 * AppConfig with profile, share, income, withdraw-account and group settings, marks it logged in
 * and passes it to setSettings. It then starts follow-up fetches: sdk sort, apprentice info, sign
 * detail and checked task state. No handler message is sent from here on success. A failure
 * reaches the login handler as message 5 with the server's info text, or as message 0. Either is
 * held back until at least 2000 ms after the activity's startTime.
 */
package com.dalmetra.miguo.activity;

import android.os.Message;
import android.text.TextUtils;

import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.api.TaskManager;
import com.dalmetra.miguo.model.AppConfig;
import com.dalmetra.miguo.model.DataHolder;
import com.dalmetra.miguo.model.SimpleItem;
import com.dalmetra.miguo.model.StringPair;
import com.dalmetra.miguo.net.HttpClient;
import com.dalmetra.miguo.util.CounterStore;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.EncryptUtil;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class UserLoginRunnable implements Runnable {

    final LoginActivity activity;

    private final String openId;

    UserLoginRunnable(LoginActivity activity, final String openId) {
        this.activity = activity;
        this.openId = openId;
    }

    @Override
    public void run() {
        // A null URL skips everything below, so no handler message is sent.
        String url = this.activity.buildUserInfoUrl(this.openId);
        DebugLog.info("userLogin url", url);
        if (url != null) {
            try {
                HttpClient client = HttpClient.createDefault();
                String response = client.get(this.activity.context, url);
                if (!TextUtils.isEmpty(response)) {
                    DebugLog.info("userLogin onResponse", response);
                    response = URLDecoder.decode(response, "utf-8");
                    JSONObject responseJson = new JSONObject(EncryptUtil.decrypt(response));
                    DebugLog.info("userLogin onResponse", responseJson.toString());
                    if (responseJson != null) {
                        // optInt reads a missing code as 0, which falls through to the failure
                        // branches.
                        if (responseJson.optInt("code") == 200) {
                            // Fields are written onto the object getSettings returned, which is
                            // handed back to setSettings at the end.
                            AppConfig settingInfo = CashApplication.getInstance().getSettings();
                            settingInfo.qrCodeUrl = responseJson.optString("info");
                            // userinfo, shareinfo and money are used without null checks. A 200
                            // response missing one of them ends in the catch block with message 0,
                            // but the fields written before that point stay on settingInfo.
                            JSONObject userInfo = responseJson.optJSONObject("userinfo");
                            settingInfo.userId = userInfo.optString("id");
                            settingInfo.userIdInt = userInfo.optString("id_num");
                            settingInfo.inviteCode = userInfo.optString("appren");
                            settingInfo.userName = userInfo.optString("name");
                            settingInfo.phone = userInfo.optString("phone");
                            settingInfo.avatarUrl = userInfo.optString("face");
                            if (userInfo.has("register_time")) {
                                // Server seconds become milliseconds. When the key is absent, the
                                // stored reg_time is left as it was, for example the local time
                                // written at registration.
                                CounterStore.put(this.activity.context, "reg_time",
                                        userInfo.optLong("register_time") * 1000);
                            }
                            JSONObject shareInfo = responseJson.optJSONObject("shareinfo");
                            settingInfo.shareTitle = shareInfo.optString("title");
                            settingInfo.shareDesc = shareInfo.optString("desc");
                            settingInfo.shareImageUrl = shareInfo.optString("img");
                            settingInfo.shareLink = shareInfo.optString("url");
                            JSONObject scoreInfo = responseJson.optJSONObject("money");
                            // optDouble yields NaN for a missing amount.
                            settingInfo.availableIncome = scoreInfo.optDouble("current_price");
                            settingInfo.cashedIncome = scoreInfo.optDouble("cashed_price");
                            settingInfo.totalIncome = scoreInfo.optDouble("total_price");
                            settingInfo.lastCashed = scoreInfo.optDouble("last_cashed");
                            settingInfo.lastIncome = scoreInfo.optDouble("last_income");
                            settingInfo.idCard = scoreInfo.optString("id_card");
                            settingInfo.bindingAlipay = scoreInfo.optInt("binding_alipay");
                            // Each withdraw_account entry is inspected by type. Type 1 fills the
                            // wechat holder's value, and type 2 fills the alipay pair with account
                            // and account name. Every entry, of any type, is also appended to
                            // withdrawAccounts. For example, [{type:2, account:"a",
                            // account_name:"b"}] gives alipayAccount ("a", "b") and one
                            // SimpleItem.
                            JSONArray alipayMsgInfo = scoreInfo.optJSONArray("withdraw_account");
                            if (alipayMsgInfo != null && alipayMsgInfo.length() > 0) {
                                ArrayList<SimpleItem> infoList = new ArrayList<SimpleItem>();
                                for (int i = 0; i < alipayMsgInfo.length(); i++) {
                                    JSONObject info = alipayMsgInfo.optJSONObject(i);
                                    int type = info.optInt("type");
                                    if (type == 1) {
                                        // Writes into the existing holder object and assigns the
                                        // same reference back.
                                        DataHolder holder = settingInfo.wechatAccount;
                                        holder.value = info.optString("account");
                                        settingInfo.wechatAccount = holder;
                                    } else if (type == 2) {
                                        StringPair pair = settingInfo.alipayAccount;
                                        pair.first = info.optString("account");
                                        pair.second = info.optString("account_name");
                                        settingInfo.alipayAccount = pair;
                                    }
                                    SimpleItem msgInfo = new SimpleItem();
                                    msgInfo.type = type;
                                    msgInfo.account = info.optString("account");
                                    msgInfo.accountName = info.optString("account_name");
                                    infoList.add(msgInfo);
                                }
                                // Replaced only for a non-empty array, so an empty or missing
                                // array keeps the earlier list.
                                settingInfo.withdrawAccounts = infoList;
                            }
                            settingInfo.loggedIn = true;
                            settingInfo.qqGroup = responseJson.optString("qq_group");
                            // qq_key is overwritten only when present, unlike qq_group, which
                            // becomes "" when missing.
                            if (responseJson.has("qq_key")) {
                                settingInfo.qqKey = responseJson.optString("qq_key");
                            }
                            settingInfo.shareQrCodeUrl = responseJson.optString("qrcode");
                            CashApplication.getInstance().setSettings(settingInfo);

                            // These start only after setSettings has received the filled object.
                            this.activity.fetchSdkSort();

                            this.activity.fetchApprenInfo();
                            this.activity.fetchSignDetail();
                            TaskManager.updateCheckTaskState(this.activity.context);
                        } else if (responseJson.has("info")) {
                            String info = responseJson.optString("info");
                            Message message = new Message();
                            message.what = 5;
                            message.obj = info;
                            long nowTime = System.currentTimeMillis();
                            // Elapsed time decides the delay. Started 500 ms ago gives a delay of
                            // 2000 - 500 = 1500 ms, so the toast appears no sooner than two
                            // seconds after start. More than 2000 ms elapsed sends it at once.
                            if (nowTime - this.activity.startTime > 2000) {
                                this.activity.handler.sendMessage(message);
                            } else {
                                this.activity.handler.sendMessageDelayed(message, 2000 - (nowTime - this.activity.startTime));
                            }
                        } else {
                            // A non-200 response without info gets the same two-second floor as
                            // message 0.
                            long nowTime = System.currentTimeMillis();
                            if (nowTime - this.activity.startTime > 2000) {
                                this.activity.handler.sendEmptyMessage(0); // 加载错误
                            } else {
                                this.activity.handler.sendEmptyMessageDelayed(0, 2000 - (nowTime - this.activity.startTime));
                            }
                        }
                    }
                } else {
                    // An empty body is a load error, subject to the same two-second floor.
                    long nowTime = System.currentTimeMillis();
                    if (nowTime - this.activity.startTime > 2000) {
                        this.activity.handler.sendEmptyMessage(0); // 加载错误
                    } else {
                        this.activity.handler.sendEmptyMessageDelayed(0, 2000 - (nowTime - this.activity.startTime));
                    }
                }
            } catch (Exception e) {
                // Network, decoding, decryption, JSON or missing nested-object errors all end
                // here.
                e.printStackTrace();
                long nowTime = System.currentTimeMillis();
                if (nowTime - this.activity.startTime > 2000) {
                    this.activity.handler.sendEmptyMessage(0); // 加载错误
                } else {
                    this.activity.handler.sendEmptyMessageDelayed(0, 2000 - (nowTime - this.activity.startTime));
                }
            }
        }
    }
}
