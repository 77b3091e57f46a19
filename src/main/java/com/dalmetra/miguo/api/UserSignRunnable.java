/*
 * Performs the daily sign against api2/user_sign and passes the outcome to a StringCallback. The
 * info query carries only the encrypted, URL-encoded common params, with no task id. The reply is
 * URL-decoded, decrypted and parsed as JSON; code 200 calls onSuccess, another code passes the
 * reply's info text, and an empty reply or any exception passes the network error string.
 */
package com.dalmetra.miguo.api;

import android.content.Context;
import android.text.TextUtils;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.net.HttpClient;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.EncryptUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The daily sign, run by TaskManager.userSign for UserSignCallback.
 * onSuccess() means signed (code 200); onFailure(info) hands over the server's refusal text, or
 * the network error text.
 */
class UserSignRunnable implements Runnable {
    private final Context context;
    private final TaskManager.StringCallback callback;

    UserSignRunnable(Context context, TaskManager.StringCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        String url = "http://api.rewards.example/api2/user_sign?info=";
        // Any exception here is only printed, leaving url as the bare prefix, which is still
        // requested.
        try {
            JSONObject json = CommonParams.buildCommonParams(context);

            String info = json.toString();
            String encryptedInfo = EncryptUtil.encrypt(info);
            String encodeInfo = URLEncoder.encode(encryptedInfo, "utf-8");
            url = url + encodeInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.info("userSign url", url);

        try {
            HttpClient client = HttpClient.createDefault();
            String content = client.get(context, url);
            if (!TextUtils.isEmpty(content)) {
                // URLDecoder解码
                content = URLDecoder.decode(content, "utf-8");
                JSONObject json = new JSONObject(EncryptUtil.decrypt(content));

                DebugLog.info("userSign onResponse", json.toString());

                if (200 == json.optInt("code")) {
                    callback.onSuccess();
                } else {
                    // With no info field this hands over an empty string, and a missing code
                    // counts as 0, so it lands here too.
                    callback.onFailure(json.optString("info"));
                }
            } else {
                callback.onFailure(context.getString(R.string.network_error));
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(context.getString(R.string.network_error));
        }
    }
}
