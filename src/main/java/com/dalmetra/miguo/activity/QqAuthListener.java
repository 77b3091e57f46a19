/*
 * Receives the QQ authorization result. On completion it copies openid, access_token and
 * expires_in into the activity's userId and the tencent instance, then sends message 4 so
 * LoginHandler requests the profile. Error and cancel only show a toast.
 */
package com.dalmetra.miguo.activity;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.util.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

class QqAuthListener implements IUiListener {

    final LoginActivity activity;

    QqAuthListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(UiError error) {
        ToastUtil.show(this.activity.context, R.string.authorization_fail);
    }

    @Override
    public void onComplete(Object response) {
        // The response is cast to JSONObject, and any missing key becomes "" through optString.
        JSONObject responseJson = (JSONObject) response;
        this.activity.userId = responseJson.optString("openid");
        String accessToken = responseJson.optString("access_token");
        String expires = responseJson.optString("expires_in");
        this.activity.tencent.setOpenId(this.activity.userId);
        this.activity.tencent.setAccessToken(accessToken, expires);
        // Sent after the token is set, since the profile request reads it.
        this.activity.handler.sendEmptyMessage(4);
    }

    @Override
    public void onCancel() {
        ToastUtil.show(this.activity.context, R.string.authorization_cancel);
    }
}
