/*
 * Posts message 10 to the login handler when the animation ends, which makes the handler call
 * playFadeAnimation. Start and repeat events are ignored.
 */
package com.dalmetra.miguo.activity;

import android.view.animation.Animation;

class LoginAnimationEndListener implements Animation.AnimationListener {

    final LoginActivity activity;

    LoginAnimationEndListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.handler.sendEmptyMessage(10);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
