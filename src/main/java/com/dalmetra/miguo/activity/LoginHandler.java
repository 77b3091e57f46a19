/*
 * Turns login-flow message codes into UI changes. Codes 0, 2, 5 and 7 are failures that toast,
 * hide the progress bar and show the login button again. Code 1 closes the login screen and opens
 * MainActivity, and 3 continues with loadUserInfo for the stored userId. Code 4 starts the QQ
 * profile request, 6 only toasts, and 10 plays the fade animation. Runnables and listeners in this
 * package send these numbers, so renumbering a case means changing its senders too.
 */
package com.dalmetra.miguo.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dalmetra.miguo.MainActivity;
import com.dalmetra.miguo.R;
import com.dalmetra.miguo.util.ToastUtil;
import com.tencent.connect.UserInfo;

class LoginHandler extends Handler {

    final LoginActivity activity;

    LoginHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                this.activity.progressBar.setVisibility(View.GONE);
                this.activity.loginButtonView.setVisibility(View.VISIBLE);
                ToastUtil.show(this.activity.context, R.string.login_fail);
                break;
            case 1:
                this.activity.finish();
                this.activity.startActivity(new Intent(this.activity.context, MainActivity.class));
                ToastUtil.show(this.activity.context, R.string.login_success);
                break;
            case 2:
                ToastUtil.show(this.activity.context, R.string.register_fail_setting);
                this.activity.loginButtonView.setVisibility(View.VISIBLE);
                this.activity.progressBar.setVisibility(View.GONE);
                break;
            case 3:
                this.activity.loadUserInfo(this.activity.userId);
                break;
            case 4:
                this.activity.progressBar.setVisibility(View.VISIBLE);
                this.activity.loginButtonView.setVisibility(View.INVISIBLE);
                // QqAuthListener sets the open id and access token on tencent before sending 4, so
                // this request is built from them. The listener gets this handler to reach the
                // activity.
                UserInfo qqInfo = new UserInfo(this.activity.context, this.activity.tencent.getQQToken());
                qqInfo.getUserInfo(new QqUserInfoListener(this));
                break;
            case 5:
                // For codes 5 and 6, msg.obj must be a String: the server's info text.
                ToastUtil.show(this.activity.context, (String) msg.obj);
                this.activity.progressBar.setVisibility(View.GONE);
                this.activity.loginButtonView.setVisibility(View.VISIBLE);
                break;
            case 6:
                ToastUtil.show(this.activity.context, (String) msg.obj);
                break;
            case 7:
                // Fixed message for a failed registration with no SIM card.
                ToastUtil.show(this.activity.context, "注册失败,无sim卡");
                this.activity.loginButtonView.setVisibility(View.VISIBLE);
                this.activity.progressBar.setVisibility(View.GONE);
                break;
            case 10:
                this.activity.playFadeAnimation();
                break;
            default:
                break;
        }
    }
}
