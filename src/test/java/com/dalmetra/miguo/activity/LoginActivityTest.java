/*
 * Tests LoginActivity's QQ sign-in against the server state. signIn builds the activity, taps the
 * login image and waits until it finishes; other tests use it to reach a signed-in app. The first
 * test checks that MainActivity comes next and that the settings hold loggedIn and the server
 * user's id, then shows that a later start signs in again without a tap. The second registers the
 * device to another user on the server and checks that the refusal's text is shown and the screen
 * stays.
 */
package com.dalmetra.miguo.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.dalmetra.miguo.MainActivity;
import com.dalmetra.miguo.R;
import com.dalmetra.miguo.TestCashApplication;
import com.dalmetra.miguo.Waits;
import com.dalmetra.miguo.application.CashApplication;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** Starts LoginActivity, taps the QQ button and waits until it gives way to MainActivity. */
    public static LoginActivity signIn() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.iv_login_btn_animation).performClick();
        // Finishing marks a completed sign-in; returning before it could leave the settings not
        // yet written.
        Waits.until(activity::isFinishing);
        return activity;
    }

    @Test
    public void signInFromTheStartLandsInMainActivityAndASecondStartSignsInAgain() {
        LoginActivity activity = signIn();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The server user is the one keyed by Tencent.STAND_IN_OPENID, and the settings must carry
        // its id.
        State.User user = TestCashApplication.server().state.byOpenid(Tencent.STAND_IN_OPENID);
        assertTrue(CashApplication.getInstance().getSettings().loggedIn);
        assertEquals(user.id, CashApplication.getInstance().getSettings().userId);

        // With only loggedIn cleared, the new LoginActivity is waited on without any tap and must
        // finish signed in as the same user.
        CashApplication.getInstance().getSettings().loggedIn = false;
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Waits.until(again::isFinishing);
        assertTrue(CashApplication.getInstance().getSettings().loggedIn);
        assertEquals(user.id, CashApplication.getInstance().getSettings().userId);
    }

    @Test
    public void aRefusedRegistrationShowsTheServersTextAndStays() {
        // Fixing ANDROID_ID makes the device the app reports equal to the one the next line
        // registers to another user.
        Settings.Secure.putString(CashApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        TestCashApplication.server().state.newUser("another-openid").device = "a1b2c3d4e5f60718";

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.iv_login_btn_animation).performClick();
        Waits.until(() -> "该设备已注册其他账号".equals(ShadowToast.getTextOfLatestToast()));

        // peekNextStartedActivity leaves the queue untouched; null means no MainActivity was
        // started.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertFalse(CashApplication.getInstance().getSettings().loggedIn);
    }
}
