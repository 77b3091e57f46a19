// Stand-in for the QQ Connect SDK's com.tencent.connect.UserInfo (not served by any registry). No
// network: getUserInfo answers with the profile of the stand-in account, as QqUserInfoListener
// reads it.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        JSONObject profile = new JSONObject();
        try {
            profile.put("nickname", "米果测试");
            profile.put("gender", "男");
            profile.put("province", "广东");
            profile.put("city", "深圳");
            profile.put("figureurl_qq_2", "http://q.qlogo.example/qqapp/" + token.getOpenId() + "/100");
        } catch (JSONException e) {
            listener.onError(new UiError());
            return;
        }
        listener.onComplete(profile);
    }
}
