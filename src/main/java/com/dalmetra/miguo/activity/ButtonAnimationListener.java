/*
 * Disables the login button while an animation runs on it and re-enables it when the animation
 * ends, so the button ignores taps mid-animation.
 */
package com.dalmetra.miguo.activity;

import android.view.animation.Animation;

class ButtonAnimationListener implements Animation.AnimationListener {

    final LoginActivity activity;

    ButtonAnimationListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.activity.loginButtonView.setEnabled(false);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.loginButtonView.setEnabled(true);
        // Detaches the finished animation from the view so it is not kept attached to the button.
        this.activity.loginButtonView.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
