/*
 * Registers the user with the server. On a 200 response it stores the returned openid as userId
 * when present, saves user_id and the current time as reg_time, and passes userId to
 * DeviceInfo.addBadId. It then sends message 3 so LoginHandler calls loadUserInfo. A non-200
 * response carrying info sends 6 with that text. An empty body, an exception, or a non-200
 * response without info sends 2.
 */
package com.dalmetra.miguo.activity;

import android.os.Message;
import android.text.TextUtils;

import java.net.URLDecoder;

import org.json.JSONObject;

import com.dalmetra.miguo.net.HttpClient;
import com.dalmetra.miguo.util.CounterStore;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.DeviceInfo;
import com.dalmetra.miguo.util.EncryptUtil;

class UserRegisterRunnable implements Runnable {

    final LoginActivity activity;

    UserRegisterRunnable(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A null URL skips the request, and no message is sent.
        String url = this.activity.buildUserRegUrl();
        DebugLog.info("userReg url", url);
        if (url != null) {
            try {
                HttpClient client = HttpClient.createDefault();
                String response = client.get(this.activity.context, url);
                DebugLog.info("userReg onResponse", response);
                if (!TextUtils.isEmpty(response)) {
                    response = URLDecoder.decode(response, "utf-8");
                    JSONObject responseJson = new JSONObject(EncryptUtil.decrypt(response));
                    DebugLog.info("userReg onResponse", responseJson.toString());
                    if (responseJson.optInt("code") == 200) {
                        // Without openid in the reply, userId keeps the value set earlier, for
                        // example by QqAuthListener.
                        if (responseJson.has("openid")) {
                            this.activity.userId = responseJson.optString("openid");
                        }
                        CounterStore.put(this.activity.context, "user_id", this.activity.userId);
                        // Local time in milliseconds. UserLoginRunnable later overwrites it with
                        // the server's register_time when the account record includes one.
                        CounterStore.put(this.activity.context, "reg_time", System.currentTimeMillis());
                        DeviceInfo.addBadId(this.activity.context, this.activity.userId);

                        // Sent after userId is stored, so loadUserInfo in the handler uses the
                        // value from this reply.
                        this.activity.handler.sendEmptyMessage(3);

                    } else if (responseJson.has("info")) {
                        String info = responseJson.optString("info");
                        Message message = new Message();
                        // LoginHandler's case 6 only toasts and leaves the progress bar and button
                        // as they are.
                        message.what = 6;
                        message.obj = info;
                        this.activity.handler.sendMessage(message);
                    } else {
                        this.activity.handler.sendEmptyMessage(2); // 显示失败,去设置
                    }
                } else {
                    this.activity.handler.sendEmptyMessage(2); // 显示失败,去设置
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.activity.handler.sendEmptyMessage(2); // 显示失败,去设置
            }
        }
    }
}
