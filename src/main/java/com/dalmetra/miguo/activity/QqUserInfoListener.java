/*
 * Receives the QQ profile and copies avatar, province, city, gender and nickname into the login
 * activity, then calls registerUser. Error and cancel toast and swap the progress bar back for the
 * login button. It reaches the activity through the LoginHandler that created it.
 */
package com.dalmetra.miguo.activity;

import android.view.View;

import com.dalmetra.miguo.R;
import com.dalmetra.miguo.util.DebugLog;
import com.dalmetra.miguo.util.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

class QqUserInfoListener implements IUiListener {

    final LoginHandler parent;

    QqUserInfoListener(LoginHandler handler) {
        this.parent = handler;
    }

    @Override
    public void onError(UiError error) {
        ToastUtil.show(this.parent.activity.context, R.string.login_fail_setting);
        // INVISIBLE keeps the bar's layout space, unlike the GONE used in LoginHandler.
        this.parent.activity.progressBar.setVisibility(View.INVISIBLE);
        this.parent.activity.loginButtonView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onComplete(Object response) {
        DebugLog.info("qq UserInfo onComplete", response.toString());
        JSONObject responseJson = (JSONObject) response;
        // Avatar keys are tried in this order and the first present one wins. If none is present,
        // avatarUrl keeps its earlier value.
        if (responseJson.has("figureurl_qq_2")) {
            this.parent.activity.avatarUrl = responseJson.optString("figureurl_qq_2");
        } else if (responseJson.has("figureurl_qq_1")) {
            this.parent.activity.avatarUrl = responseJson.optString("figureurl_qq_1");
        } else if (responseJson.has("figureurl_2")) {
            this.parent.activity.avatarUrl = responseJson.optString("figureurl_2");
        } else if (responseJson.has("figureurl_1")) {
            this.parent.activity.avatarUrl = responseJson.optString("figureurl_1");
        } else if (responseJson.has("figureurl")) {
            this.parent.activity.avatarUrl = responseJson.optString("figureurl");
        }
        this.parent.activity.province = responseJson.optString("province");
        this.parent.activity.city = responseJson.optString("city");
        String gender = responseJson.optString("gender");
        // Gender is matched against the localized R.string.man text. Only an exact match gives 1;
        // any other value, including a missing one, gives 0.
        if (this.parent.activity.context.getString(R.string.man).equals(gender)) {
            this.parent.activity.sex = 1;
        } else {
            this.parent.activity.sex = 0;
        }
        this.parent.activity.nickname = responseJson.optString("nickname");
        // Called only after every profile field above is set, so registration sees them.
        this.parent.activity.registerUser();
    }

    @Override
    public void onCancel() {
        ToastUtil.show(this.parent.activity.context, R.string.register_fail_setting);
        this.parent.activity.progressBar.setVisibility(View.INVISIBLE);
        this.parent.activity.loginButtonView.setVisibility(View.VISIBLE);
    }
}
